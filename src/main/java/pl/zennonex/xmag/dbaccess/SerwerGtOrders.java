/*
 * Names server commands as string constants, usable as the order argument of the
 * SerwerGtBaseCommands methods, where sendOrder places the string in the login message's order
 * field. Interface fields are implicitly public, static and final, so every user shares one fixed
 * set of values.
 */
package pl.zennonex.xmag.dbaccess;

public interface SerwerGtOrders
{
    String TEST_LOGOWANIA = "LogujTylko";
    String CZYTAJ_TOWARY = "CzytajTowary";
    String CZYTAJ_DOKUMENTY = "CzytajDokumenty";
    String CZYTAJ_KONTRAHENTOW = "CzytajKontrahentow";
    String WYSLIJ_WERSJE = "WyslijWersje";
    String WYSLIJ_TOWARY = "WyslijTowary";
    /**
     * Several commands come in a plain form and a second form with its own string, such as
     * WyslijTowary and WyslijTowary2. Both constants are kept because each names a distinct
     * command.
     */
    String WYSLIJ_TOWARY_V2 = "WyslijTowary2";
    String WYSLIJ_STANY = "WyslijStany";
    String WYSLIJ_STANY_V2 = "WyslijStany2";
    String WYSLIJ_MAGAZYNY = "WyslijMagazyny";
    String WYSLIJ_DOKUMENTY_ZAZNACZONE = "WyslijDokumentyZaznaczone";
    String WYSLIJ_DOKUMENTY = "WyslijDokumenty";
    String WYSLIJ_PODMIOTY = "WyslijPodmioty";
    String WYSLIJ_KONTRAHENTOW = "WyslijKontrahentow";
    String WYSLIJ_KONTRAHENTOW2 = "WyslijKontrahentow2";
    String WYSLIJ_CENY = "WyslijCeny";
    String WYSLIJ_CENY_V2 = "WyslijCeny2";
    String WYSLIJ_NAZWY_CEN_POL = "WyslijNazwyCenPol";
    String WYSLIJ_LISTE_SCHEMATOW = "WyslijSchematy";
    String WYSLIJ_CECHY = "WyslijCechy";
    String WYSLIJ_CECHY_V2 = "WyslijCechy2";
    String WYSLIJ_SLOWNIK_CECH = "WyslijSlownikCech";
    String WYSLIJ_ZDJECIA = "orWyslijZdjecia";
    String WYSLIJ_SCHEMAT = "WyslijOpcje";
    String WYSLIJ_TOWARY_PELNE = "WyslijTowarZagniezdzony";
    String WYSLIJ_TOWARY_PELNE_V2 = "WyslijTowarZagniezdzony2";
    String WYSLIJ_JM = "WyslijJMSlownik";
    String WYSLIJ_JM_DODATKOWE = "WyslijJMDodatkowe";
    String WYSLIJ_JM_DODATKOWE_V2 = "WyslijJMDodatkowe2";
    String WYSLIJ_SN = "WyslijSN";
    String WYSLIJ_SN_V2 = "WyslijSN2";
    String WYSLIJ_GRUPY_TOWAROWE = "WyslijGrupySlownik";
    String WYSLIJ_STAWKI_VAT = "WyslijVATSlownik";
    String WYSLIJ_WIELOKODY = "WyslijWielokody";
    String WYSLIJ_WIELOKODY_V2 = "WyslijWielokody2";
    String WYSLIJ_INSTALATOR = "WyslijInstalator";
    String WYSLIJ_UZYTKOWNIKOW = "WyslijUzytkownikow";
    String CZYTAJ_LOG = "CzytajLog";
    String WYSLIJ_SKLADNIKI = "WyslijSkladniki";
    String WYSLIJ_SKLADNIKI_V2 = "WyslijSkladniki2";


    String WYLOGUJ = "Wyloguj";
    String CZY_SERWER_ODPOWIADA = "Zyje";

}
