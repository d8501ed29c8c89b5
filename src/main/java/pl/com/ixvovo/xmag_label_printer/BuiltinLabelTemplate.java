/*
 * Names of the label templates that come built in.
 */
package pl.com.ixvovo.xmag_label_printer;

public interface BuiltinLabelTemplate {
    String BARCODE_LABEL = "xmag_barcode_label";
    String PRICE_LABEL = "xmag_price_label";
}
