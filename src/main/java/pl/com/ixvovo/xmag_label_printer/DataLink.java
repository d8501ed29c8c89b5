/*
 * Short keys naming the two ways of reaching a printer.
 */
package pl.com.ixvovo.xmag_label_printer;

public interface DataLink {
    String BLUETOOTH = "bt";
    String IP = "ip";
}
