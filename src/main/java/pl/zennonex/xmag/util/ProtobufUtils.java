package pl.zennonex.xmag.util;

import com.google.protobuf.nano.MessageNano;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProtobufUtils {

    /**
     * @param messageNano Message to be written to the OutputStream with length prefix.
     * @param out         Stream to write message into.
     * @return Array with written message bytes, or an empty 4-byte array if the message is shorter than 4 bytes.
     * @throws IOException
     */
    public static byte[] writeMessageWithLength(MessageNano messageNano, OutputStream out) throws IOException {
        byte[] bytes = MessageNano.toByteArray(messageNano);
        out.write(ConversionUtils.getByteArrayFromInt(bytes.length));
        out.write(bytes);
        if (bytes.length < 4) {
            return new byte[4];
        } else {
            return bytes;
        }
    }

    /**
     * @param messageNano Message to be parsed from InputStream
     * @param in          Stream to read message from.
     * @param timeoutMs   Read timeout in milliseconds.
     * @param buffer      Buffer to use for reading. If too small, new one is allocated.
     * @return Array with read bytes.
     * @throws IOException
     */
    public static byte[] readMessageWithLength(MessageNano messageNano, InputStream in, int timeoutMs, byte[] buffer) throws IOException {
        int messageSize = SocketUtils.readInteger(in, timeoutMs, buffer);
        if (messageSize < 0) {
            throw new IOException("Invalid message size: " + messageSize);
        }
        if (buffer == null || buffer.length < messageSize) {
            buffer = new byte[messageSize];
        }

        SocketUtils.readNBytes(in, buffer, 0, messageSize, timeoutMs);
        MessageNano.mergeFrom(messageNano, buffer, 0, messageSize);
        return buffer;
    }
}
