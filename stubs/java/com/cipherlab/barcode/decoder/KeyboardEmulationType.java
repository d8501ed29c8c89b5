// Stand-in for the CipherLab barcode SDK's keyboard emulation types (device only).
package com.cipherlab.barcode.decoder;

public enum KeyboardEmulationType {
    None
}
