/*
 * Integer codes naming each scanner kind: 1 to 19 in sequence starting at EMPTY_SCANNER, plus 100
 * for INTENT, with every value distinct.
 */
package pl.com.ixvovo.scanner;

public interface ScannerModel {
    int EMPTY_SCANNER = 1;
    int NEWLAND_MT65 = 2;
    int NEWLAND_N2S000 = 3;
    int ZEBEX_Z2200_Z2260 = 4;
    int ZEBEX_Z2242 = 5;
    int CHAINWAY_1D = 6;
    int CHAINWAY_2D = 7;
    int ALPS_H701 = 8;
    int DATALOGIC = 9;
    int SEUIC_SCANNER_SERVICE = 10;
    int PDA3501 = 11;
    int CIPHERLAB_9700A = 12;
    int ZEBRA_DATA_WEDGE = 13;
    int HONEYWELL = 14;
    int SUNMI = 15;
    int LECOM_T80 = 16;
    int M3_MOBILE = 17;
    int UNITECH = 18;
    int EMAGIC = 19;
    int INTENT = 100;
}
