/*
 * Deprecated integer document type codes where DOWOLNY, 0, matches any type and the others are
 * distinct positive values that are not contiguous.
 */
package pl.com.ixvovo.xmag_common.server_api;

@Deprecated
public interface TypDokumentuV1 {
    int DOWOLNY = 0;
    int FAKTURA_SPRZEDAZY = 2;
    int FAKTURA_VAT_MARZA = 62;
    int INWENTARYZACJA = 29;
    int KOREKRA_FAKTURY_SPRZEDAZY = 6;
    int KOREKTA_FAKTURY_ZAKUPU = 5;
    int PARAGON_DETALICZNY = 21;
    int PRZESUNIECIE_MIEDZYMAGAZYNOWE = 9;

    int PRZYJECIE_WEWNETRZNE = 12;
    int PRZYJECIE_Z_ZEWNATRZ = 10;
    int ROZCHOD_DO_WEWNATRZ = 13;
    int WYDANIE_NA_ZEWNATRZ = 11;
    int ZAMOWIENIE_DO_DOSTAWCY = 15;
    int ZAMOWIENIE_OD_KLIENTA = 16;
    int ZWROT_TOWARU_PRZYJETEGO = 35;
    int ZWROT_TOWARU_WYDANEGO_WUZETKA = 36;
    int ZWROT_ZE_SPRZEDAZY_DETALICZNEJ = 14;
}
