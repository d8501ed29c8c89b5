/*
 * Integer document type codes, with 0 for any type, the others mostly in the 301 to 320 range, and
 * a separate 100000 value.
 */
package pl.com.ixvovo.xmag_common.server_api;

public interface TypDokumentuOptima {
    int Dowolny = 0;

    int PW = 303;//Przychod wewnetrzny
    int FS = 302;
    int RW = 304;
    int FZ = 301;
    int PA = 305;
    int PZ = 307;
    int WZ = 306;
    int RO = 308;
    int ZD = 309;
    int BOM = 310;
    int AI = 311;
    int MM = 312;
    int FPF = 320;
    int AIP = 100000;
}
