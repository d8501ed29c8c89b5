/*
 * Variant of the 2D scanner for wtk C70 and C72 builds. It reuses the parent's listener counting,
 * key handling and scan flow, and changes only the decoder setup and the result handling, through
 * its own init task.
 */
package pl.com.ixvovo.scanner;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Pair;

import com.zebra.adc.decoder.Barcode2DWithSoft;

/**
 * An implementation of barcode scanner interface for Chainway C70/72
 */
@Deprecated
public class ChainwayC70C72 extends ChainWay2DScanner {

    static final String MANUFACTURER_NAME = "wtk";                // manufacturer of Chainway C70
    static final String MODEL_NAME1 = "C70";                 // model of Chainway C70
    static final String MODEL_NAME2 = "C72";                 // model of Chainway C72

    /**
     * Unlike the parent's callback, this one always plays the success sound and never vibrates,
     * whatever the listener's settings.
     */
    private Barcode2DWithSoft.ScanCallback mScan2DCallback = (type, count, data) -> {
        mBarcode2dReader.stopScan();
        if (count > 0 && mListener != null) {
            SoundManage.PlaySound(mContext, SoundManage.SoundType.SUCCESS);
            mListener.onReceiveBarcode(new String(data));
        }
    };

    public ChainwayC70C72(Context context) {
        super(context);
    }

    /**
     * Static method that hides the parent's check: it accepts manufacturer wtk with model C70 or
     * C72, while the parent accepts only C70.
     */
    public static boolean isScannerOn() {
        return MANUFACTURER_NAME.equals(Build.MANUFACTURER) &&
                (MODEL_NAME1.equals(Build.MODEL) || MODEL_NAME2.equals(Build.MODEL));
    }


    /**
     * The inherited startListener calls this for the first listener, so this class's decoder
     * parameters are applied instead of the parent's.
     */
    @Override
    protected AsyncTask<String, Integer, Pair<Boolean, Boolean>> newInitTask() {
        return new InitTask();
    }

    private class InitTask extends AsyncTask<String, Integer, Pair<Boolean, Boolean>> {

        @Override
        protected Pair<Boolean, Boolean> doInBackground(String... params) {
            boolean result2D = false;
            try {
                if (mBarcode2dReader != null) {
                    result2D = mBarcode2dReader.open(mContext);
                    if (result2D) {
                        mBarcode2dReader.setParameter(6, 1);
                        mBarcode2dReader.setParameter(22, 0);
                        mBarcode2dReader.setParameter(23, 55);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                result2D = false;
            }
            return new Pair<>(false, result2D);
        }

        @Override
        protected void onPostExecute(Pair<Boolean, Boolean> result) {
            super.onPostExecute(result);
            sInitSuccess = result.second;
            if (result.second) {
                // Installs this class's callback, not the parent's.
                mBarcode2dReader.setScanCallback(mScan2DCallback);
            }
        }
    }
}
