package pl.zennonex.xmag.dataobject;

import pl.zennonex.xmag.dataobject.database.Dokument;
import pl.zennonex.xmag.interfejsy.IDocumentConverter;

/**
 * Converts nothing: convert always returns false and leaves the document as it was.
 */
public class DefaultDocumentConverter implements IDocumentConverter {
    @Override
    public boolean convert(Dokument document) {
        return false;
    }
}
