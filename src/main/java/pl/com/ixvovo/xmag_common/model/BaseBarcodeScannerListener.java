/*
 * Base scanner listener that answers the sound and vibration questions from the common
 * preferences. Each setting counts as enabled when it was never stored, and subclasses supply the
 * rest of the listener.
 */
package pl.com.ixvovo.xmag_common.model;

import pl.com.ixvovo.scanner.BarcodeScannerListener;

public abstract class BaseBarcodeScannerListener implements BarcodeScannerListener {
    private CommonSettingsProvider mCommonSettingsProvider;

    public BaseBarcodeScannerListener(CommonSettingsProvider commonSettingsProvider){
        mCommonSettingsProvider = commonSettingsProvider;
    }

    @Override
    public boolean isSoundEnabled(){
        return mCommonSettingsProvider.getBoolean(CommonSettings.C_PREF_READER_SOUND_ENABLED, true);
    }

    @Override
    public boolean isVibrationEnabled(){
        return mCommonSettingsProvider.getBoolean(CommonSettings.C_PREF_VIBRATIONS_ENABLED, true);
    }
}
