/*
 * Contract for label printers: getCommand builds the command text for one item label, encode turns
 * a template into bytes, and print sends a label through a PrinterDataLink.
 */
package pl.zennonex.xmag.printer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import pl.zennonex.xmag.printer.datalink.PrinterDataLink;

public interface LabelPrinter {
    byte[] encode(String template) throws UnsupportedEncodingException;

    /**
     * Declares IOException so failures of the data link reach the caller.
     */
    void print(PrinterDataLink dataLink, String itemIdText, String barcode, double itemPrice, String itemUnitName, int quantity, boolean isTestPrint, int testPrintX, int testPrintY, int testPrintFontSize) throws IOException;

    String getCommand(String itemIdText, String barcode, double itemPrice, String itemUnitName, int quantity, boolean isTestPrint, int testPrintX, int testPrintY, int testPrintFontSize);
}
