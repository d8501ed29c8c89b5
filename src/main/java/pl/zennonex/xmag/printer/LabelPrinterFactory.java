package pl.zennonex.xmag.printer;

import android.content.Context;
import android.graphics.Point;

import pl.zennonex.xmag.prefs.SettingsProvider;
import pl.zennonex.xmag.printer.datalink.BluetoothDataLink;
import pl.zennonex.xmag.printer.datalink.IpDataLink;
import pl.zennonex.xmag.printer.datalink.PrinterDataLink;
import pl.zennonex.xmag.printer.epl.EplLabelPrinter;
import pl.zennonex.xmag.printer.zpl.ZplLabelPrinter;

public class LabelPrinterFactory {

    public interface LabelSizeMm {
        int SIZE_40x40 = 1;
        int SIZE_57x41 = 2;
    }

    public interface LabelTemplate {
        int PRICE_LABEL = 0;
        int BARCODE_LABEL = 1;
    }

    public interface PrinterType {
        String ZPL = "zpl"; //NON-NLS
        String EPL = "epl"; //NON-NLS
        String GZPL = "gzpl"; //NON-NLS
        String GEPL = "gepl"; //NON-NLS
    }

    public interface DataLink {
        String IP = "ip"; //NON-NLS
        String BLUETOOTH = "bt"; //NON-NLS
    }

    /**
     * Cached instances shared by all callers. Nothing here synchronises, so the first creation
     * must happen on one thread.
     */
    private static LabelPrinter sLabelPrinter;
    private static PrinterDataLink sPrinterDataLink;

    /**
     * Returns the instance of LabelPrinter, creating it from the settings when there is none yet. Before You will create the new instance of
     * LabelPrinter You should guarantee that it is created exactly with one thread. If the instance of LabelPrinter won't be necessary You can
     * use {@link #deleteLabelPrinterInstance()} method, that will cause the delete of LabelPrinter object.
     */
    public static LabelPrinter getLabelPrinterInstance(Context context) {
        if (sLabelPrinter == null) {
            int labelSizeMm = SettingsProvider.getLabelSize(context);
            int printerDpi = SettingsProvider.getPrefResolution(context);
            Point labelSize = getLabelSizeDots(labelSizeMm, printerDpi);
            // A label size code not handled by getLabelSizeDots gives null. Fail here rather than
            // build a printer with no dimensions.
            if (labelSize == null) {
                throw new IllegalArgumentException();
            }
            // The G variants use the same printer classes with the last flag set to true. An
            // unknown type returns null and caches nothing, so the next call reads the settings
            // again.
            switch (SettingsProvider.getString(context, "pref_printer_type", PrinterType.ZPL)) {
                case PrinterType.ZPL:
                    sLabelPrinter = new ZplLabelPrinter(labelSize.x, labelSize.y, printerDpi, false);
                    break;
                case PrinterType.GZPL:
                    sLabelPrinter = new ZplLabelPrinter(labelSize.x, labelSize.y, printerDpi, true);
                    break;
                case PrinterType.EPL:
                    sLabelPrinter = new EplLabelPrinter(labelSize.x, labelSize.y, printerDpi, context, false);
                    break;
                case PrinterType.GEPL:
                    sLabelPrinter = new EplLabelPrinter(labelSize.x, labelSize.y, printerDpi, context, true);
                    break;
                default:
                    return null;
            }
        }

        return sLabelPrinter;
    }

    /**
     * Returns the instance of DataLink class (IpDataLink or BluetoothDataLink), creating it from the settings when there is none yet. Before You
     * will create the new instance of DataLink class You should guarantee that it is created only with one thread. The instance of DataLink
     * class should be deleted after sending data with usage of {@link #deletePrinterDataLinkInstance()} method.
     */
    public static PrinterDataLink getPrinterDataLinkInstance(Context context) {
        if (sPrinterDataLink == null) {
            String printerDataLinkType = SettingsProvider.getString(context, "pref_printer_data_link", DataLink.IP);
            String ipAddress = SettingsProvider.getString(context, "pref_printer_ip", "");
            int port = SettingsProvider.getPrefPrinterPort(context);
            // BluetoothAdapter.getRemoteDevice accepts only upper-case hex letters in the address,
            // so a lower-case setting would be rejected.
            String macAddress = SettingsProvider.getString(context, "pref_printer_mac", "").toUpperCase();
            // In milliseconds. IpDataLink uses it for both the connect and the read timeout.
            int timeout = 3000;
            switch (printerDataLinkType) {
                case DataLink.BLUETOOTH:
                    sPrinterDataLink = new BluetoothDataLink(macAddress);
                    break;
                case DataLink.IP:
                    sPrinterDataLink = new IpDataLink(ipAddress, port, timeout);
                    break;
                default:
                    return null;
            }
        }

        return sPrinterDataLink;
    }

    /**
     * Deletes instance of DataLink object. Use any time You want to make sure that all connections will be closed.
     */
    public static void deletePrinterDataLinkInstance() {
        // Close the connection before dropping the reference, so no socket is left open when a new
        // link is later built from the settings. Does nothing when there is no link.
        if (sPrinterDataLink != null) {
            sPrinterDataLink.disconnect();
            sPrinterDataLink = null;
        }
    }

    /**
     * Deletes instance of LabelPrinter object.
     */
    public static void deleteLabelPrinterInstance() {
        // The next getLabelPrinterInstance call builds a new printer from the current settings.
        sLabelPrinter = null;
    }

    /**
     * Returns recommended label dimensions in dots (convert mm to dots).
     * @param labelSizeMm code of label size defined in LabelSizeMm.
     * @param printerDpi  the printer resolution in dots per inch.
     * @return Returns recommended label dimensions in dots, or null for an unknown label size.
     */
    public static Point getLabelSizeDots(int labelSizeMm, int printerDpi) {
        Point labelSizeDots = null;
        // inches per millimetre
        final float numberOfDotsPerMilimeter = 0.03937008f;

        // There is no default case, so any other code returns null.
        switch (labelSizeMm) {
            case LabelSizeMm.SIZE_40x40:
                // 38 mm is used for a 40 mm label. At 203 dpi this is 203 * 1.49606 = 303.7,
                // truncated to 303 dots. At 300 dpi it is 448.
                int labelSize = (int) (printerDpi * (numberOfDotsPerMilimeter * 38f));
                labelSizeDots = new Point(labelSize, labelSize);
                break;
            case LabelSizeMm.SIZE_57x41:
                // At 203 dpi this gives (432, 311). The casts truncate toward zero.
                labelSizeDots = new Point((int) (printerDpi * (numberOfDotsPerMilimeter * 54.15f)), (int) (printerDpi * (numberOfDotsPerMilimeter * 38.95f)));
                break;
        }
        return labelSizeDots;
    }
}
