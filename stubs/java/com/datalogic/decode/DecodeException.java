// Stand-in for the Datalogic decoding SDK's DecodeException (device only).
package com.datalogic.decode;

public class DecodeException extends Exception {
    public DecodeException(String message) {
        super(message);
    }
}
