// Stand-in for the CipherLab barcode SDK's reader notification settings (device only).
package com.cipherlab.barcode.decoderparams;

import com.cipherlab.barcode.decoder.BeepType;
import com.cipherlab.barcode.decoder.Enable_State;

public class NotificationParams {
    public BeepType ReaderBeep = BeepType.Default;
    public Enable_State enableVibrator = Enable_State.FALSE;
}
