/*
 * Shows a message given either as text or as an int id.
 */
package pl.com.ixvovo.xmag_common.model;

public interface SimpleMessageDisplay {
    void showMessage(String msg);

    void showMessage(int msgID);
}
