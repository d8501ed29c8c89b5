package pl.com.ixvovo.xmag_common.server_api;

/**
 * Order names for the server. The value of each constant, not its name, identifies the order.
 * SocketSingleton, for example, puts it into ControlProto.Login as the order string. Renaming a
 * constant changes nothing on the wire, but editing a value changes which order is sent. Names and
 * values don't always match: WYSLIJ_SCHEMAT is "WyslijOpcje", WYSLIJ_KODY_DOSTAW is
 * "WyslijRozbicieTowaruNaPartie", ZALOGUJ is "LogujTylko", and the WYSLIJ_ZDJECIA value starts
 * with "or". Search by value when tracing an order. Each _V2 constant, and WYSLIJ_KONTRAHENTOW2,
 * is a separate order whose value ends in "2". The older order stays defined beside it, so both
 * can still be sent. The login fields listed for ZALOGUJ match those set by
 * SocketSingleton.generateLogin: user, password, entity symbol, ERP kind, terminal name and
 * version data.
 */
public interface SerwerGtOrders {
    /**
     * Wykonuje logowanie
     * <pre>login, hasło, symbol podmiotu, rodzaj ERP, informacje o terminalu, podstawowe informacji o oprogramowaniu</pre>
     */
    String ZALOGUJ = "LogujTylko";
    /**
     * Wylogowuje podłączonego użytkownika
     */
    String WYLOGUJ = "Wyloguj";
    /**
     * Metoda pomocnicza służąca do pobierania "żywego" stanu połączenia
     */
    String CZY_SERWER_ODPOWIADA = "Zyje";

    /**
     * Wysyła plik instalatora
     */
    String WYSLIJ_INSTALATOR = "WyslijInstalator";
    /**
     * Wysyła listę towarów
     */
    String WYSLIJ_TOWARY = "WyslijTowary";
    /**
     * Wysłanie listy towarów
     */
    String WYSLIJ_TOWARY_V2 = "WyslijTowary2";
    /**
     * Wysłanie wszystkich danych towaru.
     */
    String WYSLIJ_TOWARY_PELNE = "WyslijTowarZagniezdzony";
    /**
     * Wysłanie wszystkich danych towaru.
     */
    String WYSLIJ_TOWARY_PELNE_V2 = "WyslijTowarZagniezdzony2";
    /**
     * Wysłanie listy magazynów
     */
    String WYSLIJ_MAGAZYNY = "WyslijMagazyny";
    /**
     * Wysłanie wersji aplikacji
     */
    String WYSLIJ_WERSJE = "WyslijWersje";
    /**
     * Wysyłanie słownika grup towarowych
     */
    String WYSLIJ_GRUPY_TOWAROWE = "WyslijGrupySlownik";
    /**
     * Wysyłanie słownika stawek VAT
     */
    String WYSLIJ_STAWKI_VAT = "WyslijVATSlownik";
    /**
     * Wysyłanie słownika jednostek miar
     */
    String WYSLIJ_JM = "WyslijJMSlownik";
    /**
     * Wysyłanie listy jednostek dodatkowych
     */
    String WYSLIJ_JM_DODATKOWE = "WyslijJMDodatkowe";
    /**
     * Wysyłanie listy jednostek dodatkowych
     */
    String WYSLIJ_JM_DODATKOWE_V2 = "WyslijJMDodatkowe2";
    /**
     * Wysłanie listy kategorii towarów.
     */
    String WYSLIJ_KATEGORIE = "WyslijKategorie";
    /**
     * Wysłanie stanów towarów.
     */
    String WYSLIJ_STANY = "WyslijStany";
    /**
     * Wysłanie stanów towarów.
     */
    String WYSLIJ_STANY_V2 = "WyslijStany2";
    /**
     * Wysłanie cen towarów.
     */
    String WYSLIJ_CENY = "WyslijCeny";
    /**
     * Wysłanie cen towarów.
     */
    String WYSLIJ_CENY_V2 = "WyslijCeny2";
    /**
     * Wysłanie listy wszystkich kodów
     */
    String WYSLIJ_WIELOKODY = "WyslijWielokody";
    /**
     * Wysłanie listy wszystkich kodów
     */
    String WYSLIJ_WIELOKODY_V2 = "WyslijWielokody2";
    /**
     * Wysyłanie listy wzorców etykiet
     */
    String WYSLIJ_WZORCE_ETYKIET = "WyslijWzorceEtykiet";
    /**
     * Wysyłanie listy cech towarów
     */
    String WYSLIJ_CECHY = "WyslijCechy";
    /**
     * Wysyłanie listy cech towarów
     */
    String WYSLIJ_CECHY_V2 = "WyslijCechy2";
    /**
     * Wysyłanie słownika cech
     */
    String WYSLIJ_SLOWNIK_CECH = "WyslijSlownikCech";
    /**
     * Wysyłanie listy z numerami seryjnymi.
     */
    String WYSLIJ_SN = "WyslijSN";
    /**
     * Wysyłanie listy z numerami seryjnymi.
     */
    String WYSLIJ_SN_V2 = "WyslijSN2";
    /**
     * Wysyłanie zdjęć towarów
     */
    String WYSLIJ_ZDJECIA = "orWyslijZdjecia";
    /**
     * Wczytuje zdjęcie
     */
    String CZYTAJ_ZDJECIA = "WczytajZdjecie";
    /**
     * Wysyłanie składników wskazanego towaru kompozytowego
     */
    String WYSLIJ_SKLADNIKI = "WyslijSkladniki";
    /**
     * Wysyłanie składników wskazanego towaru kompozytowego
     */
    String WYSLIJ_SKLADNIKI_V2 = "WyslijSkladniki2";

    /**
     * Pobiera dane towarów
     */
    String CZYTAJ_TOWARY = "CzytajTowary";
    /**
     * Wysyła schemat (opcje) XMAGa
     */
    String WYSLIJ_SCHEMAT = "WyslijOpcje";
    /**
     * Wysłanie listy z dostępnymi schematami magazynowymi
     */
    String WYSLIJ_LISTE_SCHEMATOW = "WyslijSchematy";
    /**
     * Wczytuje kontrahentów
     */
    String CZYTAJ_KONTRAHENTOW = "CzytajKontrahentow";
    /**
     * Wysyła listę kontrahentów
     */
    String WYSLIJ_KONTRAHENTOW = "WyslijKontrahentow";
    /**
     * Wysyła listę kontrahentów
     */
    String WYSLIJ_KONTRAHENTOW2 = "WyslijKontrahentow2";
    /**
     * Wysyła kryteria dokumentów.
     */
    String WYSLIJ_KRYTERIA_DOKUMENTOW = "WyslijKryteriaDokumentow";
    /**
     * Wczytuje listę dokumentów
     */
    String CZYTAJ_DOKUMENTY = "CzytajDokumenty";
    /**
     * Wysyła treść dokumentów.
     */
    String WYSLIJ_DOKUMENTY = "WyslijDokumenty";
    /**
     * Wysyła treść zaznaczonych dokumentów.
     */
    String WYSLIJ_DOKUMENTY_ZAZNACZONE = "WyslijDokumentyZaznaczone";
    /**
     * Wczytuje log
     */
    String CZYTAJ_LOG = "CzytajLog";

    /**
     * Wysyła listę użytkowników
     */
    String WYSLIJ_UZYTKOWNIKOW = "WyslijUzytkownikow";

    /**
     * Wysyła rozbicie towaru na partie (kody dostaw)
     */
    String WYSLIJ_KODY_DOSTAW = "WyslijRozbicieTowaruNaPartie";
    /**
     * Wysyła listę stanów
     */
    String WYSLIJ_LISTE_STANOW = "WyslijListeStanow";
    /**
     * Wysyła nazwy cen i pól
     */
    String WYSLIJ_NAZWY_CEN_POL = "WyslijNazwyCenPol";
    /**
     * Wysyła słownik pól dodatkowych
     */
    String WYSLIJ_SLOWNIK_POL_DODATKOWYCH = "WyslijSlownikPolDodatkowych";
    /**
     * Wysyła uprawnienia
     */
    String WYSLIJ_UPRAWNIENIA = "WyslijUprawnienia";
    /**
     * Wysyła ustawienia dokumentów
     */
    String WYSLIJ_USTAWIENIA_DOKUMENTOW = "WyslijUstawieniaDokumentow";

    /**
     * Wysyła listę dostępnych podmiotów
     */
    String WYSLIJ_PODMIOTY = "WyslijPodmioty";
}
