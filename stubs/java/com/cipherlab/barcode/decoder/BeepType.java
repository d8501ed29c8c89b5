// Stand-in for the CipherLab barcode SDK's reader beep types (device only).
package com.cipherlab.barcode.decoder;

public enum BeepType {
    Default, Mute
}
