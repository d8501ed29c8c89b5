package pl.com.ixvovo.xmag_common.server_api;

/**
 * Document type codes, all negative except IS (1) and Dowolny (0). Lowercase suffixes mark
 * variants of a base type, such as FSz and FSd beside FS. The sales invoice is -2 here, 2 in
 * TypDokumentuV1 and 302 in TypDokumentuOptima.
 */
public interface TypDokumentuV2 {
    int IW = -25; //inwentaryzacja
    int IS = 1; //Zakładany stan poczatkowy

    int ZW = -31; //Zamowienie wewnetrzne

    int PW = -5;
    int RW = -6; //Rozchod wewnetrzny
    int PA = -9; //paragon detaliczny
    int PAf = -40;
    int PAk = -41;
    int PAi = -16;

    int WZ = -4;
    int WZa = -44;
    int RR = -35; //Rezerwacja

    int PZ = -3;
    int PZv = -43;
    int RZ = -29;
    int ZPZ = -30;
    int FZ = -1; //Faktura zakupu
    int FZz = -36; //Faktura zakupu zagraniczna
    int KFZ = -38; //Korekta faktury zakupu
    int KFZn = -39;

    int FS = -2; //Sprzedaz faktura sprzedazy
    int FSz = -33; //Sprzedaz faktura sprzedazy zagraniczna
    int FSd = -32; //Sprzedaz faktura sprzedazy detaliczna
    int FSzal = -34; //Sprzedaz faktura zaliczkowa
    int FSzalkonc = -74; //Sprzedaz faktura zaliczkowa koncowa
    int FSzc = -79;
    int FSzk = -80;
    int ZK = -8;
    int ZKzal = -78;
    int WZv = -45;
    int ZWn = -46;
    int ZWZ = -47;
    int KFS = -26;//Korekta faktury sprzedazy
    int KFSn = -37;
    int KFSzc = -81;
    int RS = -28;

    int FM = -135;//Faktura VAT marza
    int KFM = -140;
    int KFMn = -141;

    int KKD = -93;
    int KKDw = -94;
    int ZD = -7;
    int MM = -27;// Przesuniecie miedzymagazynowe
    int Dowolny = 0;
}
