// Stand-in for the CipherLab barcode SDK's enter-key output ways (device only).
package com.cipherlab.barcode.decoder;

public enum OutputEnterWay {
    Disable
}
