/*
 * Encodes and decodes a list of groups, each an integer id and a name, in the protocol buffer wire
 * format using the nano runtime. Grupy wraps a repeated Grupa under field 1. Each message writes
 * only the fields that differ from their defaults and computes the matching byte size. Parsing
 * reads tags until end of input and skips fields it does not recognize. parseFrom builds a fresh
 * instance and merges into it, so any field absent from the bytes keeps its default.
 */
package pl.zennonex.xmag.dataobject.protobuffers;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public interface GrupyProto {
    public static final class Grupy extends
            MessageNano {

        /**
         * A single zero-length array is created on first use. The volatile field and the second
         * null check inside the lock keep two threads from publishing different instances.
         */
        private static volatile Grupy[] _emptyArray;
        public Grupa[] grupy;

        public static Grupy[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Grupy[0];
                    }
                }
            }
            return _emptyArray;
        }

        public Grupy() {
            clear();
        }

        public Grupy clear() {
            // Resets to the shared empty array rather than null. cachedSize -1 marks the
            // serialized size as not yet computed, so a stale length is not reused.
            grupy = Grupa.emptyArray();
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (this.grupy != null && this.grupy.length > 0) {
                for (int i = 0; i < this.grupy.length; i++) {
                    Grupa element = this.grupy[i];
                    // Null slots are skipped, so an array like [a, null, b] is written as two
                    // records.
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
            if (this.grupy != null && this.grupy.length > 0) {
                for (int i = 0; i < this.grupy.length; i++) {
                    Grupa element = this.grupy[i];
                    if (element != null) {
                        // Must skip exactly the same elements as writeTo so the computed length
                        // matches the bytes written.
                        size += CodedOutputByteBufferNano.computeMessageSize(1, element);
                    }
                }
            }
            return size;
        }

        @Override
        public Grupy mergeFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        // Returns false only for an end-group tag, which ends this message; other
                        // unknown fields are skipped and not stored in any field here.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Tag 10 is field 1 with wire type 2 (length-delimited). The library counts
                    // how many tag-10 records follow back to back and then rewinds, so the array
                    // grows once per run instead of once per element.
                    case 10: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                        // Merging appends to what is already present rather than replacing it.
                        int i = this.grupy == null ? 0 : this.grupy.length;
                        Grupa[] newArray = new Grupa[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.grupy, 0, newArray, 0, i);
                        }
                        // Each record except the last consumes the next tag, which is already
                        // known to be 10; the last record leaves the following tag for the outer
                        // loop. Example: 2 existing groups and a run of 3 records give length 5;
                        // indices 2 and 3 read a tag, and index 4 does not.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Grupa();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Grupa();
                        input.readMessage(newArray[i]);
                        this.grupy = newArray;
                        break;
                    }
                }
            }
        }

        public static Grupy parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            // Malformed bytes surface as InvalidProtocolBufferNanoException.
            return MessageNano.mergeFrom(new Grupy(), data);
        }

        public static Grupy parseFrom(CodedInputByteBufferNano input)
                throws IOException {
            return new Grupy().mergeFrom(input);
        }

        public static final class Grupa extends
                MessageNano {

            private static volatile Grupa[] _emptyArray;
            public int id;
            public String nazwa;

            public static Grupa[] emptyArray() {
                // Lazily initializes the empty array
                if (_emptyArray == null) {
                    synchronized (
                            InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) {
                            _emptyArray = new Grupa[0];
                        }
                    }
                }
                return _emptyArray;
            }

            public Grupa() {
                clear();
            }

            /**
             * The default is an empty string, not null. writeTo calls equals on nazwa, so setting
             * it to null makes serialization throw NullPointerException.
             */
            public Grupa clear() {
                id = 0;
                nazwa = "";
                cachedSize = -1;
                return this;
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output)
                    throws java.io.IOException {
                // A zero id and an empty name are omitted, so a parsed Grupa cannot tell an
                // explicit 0 or "" from a missing field.
                if (this.id != 0) {
                    output.writeInt32(1, this.id);
                }
                if (!this.nazwa.equals("")) {
                    output.writeString(2, this.nazwa);
                }
                super.writeTo(output);
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (this.id != 0) {
                    size += CodedOutputByteBufferNano.computeInt32Size(1, this.id);
                }
                if (!this.nazwa.equals("")) {
                    size += CodedOutputByteBufferNano.computeStringSize(2, this.nazwa);
                }
                return size;
            }

            @Override
            public Grupa mergeFrom(CodedInputByteBufferNano input)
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
                        // Tag 8 is field 1 as a varint, and tag 18 is field 2 length-delimited. If
                        // a field number appears again, it overwrites the earlier value.
                        case 8: {
                            this.id = input.readInt32();
                            break;
                        }
                        case 18: {
                            this.nazwa = input.readString();
                            break;
                        }
                    }
                }
            }

            public static Grupa parseFrom(byte[] data)
                    throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new Grupa(), data);
            }

            public static Grupa parseFrom(CodedInputByteBufferNano input)
                    throws IOException {
                return new Grupa().mergeFrom(input);
            }
        }
    }
}
