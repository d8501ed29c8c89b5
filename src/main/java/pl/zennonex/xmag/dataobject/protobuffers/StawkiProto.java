/*
 * Defines protobuf nano message classes for a list of rates: the outer Stawki message holds a
 * repeated field 1 of nested Stawka messages, each carrying an int id, a double value and a string
 * symbol. Writing goes through writeTo, and computeSerializedSize applies the same field checks so
 * the byte count it reports matches what writeTo emits. Parsing goes through parseFrom, which
 * builds a fresh instance (its constructor calls clear) and hands it to mergeFrom. mergeFrom loops
 * over tags until it reads tag 0 or meets an unknown field it cannot skip.
 */
package pl.zennonex.xmag.dataobject.protobuffers;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Serves only as a namespace for the message classes and declares no methods of its own.
 */
public interface StawkiProto {

    /**
     * Wrapper message whose only field is the repeated stawki list; null entries in that array are
     * skipped both when writing and when sizing.
     */
    final class Stawki extends MessageNano {

        private static volatile Stawki[] _emptyArray;

        /**
         * Returns one shared zero-length array, created lazily under the library's global init
         * lock; the volatile field plus the second null check inside the lock keep two threads
         * from publishing different instances.
         */
        public static Stawki[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Stawki[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Holds an empty array after clear(); mergeFrom appends to this array rather than
         * replacing it, so merging two inputs concatenates their lists.
         */
        public Stawki.Stawka[] stawki;

        public Stawki() {
            clear();
        }

        /**
         * Setting cachedSize to -1 marks any previously computed serialized size as stale, so the
         * next size query recomputes it.
         */
        public Stawki clear() {
            stawki = Stawki.Stawka.emptyArray();
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.stawki != null && this.stawki.length > 0) {
                for (int i = 0; i < this.stawki.length; i++) {
                    Stawki.Stawka element = this.stawki[i];
                    if (element != null) {
                        output.writeMessage(1, element);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Each non-null element adds its tag, length prefix and body size, mirroring the loop
            // in writeTo.
            int size = super.computeSerializedSize();
            if (this.stawki != null && this.stawki.length > 0) {
                for (int i = 0; i < this.stawki.length; i++) {
                    Stawki.Stawka element = this.stawki[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(1, element);
                    }
                }
            }
            return size;
        }

        @Override
        public Stawki mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    // Tag 0 means the input is exhausted, so the message is returned as read so
                    // far.
                    case 0:
                        return this;
                    default: {
                        // Unknown tags are skipped; if one cannot be skipped, parsing stops and
                        // returns what has been read so far.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Tag 10 is field 1 with wire type 2, since (1 << 3) | 2 = 10, so it carries
                    // one length-delimited Stawka.
                    case 10: {
                        // Counts how many consecutive tag-10 fields follow, starting with the one
                        // just read, and rewinds the input to that first one; three adjacent
                        // entries give 3.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                        int i = this.stawki == null ? 0 : this.stawki.length;
                        // The new array is the old length plus the run length; with 2 existing
                        // entries and a run of 3, it has 5 slots and slots 0 and 1 are copied
                        // over.
                        Stawki.Stawka[] newArray = new Stawki.Stawka[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.stawki, 0, newArray, 0, i);
                        }
                        // Every element but the last is followed by readTag, which consumes the
                        // next tag 10 that the count promised. The last element is read without
                        // it, so the tag after the run stays for the outer loop's readTag.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Stawki.Stawka();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Stawki.Stawka();
                        input.readMessage(newArray[i]);
                        this.stawki = newArray;
                        break;
                    }
                }
            }
        }

        /**
         * Throws InvalidProtocolBufferNanoException when the bytes cannot be parsed as this
         * message.
         */
        public static Stawki parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Stawki(), data);
        }

        public static Stawki parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new Stawki().mergeFrom(input);
        }

        /**
         * Single rate entry; each field is written only when it differs from its default, so a
         * cleared Stawka serializes to zero bytes.
         */
        public static final class Stawka extends MessageNano {

            private static volatile Stawki.Stawka[] _emptyArray;

            public static Stawki.Stawka[] emptyArray() {
                if (_emptyArray == null) {
                    synchronized (InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) {
                            _emptyArray = new Stawki.Stawka[0];
                        }
                    }
                }
                return _emptyArray;
            }

            public int id;

            public double wartosc;

            public String symbol;

            public Stawka() {
                clear();
            }

            public Stawki.Stawka clear() {
                id = 0;
                wartosc = 0D;
                symbol = "";
                cachedSize = -1;
                return this;
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                if (this.id != 0) {
                    output.writeInt32(1, this.id);
                }
                // Compares raw bit patterns rather than using ==, so 0.0 is skipped but -0.0 and
                // NaN, whose bits differ from those of 0.0, are written.
                if (java.lang.Double.doubleToLongBits(this.wartosc) != java.lang.Double
                        .doubleToLongBits(0D)) {
                    output.writeDouble(2, this.wartosc);
                }
                if (!this.symbol.equals("")) {
                    output.writeString(3, this.symbol);
                }
                super.writeTo(output);
            }

            @Override
            protected int computeSerializedSize() {
                // Uses the same default checks as writeTo so the size agrees with the bytes
                // written.
                int size = super.computeSerializedSize();
                if (this.id != 0) {
                    size += CodedOutputByteBufferNano.computeInt32Size(1, this.id);
                }
                if (java.lang.Double.doubleToLongBits(this.wartosc) != java.lang.Double
                        .doubleToLongBits(0D)) {
                    size += CodedOutputByteBufferNano.computeDoubleSize(2, this.wartosc);
                }
                if (!this.symbol.equals("")) {
                    size += CodedOutputByteBufferNano.computeStringSize(3, this.symbol);
                }
                return size;
            }

            @Override
            public Stawki.Stawka mergeFrom(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        default: {
                            if (!WireFormatNano.parseUnknownField(input, tag)) {
                                return this;
                            }
                            break;
                        }
                        // Tag 8 is field 1 as a varint; a repeated occurrence overwrites the
                        // earlier value.
                        case 8: {
                            this.id = input.readInt32();
                            break;
                        }
                        // Tag 17 is field 2 with wire type 1, since (2 << 3) | 1 = 17, which is a
                        // fixed 64-bit double.
                        case 17: {
                            this.wartosc = input.readDouble();
                            break;
                        }
                        // Tag 26 is field 3 with wire type 2, since (3 << 3) | 2 = 26, which is a
                        // length-delimited string.
                        case 26: {
                            this.symbol = input.readString();
                            break;
                        }
                    }
                }
            }

            public static Stawki.Stawka parseFrom(byte[] data)
                    throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new Stawki.Stawka(), data);
            }

            public static Stawki.Stawka parseFrom(CodedInputByteBufferNano input) throws
                    IOException {
                return new Stawki.Stawka().mergeFrom(input);
            }
        }
    }
}
