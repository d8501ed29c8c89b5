package pl.com.ixvovo.xmag_common.protobuf;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public final class ControlProto {
    private ControlProto() {}

    public static void registerAllExtensions(com.google.protobuf.ExtensionRegistryLite registry) {}

    public interface LoginOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {

        boolean hasOrder();

        String getOrder();

        ByteString getOrderBytes();

        boolean hasSerwerSQL();

        String getSerwerSQL();

        ByteString getSerwerSQLBytes();

        boolean hasPodmiot();

        String getPodmiot();

        ByteString getPodmiotBytes();

        boolean hasUzytkownik();

        String getUzytkownik();

        ByteString getUzytkownikBytes();

        boolean hasUzytkownikHaslo();

        String getUzytkownikHaslo();

        ByteString getUzytkownikHasloBytes();

        boolean hasUzytkownikSQL();

        String getUzytkownikSQL();

        ByteString getUzytkownikSQLBytes();

        boolean hasUzytkownikSQLHaslo();

        String getUzytkownikSQLHaslo();

        ByteString getUzytkownikSQLHasloBytes();

        boolean hasAutentykacja();

        boolean getAutentykacja();

        boolean hasNazwaTerminala();

        String getNazwaTerminala();

        ByteString getNazwaTerminalaBytes();

        boolean hasDeviceId();

        String getDeviceId();

        ByteString getDeviceIdBytes();

        boolean hasVersionName();

        String getVersionName();

        ByteString getVersionNameBytes();

        boolean hasVersionCode();

        int getVersionCode();

        boolean hasProtocolVersion();

        int getProtocolVersion();

        boolean hasErp();

        int getErp();
    }

    public static final class Login extends com.google.protobuf.GeneratedMessageLite<
            Login, Login.Builder> implements LoginOrBuilder {
        private Login() {
            order_ = "";
            serwerSQL_ = "";
            podmiot_ = "";
            uzytkownik_ = "";
            uzytkownikHaslo_ = "";
            uzytkownikSQL_ = "";
            uzytkownikSQLHaslo_ = "";
            nazwaTerminala_ = "";
            deviceId_ = "";
            versionName_ = "";
        }

        private int bitField0_;
        public static final int ORDER_FIELD_NUMBER = 1;
        private String order_;

        @Override
        public boolean hasOrder() {
            return ((bitField0_ & 0x00000001) != 0);
        }
        @Override
        public String getOrder() {
            return order_;
        }
        @Override
        public ByteString getOrderBytes() {
            return ByteString.copyFromUtf8(order_);
        }
        private void setOrder(
                String value) {
            value.getClass();
            bitField0_ |= 0x00000001;
            order_ = value;
        }
        private void clearOrder() {
            bitField0_ = (bitField0_ & ~0x00000001);
            order_ = getDefaultInstance().getOrder();
        }
        private void setOrderBytes(
                ByteString value) {
            order_ = value.toStringUtf8();
            bitField0_ |= 0x00000001;
        }

        public static final int SERWERSQL_FIELD_NUMBER = 2;
        private String serwerSQL_;

        @Override
        public boolean hasSerwerSQL() {
            return ((bitField0_ & 0x00000002) != 0);
        }
        @Override
        public String getSerwerSQL() {
            return serwerSQL_;
        }
        @Override
        public ByteString getSerwerSQLBytes() {
            return ByteString.copyFromUtf8(serwerSQL_);
        }
        private void setSerwerSQL(
                String value) {
            value.getClass();
            bitField0_ |= 0x00000002;
            serwerSQL_ = value;
        }
        private void clearSerwerSQL() {
            bitField0_ = (bitField0_ & ~0x00000002);
            serwerSQL_ = getDefaultInstance().getSerwerSQL();
        }
        private void setSerwerSQLBytes(
                ByteString value) {
            serwerSQL_ = value.toStringUtf8();
            bitField0_ |= 0x00000002;
        }

        public static final int PODMIOT_FIELD_NUMBER = 3;
        private String podmiot_;

        @Override
        public boolean hasPodmiot() {
            return ((bitField0_ & 0x00000004) != 0);
        }
        @Override
        public String getPodmiot() {
            return podmiot_;
        }
        @Override
        public ByteString getPodmiotBytes() {
            return ByteString.copyFromUtf8(podmiot_);
        }
        private void setPodmiot(
                String value) {
            value.getClass();
            bitField0_ |= 0x00000004;
            podmiot_ = value;
        }
        private void clearPodmiot() {
            bitField0_ = (bitField0_ & ~0x00000004);
            podmiot_ = getDefaultInstance().getPodmiot();
        }
        private void setPodmiotBytes(
                ByteString value) {
            podmiot_ = value.toStringUtf8();
            bitField0_ |= 0x00000004;
        }

        public static final int UZYTKOWNIK_FIELD_NUMBER = 4;
        private String uzytkownik_;

        @Override
        public boolean hasUzytkownik() {
            return ((bitField0_ & 0x00000008) != 0);
        }
        @Override
        public String getUzytkownik() {
            return uzytkownik_;
        }
        @Override
        public ByteString getUzytkownikBytes() {
            return ByteString.copyFromUtf8(uzytkownik_);
        }
        private void setUzytkownik(
                String value) {
            value.getClass();
            bitField0_ |= 0x00000008;
            uzytkownik_ = value;
        }
        private void clearUzytkownik() {
            bitField0_ = (bitField0_ & ~0x00000008);
            uzytkownik_ = getDefaultInstance().getUzytkownik();
        }
        private void setUzytkownikBytes(
                ByteString value) {
            uzytkownik_ = value.toStringUtf8();
            bitField0_ |= 0x00000008;
        }

        public static final int UZYTKOWNIKHASLO_FIELD_NUMBER = 5;
        private String uzytkownikHaslo_;

        @Override
        public boolean hasUzytkownikHaslo() {
            return ((bitField0_ & 0x00000010) != 0);
        }
        @Override
        public String getUzytkownikHaslo() {
            return uzytkownikHaslo_;
        }
        @Override
        public ByteString getUzytkownikHasloBytes() {
            return ByteString.copyFromUtf8(uzytkownikHaslo_);
        }
        private void setUzytkownikHaslo(
                String value) {
            value.getClass();
            bitField0_ |= 0x00000010;
            uzytkownikHaslo_ = value;
        }
        private void clearUzytkownikHaslo() {
            bitField0_ = (bitField0_ & ~0x00000010);
            uzytkownikHaslo_ = getDefaultInstance().getUzytkownikHaslo();
        }
        private void setUzytkownikHasloBytes(
                ByteString value) {
            uzytkownikHaslo_ = value.toStringUtf8();
            bitField0_ |= 0x00000010;
        }

        public static final int UZYTKOWNIKSQL_FIELD_NUMBER = 6;
        private String uzytkownikSQL_;

        @Override
        public boolean hasUzytkownikSQL() {
            return ((bitField0_ & 0x00000020) != 0);
        }
        @Override
        public String getUzytkownikSQL() {
            return uzytkownikSQL_;
        }
        @Override
        public ByteString getUzytkownikSQLBytes() {
            return ByteString.copyFromUtf8(uzytkownikSQL_);
        }
        private void setUzytkownikSQL(
                String value) {
            value.getClass();
            bitField0_ |= 0x00000020;
            uzytkownikSQL_ = value;
        }
        private void clearUzytkownikSQL() {
            bitField0_ = (bitField0_ & ~0x00000020);
            uzytkownikSQL_ = getDefaultInstance().getUzytkownikSQL();
        }
        private void setUzytkownikSQLBytes(
                ByteString value) {
            uzytkownikSQL_ = value.toStringUtf8();
            bitField0_ |= 0x00000020;
        }

        public static final int UZYTKOWNIKSQLHASLO_FIELD_NUMBER = 7;
        private String uzytkownikSQLHaslo_;

        @Override
        public boolean hasUzytkownikSQLHaslo() {
            return ((bitField0_ & 0x00000040) != 0);
        }
        @Override
        public String getUzytkownikSQLHaslo() {
            return uzytkownikSQLHaslo_;
        }
        @Override
        public ByteString getUzytkownikSQLHasloBytes() {
            return ByteString.copyFromUtf8(uzytkownikSQLHaslo_);
        }
        private void setUzytkownikSQLHaslo(
                String value) {
            value.getClass();
            bitField0_ |= 0x00000040;
            uzytkownikSQLHaslo_ = value;
        }
        private void clearUzytkownikSQLHaslo() {
            bitField0_ = (bitField0_ & ~0x00000040);
            uzytkownikSQLHaslo_ = getDefaultInstance().getUzytkownikSQLHaslo();
        }
        private void setUzytkownikSQLHasloBytes(
                ByteString value) {
            uzytkownikSQLHaslo_ = value.toStringUtf8();
            bitField0_ |= 0x00000040;
        }

        public static final int AUTENTYKACJA_FIELD_NUMBER = 8;
        private boolean autentykacja_;

        @Override
        public boolean hasAutentykacja() {
            return ((bitField0_ & 0x00000080) != 0);
        }
        @Override
        public boolean getAutentykacja() {
            return autentykacja_;
        }
        private void setAutentykacja(boolean value) {
            bitField0_ |= 0x00000080;
            autentykacja_ = value;
        }
        private void clearAutentykacja() {
            bitField0_ = (bitField0_ & ~0x00000080);
            autentykacja_ = false;
        }

        public static final int NAZWATERMINALA_FIELD_NUMBER = 9;
        private String nazwaTerminala_;

        @Override
        public boolean hasNazwaTerminala() {
            return ((bitField0_ & 0x00000100) != 0);
        }
        @Override
        public String getNazwaTerminala() {
            return nazwaTerminala_;
        }
        @Override
        public ByteString getNazwaTerminalaBytes() {
            return ByteString.copyFromUtf8(nazwaTerminala_);
        }
        private void setNazwaTerminala(
                String value) {
            value.getClass();
            bitField0_ |= 0x00000100;
            nazwaTerminala_ = value;
        }
        private void clearNazwaTerminala() {
            bitField0_ = (bitField0_ & ~0x00000100);
            nazwaTerminala_ = getDefaultInstance().getNazwaTerminala();
        }
        private void setNazwaTerminalaBytes(
                ByteString value) {
            nazwaTerminala_ = value.toStringUtf8();
            bitField0_ |= 0x00000100;
        }

        public static final int DEVICEID_FIELD_NUMBER = 10;
        private String deviceId_;

        @Override
        public boolean hasDeviceId() {
            return ((bitField0_ & 0x00000200) != 0);
        }
        @Override
        public String getDeviceId() {
            return deviceId_;
        }
        @Override
        public ByteString getDeviceIdBytes() {
            return ByteString.copyFromUtf8(deviceId_);
        }
        private void setDeviceId(
                String value) {
            value.getClass();
            bitField0_ |= 0x00000200;
            deviceId_ = value;
        }
        private void clearDeviceId() {
            bitField0_ = (bitField0_ & ~0x00000200);
            deviceId_ = getDefaultInstance().getDeviceId();
        }
        private void setDeviceIdBytes(
                ByteString value) {
            deviceId_ = value.toStringUtf8();
            bitField0_ |= 0x00000200;
        }

        public static final int VERSIONNAME_FIELD_NUMBER = 11;
        private String versionName_;

        @Override
        public boolean hasVersionName() {
            return ((bitField0_ & 0x00000400) != 0);
        }
        @Override
        public String getVersionName() {
            return versionName_;
        }
        @Override
        public ByteString getVersionNameBytes() {
            return ByteString.copyFromUtf8(versionName_);
        }
        private void setVersionName(
                String value) {
            value.getClass();
            bitField0_ |= 0x00000400;
            versionName_ = value;
        }
        private void clearVersionName() {
            bitField0_ = (bitField0_ & ~0x00000400);
            versionName_ = getDefaultInstance().getVersionName();
        }
        private void setVersionNameBytes(
                ByteString value) {
            versionName_ = value.toStringUtf8();
            bitField0_ |= 0x00000400;
        }

        public static final int VERSIONCODE_FIELD_NUMBER = 12;
        private int versionCode_;

        @Override
        public boolean hasVersionCode() {
            return ((bitField0_ & 0x00000800) != 0);
        }
        @Override
        public int getVersionCode() {
            return versionCode_;
        }
        private void setVersionCode(int value) {
            bitField0_ |= 0x00000800;
            versionCode_ = value;
        }
        private void clearVersionCode() {
            bitField0_ = (bitField0_ & ~0x00000800);
            versionCode_ = 0;
        }

        public static final int PROTOCOLVERSION_FIELD_NUMBER = 13;
        private int protocolVersion_;

        @Override
        public boolean hasProtocolVersion() {
            return ((bitField0_ & 0x00001000) != 0);
        }
        @Override
        public int getProtocolVersion() {
            return protocolVersion_;
        }
        private void setProtocolVersion(int value) {
            bitField0_ |= 0x00001000;
            protocolVersion_ = value;
        }
        private void clearProtocolVersion() {
            bitField0_ = (bitField0_ & ~0x00001000);
            protocolVersion_ = 0;
        }

        public static final int ERP_FIELD_NUMBER = 100;
        private int erp_;

        @Override
        public boolean hasErp() {
            return ((bitField0_ & 0x00002000) != 0);
        }
        @Override
        public int getErp() {
            return erp_;
        }
        private void setErp(int value) {
            bitField0_ |= 0x00002000;
            erp_ = value;
        }
        private void clearErp() {
            bitField0_ = (bitField0_ & ~0x00002000);
            erp_ = 0;
        }

        public static Login parseFrom(
                ByteBuffer data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static Login parseFrom(
                ByteBuffer data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Login parseFrom(
                ByteString data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static Login parseFrom(
                ByteString data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Login parseFrom(byte[] data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static Login parseFrom(
                byte[] data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Login parseFrom(InputStream input)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static Login parseFrom(
                InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static Login parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static Login parseDelimitedFrom(
                InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static Login parseFrom(CodedInputStream input)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static Login parseFrom(
                CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }
        public static Builder newBuilder(Login prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends
                com.google.protobuf.GeneratedMessageLite.Builder<
                        Login, Builder> implements LoginOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            /**
             * <code>optional string order = 1;</code>
             */
            @Override
            public boolean hasOrder() {
                return instance.hasOrder();
            }
            /**
             * <code>optional string order = 1;</code>
             */
            @Override
            public String getOrder() {
                return instance.getOrder();
            }
            /**
             * <code>optional string order = 1;</code>
             */
            @Override
            public ByteString getOrderBytes() {
                return instance.getOrderBytes();
            }
            /**
             * <code>optional string order = 1;</code>
             */
            public Builder setOrder(
                    String value) {
                copyOnWrite();
                instance.setOrder(value);
                return this;
            }
            /**
             * <code>optional string order = 1;</code>
             */
            public Builder clearOrder() {
                copyOnWrite();
                instance.clearOrder();
                return this;
            }
            /**
             * <code>optional string order = 1;</code>
             */
            public Builder setOrderBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setOrderBytes(value);
                return this;
            }

            /**
             * <code>optional string serwerSQL = 2;</code>
             */
            @Override
            public boolean hasSerwerSQL() {
                return instance.hasSerwerSQL();
            }
            /**
             * <code>optional string serwerSQL = 2;</code>
             */
            @Override
            public String getSerwerSQL() {
                return instance.getSerwerSQL();
            }
            /**
             * <code>optional string serwerSQL = 2;</code>
             */
            @Override
            public ByteString getSerwerSQLBytes() {
                return instance.getSerwerSQLBytes();
            }
            /**
             * <code>optional string serwerSQL = 2;</code>
             */
            public Builder setSerwerSQL(
                    String value) {
                copyOnWrite();
                instance.setSerwerSQL(value);
                return this;
            }
            /**
             * <code>optional string serwerSQL = 2;</code>
             */
            public Builder clearSerwerSQL() {
                copyOnWrite();
                instance.clearSerwerSQL();
                return this;
            }
            /**
             * <code>optional string serwerSQL = 2;</code>
             */
            public Builder setSerwerSQLBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setSerwerSQLBytes(value);
                return this;
            }

            /**
             * <code>optional string podmiot = 3;</code>
             */
            @Override
            public boolean hasPodmiot() {
                return instance.hasPodmiot();
            }
            /**
             * <code>optional string podmiot = 3;</code>
             */
            @Override
            public String getPodmiot() {
                return instance.getPodmiot();
            }
            /**
             * <code>optional string podmiot = 3;</code>
             */
            @Override
            public ByteString getPodmiotBytes() {
                return instance.getPodmiotBytes();
            }
            /**
             * <code>optional string podmiot = 3;</code>
             */
            public Builder setPodmiot(
                    String value) {
                copyOnWrite();
                instance.setPodmiot(value);
                return this;
            }
            /**
             * <code>optional string podmiot = 3;</code>
             */
            public Builder clearPodmiot() {
                copyOnWrite();
                instance.clearPodmiot();
                return this;
            }
            /**
             * <code>optional string podmiot = 3;</code>
             */
            public Builder setPodmiotBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setPodmiotBytes(value);
                return this;
            }

            /**
             * <code>optional string uzytkownik = 4;</code>
             */
            @Override
            public boolean hasUzytkownik() {
                return instance.hasUzytkownik();
            }
            /**
             * <code>optional string uzytkownik = 4;</code>
             */
            @Override
            public String getUzytkownik() {
                return instance.getUzytkownik();
            }
            /**
             * <code>optional string uzytkownik = 4;</code>
             */
            @Override
            public ByteString getUzytkownikBytes() {
                return instance.getUzytkownikBytes();
            }
            /**
             * <code>optional string uzytkownik = 4;</code>
             */
            public Builder setUzytkownik(
                    String value) {
                copyOnWrite();
                instance.setUzytkownik(value);
                return this;
            }
            /**
             * <code>optional string uzytkownik = 4;</code>
             */
            public Builder clearUzytkownik() {
                copyOnWrite();
                instance.clearUzytkownik();
                return this;
            }
            /**
             * <code>optional string uzytkownik = 4;</code>
             */
            public Builder setUzytkownikBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setUzytkownikBytes(value);
                return this;
            }

            /**
             * <code>optional string uzytkownikHaslo = 5;</code>
             */
            @Override
            public boolean hasUzytkownikHaslo() {
                return instance.hasUzytkownikHaslo();
            }
            /**
             * <code>optional string uzytkownikHaslo = 5;</code>
             */
            @Override
            public String getUzytkownikHaslo() {
                return instance.getUzytkownikHaslo();
            }
            /**
             * <code>optional string uzytkownikHaslo = 5;</code>
             */
            @Override
            public ByteString getUzytkownikHasloBytes() {
                return instance.getUzytkownikHasloBytes();
            }
            /**
             * <code>optional string uzytkownikHaslo = 5;</code>
             */
            public Builder setUzytkownikHaslo(
                    String value) {
                copyOnWrite();
                instance.setUzytkownikHaslo(value);
                return this;
            }
            /**
             * <code>optional string uzytkownikHaslo = 5;</code>
             */
            public Builder clearUzytkownikHaslo() {
                copyOnWrite();
                instance.clearUzytkownikHaslo();
                return this;
            }
            /**
             * <code>optional string uzytkownikHaslo = 5;</code>
             */
            public Builder setUzytkownikHasloBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setUzytkownikHasloBytes(value);
                return this;
            }

            /**
             * <code>optional string uzytkownikSQL = 6;</code>
             */
            @Override
            public boolean hasUzytkownikSQL() {
                return instance.hasUzytkownikSQL();
            }
            /**
             * <code>optional string uzytkownikSQL = 6;</code>
             */
            @Override
            public String getUzytkownikSQL() {
                return instance.getUzytkownikSQL();
            }
            /**
             * <code>optional string uzytkownikSQL = 6;</code>
             */
            @Override
            public ByteString getUzytkownikSQLBytes() {
                return instance.getUzytkownikSQLBytes();
            }
            /**
             * <code>optional string uzytkownikSQL = 6;</code>
             */
            public Builder setUzytkownikSQL(
                    String value) {
                copyOnWrite();
                instance.setUzytkownikSQL(value);
                return this;
            }
            /**
             * <code>optional string uzytkownikSQL = 6;</code>
             */
            public Builder clearUzytkownikSQL() {
                copyOnWrite();
                instance.clearUzytkownikSQL();
                return this;
            }
            /**
             * <code>optional string uzytkownikSQL = 6;</code>
             */
            public Builder setUzytkownikSQLBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setUzytkownikSQLBytes(value);
                return this;
            }

            /**
             * <code>optional string uzytkownikSQLHaslo = 7;</code>
             */
            @Override
            public boolean hasUzytkownikSQLHaslo() {
                return instance.hasUzytkownikSQLHaslo();
            }
            /**
             * <code>optional string uzytkownikSQLHaslo = 7;</code>
             */
            @Override
            public String getUzytkownikSQLHaslo() {
                return instance.getUzytkownikSQLHaslo();
            }
            /**
             * <code>optional string uzytkownikSQLHaslo = 7;</code>
             */
            @Override
            public ByteString getUzytkownikSQLHasloBytes() {
                return instance.getUzytkownikSQLHasloBytes();
            }
            /**
             * <code>optional string uzytkownikSQLHaslo = 7;</code>
             */
            public Builder setUzytkownikSQLHaslo(
                    String value) {
                copyOnWrite();
                instance.setUzytkownikSQLHaslo(value);
                return this;
            }
            /**
             * <code>optional string uzytkownikSQLHaslo = 7;</code>
             */
            public Builder clearUzytkownikSQLHaslo() {
                copyOnWrite();
                instance.clearUzytkownikSQLHaslo();
                return this;
            }
            /**
             * <code>optional string uzytkownikSQLHaslo = 7;</code>
             */
            public Builder setUzytkownikSQLHasloBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setUzytkownikSQLHasloBytes(value);
                return this;
            }

            /**
             * <code>optional bool autentykacja = 8;</code>
             */
            @Override
            public boolean hasAutentykacja() {
                return instance.hasAutentykacja();
            }
            /**
             * <code>optional bool autentykacja = 8;</code>
             */
            @Override
            public boolean getAutentykacja() {
                return instance.getAutentykacja();
            }
            /**
             * <code>optional bool autentykacja = 8;</code>
             */
            public Builder setAutentykacja(boolean value) {
                copyOnWrite();
                instance.setAutentykacja(value);
                return this;
            }
            /**
             * <code>optional bool autentykacja = 8;</code>
             */
            public Builder clearAutentykacja() {
                copyOnWrite();
                instance.clearAutentykacja();
                return this;
            }

            /**
             * <code>optional string nazwaTerminala = 9;</code>
             */
            @Override
            public boolean hasNazwaTerminala() {
                return instance.hasNazwaTerminala();
            }
            /**
             * <code>optional string nazwaTerminala = 9;</code>
             */
            @Override
            public String getNazwaTerminala() {
                return instance.getNazwaTerminala();
            }
            /**
             * <code>optional string nazwaTerminala = 9;</code>
             */
            @Override
            public ByteString getNazwaTerminalaBytes() {
                return instance.getNazwaTerminalaBytes();
            }
            /**
             * <code>optional string nazwaTerminala = 9;</code>
             */
            public Builder setNazwaTerminala(
                    String value) {
                copyOnWrite();
                instance.setNazwaTerminala(value);
                return this;
            }
            /**
             * <code>optional string nazwaTerminala = 9;</code>
             */
            public Builder clearNazwaTerminala() {
                copyOnWrite();
                instance.clearNazwaTerminala();
                return this;
            }
            /**
             * <code>optional string nazwaTerminala = 9;</code>
             */
            public Builder setNazwaTerminalaBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setNazwaTerminalaBytes(value);
                return this;
            }

            /**
             * <code>optional string deviceId = 10;</code>
             */
            @Override
            public boolean hasDeviceId() {
                return instance.hasDeviceId();
            }
            /**
             * <code>optional string deviceId = 10;</code>
             */
            @Override
            public String getDeviceId() {
                return instance.getDeviceId();
            }
            /**
             * <code>optional string deviceId = 10;</code>
             */
            @Override
            public ByteString getDeviceIdBytes() {
                return instance.getDeviceIdBytes();
            }
            /**
             * <code>optional string deviceId = 10;</code>
             */
            public Builder setDeviceId(
                    String value) {
                copyOnWrite();
                instance.setDeviceId(value);
                return this;
            }
            /**
             * <code>optional string deviceId = 10;</code>
             */
            public Builder clearDeviceId() {
                copyOnWrite();
                instance.clearDeviceId();
                return this;
            }
            /**
             * <code>optional string deviceId = 10;</code>
             */
            public Builder setDeviceIdBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setDeviceIdBytes(value);
                return this;
            }

            /**
             * <code>optional string versionName = 11;</code>
             */
            @Override
            public boolean hasVersionName() {
                return instance.hasVersionName();
            }
            /**
             * <code>optional string versionName = 11;</code>
             */
            @Override
            public String getVersionName() {
                return instance.getVersionName();
            }
            /**
             * <code>optional string versionName = 11;</code>
             */
            @Override
            public ByteString getVersionNameBytes() {
                return instance.getVersionNameBytes();
            }
            /**
             * <code>optional string versionName = 11;</code>
             */
            public Builder setVersionName(
                    String value) {
                copyOnWrite();
                instance.setVersionName(value);
                return this;
            }
            /**
             * <code>optional string versionName = 11;</code>
             */
            public Builder clearVersionName() {
                copyOnWrite();
                instance.clearVersionName();
                return this;
            }
            /**
             * <code>optional string versionName = 11;</code>
             */
            public Builder setVersionNameBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setVersionNameBytes(value);
                return this;
            }

            /**
             * <code>optional int32 versionCode = 12;</code>
             */
            @Override
            public boolean hasVersionCode() {
                return instance.hasVersionCode();
            }
            /**
             * <code>optional int32 versionCode = 12;</code>
             */
            @Override
            public int getVersionCode() {
                return instance.getVersionCode();
            }
            /**
             * <code>optional int32 versionCode = 12;</code>
             */
            public Builder setVersionCode(int value) {
                copyOnWrite();
                instance.setVersionCode(value);
                return this;
            }
            /**
             * <code>optional int32 versionCode = 12;</code>
             */
            public Builder clearVersionCode() {
                copyOnWrite();
                instance.clearVersionCode();
                return this;
            }

            /**
             * <code>optional int32 protocolVersion = 13;</code>
             */
            @Override
            public boolean hasProtocolVersion() {
                return instance.hasProtocolVersion();
            }
            /**
             * <code>optional int32 protocolVersion = 13;</code>
             */
            @Override
            public int getProtocolVersion() {
                return instance.getProtocolVersion();
            }
            /**
             * <code>optional int32 protocolVersion = 13;</code>
             */
            public Builder setProtocolVersion(int value) {
                copyOnWrite();
                instance.setProtocolVersion(value);
                return this;
            }
            /**
             * <code>optional int32 protocolVersion = 13;</code>
             */
            public Builder clearProtocolVersion() {
                copyOnWrite();
                instance.clearProtocolVersion();
                return this;
            }

            /**
             * <code>optional int32 erp = 100;</code>
             */
            @Override
            public boolean hasErp() {
                return instance.hasErp();
            }
            /**
             * <code>optional int32 erp = 100;</code>
             */
            @Override
            public int getErp() {
                return instance.getErp();
            }
            /**
             * <code>optional int32 erp = 100;</code>
             */
            public Builder setErp(int value) {
                copyOnWrite();
                instance.setErp(value);
                return this;
            }
            /**
             * <code>optional int32 erp = 100;</code>
             */
            public Builder clearErp() {
                copyOnWrite();
                instance.clearErp();
                return this;
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new Login();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "bitField0_",
                            "order_",
                            "serwerSQL_",
                            "podmiot_",
                            "uzytkownik_",
                            "uzytkownikHaslo_",
                            "uzytkownikSQL_",
                            "uzytkownikSQLHaslo_",
                            "autentykacja_",
                            "nazwaTerminala_",
                            "deviceId_",
                            "versionName_",
                            "versionCode_",
                            "protocolVersion_",
                            "erp_",
                    };
                    String info =
                            "\u0001\u000e\u0000\u0001\u0001d\u000e\u0000\u0000\u0000\u0001\u1008\u0000"
                                    + "\u0002\u1008\u0001\u0003\u1008\u0002\u0004\u1008\u0003\u0005\u1008\u0004"
                                    + "\u0006\u1008\u0005\u0007\u1008\u0006\b\u1007\u0007\t\u1008\b\n\u1008"
                                    + "\t\u000b\u1008\n\f\u1004\u000b\r\u1004\fd\u1004\r";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<Login> parser = PARSER;
                    if (parser == null) {
                        synchronized (Login.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<>(
                                                DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }

        private static final Login DEFAULT_INSTANCE;
        static {
            // New instances are implicitly immutable so no need to make
            // immutable.
            DEFAULT_INSTANCE = new Login();
            GeneratedMessageLite.registerDefaultInstance(Login.class, DEFAULT_INSTANCE);
        }

        public static Login getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile Parser<Login> PARSER;

        public static Parser<Login> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public interface InstallerOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {

        boolean hasFile();

        ByteString getFile();

        boolean hasVersion();

        String getVersion();

        ByteString getVersionBytes();
    }

    public static final class Installer extends GeneratedMessageLite<
            Installer, Installer.Builder> implements InstallerOrBuilder {
        private Installer() {
            file_ = ByteString.EMPTY;
            version_ = "";
        }

        private int bitField0_;
        public static final int FILE_FIELD_NUMBER = 1;
        private ByteString file_;

        @Override
        public boolean hasFile() {
            return ((bitField0_ & 0x00000001) != 0);
        }
        @Override
        public ByteString getFile() {
            return file_;
        }
        private void setFile(ByteString value) {
            value.getClass();
            bitField0_ |= 0x00000001;
            file_ = value;
        }
        private void clearFile() {
            bitField0_ = (bitField0_ & ~0x00000001);
            file_ = getDefaultInstance().getFile();
        }

        public static final int VERSION_FIELD_NUMBER = 2;
        private String version_;

        @Override
        public boolean hasVersion() {
            return ((bitField0_ & 0x00000002) != 0);
        }
        @Override
        public String getVersion() {
            return version_;
        }
        @Override
        public ByteString getVersionBytes() {
            return ByteString.copyFromUtf8(version_);
        }
        private void setVersion(
                String value) {
            value.getClass();
            bitField0_ |= 0x00000002;
            version_ = value;
        }
        private void clearVersion() {
            bitField0_ = (bitField0_ & ~0x00000002);
            version_ = getDefaultInstance().getVersion();
        }
        private void setVersionBytes(
                ByteString value) {
            version_ = value.toStringUtf8();
            bitField0_ |= 0x00000002;
        }

        public static Installer parseFrom(
                ByteBuffer data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static Installer parseFrom(
                ByteBuffer data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Installer parseFrom(
                ByteString data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static Installer parseFrom(
                ByteString data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Installer parseFrom(byte[] data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static Installer parseFrom(
                byte[] data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Installer parseFrom(InputStream input)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static Installer parseFrom(
                InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static Installer parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static Installer parseDelimitedFrom(
                InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static Installer parseFrom(CodedInputStream input)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static Installer parseFrom(
                CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }
        public static Builder newBuilder(Installer prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends
                com.google.protobuf.GeneratedMessageLite.Builder<
                        Installer, Builder> implements InstallerOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            /**
             * <code>optional bytes file = 1;</code>
             */
            @Override
            public boolean hasFile() {
                return instance.hasFile();
            }
            /**
             * <code>optional bytes file = 1;</code>
             */
            @Override
            public ByteString getFile() {
                return instance.getFile();
            }
            /**
             * <code>optional bytes file = 1;</code>
             */
            public Builder setFile(ByteString value) {
                copyOnWrite();
                instance.setFile(value);
                return this;
            }
            /**
             * <code>optional bytes file = 1;</code>
             */
            public Builder clearFile() {
                copyOnWrite();
                instance.clearFile();
                return this;
            }

            /**
             * <code>optional string version = 2;</code>
             */
            @Override
            public boolean hasVersion() {
                return instance.hasVersion();
            }
            /**
             * <code>optional string version = 2;</code>
             */
            @Override
            public String getVersion() {
                return instance.getVersion();
            }
            /**
             * <code>optional string version = 2;</code>
             */
            @Override
            public ByteString getVersionBytes() {
                return instance.getVersionBytes();
            }
            /**
             * <code>optional string version = 2;</code>
             */
            public Builder setVersion(
                    String value) {
                copyOnWrite();
                instance.setVersion(value);
                return this;
            }
            /**
             * <code>optional string version = 2;</code>
             */
            public Builder clearVersion() {
                copyOnWrite();
                instance.clearVersion();
                return this;
            }
            /**
             * <code>optional string version = 2;</code>
             */
            public Builder setVersionBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setVersionBytes(value);
                return this;
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new Installer();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "bitField0_",
                            "file_",
                            "version_",
                    };
                    String info =
                            "\u0001\u0002\u0000\u0001\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u100a"
                                    + "\u0000\u0002\u1008\u0001";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<Installer> parser = PARSER;
                    if (parser == null) {
                        synchronized (Installer.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<>(
                                                DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }

        private static final Installer DEFAULT_INSTANCE;
        static {
            // New instances are implicitly immutable so no need to make
            // immutable.
            DEFAULT_INSTANCE = new Installer();
            GeneratedMessageLite.registerDefaultInstance(Installer.class, DEFAULT_INSTANCE);
        }

        public static Installer getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile Parser<Installer> PARSER;

        public static Parser<Installer> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public interface FileOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {

        boolean hasContent();

        ByteString getContent();

        boolean hasName();

        String getName();

        ByteString getNameBytes();
    }

    public static final class File extends
            GeneratedMessageLite<File, File.Builder> implements FileOrBuilder {
        private File() {
            content_ = ByteString.EMPTY;
            name_ = "";
        }

        private int bitField0_;
        public static final int CONTENT_FIELD_NUMBER = 1;
        private ByteString content_;

        @Override
        public boolean hasContent() {
            return ((bitField0_ & 0x00000001) != 0);
        }
        @Override
        public ByteString getContent() {
            return content_;
        }
        private void setContent(ByteString value) {
            value.getClass();
            bitField0_ |= 0x00000001;
            content_ = value;
        }
        private void clearContent() {
            bitField0_ = (bitField0_ & ~0x00000001);
            content_ = getDefaultInstance().getContent();
        }

        public static final int NAME_FIELD_NUMBER = 2;
        private String name_;

        @Override
        public boolean hasName() {
            return ((bitField0_ & 0x00000002) != 0);
        }
        @Override
        public String getName() {
            return name_;
        }
        @Override
        public ByteString getNameBytes() {
            return ByteString.copyFromUtf8(name_);
        }
        private void setName(
                String value) {
            value.getClass();
            bitField0_ |= 0x00000002;
            name_ = value;
        }
        private void clearName() {
            bitField0_ = (bitField0_ & ~0x00000002);
            name_ = getDefaultInstance().getName();
        }
        private void setNameBytes(
                ByteString value) {
            name_ = value.toStringUtf8();
            bitField0_ |= 0x00000002;
        }

        public static File parseFrom(
                ByteBuffer data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static File parseFrom(
                ByteBuffer data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static File parseFrom(
                ByteString data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static File parseFrom(
                ByteString data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static File parseFrom(byte[] data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static File parseFrom(
                byte[] data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static File parseFrom(InputStream input)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static File parseFrom(
                InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static File parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static File parseDelimitedFrom(
                InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static File parseFrom(CodedInputStream input)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static File parseFrom(
                CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }
        public static Builder newBuilder(File prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends
                com.google.protobuf.GeneratedMessageLite.Builder<
                        File, Builder> implements FileOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            /**
             * <code>optional bytes content = 1;</code>
             */
            @Override
            public boolean hasContent() {
                return instance.hasContent();
            }
            /**
             * <code>optional bytes content = 1;</code>
             */
            @Override
            public ByteString getContent() {
                return instance.getContent();
            }
            /**
             * <code>optional bytes content = 1;</code>
             */
            public Builder setContent(ByteString value) {
                copyOnWrite();
                instance.setContent(value);
                return this;
            }
            /**
             * <code>optional bytes content = 1;</code>
             */
            public Builder clearContent() {
                copyOnWrite();
                instance.clearContent();
                return this;
            }

            /**
             * <code>optional string name = 2;</code>
             */
            @Override
            public boolean hasName() {
                return instance.hasName();
            }
            /**
             * <code>optional string name = 2;</code>
             */
            @Override
            public String getName() {
                return instance.getName();
            }
            /**
             * <code>optional string name = 2;</code>
             */
            @Override
            public ByteString getNameBytes() {
                return instance.getNameBytes();
            }
            /**
             * <code>optional string name = 2;</code>
             */
            public Builder setName(
                    String value) {
                copyOnWrite();
                instance.setName(value);
                return this;
            }
            /**
             * <code>optional string name = 2;</code>
             */
            public Builder clearName() {
                copyOnWrite();
                instance.clearName();
                return this;
            }
            /**
             * <code>optional string name = 2;</code>
             */
            public Builder setNameBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setNameBytes(value);
                return this;
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new File();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "bitField0_",
                            "content_",
                            "name_",
                    };
                    String info =
                            "\u0001\u0002\u0000\u0001\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u100a"
                                    + "\u0000\u0002\u1008\u0001";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<File> parser = PARSER;
                    if (parser == null) {
                        synchronized (File.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<>(
                                                DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }

        private static final File DEFAULT_INSTANCE;
        static {
            // New instances are implicitly immutable so no need to make
            // immutable.
            DEFAULT_INSTANCE = new File();
            GeneratedMessageLite.registerDefaultInstance(File.class, DEFAULT_INSTANCE);
        }

        public static File getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile Parser<File> PARSER;

        public static Parser<File> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public interface FilesOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {

        List<File> getFilesList();
        File getFiles(int index);
        int getFilesCount();
    }

    public static final class Files extends
            GeneratedMessageLite<Files, Files.Builder> implements FilesOrBuilder {
        private Files() {
            files_ = emptyProtobufList();
        }

        public static final int FILES_FIELD_NUMBER = 1;
        private Internal.ProtobufList<File> files_;

        @Override
        public List<File> getFilesList() {
            return files_;
        }
        public List<? extends FileOrBuilder>
        getFilesOrBuilderList() {
            return files_;
        }
        @Override
        public int getFilesCount() {
            return files_.size();
        }
        @Override
        public File getFiles(int index) {
            return files_.get(index);
        }
        public FileOrBuilder getFilesOrBuilder(
                int index) {
            return files_.get(index);
        }
        private void ensureFilesIsMutable() {
            Internal.ProtobufList<File> tmp = files_;
            if (!tmp.isModifiable()) {
                files_ =
                        GeneratedMessageLite.mutableCopy(tmp);
            }
        }
        private void setFiles(
                int index, File value) {
            value.getClass();
            ensureFilesIsMutable();
            files_.set(index, value);
        }
        private void addFiles(File value) {
            value.getClass();
            ensureFilesIsMutable();
            files_.add(value);
        }
        private void addFiles(
                int index, File value) {
            value.getClass();
            ensureFilesIsMutable();
            files_.add(index, value);
        }
        private void addAllFiles(
                Iterable<? extends File> values) {
            ensureFilesIsMutable();
            com.google.protobuf.AbstractMessageLite.addAll(
                    values, files_);
        }
        private void clearFiles() {
            files_ = emptyProtobufList();
        }
        private void removeFiles(int index) {
            ensureFilesIsMutable();
            files_.remove(index);
        }

        public static Files parseFrom(
                ByteBuffer data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static Files parseFrom(
                ByteBuffer data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Files parseFrom(
                ByteString data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static Files parseFrom(
                ByteString data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Files parseFrom(byte[] data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static Files parseFrom(
                byte[] data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Files parseFrom(InputStream input)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static Files parseFrom(
                InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static Files parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static Files parseDelimitedFrom(
                InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static Files parseFrom(CodedInputStream input)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static Files parseFrom(
                CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }
        public static Builder newBuilder(Files prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends
                com.google.protobuf.GeneratedMessageLite.Builder<
                        Files, Builder> implements FilesOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            @Override
            public List<File> getFilesList() {
                return Collections.unmodifiableList(
                        instance.getFilesList());
            }
            @Override
            public int getFilesCount() {
                return instance.getFilesCount();
            }
            @Override
            public File getFiles(int index) {
                return instance.getFiles(index);
            }
            public Builder setFiles(
                    int index, File value) {
                copyOnWrite();
                instance.setFiles(index, value);
                return this;
            }
            public Builder setFiles(
                    int index, File.Builder builderForValue) {
                copyOnWrite();
                instance.setFiles(index, builderForValue.build());
                return this;
            }
            public Builder addFiles(File value) {
                copyOnWrite();
                instance.addFiles(value);
                return this;
            }
            public Builder addFiles(
                    int index, File value) {
                copyOnWrite();
                instance.addFiles(index, value);
                return this;
            }
            public Builder addFiles(
                    File.Builder builderForValue) {
                copyOnWrite();
                instance.addFiles(builderForValue.build());
                return this;
            }
            public Builder addFiles(
                    int index, File.Builder builderForValue) {
                copyOnWrite();
                instance.addFiles(index, builderForValue.build());
                return this;
            }
            public Builder addAllFiles(
                    Iterable<? extends File> values) {
                copyOnWrite();
                instance.addAllFiles(values);
                return this;
            }
            public Builder clearFiles() {
                copyOnWrite();
                instance.clearFiles();
                return this;
            }
            public Builder removeFiles(int index) {
                copyOnWrite();
                instance.removeFiles(index);
                return this;
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new Files();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "files_",
                            File.class,
                    };
                    String info =
                            "\u0001\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<Files> parser = PARSER;
                    if (parser == null) {
                        synchronized (Files.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<>(
                                                DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }

        private static final Files DEFAULT_INSTANCE;
        static {
            // New instances are implicitly immutable so no need to make
            // immutable.
            DEFAULT_INSTANCE = new Files();
            GeneratedMessageLite.registerDefaultInstance(Files.class, DEFAULT_INSTANCE);
        }

        public static Files getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile Parser<Files> PARSER;

        public static Parser<Files> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public interface VersionOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {

        boolean hasProtocolVersion();

        int getProtocolVersion();

        boolean hasAvailableAppVersion();

        String getAvailableAppVersion();

        ByteString getAvailableAppVersionBytes();
    }

    public static final class Version extends GeneratedMessageLite<
            Version, Version.Builder> implements VersionOrBuilder {
        private Version() {
            availableAppVersion_ = "";
        }

        private int bitField0_;
        public static final int PROTOCOLVERSION_FIELD_NUMBER = 1;
        private int protocolVersion_;

        @Override
        public boolean hasProtocolVersion() {
            return ((bitField0_ & 0x00000001) != 0);
        }
        @Override
        public int getProtocolVersion() {
            return protocolVersion_;
        }
        private void setProtocolVersion(int value) {
            bitField0_ |= 0x00000001;
            protocolVersion_ = value;
        }
        private void clearProtocolVersion() {
            bitField0_ = (bitField0_ & ~0x00000001);
            protocolVersion_ = 0;
        }

        public static final int AVAILABLEAPPVERSION_FIELD_NUMBER = 2;
        private String availableAppVersion_;

        @Override
        public boolean hasAvailableAppVersion() {
            return ((bitField0_ & 0x00000002) != 0);
        }
        @Override
        public String getAvailableAppVersion() {
            return availableAppVersion_;
        }
        @Override
        public ByteString getAvailableAppVersionBytes() {
            return ByteString.copyFromUtf8(availableAppVersion_);
        }
        private void setAvailableAppVersion(
                String value) {
            value.getClass();
            bitField0_ |= 0x00000002;
            availableAppVersion_ = value;
        }
        private void clearAvailableAppVersion() {
            bitField0_ = (bitField0_ & ~0x00000002);
            availableAppVersion_ = getDefaultInstance().getAvailableAppVersion();
        }
        private void setAvailableAppVersionBytes(
                ByteString value) {
            availableAppVersion_ = value.toStringUtf8();
            bitField0_ |= 0x00000002;
        }

        public static Version parseFrom(
                ByteBuffer data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static Version parseFrom(
                ByteBuffer data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Version parseFrom(
                ByteString data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static Version parseFrom(
                ByteString data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Version parseFrom(byte[] data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static Version parseFrom(
                byte[] data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Version parseFrom(InputStream input)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static Version parseFrom(
                InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static Version parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static Version parseDelimitedFrom(
                InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static Version parseFrom(CodedInputStream input)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static Version parseFrom(
                CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }
        public static Builder newBuilder(Version prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends
                com.google.protobuf.GeneratedMessageLite.Builder<
                        Version, Builder> implements VersionOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            /**
             * <code>optional int32 protocolVersion = 1;</code>
             */
            @Override
            public boolean hasProtocolVersion() {
                return instance.hasProtocolVersion();
            }
            /**
             * <code>optional int32 protocolVersion = 1;</code>
             */
            @Override
            public int getProtocolVersion() {
                return instance.getProtocolVersion();
            }
            /**
             * <code>optional int32 protocolVersion = 1;</code>
             */
            public Builder setProtocolVersion(int value) {
                copyOnWrite();
                instance.setProtocolVersion(value);
                return this;
            }
            /**
             * <code>optional int32 protocolVersion = 1;</code>
             */
            public Builder clearProtocolVersion() {
                copyOnWrite();
                instance.clearProtocolVersion();
                return this;
            }

            /**
             * <code>optional string availableAppVersion = 2;</code>
             */
            @Override
            public boolean hasAvailableAppVersion() {
                return instance.hasAvailableAppVersion();
            }
            /**
             * <code>optional string availableAppVersion = 2;</code>
             */
            @Override
            public String getAvailableAppVersion() {
                return instance.getAvailableAppVersion();
            }
            /**
             * <code>optional string availableAppVersion = 2;</code>
             */
            @Override
            public ByteString getAvailableAppVersionBytes() {
                return instance.getAvailableAppVersionBytes();
            }
            /**
             * <code>optional string availableAppVersion = 2;</code>
             */
            public Builder setAvailableAppVersion(
                    String value) {
                copyOnWrite();
                instance.setAvailableAppVersion(value);
                return this;
            }
            /**
             * <code>optional string availableAppVersion = 2;</code>
             */
            public Builder clearAvailableAppVersion() {
                copyOnWrite();
                instance.clearAvailableAppVersion();
                return this;
            }
            /**
             * <code>optional string availableAppVersion = 2;</code>
             */
            public Builder setAvailableAppVersionBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setAvailableAppVersionBytes(value);
                return this;
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new Version();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "bitField0_",
                            "protocolVersion_",
                            "availableAppVersion_",
                    };
                    String info =
                            "\u0001\u0002\u0000\u0001\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u1004"
                                    + "\u0000\u0002\u1008\u0001";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<Version> parser = PARSER;
                    if (parser == null) {
                        synchronized (Version.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<>(
                                                DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }

        private static final Version DEFAULT_INSTANCE;
        static {
            // New instances are implicitly immutable so no need to make
            // immutable.
            DEFAULT_INSTANCE = new Version();
            GeneratedMessageLite.registerDefaultInstance(Version.class, DEFAULT_INSTANCE);
        }

        public static Version getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile Parser<Version> PARSER;

        public static Parser<Version> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public interface StatusOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {

        boolean hasOpis();

        String getOpis();

        ByteString getOpisBytes();

        boolean hasKod();

        int getKod();

        boolean hasIdOrLength();

        int getIdOrLength();

        boolean hasNazwa();

        String getNazwa();

        ByteString getNazwaBytes();
    }

    public static final class Status extends
            GeneratedMessageLite<Status, Status.Builder> implements StatusOrBuilder {
        private Status() {
            opis_ = "";
            nazwa_ = "";
        }

        private int bitField0_;
        public static final int OPIS_FIELD_NUMBER = 1;
        private String opis_;

        @Override
        public boolean hasOpis() {
            return ((bitField0_ & 0x00000001) != 0);
        }
        @Override
        public String getOpis() {
            return opis_;
        }
        @Override
        public ByteString getOpisBytes() {
            return ByteString.copyFromUtf8(opis_);
        }
        private void setOpis(
                String value) {
            value.getClass();
            bitField0_ |= 0x00000001;
            opis_ = value;
        }
        private void clearOpis() {
            bitField0_ = (bitField0_ & ~0x00000001);
            opis_ = getDefaultInstance().getOpis();
        }
        private void setOpisBytes(
                ByteString value) {
            opis_ = value.toStringUtf8();
            bitField0_ |= 0x00000001;
        }

        public static final int KOD_FIELD_NUMBER = 2;
        private int kod_;

        @Override
        public boolean hasKod() {
            return ((bitField0_ & 0x00000002) != 0);
        }
        @Override
        public int getKod() {
            return kod_;
        }
        private void setKod(int value) {
            bitField0_ |= 0x00000002;
            kod_ = value;
        }
        private void clearKod() {
            bitField0_ = (bitField0_ & ~0x00000002);
            kod_ = 0;
        }

        public static final int IDORLENGTH_FIELD_NUMBER = 3;
        private int idOrLength_;

        @Override
        public boolean hasIdOrLength() {
            return ((bitField0_ & 0x00000004) != 0);
        }
        @Override
        public int getIdOrLength() {
            return idOrLength_;
        }
        private void setIdOrLength(int value) {
            bitField0_ |= 0x00000004;
            idOrLength_ = value;
        }
        private void clearIdOrLength() {
            bitField0_ = (bitField0_ & ~0x00000004);
            idOrLength_ = 0;
        }

        public static final int NAZWA_FIELD_NUMBER = 4;
        private String nazwa_;

        @Override
        public boolean hasNazwa() {
            return ((bitField0_ & 0x00000008) != 0);
        }
        @Override
        public String getNazwa() {
            return nazwa_;
        }
        @Override
        public ByteString getNazwaBytes() {
            return ByteString.copyFromUtf8(nazwa_);
        }
        private void setNazwa(
                String value) {
            value.getClass();
            bitField0_ |= 0x00000008;
            nazwa_ = value;
        }
        private void clearNazwa() {
            bitField0_ = (bitField0_ & ~0x00000008);
            nazwa_ = getDefaultInstance().getNazwa();
        }
        private void setNazwaBytes(
                ByteString value) {
            nazwa_ = value.toStringUtf8();
            bitField0_ |= 0x00000008;
        }

        public static Status parseFrom(
                ByteBuffer data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static Status parseFrom(
                ByteBuffer data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Status parseFrom(
                ByteString data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static Status parseFrom(
                ByteString data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Status parseFrom(byte[] data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static Status parseFrom(
                byte[] data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Status parseFrom(InputStream input)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static Status parseFrom(
                InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static Status parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static Status parseDelimitedFrom(
                InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static Status parseFrom(CodedInputStream input)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static Status parseFrom(
                CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }
        public static Builder newBuilder(Status prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends
                com.google.protobuf.GeneratedMessageLite.Builder<
                        Status, Builder> implements StatusOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            /**
             * <code>optional string opis = 1;</code>
             */
            @Override
            public boolean hasOpis() {
                return instance.hasOpis();
            }
            /**
             * <code>optional string opis = 1;</code>
             */
            @Override
            public String getOpis() {
                return instance.getOpis();
            }
            /**
             * <code>optional string opis = 1;</code>
             */
            @Override
            public ByteString getOpisBytes() {
                return instance.getOpisBytes();
            }
            /**
             * <code>optional string opis = 1;</code>
             */
            public Builder setOpis(
                    String value) {
                copyOnWrite();
                instance.setOpis(value);
                return this;
            }
            /**
             * <code>optional string opis = 1;</code>
             */
            public Builder clearOpis() {
                copyOnWrite();
                instance.clearOpis();
                return this;
            }
            /**
             * <code>optional string opis = 1;</code>
             */
            public Builder setOpisBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setOpisBytes(value);
                return this;
            }

            /**
             * <code>optional int32 kod = 2;</code>
             */
            @Override
            public boolean hasKod() {
                return instance.hasKod();
            }
            /**
             * <code>optional int32 kod = 2;</code>
             */
            @Override
            public int getKod() {
                return instance.getKod();
            }
            /**
             * <code>optional int32 kod = 2;</code>
             */
            public Builder setKod(int value) {
                copyOnWrite();
                instance.setKod(value);
                return this;
            }
            /**
             * <code>optional int32 kod = 2;</code>
             */
            public Builder clearKod() {
                copyOnWrite();
                instance.clearKod();
                return this;
            }

            /**
             * <code>optional int32 idOrLength = 3;</code>
             */
            @Override
            public boolean hasIdOrLength() {
                return instance.hasIdOrLength();
            }
            /**
             * <code>optional int32 idOrLength = 3;</code>
             */
            @Override
            public int getIdOrLength() {
                return instance.getIdOrLength();
            }
            /**
             * <code>optional int32 idOrLength = 3;</code>
             */
            public Builder setIdOrLength(int value) {
                copyOnWrite();
                instance.setIdOrLength(value);
                return this;
            }
            /**
             * <code>optional int32 idOrLength = 3;</code>
             */
            public Builder clearIdOrLength() {
                copyOnWrite();
                instance.clearIdOrLength();
                return this;
            }

            /**
             * <code>optional string nazwa = 4;</code>
             */
            @Override
            public boolean hasNazwa() {
                return instance.hasNazwa();
            }
            /**
             * <code>optional string nazwa = 4;</code>
             */
            @Override
            public String getNazwa() {
                return instance.getNazwa();
            }
            /**
             * <code>optional string nazwa = 4;</code>
             */
            @Override
            public ByteString getNazwaBytes() {
                return instance.getNazwaBytes();
            }
            /**
             * <code>optional string nazwa = 4;</code>
             */
            public Builder setNazwa(
                    String value) {
                copyOnWrite();
                instance.setNazwa(value);
                return this;
            }
            /**
             * <code>optional string nazwa = 4;</code>
             */
            public Builder clearNazwa() {
                copyOnWrite();
                instance.clearNazwa();
                return this;
            }
            /**
             * <code>optional string nazwa = 4;</code>
             */
            public Builder setNazwaBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setNazwaBytes(value);
                return this;
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new Status();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "bitField0_",
                            "opis_",
                            "kod_",
                            "idOrLength_",
                            "nazwa_",
                    };
                    String info =
                            "\u0001\u0004\u0000\u0001\u0001\u0004\u0004\u0000\u0000\u0000\u0001\u1008"
                                    + "\u0000\u0002\u1004\u0001\u0003\u1004\u0002\u0004\u1008\u0003";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<Status> parser = PARSER;
                    if (parser == null) {
                        synchronized (Status.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<>(
                                                DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }

        private static final Status DEFAULT_INSTANCE;
        static {
            // New instances are implicitly immutable so no need to make
            // immutable.
            DEFAULT_INSTANCE = new Status();
            GeneratedMessageLite.registerDefaultInstance(Status.class, DEFAULT_INSTANCE);
        }

        public static Status getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile Parser<Status> PARSER;

        public static Parser<Status> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public interface StatusyOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {

        List<Status> getStatusyList();
        Status getStatusy(int index);
        int getStatusyCount();
    }

    public static final class Statusy extends
            GeneratedMessageLite<Statusy, Statusy.Builder> implements StatusyOrBuilder {
        private Statusy() {
            statusy_ = emptyProtobufList();
        }

        public static final int STATUSY_FIELD_NUMBER = 1;
        private Internal.ProtobufList<Status> statusy_;

        @Override
        public List<Status> getStatusyList() {
            return statusy_;
        }
        public List<? extends StatusOrBuilder>
        getStatusyOrBuilderList() {
            return statusy_;
        }
        @Override
        public int getStatusyCount() {
            return statusy_.size();
        }
        @Override
        public Status getStatusy(int index) {
            return statusy_.get(index);
        }
        public StatusOrBuilder getStatusyOrBuilder(
                int index) {
            return statusy_.get(index);
        }
        private void ensureStatusyIsMutable() {
            Internal.ProtobufList<Status> tmp = statusy_;
            if (!tmp.isModifiable()) {
                statusy_ =
                        GeneratedMessageLite.mutableCopy(tmp);
            }
        }
        private void setStatusy(
                int index, Status value) {
            value.getClass();
            ensureStatusyIsMutable();
            statusy_.set(index, value);
        }
        private void addStatusy(Status value) {
            value.getClass();
            ensureStatusyIsMutable();
            statusy_.add(value);
        }
        private void addStatusy(
                int index, Status value) {
            value.getClass();
            ensureStatusyIsMutable();
            statusy_.add(index, value);
        }
        private void addAllStatusy(
                Iterable<? extends Status> values) {
            ensureStatusyIsMutable();
            com.google.protobuf.AbstractMessageLite.addAll(
                    values, statusy_);
        }
        private void clearStatusy() {
            statusy_ = emptyProtobufList();
        }
        private void removeStatusy(int index) {
            ensureStatusyIsMutable();
            statusy_.remove(index);
        }

        public static Statusy parseFrom(
                ByteBuffer data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static Statusy parseFrom(
                ByteBuffer data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Statusy parseFrom(
                ByteString data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static Statusy parseFrom(
                ByteString data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Statusy parseFrom(byte[] data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static Statusy parseFrom(
                byte[] data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Statusy parseFrom(InputStream input)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static Statusy parseFrom(
                InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static Statusy parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static Statusy parseDelimitedFrom(
                InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static Statusy parseFrom(CodedInputStream input)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static Statusy parseFrom(
                CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }
        public static Builder newBuilder(Statusy prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends
                com.google.protobuf.GeneratedMessageLite.Builder<
                        Statusy, Builder> implements StatusyOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            @Override
            public List<Status> getStatusyList() {
                return Collections.unmodifiableList(
                        instance.getStatusyList());
            }
            @Override
            public int getStatusyCount() {
                return instance.getStatusyCount();
            }
            @Override
            public Status getStatusy(int index) {
                return instance.getStatusy(index);
            }
            public Builder setStatusy(
                    int index, Status value) {
                copyOnWrite();
                instance.setStatusy(index, value);
                return this;
            }
            public Builder setStatusy(
                    int index, Status.Builder builderForValue) {
                copyOnWrite();
                instance.setStatusy(index, builderForValue.build());
                return this;
            }
            public Builder addStatusy(Status value) {
                copyOnWrite();
                instance.addStatusy(value);
                return this;
            }
            public Builder addStatusy(
                    int index, Status value) {
                copyOnWrite();
                instance.addStatusy(index, value);
                return this;
            }
            public Builder addStatusy(
                    Status.Builder builderForValue) {
                copyOnWrite();
                instance.addStatusy(builderForValue.build());
                return this;
            }
            public Builder addStatusy(
                    int index, Status.Builder builderForValue) {
                copyOnWrite();
                instance.addStatusy(index, builderForValue.build());
                return this;
            }
            public Builder addAllStatusy(
                    Iterable<? extends Status> values) {
                copyOnWrite();
                instance.addAllStatusy(values);
                return this;
            }
            public Builder clearStatusy() {
                copyOnWrite();
                instance.clearStatusy();
                return this;
            }
            public Builder removeStatusy(int index) {
                copyOnWrite();
                instance.removeStatusy(index);
                return this;
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new Statusy();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "statusy_",
                            Status.class,
                    };
                    String info =
                            "\u0001\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<Statusy> parser = PARSER;
                    if (parser == null) {
                        synchronized (Statusy.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<>(
                                                DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }

        private static final Statusy DEFAULT_INSTANCE;
        static {
            // New instances are implicitly immutable so no need to make
            // immutable.
            DEFAULT_INSTANCE = new Statusy();
            GeneratedMessageLite.registerDefaultInstance(Statusy.class, DEFAULT_INSTANCE);
        }

        public static Statusy getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile Parser<Statusy> PARSER;

        public static Parser<Statusy> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public interface UzytkownikOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {

        boolean hasNazwa();

        String getNazwa();

        ByteString getNazwaBytes();

        boolean hasMagazynId();

        int getMagazynId();

        boolean hasIdUzytkownika();

        int getIdUzytkownika();
    }

    public static final class Uzytkownik extends GeneratedMessageLite<
            Uzytkownik, Uzytkownik.Builder> implements UzytkownikOrBuilder {
        private Uzytkownik() {
            nazwa_ = "";
        }

        private int bitField0_;
        public static final int NAZWA_FIELD_NUMBER = 1;
        private String nazwa_;

        @Override
        public boolean hasNazwa() {
            return ((bitField0_ & 0x00000001) != 0);
        }
        @Override
        public String getNazwa() {
            return nazwa_;
        }
        @Override
        public ByteString getNazwaBytes() {
            return ByteString.copyFromUtf8(nazwa_);
        }
        private void setNazwa(
                String value) {
            value.getClass();
            bitField0_ |= 0x00000001;
            nazwa_ = value;
        }
        private void clearNazwa() {
            bitField0_ = (bitField0_ & ~0x00000001);
            nazwa_ = getDefaultInstance().getNazwa();
        }
        private void setNazwaBytes(
                ByteString value) {
            nazwa_ = value.toStringUtf8();
            bitField0_ |= 0x00000001;
        }

        public static final int MAGAZYNID_FIELD_NUMBER = 2;
        private int magazynId_;

        @Override
        public boolean hasMagazynId() {
            return ((bitField0_ & 0x00000002) != 0);
        }
        @Override
        public int getMagazynId() {
            return magazynId_;
        }
        private void setMagazynId(int value) {
            bitField0_ |= 0x00000002;
            magazynId_ = value;
        }
        private void clearMagazynId() {
            bitField0_ = (bitField0_ & ~0x00000002);
            magazynId_ = 0;
        }

        public static final int IDUZYTKOWNIKA_FIELD_NUMBER = 3;
        private int idUzytkownika_;

        @Override
        public boolean hasIdUzytkownika() {
            return ((bitField0_ & 0x00000004) != 0);
        }
        @Override
        public int getIdUzytkownika() {
            return idUzytkownika_;
        }
        private void setIdUzytkownika(int value) {
            bitField0_ |= 0x00000004;
            idUzytkownika_ = value;
        }
        private void clearIdUzytkownika() {
            bitField0_ = (bitField0_ & ~0x00000004);
            idUzytkownika_ = 0;
        }

        public static Uzytkownik parseFrom(
                ByteBuffer data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static Uzytkownik parseFrom(
                ByteBuffer data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Uzytkownik parseFrom(
                ByteString data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static Uzytkownik parseFrom(
                ByteString data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Uzytkownik parseFrom(byte[] data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static Uzytkownik parseFrom(
                byte[] data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Uzytkownik parseFrom(InputStream input)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static Uzytkownik parseFrom(
                InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static Uzytkownik parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static Uzytkownik parseDelimitedFrom(
                InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static Uzytkownik parseFrom(CodedInputStream input)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static Uzytkownik parseFrom(
                CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }
        public static Builder newBuilder(Uzytkownik prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends
                com.google.protobuf.GeneratedMessageLite.Builder<
                        Uzytkownik, Builder> implements UzytkownikOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            /**
             * <code>optional string nazwa = 1;</code>
             */
            @Override
            public boolean hasNazwa() {
                return instance.hasNazwa();
            }
            /**
             * <code>optional string nazwa = 1;</code>
             */
            @Override
            public String getNazwa() {
                return instance.getNazwa();
            }
            /**
             * <code>optional string nazwa = 1;</code>
             */
            @Override
            public ByteString getNazwaBytes() {
                return instance.getNazwaBytes();
            }
            /**
             * <code>optional string nazwa = 1;</code>
             */
            public Builder setNazwa(
                    String value) {
                copyOnWrite();
                instance.setNazwa(value);
                return this;
            }
            /**
             * <code>optional string nazwa = 1;</code>
             */
            public Builder clearNazwa() {
                copyOnWrite();
                instance.clearNazwa();
                return this;
            }
            /**
             * <code>optional string nazwa = 1;</code>
             */
            public Builder setNazwaBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setNazwaBytes(value);
                return this;
            }

            /**
             * <code>optional int32 magazynId = 2;</code>
             */
            @Override
            public boolean hasMagazynId() {
                return instance.hasMagazynId();
            }
            /**
             * <code>optional int32 magazynId = 2;</code>
             */
            @Override
            public int getMagazynId() {
                return instance.getMagazynId();
            }
            /**
             * <code>optional int32 magazynId = 2;</code>
             */
            public Builder setMagazynId(int value) {
                copyOnWrite();
                instance.setMagazynId(value);
                return this;
            }
            /**
             * <code>optional int32 magazynId = 2;</code>
             */
            public Builder clearMagazynId() {
                copyOnWrite();
                instance.clearMagazynId();
                return this;
            }

            /**
             * <code>optional int32 idUzytkownika = 3;</code>
             */
            @Override
            public boolean hasIdUzytkownika() {
                return instance.hasIdUzytkownika();
            }
            /**
             * <code>optional int32 idUzytkownika = 3;</code>
             */
            @Override
            public int getIdUzytkownika() {
                return instance.getIdUzytkownika();
            }
            /**
             * <code>optional int32 idUzytkownika = 3;</code>
             */
            public Builder setIdUzytkownika(int value) {
                copyOnWrite();
                instance.setIdUzytkownika(value);
                return this;
            }
            /**
             * <code>optional int32 idUzytkownika = 3;</code>
             */
            public Builder clearIdUzytkownika() {
                copyOnWrite();
                instance.clearIdUzytkownika();
                return this;
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new Uzytkownik();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "bitField0_",
                            "nazwa_",
                            "magazynId_",
                            "idUzytkownika_",
                    };
                    String info =
                            "\u0001\u0003\u0000\u0001\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u1008"
                                    + "\u0000\u0002\u1004\u0001\u0003\u1004\u0002";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<Uzytkownik> parser = PARSER;
                    if (parser == null) {
                        synchronized (Uzytkownik.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<>(
                                                DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }

        private static final Uzytkownik DEFAULT_INSTANCE;
        static {
            // New instances are implicitly immutable so no need to make
            // immutable.
            DEFAULT_INSTANCE = new Uzytkownik();
            GeneratedMessageLite.registerDefaultInstance(Uzytkownik.class, DEFAULT_INSTANCE);
        }

        public static Uzytkownik getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile Parser<Uzytkownik> PARSER;

        public static Parser<Uzytkownik> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public interface UzytkownicyOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {

        List<Uzytkownik> getUzytkownicyList();
        Uzytkownik getUzytkownicy(int index);
        int getUzytkownicyCount();
    }

    public static final class Uzytkownicy extends GeneratedMessageLite<
            Uzytkownicy, Uzytkownicy.Builder> implements UzytkownicyOrBuilder {
        private Uzytkownicy() {
            uzytkownicy_ = emptyProtobufList();
        }

        public static final int UZYTKOWNICY_FIELD_NUMBER = 1;
        private Internal.ProtobufList<Uzytkownik> uzytkownicy_;

        @Override
        public List<Uzytkownik> getUzytkownicyList() {
            return uzytkownicy_;
        }
        public List<? extends UzytkownikOrBuilder>
        getUzytkownicyOrBuilderList() {
            return uzytkownicy_;
        }
        @Override
        public int getUzytkownicyCount() {
            return uzytkownicy_.size();
        }
        @Override
        public Uzytkownik getUzytkownicy(int index) {
            return uzytkownicy_.get(index);
        }
        public UzytkownikOrBuilder getUzytkownicyOrBuilder(
                int index) {
            return uzytkownicy_.get(index);
        }
        private void ensureUzytkownicyIsMutable() {
            Internal.ProtobufList<Uzytkownik> tmp = uzytkownicy_;
            if (!tmp.isModifiable()) {
                uzytkownicy_ =
                        GeneratedMessageLite.mutableCopy(tmp);
            }
        }
        private void setUzytkownicy(
                int index, Uzytkownik value) {
            value.getClass();
            ensureUzytkownicyIsMutable();
            uzytkownicy_.set(index, value);
        }
        private void addUzytkownicy(Uzytkownik value) {
            value.getClass();
            ensureUzytkownicyIsMutable();
            uzytkownicy_.add(value);
        }
        private void addUzytkownicy(
                int index, Uzytkownik value) {
            value.getClass();
            ensureUzytkownicyIsMutable();
            uzytkownicy_.add(index, value);
        }
        private void addAllUzytkownicy(
                Iterable<? extends Uzytkownik> values) {
            ensureUzytkownicyIsMutable();
            com.google.protobuf.AbstractMessageLite.addAll(
                    values, uzytkownicy_);
        }
        private void clearUzytkownicy() {
            uzytkownicy_ = emptyProtobufList();
        }
        private void removeUzytkownicy(int index) {
            ensureUzytkownicyIsMutable();
            uzytkownicy_.remove(index);
        }

        public static Uzytkownicy parseFrom(
                ByteBuffer data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static Uzytkownicy parseFrom(
                ByteBuffer data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Uzytkownicy parseFrom(
                ByteString data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static Uzytkownicy parseFrom(
                ByteString data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Uzytkownicy parseFrom(byte[] data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static Uzytkownicy parseFrom(
                byte[] data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Uzytkownicy parseFrom(InputStream input)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static Uzytkownicy parseFrom(
                InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static Uzytkownicy parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static Uzytkownicy parseDelimitedFrom(
                InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static Uzytkownicy parseFrom(CodedInputStream input)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static Uzytkownicy parseFrom(
                CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }
        public static Builder newBuilder(Uzytkownicy prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends
                com.google.protobuf.GeneratedMessageLite.Builder<
                        Uzytkownicy, Builder> implements UzytkownicyOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            @Override
            public List<Uzytkownik> getUzytkownicyList() {
                return Collections.unmodifiableList(
                        instance.getUzytkownicyList());
            }
            @Override
            public int getUzytkownicyCount() {
                return instance.getUzytkownicyCount();
            }
            @Override
            public Uzytkownik getUzytkownicy(int index) {
                return instance.getUzytkownicy(index);
            }
            public Builder setUzytkownicy(
                    int index, Uzytkownik value) {
                copyOnWrite();
                instance.setUzytkownicy(index, value);
                return this;
            }
            public Builder setUzytkownicy(
                    int index, Uzytkownik.Builder builderForValue) {
                copyOnWrite();
                instance.setUzytkownicy(index, builderForValue.build());
                return this;
            }
            public Builder addUzytkownicy(Uzytkownik value) {
                copyOnWrite();
                instance.addUzytkownicy(value);
                return this;
            }
            public Builder addUzytkownicy(
                    int index, Uzytkownik value) {
                copyOnWrite();
                instance.addUzytkownicy(index, value);
                return this;
            }
            public Builder addUzytkownicy(
                    Uzytkownik.Builder builderForValue) {
                copyOnWrite();
                instance.addUzytkownicy(builderForValue.build());
                return this;
            }
            public Builder addUzytkownicy(
                    int index, Uzytkownik.Builder builderForValue) {
                copyOnWrite();
                instance.addUzytkownicy(index, builderForValue.build());
                return this;
            }
            public Builder addAllUzytkownicy(
                    Iterable<? extends Uzytkownik> values) {
                copyOnWrite();
                instance.addAllUzytkownicy(values);
                return this;
            }
            public Builder clearUzytkownicy() {
                copyOnWrite();
                instance.clearUzytkownicy();
                return this;
            }
            public Builder removeUzytkownicy(int index) {
                copyOnWrite();
                instance.removeUzytkownicy(index);
                return this;
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new Uzytkownicy();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "uzytkownicy_",
                            Uzytkownik.class,
                    };
                    String info =
                            "\u0001\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<Uzytkownicy> parser = PARSER;
                    if (parser == null) {
                        synchronized (Uzytkownicy.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<>(
                                                DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }

        private static final Uzytkownicy DEFAULT_INSTANCE;
        static {
            // New instances are implicitly immutable so no need to make
            // immutable.
            DEFAULT_INSTANCE = new Uzytkownicy();
            GeneratedMessageLite.registerDefaultInstance(Uzytkownicy.class, DEFAULT_INSTANCE);
        }

        public static Uzytkownicy getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile Parser<Uzytkownicy> PARSER;

        public static Parser<Uzytkownicy> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public interface PodmiotOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {

        boolean hasPodmiot();

        String getPodmiot();

        ByteString getPodmiotBytes();

        boolean hasErp();

        int getErp();
    }

    public static final class Podmiot extends GeneratedMessageLite<
            Podmiot, Podmiot.Builder> implements PodmiotOrBuilder {
        private Podmiot() {
            podmiot_ = "";
        }

        private int bitField0_;
        public static final int PODMIOT_FIELD_NUMBER = 1;
        private String podmiot_;

        @Override
        public boolean hasPodmiot() {
            return ((bitField0_ & 0x00000001) != 0);
        }
        @Override
        public String getPodmiot() {
            return podmiot_;
        }
        @Override
        public ByteString getPodmiotBytes() {
            return ByteString.copyFromUtf8(podmiot_);
        }
        private void setPodmiot(
                String value) {
            value.getClass();
            bitField0_ |= 0x00000001;
            podmiot_ = value;
        }
        private void clearPodmiot() {
            bitField0_ = (bitField0_ & ~0x00000001);
            podmiot_ = getDefaultInstance().getPodmiot();
        }
        private void setPodmiotBytes(
                ByteString value) {
            podmiot_ = value.toStringUtf8();
            bitField0_ |= 0x00000001;
        }

        public static final int ERP_FIELD_NUMBER = 2;
        private int erp_;

        @Override
        public boolean hasErp() {
            return ((bitField0_ & 0x00000002) != 0);
        }
        @Override
        public int getErp() {
            return erp_;
        }
        private void setErp(int value) {
            bitField0_ |= 0x00000002;
            erp_ = value;
        }
        private void clearErp() {
            bitField0_ = (bitField0_ & ~0x00000002);
            erp_ = 0;
        }

        public static Podmiot parseFrom(
                ByteBuffer data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static Podmiot parseFrom(
                ByteBuffer data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Podmiot parseFrom(
                ByteString data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static Podmiot parseFrom(
                ByteString data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Podmiot parseFrom(byte[] data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static Podmiot parseFrom(
                byte[] data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Podmiot parseFrom(InputStream input)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static Podmiot parseFrom(
                InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static Podmiot parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static Podmiot parseDelimitedFrom(
                InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static Podmiot parseFrom(CodedInputStream input)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static Podmiot parseFrom(
                CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }
        public static Builder newBuilder(Podmiot prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends
                com.google.protobuf.GeneratedMessageLite.Builder<
                        Podmiot, Builder> implements PodmiotOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            /**
             * <code>optional string podmiot = 1;</code>
             */
            @Override
            public boolean hasPodmiot() {
                return instance.hasPodmiot();
            }
            /**
             * <code>optional string podmiot = 1;</code>
             */
            @Override
            public String getPodmiot() {
                return instance.getPodmiot();
            }
            /**
             * <code>optional string podmiot = 1;</code>
             */
            @Override
            public ByteString getPodmiotBytes() {
                return instance.getPodmiotBytes();
            }
            /**
             * <code>optional string podmiot = 1;</code>
             */
            public Builder setPodmiot(
                    String value) {
                copyOnWrite();
                instance.setPodmiot(value);
                return this;
            }
            /**
             * <code>optional string podmiot = 1;</code>
             */
            public Builder clearPodmiot() {
                copyOnWrite();
                instance.clearPodmiot();
                return this;
            }
            /**
             * <code>optional string podmiot = 1;</code>
             */
            public Builder setPodmiotBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setPodmiotBytes(value);
                return this;
            }

            /**
             * <code>optional int32 erp = 2;</code>
             */
            @Override
            public boolean hasErp() {
                return instance.hasErp();
            }
            /**
             * <code>optional int32 erp = 2;</code>
             */
            @Override
            public int getErp() {
                return instance.getErp();
            }
            /**
             * <code>optional int32 erp = 2;</code>
             */
            public Builder setErp(int value) {
                copyOnWrite();
                instance.setErp(value);
                return this;
            }
            /**
             * <code>optional int32 erp = 2;</code>
             */
            public Builder clearErp() {
                copyOnWrite();
                instance.clearErp();
                return this;
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new Podmiot();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "bitField0_",
                            "podmiot_",
                            "erp_",
                    };
                    String info =
                            "\u0001\u0002\u0000\u0001\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u1008"
                                    + "\u0000\u0002\u1004\u0001";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<Podmiot> parser = PARSER;
                    if (parser == null) {
                        synchronized (Podmiot.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<>(
                                                DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }

        private static final Podmiot DEFAULT_INSTANCE;
        static {
            // New instances are implicitly immutable so no need to make
            // immutable.
            DEFAULT_INSTANCE = new Podmiot();
            GeneratedMessageLite.registerDefaultInstance(Podmiot.class, DEFAULT_INSTANCE);
        }

        public static Podmiot getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile Parser<Podmiot> PARSER;

        public static Parser<Podmiot> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public interface PodmiotyOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {

        List<Podmiot> getPodmiotyList();
        Podmiot getPodmioty(int index);
        int getPodmiotyCount();
    }

    public static final class Podmioty extends GeneratedMessageLite<
            Podmioty, Podmioty.Builder> implements PodmiotyOrBuilder {
        private Podmioty() {
            podmioty_ = emptyProtobufList();
        }

        public static final int PODMIOTY_FIELD_NUMBER = 1;
        private Internal.ProtobufList<Podmiot> podmioty_;

        @Override
        public List<Podmiot> getPodmiotyList() {
            return podmioty_;
        }
        public List<? extends PodmiotOrBuilder>
        getPodmiotyOrBuilderList() {
            return podmioty_;
        }
        @Override
        public int getPodmiotyCount() {
            return podmioty_.size();
        }
        @Override
        public Podmiot getPodmioty(int index) {
            return podmioty_.get(index);
        }
        public PodmiotOrBuilder getPodmiotyOrBuilder(
                int index) {
            return podmioty_.get(index);
        }
        private void ensurePodmiotyIsMutable() {
            Internal.ProtobufList<Podmiot> tmp = podmioty_;
            if (!tmp.isModifiable()) {
                podmioty_ =
                        GeneratedMessageLite.mutableCopy(tmp);
            }
        }
        private void setPodmioty(
                int index, Podmiot value) {
            value.getClass();
            ensurePodmiotyIsMutable();
            podmioty_.set(index, value);
        }
        private void addPodmioty(Podmiot value) {
            value.getClass();
            ensurePodmiotyIsMutable();
            podmioty_.add(value);
        }
        private void addPodmioty(
                int index, Podmiot value) {
            value.getClass();
            ensurePodmiotyIsMutable();
            podmioty_.add(index, value);
        }
        private void addAllPodmioty(
                Iterable<? extends Podmiot> values) {
            ensurePodmiotyIsMutable();
            com.google.protobuf.AbstractMessageLite.addAll(
                    values, podmioty_);
        }
        private void clearPodmioty() {
            podmioty_ = emptyProtobufList();
        }
        private void removePodmioty(int index) {
            ensurePodmiotyIsMutable();
            podmioty_.remove(index);
        }

        public static Podmioty parseFrom(
                ByteBuffer data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static Podmioty parseFrom(
                ByteBuffer data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Podmioty parseFrom(
                ByteString data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static Podmioty parseFrom(
                ByteString data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Podmioty parseFrom(byte[] data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static Podmioty parseFrom(
                byte[] data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static Podmioty parseFrom(InputStream input)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static Podmioty parseFrom(
                InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static Podmioty parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static Podmioty parseDelimitedFrom(
                InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static Podmioty parseFrom(CodedInputStream input)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static Podmioty parseFrom(
                CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }
        public static Builder newBuilder(Podmioty prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends
                com.google.protobuf.GeneratedMessageLite.Builder<
                        Podmioty, Builder> implements PodmiotyOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            @Override
            public List<Podmiot> getPodmiotyList() {
                return Collections.unmodifiableList(
                        instance.getPodmiotyList());
            }
            @Override
            public int getPodmiotyCount() {
                return instance.getPodmiotyCount();
            }
            @Override
            public Podmiot getPodmioty(int index) {
                return instance.getPodmioty(index);
            }
            public Builder setPodmioty(
                    int index, Podmiot value) {
                copyOnWrite();
                instance.setPodmioty(index, value);
                return this;
            }
            public Builder setPodmioty(
                    int index, Podmiot.Builder builderForValue) {
                copyOnWrite();
                instance.setPodmioty(index, builderForValue.build());
                return this;
            }
            public Builder addPodmioty(Podmiot value) {
                copyOnWrite();
                instance.addPodmioty(value);
                return this;
            }
            public Builder addPodmioty(
                    int index, Podmiot value) {
                copyOnWrite();
                instance.addPodmioty(index, value);
                return this;
            }
            public Builder addPodmioty(
                    Podmiot.Builder builderForValue) {
                copyOnWrite();
                instance.addPodmioty(builderForValue.build());
                return this;
            }
            public Builder addPodmioty(
                    int index, Podmiot.Builder builderForValue) {
                copyOnWrite();
                instance.addPodmioty(index, builderForValue.build());
                return this;
            }
            public Builder addAllPodmioty(
                    Iterable<? extends Podmiot> values) {
                copyOnWrite();
                instance.addAllPodmioty(values);
                return this;
            }
            public Builder clearPodmioty() {
                copyOnWrite();
                instance.clearPodmioty();
                return this;
            }
            public Builder removePodmioty(int index) {
                copyOnWrite();
                instance.removePodmioty(index);
                return this;
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new Podmioty();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "podmioty_",
                            Podmiot.class,
                    };
                    String info =
                            "\u0001\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<Podmioty> parser = PARSER;
                    if (parser == null) {
                        synchronized (Podmioty.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<>(
                                                DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }

        private static final Podmioty DEFAULT_INSTANCE;
        static {
            // New instances are implicitly immutable so no need to make
            // immutable.
            DEFAULT_INSTANCE = new Podmioty();
            GeneratedMessageLite.registerDefaultInstance(Podmioty.class, DEFAULT_INSTANCE);
        }

        public static Podmioty getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile Parser<Podmioty> PARSER;

        public static Parser<Podmioty> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public interface ParamUzytkownicyOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {

        boolean hasPodmiot();

        String getPodmiot();

        ByteString getPodmiotBytes();
    }

    public static final class ParamUzytkownicy extends GeneratedMessageLite<
            ParamUzytkownicy, ParamUzytkownicy.Builder> implements ParamUzytkownicyOrBuilder {
        private ParamUzytkownicy() {
            podmiot_ = "";
        }

        private int bitField0_;
        public static final int PODMIOT_FIELD_NUMBER = 1;
        private String podmiot_;

        @Override
        public boolean hasPodmiot() {
            return ((bitField0_ & 0x00000001) != 0);
        }
        @Override
        public String getPodmiot() {
            return podmiot_;
        }
        @Override
        public ByteString getPodmiotBytes() {
            return ByteString.copyFromUtf8(podmiot_);
        }
        private void setPodmiot(
                String value) {
            value.getClass();
            bitField0_ |= 0x00000001;
            podmiot_ = value;
        }
        private void clearPodmiot() {
            bitField0_ = (bitField0_ & ~0x00000001);
            podmiot_ = getDefaultInstance().getPodmiot();
        }
        private void setPodmiotBytes(
                ByteString value) {
            podmiot_ = value.toStringUtf8();
            bitField0_ |= 0x00000001;
        }

        public static ParamUzytkownicy parseFrom(
                ByteBuffer data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static ParamUzytkownicy parseFrom(
                ByteBuffer data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static ParamUzytkownicy parseFrom(
                ByteString data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static ParamUzytkownicy parseFrom(
                ByteString data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static ParamUzytkownicy parseFrom(byte[] data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static ParamUzytkownicy parseFrom(
                byte[] data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static ParamUzytkownicy parseFrom(InputStream input)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static ParamUzytkownicy parseFrom(
                InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static ParamUzytkownicy parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static ParamUzytkownicy parseDelimitedFrom(
                InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static ParamUzytkownicy parseFrom(CodedInputStream input)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static ParamUzytkownicy parseFrom(
                CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }
        public static Builder newBuilder(ParamUzytkownicy prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends
                com.google.protobuf.GeneratedMessageLite.Builder<
                        ParamUzytkownicy, Builder> implements ParamUzytkownicyOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }


            /**
             * <code>optional string podmiot = 1;</code>
             */
            @Override
            public boolean hasPodmiot() {
                return instance.hasPodmiot();
            }
            /**
             * <code>optional string podmiot = 1;</code>
             */
            @Override
            public String getPodmiot() {
                return instance.getPodmiot();
            }
            /**
             * <code>optional string podmiot = 1;</code>
             */
            @Override
            public ByteString getPodmiotBytes() {
                return instance.getPodmiotBytes();
            }
            /**
             * <code>optional string podmiot = 1;</code>
             */
            public Builder setPodmiot(
                    String value) {
                copyOnWrite();
                instance.setPodmiot(value);
                return this;
            }
            /**
             * <code>optional string podmiot = 1;</code>
             */
            public Builder clearPodmiot() {
                copyOnWrite();
                instance.clearPodmiot();
                return this;
            }
            /**
             * <code>optional string podmiot = 1;</code>
             */
            public Builder setPodmiotBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setPodmiotBytes(value);
                return this;
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new ParamUzytkownicy();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "bitField0_",
                            "podmiot_",
                    };
                    String info =
                            "\u0001\u0001\u0000\u0001\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u1008"
                                    + "\u0000";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<ParamUzytkownicy> parser = PARSER;
                    if (parser == null) {
                        synchronized (ParamUzytkownicy.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<>(
                                                DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }
            }
            throw new UnsupportedOperationException();
        }

        private static final ParamUzytkownicy DEFAULT_INSTANCE;
        static {
            // New instances are implicitly immutable so no need to make
            // immutable.
            DEFAULT_INSTANCE = new ParamUzytkownicy();
            GeneratedMessageLite.registerDefaultInstance(ParamUzytkownicy.class, DEFAULT_INSTANCE);
        }

        public static ParamUzytkownicy getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile Parser<ParamUzytkownicy> PARSER;

        public static Parser<ParamUzytkownicy> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }
}
