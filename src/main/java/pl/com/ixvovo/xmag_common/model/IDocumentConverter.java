package pl.com.ixvovo.xmag_common.model;

import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;

/**
 * Allows the conversion of an existing, saved document.
 */
public interface IDocumentConverter {
	/**
	 * Converts an existing document. Attempting to use the document after completing this operation will have
	 * undefined results and should not be done.
	 *
	 * @param sourceDocument The original source document that should be converted.
	 * @return True on success, false on failure.
	 */
	boolean convert(AbsDocument sourceDocument);
}
