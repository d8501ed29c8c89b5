/*
 * Short keys naming the supported printer command languages.
 */
package pl.com.ixvovo.xmag_label_printer;

public interface PrinterType {
    String ZPL = "zpl";
    String EPL = "epl";
    String GZPL = "gzpl";
    String GEPL = "gepl";
}
