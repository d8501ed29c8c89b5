// Stand-in for the CipherLab barcode SDK's reader output settings (device only).
package com.cipherlab.barcode.decoderparams;

import com.cipherlab.barcode.decoder.Enable_State;
import com.cipherlab.barcode.decoder.KeyboardEmulationType;
import com.cipherlab.barcode.decoder.OutputEnterWay;

public class ReaderOutputConfiguration {
    public Enable_State clearPreviousData = Enable_State.FALSE;
    public Enable_State showCodeLen = Enable_State.FALSE;
    public Enable_State showCodeType = Enable_State.FALSE;
    public KeyboardEmulationType enableKeyboardEmulation = KeyboardEmulationType.None;
    public OutputEnterWay autoEnterWay = OutputEnterWay.Disable;
    public int useDelim;
    public String szPrefixCode = "";
    public String szSuffixCode = "";
    public String szCharsetName = "";
}
