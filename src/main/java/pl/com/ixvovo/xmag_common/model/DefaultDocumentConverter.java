package pl.com.ixvovo.xmag_common.model;

import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;

/**
 * Document converter that converts nothing (can be used if no other converter has been provided).
 */
public class DefaultDocumentConverter implements IDocumentConverter {

	/**
	 * Always returns false and leaves the document untouched.
	 */
	@Override
	public boolean convert(AbsDocument doc) {
		// Do nothing.
		return false;
	}
}
