/*
 * Chooses and builds the device's barcode scanner from a stored preference, and supplies the key
 * codes the ChainWay scanner classes listen for. getScanner reads pref_barcode_reader; when it is
 * 0, it probes the supported hardware and stores the detected code, so later calls skip probing.
 * It then maps the code to a Scanner instance and falls back to EmptyScanner on an unknown code or
 * any exception. getScanner must run before getChainWayScanKeys, because only it loads the default
 * key list from resources. getRfidReader returns EmptyScanner for every setting.
 */
package pl.com.ixvovo.xmag_common.dataobject;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;

import pl.com.ixvovo.scanner.ChainWay1DScanner;
import pl.com.ixvovo.scanner.ChainWay2DScannerV2;
import pl.com.ixvovo.scanner.CipherLab9700A;
import pl.com.ixvovo.scanner.CustomIntentScanner;
import pl.com.ixvovo.scanner.DatalogicScanner;
import pl.com.ixvovo.scanner.EmagicScanner;
import pl.com.ixvovo.scanner.EmptyScanner;
import pl.com.ixvovo.scanner.H701Scanner;
import pl.com.ixvovo.scanner.HoneywellScanner;
import pl.com.ixvovo.scanner.LecomT80Scanner;
import pl.com.ixvovo.scanner.M3MobileScanner;
import pl.com.ixvovo.scanner.Mt65Scanner;
import pl.com.ixvovo.scanner.N2S000Scanner;
import pl.com.ixvovo.scanner.Pda3501Scanner;
import pl.com.ixvovo.scanner.Scanner;
import pl.com.ixvovo.scanner.SeuicScannerService;
import pl.com.ixvovo.scanner.SunmiScanner;
import pl.com.ixvovo.scanner.UnitechScanner;
import pl.com.ixvovo.scanner.ZebexZ2200Z2260Scanner;
import pl.com.ixvovo.scanner.ZebexZ2242Scanner;
import pl.com.ixvovo.scanner.ZebraDataWedgeScanner;
import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.model.CommonSettings;
import pl.com.ixvovo.xmag_common.model.CommonSettingsProvider;

public class ScannerFactory implements CommonSettings
{
    private CommonSettingsProvider mCommonSettingsProvider;
    /**
     * Filled from resources by getScanner and null until then; used as the fallback when no
     * scan_keys setting exists.
     */
    private String mDefaultChainWayScanKeys;

    /**
     * Codes for RFID reader choices; only EMPTY_READER is handled by getRfidReader.
     */
    private interface RfidReaderModel
    {
        int EMPTY_READER  = 1000;
        int CHAINWAY_UHF  = 1001;
    }

    public ScannerFactory(CommonSettingsProvider commonSettingsProvider)
    {
        mCommonSettingsProvider = commonSettingsProvider;
    }

    /**
     * Parses the comma-separated scan_keys setting into a set and skips empty pieces, so "10,,20,"
     * gives {10, 20}. Duplicates collapse, and a non-numeric piece throws NumberFormatException.
     * The ChainWay scanners receive this method as a reference so they can ask for the keys
     * themselves.
     */
    public Set<Integer> getChainWayScanKeys()
    {
        Set<Integer> chainWayScanKeys = new HashSet<>();
        String scanKeysStr = mCommonSettingsProvider.getString("scan_keys", mDefaultChainWayScanKeys);
        for (String key : scanKeysStr.split(","))
        {
            if (!key.isEmpty()) chainWayScanKeys.add(Integer.valueOf(key));
        }

        return chainWayScanKeys;
    }


    public Scanner getScanner(Activity context)
    {
        Context appContext = context.getApplicationContext();
        mDefaultChainWayScanKeys = appContext.getString(R.string.chainway_default_scan_keys);
        try
        {
            // A non-numeric stored value throws here and ends in the catch, which gives
            // EmptyScanner.
            int prefId = Integer.parseInt(mCommonSettingsProvider.getString("pref_barcode_reader", "0"));
            if (prefId == 0)
            {
                // Probes run in this order and the first one that reports true wins. If none does,
                // 1 is chosen, so a device with no known hardware gets EmptyScanner. Codes 10 and
                // 100 are never detected and can only come from the stored preference.
                prefId = (ZebexZ2200Z2260Scanner.isScannerOn(appContext)) ? 4 :
                        (Mt65Scanner.isScannerOn()) ? 2 :
                        (ZebexZ2242Scanner.isScannerOn()) ? 5 :
                        (ChainWay1DScanner.isScannerOn()) ? 6 :
                        (ChainWay2DScannerV2.isScannerOn()) ? 7 :
                        (H701Scanner.isScannerOn()) ? 8 :
                        (N2S000Scanner.isScannerOn()) ? 3 :
                        (DatalogicScanner.isScannerOn()) ? 9 :
                        (Pda3501Scanner.isScannerOn()) ? 11 :
                        (LecomT80Scanner.isScannerOn()) ? 16 :
                        (M3MobileScanner.isScannerOn()) ? 17 :
                        (SunmiScanner.isScannerOn()) ? 15 :
                        (ZebraDataWedgeScanner.isScannerOn()) ? 13 :
                        (HoneywellScanner.isScannerOn()) ? 14 :
                        (CipherLab9700A.isScannerOn(appContext)) ? 12 :
                        (UnitechScanner.isScannerOn()) ? 18 :
                        (EmagicScanner.isScannerOn()) ? 19 :
                        1; //default keyboard scanning mode
                // Storing the result means detection runs only while the preference is still 0.
                mCommonSettingsProvider.setString("pref_barcode_reader", String.valueOf(prefId));
            }

            switch (prefId)
            {
                case 1:
                default:
                    return EmptyScanner.getInstance();
                case 2:
                    return new Mt65Scanner(appContext);
                case 3:
                    return new N2S000Scanner();
                case 4:
                    return new ZebexZ2200Z2260Scanner(appContext);
                case 5:
                    return new ZebexZ2242Scanner(appContext);
                case 6:
                    return new ChainWay1DScanner(appContext, this::getChainWayScanKeys);
                case 7:
                    return new ChainWay2DScannerV2(appContext, this::getChainWayScanKeys);
                case 8:
                    // Unlike the others, this scanner receives the Activity itself rather than the
                    // application context.
                    return new H701Scanner(context);
                case 9:
                    return new DatalogicScanner(appContext);
                case 10:
                    return new SeuicScannerService(appContext);
                case 11:
                    // On API level 23 and above this model gets EmptyScanner instead.
                    if (Build.VERSION.SDK_INT < 23)
                        return new Pda3501Scanner(appContext);
                    else
                        return EmptyScanner.getInstance();
                case 12:
                    return new CipherLab9700A(appContext);
                case 13:
                    return new ZebraDataWedgeScanner(appContext);
                case 14:
                    return new HoneywellScanner(appContext);
                case 15:
                    return new SunmiScanner(appContext);
                case 16:
                    return new LecomT80Scanner(appContext);
                case 17:
                    return  new M3MobileScanner(appContext);
                case 18:
                    return new UnitechScanner(appContext);
                case 19:
                    return new EmagicScanner(appContext);
                case 100:
                    return new CustomIntentScanner(appContext,
                            mCommonSettingsProvider.getIntentScannerConfig());
            }
        }
        catch (Exception e)
        {
            // Any failure in parsing, probing or construction is only logged, and control falls
            // through to EmptyScanner.
            e.printStackTrace();
        }
        return EmptyScanner.getInstance();
    }

    public Scanner getRfidReader(Activity context)
    {
        Context appContext = context.getApplicationContext();

        // Either value of pref_enable_rfid_reader yields EMPTY_READER, so the switch always lands
        // on EmptyScanner.
        int prefId = mCommonSettingsProvider.getBoolean("pref_enable_rfid_reader", false) ?
                RfidReaderModel.EMPTY_READER : RfidReaderModel.EMPTY_READER;

        switch (prefId)
        {
            case RfidReaderModel.EMPTY_READER:
            default:
                return EmptyScanner.getInstance();

        }
    }
}
