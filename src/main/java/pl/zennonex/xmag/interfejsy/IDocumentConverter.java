/*
 * Applies a conversion to one Dokument and returns a boolean result.
 */
package pl.zennonex.xmag.interfejsy;

import pl.zennonex.xmag.dataobject.database.Dokument;

public interface IDocumentConverter {
    boolean convert(Dokument dok);
}
