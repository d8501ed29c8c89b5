// Stand-in for the Datalogic decoding SDK's read listener (device only).
package com.datalogic.decode;

public interface ReadListener {
    void onRead(DecodeResult decodeResult);
}
