// Stand-in for the Datalogic decoding SDK's decode result (device only).
package com.datalogic.decode;

public interface DecodeResult {
    String getText();
}
