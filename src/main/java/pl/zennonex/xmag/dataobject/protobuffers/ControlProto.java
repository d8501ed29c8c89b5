/*
 * Holds protobuf-nano message classes that move login, status, user, subject, version and file
 * data to and from the protobuf wire format, all nested in one interface. Every class follows the
 * same cycle: the constructor calls clear() to set defaults and reset the cached size, and
 * computeSerializedSize() and writeTo() apply the same skip-if-default checks so the measured
 * length matches the bytes written. mergeFrom() reads tags in a loop until the input ends,
 * dispatches on each tag and skips unknown ones. Statusy, Uzytkownicy and Podmioty wrap arrays of
 * Status, Uzytkownik and Podmiot as repeated field 1, and start from the element class's shared
 * empty array. The static parseFrom methods create a fresh instance and merge into it, either from
 * a whole byte array or from an open input stream.
 */
package pl.zennonex.xmag.dataobject.protobuffers;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.util.Arrays;

/**
 * Member classes of an interface are implicitly public and static, so this interface serves only
 * as a namespace; callers refer to ControlProto.Login, ControlProto.Status and so on.
 */
public interface ControlProto {
    /**
     * Carries thirteen fields numbered 1 to 13 on the wire in declaration order: ten strings, one
     * bool (field 8) and two int32 values (fields 12 and 13).
     */
    final class Login extends MessageNano {
        /**
         * Volatile, so once the double-checked initialisation in emptyArray() assigns the array,
         * other threads see the finished object.
         */
        private static volatile Login[] _emptyArray;
        /**
         * Every string field defaults to "" and is left off the wire when it is "", so a receiver
         * cannot tell an empty value from a value that was never sent.
         */
        public String order;
        public String serwerSQL;
        public String podmiot;
        public String uzytkownik;
        public String uzytkownikHaslo;
        public String uzytkownikSQL;
        public String uzytkownikSQLHaslo;
        /**
         * Written only when true; a receiver that sees no field 8 keeps the false that clear()
         * set.
         */
        public boolean autentykacja;
        public String nazwaTerminala;
        public String deviceId;
        public String versionName;
        /**
         * Written as an int32 varint only when non-zero; a negative value is sign-extended and
         * takes ten bytes plus its tag byte.
         */
        public int versionCode;
        public int protocolVersion;

        /**
         * Returns one zero-length array shared by all callers, so code that needs a non-null
         * Login[] default does not allocate one each time; because it has no slots, sharing it
         * cannot leak entries between users.
         */
        public static Login[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                // The lock is shared across the protobuf-nano library; the second null check
                // inside it is needed because another thread may assign the array between the
                // first check and taking the lock.
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Login[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Running clear() here leaves every string non-null, which writeTo and
         * computeSerializedSize depend on because they call equals on each one.
         */
        public Login() {
            clear();
        }

        /**
         * Resets every field to its protobuf default and returns this for chaining; an instance
         * reused for new input should be cleared first, because mergeFrom only overwrites the
         * fields that appear in that input.
         */
        public Login clear() {
            order = "";
            serwerSQL = "";
            podmiot = "";
            uzytkownik = "";
            uzytkownikHaslo = "";
            uzytkownikSQL = "";
            uzytkownikSQLHaslo = "";
            autentykacja = false;
            nazwaTerminala = "";
            deviceId = "";
            versionName = "";
            versionCode = 0;
            protocolVersion = 0;
            // -1 marks the size as not yet measured, so getCachedSize recomputes it instead of
            // returning a length measured for earlier field values.
            cachedSize = -1;
            return this;
        }

        /**
         * Writes the non-default fields in ascending field-number order. MessageNano.toByteArray
         * sizes its buffer from computeSerializedSize before calling this method, so the
         * conditions here must stay identical to the ones there, or the output overruns or
         * underfills the buffer.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            // Calls equals on the field itself, so a string set to null before serialising throws
            // instead of being skipped.
            if (!this.order.equals("")) {
                output.writeString(1, this.order);
            }
            if (!this.serwerSQL.equals("")) {
                output.writeString(2, this.serwerSQL);
            }
            if (!this.podmiot.equals("")) {
                output.writeString(3, this.podmiot);
            }
            if (!this.uzytkownik.equals("")) {
                output.writeString(4, this.uzytkownik);
            }
            if (!this.uzytkownikHaslo.equals("")) {
                output.writeString(5, this.uzytkownikHaslo);
            }
            if (!this.uzytkownikSQL.equals("")) {
                output.writeString(6, this.uzytkownikSQL);
            }
            if (!this.uzytkownikSQLHaslo.equals("")) {
                output.writeString(7, this.uzytkownikSQLHaslo);
            }
            // Equivalent to testing for true; field 8 costs two bytes on the wire, one for the tag
            // and one for the value.
            if (this.autentykacja != false) {
                output.writeBool(8, this.autentykacja);
            }
            if (!this.nazwaTerminala.equals("")) {
                output.writeString(9, this.nazwaTerminala);
            }
            if (!this.deviceId.equals("")) {
                output.writeString(10, this.deviceId);
            }
            if (!this.versionName.equals("")) {
                output.writeString(11, this.versionName);
            }
            if (this.versionCode != 0) {
                output.writeInt32(12, this.versionCode);
            }
            if (this.protocolVersion != 0) {
                output.writeInt32(13, this.protocolVersion);
            }
            // Appends whatever the base class contributes after this message's own fields.
            super.writeTo(output);
        }

        /**
         * Adds the encoded size of each field that writeTo would emit. For example, with order =
         * "abc", versionCode = 300 and everything else at default: field 1 costs 1 tag byte, 1
         * length byte and 3 characters, giving 5; field 12 costs 1 tag byte and 2 varint bytes
         * because 300 exceeds 127, giving 3; the total is 8.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.order.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(1, this.order);
            }
            if (!this.serwerSQL.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(2, this.serwerSQL);
            }
            if (!this.podmiot.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(3, this.podmiot);
            }
            if (!this.uzytkownik.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(4, this.uzytkownik);
            }
            if (!this.uzytkownikHaslo.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(5, this.uzytkownikHaslo);
            }
            if (!this.uzytkownikSQL.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(6, this.uzytkownikSQL);
            }
            if (!this.uzytkownikSQLHaslo.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(7, this.uzytkownikSQLHaslo);
            }
            if (this.autentykacja != false) {
                size += CodedOutputByteBufferNano
                        .computeBoolSize(8, this.autentykacja);
            }
            if (!this.nazwaTerminala.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(9, this.nazwaTerminala);
            }
            if (!this.deviceId.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(10, this.deviceId);
            }
            if (!this.versionName.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(11, this.versionName);
            }
            // For a negative versionCode, computeInt32Size returns 11: one tag byte plus a
            // ten-byte sign-extended varint.
            if (this.versionCode != 0) {
                size += CodedOutputByteBufferNano
                        .computeInt32Size(12, this.versionCode);
            }
            if (this.protocolVersion != 0) {
                size += CodedOutputByteBufferNano
                        .computeInt32Size(13, this.protocolVersion);
            }
            return size;
        }

        /**
         * Each tag is (field number << 3) | wire type. Scalar cases overwrite the current value,
         * so a field sent twice keeps its last value, and any field missing from the input keeps
         * whatever this instance already held.
         */
        @Override
        public Login mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    // readTag returns 0 at the end of the buffer, or at the end of the current
                    // limit when this message is nested inside another.
                    case 0:
                        return this;
                    // 10 = (1 << 3) | 2, a length-delimited field 1; the other string cases follow
                    // the same 8n + 2 pattern, up to 90 for field 11.
                    case 10: {
                        this.order = input.readString();
                        break;
                    }
                    case 18: {
                        this.serwerSQL = input.readString();
                        break;
                    }
                    case 26: {
                        this.podmiot = input.readString();
                        break;
                    }
                    case 34: {
                        this.uzytkownik = input.readString();
                        break;
                    }
                    case 42: {
                        this.uzytkownikHaslo = input.readString();
                        break;
                    }
                    case 50: {
                        this.uzytkownikSQL = input.readString();
                        break;
                    }
                    case 58: {
                        this.uzytkownikSQLHaslo = input.readString();
                        break;
                    }
                    // 64 = (8 << 3) | 0, field 8 as a varint.
                    case 64: {
                        this.autentykacja = input.readBool();
                        break;
                    }
                    case 74: {
                        this.nazwaTerminala = input.readString();
                        break;
                    }
                    case 82: {
                        this.deviceId = input.readString();
                        break;
                    }
                    case 90: {
                        this.versionName = input.readString();
                        break;
                    }
                    // 96 and 104 are (12 << 3) | 0 and (13 << 3) | 0, the two int32 varint fields.
                    case 96: {
                        this.versionCode = input.readInt32();
                        break;
                    }
                    case 104: {
                        this.protocolVersion = input.readInt32();
                        break;
                    }
                    // parseUnknownField skips a field this class does not know, so a sender that
                    // adds fields still parses here; it returns false for an end-group tag, which
                    // ends this message.
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }

        /**
         * Wraps the whole array, merges it into a new Login and checks that parsing stopped at the
         * real end of the data; malformed bytes raise InvalidProtocolBufferNanoException.
         */
        public static Login parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Login(), data);
        }

        /**
         * Reads from the stream's current position until readTag returns 0, so everything left in
         * the stream, or inside its current limit, is taken as this one message.
         */
        public static Login parseFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new Login().mergeFrom(input);
        }
    }

    /**
     * Single status record with opis as string field 1, kod and idOrLength as int32 fields 2 and
     * 3, and nazwa as string field 4; Statusy carries arrays of it.
     */
    final class Status extends MessageNano {
        private static volatile Status[] _emptyArray;
        public String opis;
        public int kod;
        public int idOrLength;
        public String nazwa;

        /**
         * Statusy.clear() uses this array as its default.
         */
        public static Status[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Status[0];
                    }
                }
            }
            return _emptyArray;
        }

        public Status() {
            clear();
        }

        /**
         * A Status that has been cleared serialises to zero bytes, because every field is at a
         * default that writeTo skips.
         */
        public Status clear() {
            opis = "";
            kod = 0;
            idOrLength = 0;
            nazwa = "";
            cachedSize = -1;
            return this;
        }

        /**
         * When a Status sits inside Statusy, writeMessage writes its cached size as a length
         * prefix before calling this method, so a mismatch with computeSerializedSize would
         * corrupt every field that follows it.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (!this.opis.equals("")) {
                output.writeString(1, this.opis);
            }
            // kod = -1 is written as one tag byte plus ten varint bytes, 11 in all, while small
            // positive codes take two bytes.
            if (this.kod != 0) {
                output.writeInt32(2, this.kod);
            }
            if (this.idOrLength != 0) {
                output.writeInt32(3, this.idOrLength);
            }
            if (!this.nazwa.equals("")) {
                output.writeString(4, this.nazwa);
            }
            super.writeTo(output);
        }

        /**
         * Example: opis = "ok" and kod = 2 give 1 + 1 + 2 = 4 for field 1 plus 1 + 1 = 2 for field
         * 2, a total of 6.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.opis.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(1, this.opis);
            }
            if (this.kod != 0) {
                size += CodedOutputByteBufferNano
                        .computeInt32Size(2, this.kod);
            }
            if (this.idOrLength != 0) {
                size += CodedOutputByteBufferNano
                        .computeInt32Size(3, this.idOrLength);
            }
            if (!this.nazwa.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(4, this.nazwa);
            }
            return size;
        }

        /**
         * Tags 10 and 34 are length-delimited fields 1 and 4; tags 16 and 24 are varint fields 2
         * and 3.
         */
        @Override
        public Status mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        this.opis = input.readString();
                        break;
                    }
                    // 16 = (2 << 3) | 0.
                    case 16: {
                        this.kod = input.readInt32();
                        break;
                    }
                    case 24: {
                        this.idOrLength = input.readInt32();
                        break;
                    }
                    case 34: {
                        this.nazwa = input.readString();
                        break;
                    }
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }

        /**
         * Same contract as Login.parseFrom(byte[]): a new instance, a check for the true end of
         * data, and InvalidProtocolBufferNanoException on bad input.
         */
        public static Status parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Status(), data);
        }

        /**
         * Consumes the stream until tag 0 or the current limit.
         */
        public static Status parseFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new Status().mergeFrom(input);
        }
    }

    /**
     * Wraps a list of Status records as repeated field 1; each element goes on the wire as its own
     * tag-10, length-prefixed entry rather than as one packed block.
     */
    final class Statusy extends MessageNano {
        private static volatile Statusy[] _emptyArray;
        /**
         * Both the array and its entries may be null; writeTo and computeSerializedSize skip null
         * entries and treat a null array like an empty one.
         */
        public Status[] statusy;

        public static Statusy[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Statusy[0];
                    }
                }
            }
            return _emptyArray;
        }

        public Statusy() {
            clear();
        }

        /**
         * The shared zero-length array is never written into, because mergeFrom builds a new array
         * and replaces this reference.
         */
        public Statusy clear() {
            statusy = Status.emptyArray();
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            // A null or empty array produces no bytes at all, so an empty Statusy serialises to
            // nothing.
            if (this.statusy != null && this.statusy.length > 0) {
                for (int i = 0; i < this.statusy.length; i++) {
                    Status element = this.statusy[i];
                    // A null element is skipped here and also in computeSerializedSize, which
                    // keeps the measured size equal to the bytes written.
                    if (element != null) {
                        output.writeMessage(1, element);
                    }
                }
            }
            super.writeTo(output);
        }

        /**
         * Each element costs one tag byte, its length varint and its own size; a single Status of
         * 6 bytes adds 1 + 1 + 6 = 8.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.statusy != null && this.statusy.length > 0) {
                for (int i = 0; i < this.statusy.length; i++) {
                    Status element = this.statusy[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(1, element);
                    }
                }
            }
            return size;
        }

        /**
         * Repeated entries are appended to any array already present, so merging twice
         * concatenates the lists.
         */
        @Override
        public Statusy mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        // Counts the consecutive tag-10 entries starting at the one just read,
                        // then rewinds the input, so the array grows once per run of entries
                        // rather than once per element.
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 10);
                        // Existing entries stay at the front; new ones are written from index i
                        // onward.
                        int i = this.statusy == null ? 0 : this.statusy.length;
                        // Example: 2 existing entries and 3 incoming give an array of 5; indexes 0
                        // and 1 are copied, the loop fills 2 and 3, and the step after the loop
                        // fills 4.
                        Status[] newArray = new Status[i + arrayLength];
                        if (i != 0) {
                            java.lang.System.arraycopy(this.statusy, 0, newArray
                                    , 0, i);
                        }
                        // Stops one short of the end, so readTag runs only between elements; after
                        // the last one, the outer loop's readTag fetches whatever follows the run.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Status();
                            input.readMessage(newArray[i]);
                            // Consumes the next tag-10 that the count above already included; the
                            // value is not checked because that count guarantees it.
                            input.readTag();
                        }
                        // The final element is read without a following readTag, leaving the next
                        // tag for the outer loop.
                        newArray[i] = new Status();
                        input.readMessage(newArray[i]);
                        // The field is replaced only after every element has parsed; if
                        // readMessage throws, statusy still refers to the old array.
                        this.statusy = newArray;
                        break;
                    }
                    // Unknown fields are skipped, and an end-group tag ends the parse.
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }

        /**
         * Parses a whole byte array into a new Statusy; an empty array gives an empty list.
         */
        public static Statusy parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Statusy(), data);
        }

        /**
         * Reads to tag 0 or to the stream's current limit.
         */
        public static Statusy parseFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new Statusy().mergeFrom(input);
        }
    }

    /**
     * User record with nazwa as string field 1, and magazynId and idUzytkownika as int32 fields 2
     * and 3; Uzytkownicy carries arrays of it.
     */
    final class Uzytkownik extends MessageNano {
        private static volatile Uzytkownik[] _emptyArray;
        public String nazwa;
        public int magazynId;
        public int idUzytkownika;

        public static Uzytkownik[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Uzytkownik[0];
                    }
                }
            }
            return _emptyArray;
        }

        public Uzytkownik() {
            clear();
        }

        /**
         * After this, the record serialises to zero bytes until a field is set to a non-default
         * value.
         */
        public Uzytkownik clear() {
            nazwa = "";
            magazynId = 0;
            idUzytkownika = 0;
            cachedSize = -1;
            return this;
        }

        /**
         * Because this message is nested through writeMessage in Uzytkownicy, its skip conditions
         * must match computeSerializedSize exactly.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (!this.nazwa.equals("")) {
                output.writeString(1, this.nazwa);
            }
            if (this.magazynId != 0) {
                output.writeInt32(2, this.magazynId);
            }
            if (this.idUzytkownika != 0) {
                output.writeInt32(3, this.idUzytkownika);
            }
            super.writeTo(output);
        }

        /**
         * Example: nazwa = "ab", magazynId = 1 and idUzytkownika = 0 give 4 for field 1, 2 for
         * field 2 and nothing for field 3, a total of 6.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.nazwa.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(1, this.nazwa);
            }
            if (this.magazynId != 0) {
                size += CodedOutputByteBufferNano
                        .computeInt32Size(2, this.magazynId);
            }
            if (this.idUzytkownika != 0) {
                size += CodedOutputByteBufferNano
                        .computeInt32Size(3, this.idUzytkownika);
            }
            return size;
        }

        /**
         * Tag 10 is string field 1, and tags 16 and 24 are varint fields 2 and 3; a repeated field
         * keeps its last value.
         */
        @Override
        public Uzytkownik mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        this.nazwa = input.readString();
                        break;
                    }
                    // 16 = (2 << 3) | 0.
                    case 16: {
                        this.magazynId = input.readInt32();
                        break;
                    }
                    case 24: {
                        this.idUzytkownika = input.readInt32();
                        break;
                    }
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }

        /**
         * Creates a new Uzytkownik from a complete byte array, with
         * InvalidProtocolBufferNanoException on malformed data.
         */
        public static Uzytkownik parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Uzytkownik(), data);
        }

        /**
         * Reads to tag 0 or to the current limit.
         */
        public static Uzytkownik parseFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new Uzytkownik().mergeFrom(input);
        }
    }

    /**
     * Wraps a list of Uzytkownik records as repeated field 1, using the same layout and parse
     * steps as Statusy.
     */
    final class Uzytkownicy extends MessageNano {
        private static volatile Uzytkownicy[] _emptyArray;
        public Uzytkownik[] uzytkownicy;

        public static Uzytkownicy[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Uzytkownicy[0];
                    }
                }
            }
            return _emptyArray;
        }

        public Uzytkownicy() {
            clear();
        }

        /**
         * Uzytkownik.emptyArray() supplies the non-null zero-length default, which mergeFrom
         * replaces rather than fills.
         */
        public Uzytkownicy clear() {
            uzytkownicy = Uzytkownik.emptyArray();
            cachedSize = -1;
            return this;
        }

        /**
         * Null entries are skipped, and a null or empty array writes nothing.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (this.uzytkownicy != null && this.uzytkownicy.length > 0) {
                for (int i = 0; i < this.uzytkownicy.length; i++) {
                    Uzytkownik element = this.uzytkownicy[i];
                    if (element != null) {
                        output.writeMessage(1, element);
                    }
                }
            }
            super.writeTo(output);
        }

        /**
         * Sums computeMessageSize for each non-null entry, mirroring writeTo.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.uzytkownicy != null && this.uzytkownicy.length > 0) {
                for (int i = 0; i < this.uzytkownicy.length; i++) {
                    Uzytkownik element = this.uzytkownicy[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(1, element);
                    }
                }
            }
            return size;
        }

        /**
         * Runs of tag 10 that are not adjacent still merge correctly: for tag 10, an unknown
         * field, then tag 10 again, the first run builds an array of 1 and the second re-enters
         * this case with i = 1 and grows it to 2.
         */
        @Override
        public Uzytkownicy mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        // Counts the run of consecutive tag-10 entries, including the current one,
                        // and rewinds the input.
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 10);
                        int i = this.uzytkownicy == null ? 0 :
                                this.uzytkownicy.length;
                        Uzytkownik[] newArray = new Uzytkownik[i + arrayLength];
                        if (i != 0) {
                            java.lang.System.arraycopy(this.uzytkownicy, 0,
                                    newArray, 0, i);
                        }
                        // Loops to the second-to-last slot, reading the following tag after each
                        // element.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Uzytkownik();
                            input.readMessage(newArray[i]);
                            // Consumes the tag-10 of the next element in the run.
                            input.readTag();
                        }
                        // The last element is read without consuming a following tag.
                        newArray[i] = new Uzytkownik();
                        input.readMessage(newArray[i]);
                        // The field is assigned only after all elements have parsed.
                        this.uzytkownicy = newArray;
                        break;
                    }
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }

        /**
         * Parses a complete byte array into a new Uzytkownicy.
         */
        public static Uzytkownicy parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Uzytkownicy(), data);
        }

        /**
         * Reads to tag 0 or to the current limit.
         */
        public static Uzytkownicy parseFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new Uzytkownicy().mergeFrom(input);
        }
    }

    /**
     * One string as field 1; a Podmiot whose podmiot is "" serialises to zero bytes.
     */
    final class Podmiot extends MessageNano {
        private static volatile Podmiot[] _emptyArray;
        public String podmiot;

        public static Podmiot[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Podmiot[0];
                    }
                }
            }
            return _emptyArray;
        }

        public Podmiot() {
            clear();
        }

        /**
         * Leaves podmiot as "", which writeTo skips.
         */
        public Podmiot clear() {
            podmiot = "";
            cachedSize = -1;
            return this;
        }

        /**
         * Calls equals on podmiot, so it must be non-null.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (!this.podmiot.equals("")) {
                output.writeString(1, this.podmiot);
            }
            super.writeTo(output);
        }

        /**
         * Example: a 200-byte UTF-8 podmiot costs 1 tag byte, 2 length bytes (200 exceeds 127) and
         * 200 bytes, 203 in all.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.podmiot.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(1, this.podmiot);
            }
            return size;
        }

        /**
         * Only tag 10, length-delimited field 1, is kept; everything else is skipped.
         */
        @Override
        public Podmiot mergeFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // A repeated field 1 overwrites the earlier value.
                    case 10: {
                        this.podmiot = input.readString();
                        break;
                    }
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }

        /**
         * A zero-length array yields a Podmiot with podmiot = "", because the first readTag
         * returns 0.
         */
        public static Podmiot parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Podmiot(), data);
        }

        /**
         * Reads to tag 0 or to the current limit.
         */
        public static Podmiot parseFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new Podmiot().mergeFrom(input);
        }
    }

    /**
     * Wraps a list of Podmiot records as repeated field 1, with the same write and parse steps as
     * the other list messages.
     */
    final class Podmioty extends MessageNano {
        private static volatile Podmioty[] _emptyArray;
        public Podmiot[] podmioty;

        public static Podmioty[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Podmioty[0];
                    }
                }
            }
            return _emptyArray;
        }

        public Podmioty() {
            clear();
        }

        /**
         * Starts from Podmiot.emptyArray(), which is replaced rather than written into.
         */
        public Podmioty clear() {
            podmioty = Podmiot.emptyArray();
            cachedSize = -1;
            return this;
        }

        /**
         * Writes one tag-10 entry per non-null element.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (this.podmioty != null && this.podmioty.length > 0) {
                for (int i = 0; i < this.podmioty.length; i++) {
                    Podmiot element = this.podmioty[i];
                    if (element != null) {
                        output.writeMessage(1, element);
                    }
                }
            }
            super.writeTo(output);
        }

        /**
         * Must skip exactly the elements writeTo skips, so the sizes agree.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.podmioty != null && this.podmioty.length > 0) {
                for (int i = 0; i < this.podmioty.length; i++) {
                    Podmiot element = this.podmioty[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(1, element);
                    }
                }
            }
            return size;
        }

        /**
         * New elements are appended after any existing ones.
         */
        @Override
        public Podmioty mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        // Counts consecutive tag-10 entries and rewinds the input.
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 10);
                        int i = this.podmioty == null ? 0 :
                                this.podmioty.length;
                        Podmiot[] newArray = new Podmiot[i + arrayLength];
                        if (i != 0) {
                            java.lang.System.arraycopy(this.podmioty, 0,
                                    newArray, 0, i);
                        }
                        // Reads each element but the last, then consumes the tag that precedes the
                        // next element.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Podmiot();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Podmiot();
                        input.readMessage(newArray[i]);
                        // The field is replaced only after the whole run has parsed.
                        this.podmioty = newArray;
                        break;
                    }
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }

        /**
         * Parses a complete byte array into a new Podmioty.
         */
        public static Podmioty parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Podmioty(), data);
        }

        /**
         * Reads to tag 0 or to the current limit.
         */
        public static Podmioty parseFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new Podmioty().mergeFrom(input);
        }
    }

    /**
     * Has the same wire layout as Podmiot, a single string in field 1, so bytes written by either
     * class parse as the other.
     */
    final class ParamUzytkownicy extends MessageNano {
        private static volatile ParamUzytkownicy[] _emptyArray;
        public String podmiot;

        public static ParamUzytkownicy[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new ParamUzytkownicy[0];
                    }
                }
            }
            return _emptyArray;
        }

        public ParamUzytkownicy() {
            clear();
        }

        /**
         * A cleared instance serialises to zero bytes.
         */
        public ParamUzytkownicy clear() {
            podmiot = "";
            cachedSize = -1;
            return this;
        }

        /**
         * Writes field 1 only when podmiot is non-empty.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (!this.podmiot.equals("")) {
                output.writeString(1, this.podmiot);
            }
            super.writeTo(output);
        }

        /**
         * For a non-empty podmiot, the size is the tag byte, the length varint and the UTF-8
         * length.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.podmiot.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(1, this.podmiot);
            }
            return size;
        }

        /**
         * Keeps tag 10, skips unknown fields and stops at tag 0.
         */
        @Override
        public ParamUzytkownicy mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        this.podmiot = input.readString();
                        break;
                    }
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }

        /**
         * Parses a complete byte array into a new ParamUzytkownicy.
         */
        public static ParamUzytkownicy parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new ParamUzytkownicy(), data);
        }

        /**
         * Reads to tag 0 or to the current limit.
         */
        public static ParamUzytkownicy parseFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new ParamUzytkownicy().mergeFrom(input);
        }
    }

    /**
     * Carries protocolVersion as int32 field 1 and availableAppVersion as string field 2; these
     * field numbers differ from Login, where protocolVersion is field 13, so the two messages
     * cannot be parsed as each other.
     */
    final class Version extends MessageNano {
        private static volatile Version[] _emptyArray;
        public int protocolVersion;
        public String availableAppVersion;

        public static Version[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Version[0];
                    }
                }
            }
            return _emptyArray;
        }

        public Version() {
            clear();
        }

        /**
         * Zero and "" are the defaults that writeTo skips.
         */
        public Version clear() {
            protocolVersion = 0;
            availableAppVersion = "";
            cachedSize = -1;
            return this;
        }

        /**
         * Writes field 1 before field 2, in ascending number order.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (this.protocolVersion != 0) {
                output.writeInt32(1, this.protocolVersion);
            }
            if (!this.availableAppVersion.equals("")) {
                output.writeString(2, this.availableAppVersion);
            }
            super.writeTo(output);
        }

        /**
         * Example: protocolVersion = 3 and availableAppVersion = "abcd" give 1 + 1 = 2 for field 1
         * plus 1 + 1 + 4 = 6 for field 2, a total of 8.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.protocolVersion != 0) {
                size += CodedOutputByteBufferNano
                        .computeInt32Size(1, this.protocolVersion);
            }
            if (!this.availableAppVersion.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(2, this.availableAppVersion);
            }
            return size;
        }

        /**
         * Tag 8 is (1 << 3) | 0, a varint, and tag 18 is (2 << 3) | 2, a length-delimited value.
         */
        @Override
        public Version mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // A negative protocolVersion arrives as a ten-byte varint and is read back as
                    // the same int.
                    case 8: {
                        this.protocolVersion = input.readInt32();
                        break;
                    }
                    // The last occurrence of field 2 wins.
                    case 18: {
                        this.availableAppVersion = input.readString();
                        break;
                    }
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }

        /**
         * Parses a complete byte array into a new Version.
         */
        public static Version parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Version(), data);
        }

        /**
         * Reads to tag 0 or to the current limit.
         */
        public static Version parseFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new Version().mergeFrom(input);
        }
    }

    /**
     * Carries raw bytes as field 1 and a string name as field 2. Inside ControlProto the plain
     * name File means this class, so java.io.File must be written in full here.
     */
    final class File extends MessageNano {
        private static volatile File[] _emptyArray;
        /**
         * Defaults to WireFormatNano.EMPTY_BYTES, a shared zero-length array.
         */
        public byte[] content;
        public String name;

        public static File[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new File[0];
                    }
                }
            }
            return _emptyArray;
        }

        public File() {
            clear();
        }

        /**
         * After this, content refers to the shared empty array and name is "".
         */
        public File clear() {
            content = WireFormatNano.EMPTY_BYTES;
            name = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            // Arrays.equals compares length and contents, not identity, so any zero-length array
            // is skipped, whether or not it is the shared constant.
            if (!Arrays.equals(this.content, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(1, this.content);
            }
            if (!this.name.equals("")) {
                output.writeString(2, this.name);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Example: 1000 bytes of content cost 1 tag byte, 2 length bytes and 1000 bytes, 1003
            // in all.
            if (!Arrays.equals(this.content, WireFormatNano.EMPTY_BYTES)) {
                size += CodedOutputByteBufferNano
                        .computeBytesSize(1, this.content);
            }
            if (!this.name.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(2, this.name);
            }
            return size;
        }

        /**
         * Tag 10 is the bytes field 1 and tag 18 is the string field 2; unknown tags are skipped.
         */
        @Override
        public File mergeFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // A later field 1 replaces the earlier content rather than appending to it.
                    case 10: {
                        this.content = input.readBytes();
                        break;
                    }
                    case 18: {
                        this.name = input.readString();
                        break;
                    }
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }

        /**
         * Parses a complete byte array into a new File.
         */
        public static File parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new File(), data);
        }

        /**
         * Reads to tag 0 or to the current limit.
         */
        public static File parseFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new File().mergeFrom(input);
        }
    }

    /**
     * Has the same wire layout as File, bytes in field 1 and a string in field 2, so the same
     * bytes parse as either class.
     */
    final class Installer extends MessageNano {
        private static volatile Installer[] _emptyArray;
        public byte[] file;
        public String version;

        public static Installer[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Installer[0];
                    }
                }
            }
            return _emptyArray;
        }

        public Installer() {
            clear();
        }

        /**
         * A cleared Installer serialises to zero bytes.
         */
        public Installer clear() {
            file = WireFormatNano.EMPTY_BYTES;
            version = "";
            cachedSize = -1;
            return this;
        }

        /**
         * The bytes field is written first, and only when non-empty by content comparison.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (!Arrays.equals(this.file, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(1, this.file);
            }
            if (!this.version.equals("")) {
                output.writeString(2, this.version);
            }
            super.writeTo(output);
        }

        /**
         * Applies the same length checks as writeTo, so the two stay in step.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!Arrays.equals(this.file, WireFormatNano.EMPTY_BYTES)) {
                size += CodedOutputByteBufferNano
                        .computeBytesSize(1, this.file);
            }
            if (!this.version.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(2, this.version);
            }
            return size;
        }

        /**
         * Keeps tags 10 and 18, skips unknown fields, and returns at tag 0 or at an end-group tag.
         */
        @Override
        public Installer mergeFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // A later field 1 replaces the earlier bytes.
                    case 10: {
                        this.file = input.readBytes();
                        break;
                    }
                    case 18: {
                        this.version = input.readString();
                        break;
                    }
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }

        /**
         * Parses a complete byte array into a new Installer, with
         * InvalidProtocolBufferNanoException on malformed input.
         */
        public static Installer parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Installer(), data);
        }

        /**
         * Reads to tag 0 or to the current limit.
         */
        public static Installer parseFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            return new Installer().mergeFrom(input);
        }
    }
}
