/*
 * Factory for one nano message type: creates single messages and arrays, clears a message and
 * reads its id.
 */
package pl.zennonex.xmag.interfejsy;

import com.google.protobuf.nano.MessageNano;

public interface ProtoMessageGenerator<T extends MessageNano> {
    T generateMessage();
    T[] generateMessageArray(int length);
    void clearMessage(T objectToClear);
    int getId(T object);
}
