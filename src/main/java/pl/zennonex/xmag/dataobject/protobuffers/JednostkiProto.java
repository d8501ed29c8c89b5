/*
 * Serializes a list of units of measure, each with a conversion factor, a name and a product id,
 * in the protocol buffer wire format via the nano runtime. Jednostki holds the repeated Jednostka
 * under field 1. writeTo and computeSerializedSize must agree on which fields and elements are
 * emitted so the length prefix matches. mergeFrom reads tags in a loop until end of input. A
 * Jednostka's defaults are 0.0, an empty string and 0, and fields holding them are never written.
 */
package pl.zennonex.xmag.dataobject.protobuffers;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public interface JednostkiProto {
    public static final class Jednostki extends
            MessageNano {

        /**
         * Created lazily under the library's shared lock; a zero-length array holds nothing, so
         * every caller can share it.
         */
        private static volatile Jednostki[] _emptyArray;
        public Jednostka[] jednostki;

        public static Jednostki[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Jednostki[0];
                    }
                }
            }
            return _emptyArray;
        }

        public Jednostki() {
            clear();
        }

        public Jednostki clear() {
            // cachedSize -1 invalidates any earlier size computation once the contents are reset.
            jednostki = Jednostka.emptyArray();
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (this.jednostki != null && this.jednostki.length > 0) {
                for (int i = 0; i < this.jednostki.length; i++) {
                    Jednostka element = this.jednostki[i];
                    // A null element is left out of the output entirely.
                    if (element != null) {
                        output.writeMessage(1, element);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.jednostki != null && this.jednostki.length > 0) {
                for (int i = 0; i < this.jednostki.length; i++) {
                    Jednostka element = this.jednostki[i];
                    if (element != null) {
                        // Adds the tag, the length varint and the nested message bytes for each
                        // non-null element.
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(1, element);
                    }
                }
            }
            return size;
        }

        @Override
        public Jednostki mergeFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        // Stops at an end-group tag; any other unrecognized field is skipped and
                        // lost.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        // Counts the consecutive field-1 records ahead of the current position and
                        // then rewinds, so one allocation covers the whole run.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                        int i = this.jednostki == null ? 0 : this.jednostki.length;
                        Jednostka[] newArray = new Jednostka[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.jednostki, 0, newArray, 0, i);
                        }
                        // Only the records before the last read the following tag, which is known
                        // to be another 10; the final record leaves the next tag for readTag at
                        // the loop head. With no existing elements and one record, the loop is
                        // skipped and index 0 is read directly.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Jednostka();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Jednostka();
                        input.readMessage(newArray[i]);
                        // The merged array replaces the field only after every record is read, so
                        // if readMessage throws, the field keeps its earlier contents.
                        this.jednostki = newArray;
                        break;
                    }
                }
            }
        }

        public static Jednostki parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            // Throws InvalidProtocolBufferNanoException when the bytes are not a valid message.
            return MessageNano.mergeFrom(new Jednostki(), data);
        }

        public static Jednostki parseFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new Jednostki().mergeFrom(input);
        }

        public static final class Jednostka extends
                MessageNano {

            private static volatile Jednostka[] _emptyArray;
            public double przelicznik;
            public String nazwa;
            public int idTowaru;

            public static Jednostka[] emptyArray() {
                // Lazily initializes the empty array
                if (_emptyArray == null) {
                    synchronized (
                            InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) {
                            _emptyArray = new Jednostka[0];
                        }
                    }
                }
                return _emptyArray;
            }

            public Jednostka() {
                clear();
            }

            public Jednostka clear() {
                // nazwa must stay non-null, because writeTo and computeSerializedSize call equals
                // on it.
                przelicznik = 0D;
                nazwa = "";
                idTowaru = 0;
                cachedSize = -1;
                return this;
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output)
                    throws java.io.IOException {
                // Compares raw bits, so -0.0, whose bits differ from 0.0, is still written; with
                // == it would equal 0.0 and be dropped.
                if (Double.doubleToLongBits(this.przelicznik) != Double.doubleToLongBits(0D)) {
                    output.writeDouble(1, this.przelicznik);
                }
                if (!this.nazwa.equals("")) {
                    output.writeString(2, this.nazwa);
                }
                if (this.idTowaru != 0) {
                    output.writeInt32(3, this.idTowaru);
                }
                super.writeTo(output);
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                // Uses the same bit test as writeTo. A written double always costs 9 bytes here: 1
                // for the tag and 8 for the value.
                if (Double.doubleToLongBits(this.przelicznik) != Double.doubleToLongBits(0D)) {
                    size += CodedOutputByteBufferNano.computeDoubleSize(1, this.przelicznik);
                }
                if (!this.nazwa.equals("")) {
                    size += CodedOutputByteBufferNano.computeStringSize(2, this.nazwa);
                }
                if (this.idTowaru != 0) {
                    // A negative idTowaru takes a 10-byte varint, since int32 values are
                    // sign-extended to 64 bits on the wire.
                    size += CodedOutputByteBufferNano
                            .computeInt32Size(3, this.idTowaru);
                }
                return size;
            }

            @Override
            public Jednostka mergeFrom(
                    CodedInputByteBufferNano input)
                    throws java.io.IOException {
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
                        // Tag 9 is field 1 with wire type 1 (64-bit), tag 18 is field 2
                        // length-delimited, and tag 24 is field 3 as a varint. These numbers must
                        // match the field numbers used in writeTo.
                        case 9: {
                            this.przelicznik = input.readDouble();
                            break;
                        }
                        case 18: {
                            this.nazwa = input.readString();
                            break;
                        }
                        case 24: {
                            this.idTowaru = input.readInt32();
                            break;
                        }
                    }
                }
            }

            public static Jednostka parseFrom(byte[] data)
                    throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new Jednostka(), data);
            }

            /**
             * Reads up to end of input or an end-group tag, merging into a fresh Jednostka.
             */
            public static Jednostka parseFrom(
                    CodedInputByteBufferNano input)
                    throws java.io.IOException {
                return new Jednostka().mergeFrom(input);
            }
        }
    }
}
