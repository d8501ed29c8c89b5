/*
 * Carries a list of business partners in the protocol buffer wire format using the nano runtime;
 * each partner has an id, name, symbol, tax number, type code and address parts. Kontrahenci wraps
 * the repeated Kontrahent under field 1. Writing emits every non-null element and every field that
 * differs from its default, in field-number order. computeSerializedSize must mirror that choice
 * exactly so the length prefixes are right. Parsing loops over tags until end of input, assigning
 * known fields and skipping the rest; merging into an existing object appends partners and
 * overwrites scalar fields.
 */
package pl.zennonex.xmag.dataobject.protobuffers;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public interface KontrahenciProto {
    public static final class Kontrahenci extends
            MessageNano {

        /**
         * One zero-length array per class, published through a volatile field after a locked
         * second null check.
         */
        private static volatile Kontrahenci[] _emptyArray;
        public Kontrahent[] kontrahenci;

        public static Kontrahenci[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Kontrahenci[0];
                    }
                }
            }
            return _emptyArray;
        }

        public Kontrahenci() {
            clear();
        }

        public Kontrahenci clear() {
            // Points at the shared empty array so writeTo and mergeFrom see length 0 instead of
            // null. cachedSize -1 forces the size to be recomputed.
            kontrahenci = Kontrahent.emptyArray();
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            // The null test covers callers that assign null to the public kontrahenci field; such
            // an object writes nothing for field 1.
            if (this.kontrahenci != null && this.kontrahenci.length > 0) {
                for (int i = 0; i < this.kontrahenci.length; i++) {
                    Kontrahent element = this.kontrahenci[i];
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
            if (this.kontrahenci != null && this.kontrahenci.length > 0) {
                for (int i = 0; i < this.kontrahenci.length; i++) {
                    Kontrahent element = this.kontrahenci[i];
                    if (element != null) {
                        // Skips null elements just as writeTo does; counting them would make the
                        // enclosing length prefix disagree with the bytes written.
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(1, element);
                    }
                }
            }
            return size;
        }

        @Override
        public Kontrahenci mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        // Returns at an end-group tag; other unknown tags are skipped without
                        // being stored.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        // Example: bytes holding four partner records back to back yield
                        // arrayLength 4. The position is restored afterwards so the records can be
                        // read below.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                        // A null array counts as empty, so nothing is copied.
                        int i = this.kontrahenci == null ? 0 : this.kontrahenci.length;
                        Kontrahent[] newArray = new Kontrahent[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.kontrahenci, 0, newArray, 0, i);
                        }
                        // Every record except the last reads the next tag, which must be 10
                        // because the run was counted that way. The last record leaves the
                        // following tag for the outer loop.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Kontrahent();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Kontrahent();
                        input.readMessage(newArray[i]);
                        // Assigned only after every record has parsed, so a failure part-way
                        // leaves the previous array in place.
                        this.kontrahenci = newArray;
                        break;
                    }
                }
            }
        }

        public static Kontrahenci parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            // Wraps the whole array as input; invalid data raises
            // InvalidProtocolBufferNanoException.
            return MessageNano.mergeFrom(new Kontrahenci(), data);
        }

        public static Kontrahenci parseFrom(
                CodedInputByteBufferNano input)
                throws IOException {
            return new Kontrahenci().mergeFrom(input);
        }

        public static final class Kontrahent extends
                MessageNano {

            private static volatile Kontrahent[] _emptyArray;
            /**
             * Field numbers follow declaration order: id 1, nazwa 2, symbol 3, nip 4, typ 5,
             * miejscowosc 6, ulica 7, kodPocztowy 8.
             */
            public int id;
            public String nazwa;
            public String symbol;
            public String nip;
            public int typ;
            public String miejscowosc;
            public String ulica;
            public String kodPocztowy;

            public static Kontrahent[] emptyArray() {
                // Lazily initializes the empty array
                if (_emptyArray == null) {
                    synchronized (
                            InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) {
                            _emptyArray = new Kontrahent[0];
                        }
                    }
                }
                return _emptyArray;
            }

            public Kontrahent() {
                clear();
            }

            /**
             * Every string defaults to "" and must not be set to null, because writeTo and
             * computeSerializedSize call equals on each of them.
             */
            public Kontrahent clear() {
                id = 0;
                nazwa = "";
                symbol = "";
                nip = "";
                typ = 0;
                miejscowosc = "";
                ulica = "";
                kodPocztowy = "";
                cachedSize = -1;
                return this;
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output)
                    throws java.io.IOException {
                // A field is written only when it is non-default; for example, a partner with id 7
                // and only a name produces just fields 1 and 2.
                if (this.id != 0) {
                    output.writeInt32(1, this.id);
                }
                if (!this.nazwa.equals("")) {
                    output.writeString(2, this.nazwa);
                }
                if (!this.symbol.equals("")) {
                    output.writeString(3, this.symbol);
                }
                if (!this.nip.equals("")) {
                    output.writeString(4, this.nip);
                }
                // After a round trip, a typ of 0 cannot be told apart from an absent field.
                if (this.typ != 0) {
                    output.writeInt32(5, this.typ);
                }
                if (!this.miejscowosc.equals("")) {
                    output.writeString(6, this.miejscowosc);
                }
                if (!this.ulica.equals("")) {
                    output.writeString(7, this.ulica);
                }
                if (!this.kodPocztowy.equals("")) {
                    output.writeString(8, this.kodPocztowy);
                }
                super.writeTo(output);
            }

            @Override
            protected int computeSerializedSize() {
                // Adds the tag plus value size for the same fields writeTo emits; a negative id or
                // typ counts as a 10-byte varint.
                int size = super.computeSerializedSize();
                if (this.id != 0) {
                    size += CodedOutputByteBufferNano.computeInt32Size(1, this.id);
                }
                if (!this.nazwa.equals("")) {
                    size += CodedOutputByteBufferNano.computeStringSize(2, this.nazwa);
                }
                if (!this.symbol.equals("")) {
                    size += CodedOutputByteBufferNano.computeStringSize(3, this.symbol);
                }
                if (!this.nip.equals("")) {
                    size += CodedOutputByteBufferNano.computeStringSize(4, this.nip);
                }
                if (this.typ != 0) {
                    size += CodedOutputByteBufferNano.computeInt32Size(5, this.typ);
                }
                if (!this.miejscowosc.equals("")) {
                    size += CodedOutputByteBufferNano.computeStringSize(6, this.miejscowosc);
                }
                if (!this.ulica.equals("")) {
                    size += CodedOutputByteBufferNano.computeStringSize(7, this.ulica);
                }
                if (!this.kodPocztowy.equals("")) {
                    size += CodedOutputByteBufferNano.computeStringSize(8, this.kodPocztowy);
                }
                return size;
            }

            @Override
            public Kontrahent mergeFrom(
                    CodedInputByteBufferNano input)
                    throws java.io.IOException {
                while (true) {
                    int tag = input.readTag();
                    // Each tag is the field number times 8 plus the wire type. Tags 8 and 40 are
                    // varints for fields 1 and 5; the rest are length-delimited strings, e.g. 66 =
                    // 8×8+2 for kodPocztowy.
                    switch (tag) {
                        case 0:
                            return this;
                        default: {
                            if (!WireFormatNano.parseUnknownField(input, tag)) {
                                return this;
                            }
                            break;
                        }
                        case 8: {
                            // A repeated occurrence of a field overwrites the earlier value, so
                            // the last one wins.
                            this.id = input.readInt32();
                            break;
                        }
                        case 18: {
                            this.nazwa = input.readString();
                            break;
                        }
                        case 26: {
                            this.symbol = input.readString();
                            break;
                        }
                        case 34: {
                            this.nip = input.readString();
                            break;
                        }
                        case 40: {
                            this.typ = input.readInt32();
                            break;
                        }
                        case 50: {
                            this.miejscowosc = input.readString();
                            break;
                        }
                        case 58: {
                            this.ulica = input.readString();
                            break;
                        }
                        case 66: {
                            this.kodPocztowy = input.readString();
                            break;
                        }
                    }
                }
            }

            public static Kontrahent parseFrom(byte[] data)
                    throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new Kontrahent(), data);
            }

            public static Kontrahent parseFrom(
                    CodedInputByteBufferNano input)
                    throws IOException {
                // Parses the next message in the stream. Reading stops only at end of input or an
                // end-group tag, so the stream should hold just this message.
                return new Kontrahent().mergeFrom(input);
            }
        }
    }
}
