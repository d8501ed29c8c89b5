/*
 * Holds a user's name, id, stored hash mHasz and three magazyn numbers; the no-arg constructor
 * sets the two strings to empty and leaves the numbers at 0.
 */
package pl.zennonex.xmag.dataobject.database;

public class Uzytkownik {
    public String mNazwa;
    public int mMagazynSgt;
    public String mHasz;
    public int mId;
    public int mMagazyn1;
    public int mMagazyn2;

    public Uzytkownik() {
        mNazwa = "";
        mHasz = "";
    }

    public Uzytkownik(String nazwa, int magazyn, String hasz, int id, int magazyn1, int magazyn2) {
        mNazwa = nazwa;
        mMagazynSgt = magazyn;
        mHasz = hasz;
        mId = id;
        mMagazyn1 = magazyn1;
        mMagazyn2 = magazyn2;
    }
}
