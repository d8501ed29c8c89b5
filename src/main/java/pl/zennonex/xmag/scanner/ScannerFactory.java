/*
 * Chooses and builds the Scanner for this device from a stored preference, detecting hardware when
 * the preference is unset. getScanner reads "pref_barcode_reader" as an integer, and a value of 0
 * triggers probing of each implementation's isScannerOn in a fixed order. The first match, or
 * EMPTY_SCANNER, is saved back so later calls skip detection. The number then selects a
 * constructor, and any exception yields EmptyScanner. getRfidReader picks the RFID reader the same
 * way from a boolean preference.
 */
package pl.zennonex.xmag.scanner;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import pl.zennonex.xmag.rfid.ChainwayUhfReader;

/**
 * Creates barcode scanner implementation instance according to the preferences
 */
public class ScannerFactory {

    /**
     * Values stored in preferences and kept across runs, so renumbering changes what existing
     * saved preferences select.
     */
    private interface ScannerModel {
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
    }

    private interface RfidReaderModel{
        int EMPTY_READER = 1000;
        int CHAINWAY_UHF = 1001;
    }

    /**
     * Last chosen values, written only in this class.
     */
    private static int sWorkingScanner;
    private static int sWorkingRfidReader;

    private ScannerFactory() {}

    public static Scanner getScanner(Activity activity) {
        Context context = activity.getApplicationContext();
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String scannerPref = "pref_barcode_reader";
            // Stored as a string; a non-numeric value throws NumberFormatException and ends in the
            // catch, giving EmptyScanner.
            sWorkingScanner = Integer.parseInt(prefs.getString(scannerPref, "0"));
            if (sWorkingScanner == 0) {
                // The first probe that returns true wins, so order matters when several could
                // match. SEUIC_SCANNER_SERVICE is never probed and can only come from a stored
                // value.
                if (ZebexZ2200Z2260Scanner.isScannerOn(context)) {
                    sWorkingScanner = ScannerModel.ZEBEX_Z2200_Z2260;
                } else if (Mt65Scanner.isScannerOn()) {
                    sWorkingScanner = ScannerModel.NEWLAND_MT65;
                } else if (ZebexZ2242Scanner.isScannerOn()) {
                    sWorkingScanner = ScannerModel.ZEBEX_Z2242;
                } else if (ChainWay1DScanner.isScannerOn()) {
                    sWorkingScanner = ScannerModel.CHAINWAY_1D;
                } else if (ChainWay2DScanner.isScannerOn()) {
                    sWorkingScanner = ScannerModel.CHAINWAY_2D;
                } else if (H701Scanner.isScannerOn()) {
                    sWorkingScanner = ScannerModel.ALPS_H701;
                } else if (N2S000Scanner.isScannerOn()) {
                    sWorkingScanner = ScannerModel.NEWLAND_N2S000;
                } else if (DatalogicScanner.isScannerOn()) {
                    sWorkingScanner = ScannerModel.DATALOGIC;
                } else if (Pda3501Scanner.isScannerOn()) {
                    sWorkingScanner = ScannerModel.PDA3501;
                } else if (CipherLab9700A.isScannerOn(context)) {
                    sWorkingScanner = ScannerModel.CIPHERLAB_9700A;
                } else if (ZebraDataWedgeScanner.isScannerOn()) {
                    sWorkingScanner = ScannerModel.ZEBRA_DATA_WEDGE;
                } else if (HoneywellScanner.isScannerOn()) {
                    sWorkingScanner = ScannerModel.HONEYWELL;
                } else {
                    sWorkingScanner = ScannerModel.EMPTY_SCANNER;
                }
                // Example: on a device where only the Mt65 probe succeeds, "2" is saved, and the
                // next call goes straight to the switch.
                prefs.edit().putString(scannerPref, String.valueOf(sWorkingScanner)).apply();
            }

            switch (sWorkingScanner) {
                case ScannerModel.NEWLAND_MT65:
                    return new Mt65Scanner(context);

                case ScannerModel.NEWLAND_N2S000:
                    return new N2S000Scanner(context);

                case ScannerModel.ZEBEX_Z2200_Z2260:
                    return new ZebexZ2200Z2260Scanner(context);

                case ScannerModel.ZEBRA_DATA_WEDGE:
                    return new ZebraDataWedgeScanner(context);

                case ScannerModel.ZEBEX_Z2242:
                    return new ZebexZ2242Scanner(context);

                case ScannerModel.CHAINWAY_1D:
                    return new ChainWay1DScanner(context);

                case ScannerModel.CHAINWAY_2D:
                    return new ChainWay2DScanner(context);

                case ScannerModel.ALPS_H701:
                    // Only this scanner receives the activity itself; the others get the
                    // application context.
                    return new H701Scanner(activity);

                case ScannerModel.SEUIC_SCANNER_SERVICE:
                    return new SeuicScannerService(context);

                case ScannerModel.DATALOGIC:
                    return new DatalogicScanner(context);

                case ScannerModel.PDA3501:
                    // On API level 23 (M) and above, the PDA3501 choice returns EmptyScanner while
                    // the stored value stays 11.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                        return new Pda3501Scanner(context);
                    return EmptyScanner.getInstance();

                case ScannerModel.CIPHERLAB_9700A:
                    return new CipherLab9700A(context);

                case ScannerModel.HONEYWELL:
                    return new HoneywellScanner(context);

                // EMPTY_SCANNER (1) and any unknown number land here.
                default:
                    return EmptyScanner.getInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Records the empty choice only in the static field and leaves the stored preference
            // unchanged.
            sWorkingScanner = ScannerModel.EMPTY_SCANNER;
            return EmptyScanner.getInstance();
        }
    }

    public static Scanner getRfidReader(Activity activity){
        Context context = activity.getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String readerPref = "pref_enable_rfid_reader";
        boolean useReader = prefs.getBoolean(readerPref, false);
        // With one RFID model defined, enabling the preference always selects CHAINWAY_UHF.
        if (useReader){
            sWorkingRfidReader = RfidReaderModel.CHAINWAY_UHF;
        }else{
            return EmptyScanner.getInstance();
        }
        switch (sWorkingRfidReader){
            case RfidReaderModel.CHAINWAY_UHF:
                return new ChainwayUhfReader(context);
            default:
                return EmptyScanner.getInstance();
        }
    }
}
