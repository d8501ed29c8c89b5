// Stand-in for the CipherLab barcode SDK's on/off values (device only).
package com.cipherlab.barcode.decoder;

public enum Enable_State {
    FALSE, TRUE
}
