/*
 * Static one-shot hand-off slots for a document and a partner list. A setter stores the value. The
 * matching pop returns it and resets the slot to null, so a second pop returns null until the slot
 * is set again.
 */
package pl.zennonex.xmag;

import java.util.ArrayList;

import pl.zennonex.xmag.dataobject.database.Dokument;
import pl.zennonex.xmag.dataobject.database.Kontrahent;

public class DataHolder
{
    private static Dokument sDocument;
    private static ArrayList<Kontrahent> sPartners;

    public static void setDocument(Dokument document)
    {
        DataHolder.sDocument = document;
    }

    public static void setPartners(ArrayList<Kontrahent> partners)
    {
        DataHolder.sPartners = partners;
    }

    public static Dokument popDocument()
    {
        Dokument tmp = sDocument;
        sDocument = null;
        return tmp;
    }

    public static ArrayList<Kontrahent> popPartners()
    {
        ArrayList<Kontrahent> tmp = sPartners;
        sPartners = null;
        return tmp;
    }
}
