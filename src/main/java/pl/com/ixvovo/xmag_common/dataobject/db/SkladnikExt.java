/*
 * Extends a component line with the component article's display and sale data: codes, name,
 * prices, VAT id and base unit, plus a separate _id beside the inherited id.
 */
package pl.com.ixvovo.xmag_common.dataobject.db;

@SuppressWarnings({"WeakerAccess", "unused"})
public class SkladnikExt extends Skladnik {
    public int _id;

    public String mSymbol;
    public String mNazwa;
    public String mEan;

    public Ceny mCeny;
    public int mIdVat;
    public String mJmPodst;

    public SkladnikExt(int _id, int id, int idTowaru, int idSkladnika, double ilosc, String symbol,
                       String nazwa, String ean, double cena1, double cena2, double cena3, int idVat, String jmPodst) {
        super(id, idTowaru, idSkladnika, ilosc);

        this._id = _id;
        mSymbol = symbol;
        mNazwa = nazwa;
        mEan = ean;

        // The price set is created with idSkladnika, in the position where Towar passes its own
        // article id.
        mCeny = new Ceny(idSkladnika, cena1, cena2, cena3);
        mIdVat = idVat;
        mJmPodst = jmPodst;
    }
}
