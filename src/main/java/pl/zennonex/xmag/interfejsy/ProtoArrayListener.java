/*
 * Takes received message arrays in parts starting at an offset, with the total length flagged as
 * known or not.
 */
package pl.zennonex.xmag.interfejsy;

import com.google.protobuf.nano.MessageNano;

public interface ProtoArrayListener<T extends MessageNano> {
    boolean onReceiveArrayPart(T[] received, int offset, boolean isArrayLengthKnown, int arrayLength);
}
