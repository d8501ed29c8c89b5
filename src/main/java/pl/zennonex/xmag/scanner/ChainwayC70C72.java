/*
 * Variant of the 2D scanner for two models under one manufacturer string, differing from the
 * parent in the decoder parameters set after opening and in its callback, which plays the success
 * sound without checking settings and does not vibrate. newInitTask returns this class's own init
 * task, whose onPostExecute registers this class's callback; key handling and listener counting
 * come from the parent unchanged.
 */
package pl.zennonex.xmag.scanner;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Pair;

import com.zebra.adc.decoder.Barcode2DWithSoft;

import pl.zennonex.xmag.BarcodeInfo;

@Deprecated
public class ChainwayC70C72 extends ChainWay2DScanner {

    static final String MODEL_NAME1 = "C70";
    static final String MODEL_NAME2 = "C72";
    static final String MANUFACTURER_NAME = "wtk";

    /**
     * Static, so it hides the parent's check rather than overriding it; callers pick the check by
     * class.
     */
    public static boolean isScannerOn() {
        return MANUFACTURER_NAME.equals(Build.MANUFACTURER) &&
                (MODEL_NAME1.equals(Build.MODEL) || MODEL_NAME2.equals(Build.MODEL));
    }

    public ChainwayC70C72(Context context) {
        super(context);
    }

    @Override
    protected AsyncTask<String, Integer, Pair<Boolean, Boolean>> newInitTask() {
        return new InitTask();
    }

    /**
     * A private nested class, distinct from ChainWay2DScanner.InitTask, which newInitTask gives
     * instead of the parent's.
     */
    private class InitTask extends AsyncTask<String, Integer, Pair<Boolean, Boolean>> {

        @Override
        protected Pair<Boolean, Boolean> doInBackground(String... params) {
            boolean is2DOpen = false;
            // Same open-then-configure sequence as the parent's task; only the parameter values
            // differ.
            try {
                if (mBarcode2dReader != null) {
                    is2DOpen = mBarcode2dReader.open(mContext);
                    if (is2DOpen) {
                        // decoder configuration
                        mBarcode2dReader.setParameter(6, 1);
                        mBarcode2dReader.setParameter(22, 0);
                        mBarcode2dReader.setParameter(23, 0x37);
                    }
                }
                return new Pair<>(false, is2DOpen);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return new Pair<>(false, false);
        }

        @Override
        protected void onPostExecute(Pair<Boolean, Boolean> result) {
            super.onPostExecute(result);
            sInitSuccess = result.second;
            // Registers the callback declared in this class, not the parent's private one.
            if (result.second) {
                mBarcode2dReader.setScanCallback(mScan2DCallback);
            }
        }
    }

    /**
     * A separate field from the parent's private callback of the same name, used only by this
     * class's init task; it reads mListener directly and skips the sound and vibration settings.
     */
    private Barcode2DWithSoft.ScanCallback mScan2DCallback = (i, i1, bytes) -> {
        mBarcode2dReader.stopScan();
        if (i1 > 0 && mListener != null) {
            SoundManage.PlaySound(mContext, SoundManage.SoundType.SUCCESS);
            mListener.onReceiveBarcode(new BarcodeInfo(new String(bytes), mContext));
        }
    };
}
