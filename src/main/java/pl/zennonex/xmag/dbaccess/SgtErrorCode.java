package pl.zennonex.xmag.dbaccess;

/**
 * Values compared against Status.kod. NO_ERROR always passes; any other code aborts an exchange
 * unless SerwerGtCommands.isWarning accepts it.
 */
public interface SgtErrorCode
{
    int NO_ERROR = 0;                       //brak błędu
    int INCORRECT_LOGIN_PASSWD = 1;         //błędna nazwa użytkownika lub hasło
    int NO_SUBIEKT_CONNECTION = 2;          //nie połączono z SQL
    int CANNOT_CREATE_MOD_ARTICLE = 3;      //błąd tworzenia modelu towaru
    int CANNOT_CHANGE_PRICE_OF_ARTICLE = 4; //nie można zmienić ceny towaru
    int NO_RIGHTS_TO_CREATE_DOC = 5;        //brak uprawnień do tworzenia dokumentu
    int NO_DOCUMENT_TO_COMPLETE = 6;        //brak dokumentu do uzupelnienia
    int CANNOT_CREATE_DOC_HEADER = 7;       //błąd tworzenia dokumentu
    int NO_BLUE_EXTENSION_AVAILABLE = 8;    //moduł handlu niedostępny
    int NO_SN_FOUND = 9;                    //nie znaleźono podanego numeru seryjnego
    int CANNOT_SAVE_DOCUMENT = 10;          //nie udalo sie zapisac dokumentu
    int NO_SUCH_ORDER = 11;                 //wystawiono zlecenie, ktore nie istnieje
    int NO_ID_IN_DOC_POSITION = 12;         //w towarze na dokumencie nie ustawiono ID towaru
    int SFERA_LICENSE_EXPIRED = 13;         //licencja Sfery wygasła
    int NO_LICENSE = 15;                    //brak stosownej licencji do wyonania zamówienia
    int TOO_OLD_COMMUNICATION_PROTOCOL = 19;
    int PARTNER_SYMBOL_OCCUPIED = 20;
    int PARTNER_CREATION_OTHER_ERROR = 21; //catch all jeśli powyższy blad nie sie zreportuje

    /**
     * Codes are not listed in numeric order, and 16 to 18 are not defined here.
     */
    int SUBIEKT_NOT_INSTALLED = 14;         //nie wykryto subiekta na urządzeniu

}
