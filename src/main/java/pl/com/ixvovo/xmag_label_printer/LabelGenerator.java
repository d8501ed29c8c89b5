/*
 * Two-step contract: getCommand builds printer command text from values and settings, and encode
 * turns that text into bytes to send.
 */
package pl.com.ixvovo.xmag_label_printer;

import java.io.UnsupportedEncodingException;

public interface LabelGenerator {
    String getCommand(PrintoutValues values, LabelSettings settings);
    byte[] encode(String command) throws UnsupportedEncodingException;
}
