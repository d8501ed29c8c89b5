package pl.com.ixvovo.xmag_common.protobuf;

import com.google.protobuf.GeneratedMessageLite;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class AuthorizationsProto {
    private AuthorizationsProto() {
    }

    public static void registerAllExtensions(com.google.protobuf.ExtensionRegistryLite registry) {
    }

    public interface AuthorizationsOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {
        boolean hasUser();

        String getUser();

        com.google.protobuf.ByteString getUserBytes();

        /**
         * repeated int32 stocks = 2;
         */
        java.util.List<Integer> getStocksList();

        /**
         * repeated int32 stocks = 2;
         */
        int getStocksCount();

        /**
         * repeated int32 stocks = 2;
         */
        int getStocks(int index);

        java.util.List<pl.com.ixvovo.xmag_common.protobuf.AuthorizationsProto.DocumentTypeAuthorization>
        getDocumentTypesList();

        pl.com.ixvovo.xmag_common.protobuf.AuthorizationsProto.DocumentTypeAuthorization getDocumentTypes(int index);

        int getDocumentTypesCount();

        boolean hasCreateArticle();

        boolean getCreateArticle();

        boolean hasCreatePartner();

        boolean getCreatePartner();

        boolean hasViewPartner();

        boolean getViewPartner();

        /**
         * optional bool editArticle = 7;
         */
        boolean hasEditArticle();

        /**
         * optional bool editArticle = 7;
         */
        boolean getEditArticle();

        boolean hasViewAndEditPrice1();

        boolean getViewAndEditPrice1();

        boolean hasViewAndEditPrice2();

        boolean getViewAndEditPrice2();

        boolean hasViewAndEditPrice3();

        boolean getViewAndEditPrice3();

        boolean hasViewPrice1();

        boolean getViewPrice1();

        boolean hasViewPrice2();

        boolean getViewPrice2();

        boolean hasViewPrice3();

        boolean getViewPrice3();
    }

    /**
     * Authorizations
     * <p>
     * Protobuf type {@code Authorizations}
     */
    public static final class Authorizations extends
            com.google.protobuf.GeneratedMessageLite<
                    Authorizations, Authorizations.Builder> implements
            // @@protoc_insertion_point(message_implements:Authorizations)
            AuthorizationsOrBuilder {
        private Authorizations() {
            user_ = "";
            stocks_ = emptyIntList();
            documentTypes_ = emptyProtobufList();
        }

        private int bitField0_;
        public static final int USER_FIELD_NUMBER = 1;
        private String user_;

        public boolean hasUser() {
            return ((bitField0_ & 0x00000001) != 0);
        }

        public String getUser() {
            return user_;
        }

        public com.google.protobuf.ByteString getUserBytes() {
            return com.google.protobuf.ByteString.copyFromUtf8(user_);
        }

        private void setUser(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 0x00000001;
            user_ = value;
        }

        private void clearUser() {
            bitField0_ = (bitField0_ & ~0x00000001);
            user_ = getDefaultInstance().getUser();
        }

        private void setUserBytes(
                com.google.protobuf.ByteString value) {
            user_ = value.toStringUtf8();
            bitField0_ |= 0x00000001;
        }

        public static final int STOCKS_FIELD_NUMBER = 2;
        private com.google.protobuf.Internal.IntList stocks_;

        public java.util.List<Integer>
        getStocksList() {
            return stocks_;
        }

        public int getStocksCount() {
            return stocks_.size();
        }

        public int getStocks(int index) {
            return stocks_.getInt(index);
        }

        private void ensureStocksIsMutable() {
            com.google.protobuf.Internal.IntList tmp = stocks_;
            if (!tmp.isModifiable()) {
                stocks_ =
                        com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
            }
        }

        private void setStocks(
                int index, int value) {
            ensureStocksIsMutable();
            stocks_.setInt(index, value);
        }

        private void addStocks(int value) {
            ensureStocksIsMutable();
            stocks_.addInt(value);
        }

        private void addAllStocks(
                Iterable<? extends Integer> values) {
            ensureStocksIsMutable();
            com.google.protobuf.AbstractMessageLite.addAll(
                    values, stocks_);
        }

        private void clearStocks() {
            stocks_ = emptyIntList();
        }

        public static final int DOCUMENTTYPES_FIELD_NUMBER = 3;
        private com.google.protobuf.Internal.ProtobufList<DocumentTypeAuthorization> documentTypes_;

        public java.util.List<DocumentTypeAuthorization> getDocumentTypesList() {
            return documentTypes_;
        }

        public java.util.List<? extends DocumentTypeAuthorizationOrBuilder>
        getDocumentTypesOrBuilderList() {
            return documentTypes_;
        }

        public int getDocumentTypesCount() {
            return documentTypes_.size();
        }

        public DocumentTypeAuthorization getDocumentTypes(int index) {
            return documentTypes_.get(index);
        }

        public DocumentTypeAuthorizationOrBuilder getDocumentTypesOrBuilder(
                int index) {
            return documentTypes_.get(index);
        }

        private void ensureDocumentTypesIsMutable() {
            com.google.protobuf.Internal.ProtobufList<DocumentTypeAuthorization> tmp =
                    documentTypes_;
            if (!tmp.isModifiable()) {
                documentTypes_ =
                        com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
            }
        }

        private void setDocumentTypes(
                int index, DocumentTypeAuthorization value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureDocumentTypesIsMutable();
            documentTypes_.set(index, value);
        }

        private void addDocumentTypes(DocumentTypeAuthorization value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureDocumentTypesIsMutable();
            documentTypes_.add(value);
        }

        private void addDocumentTypes(
                int index, DocumentTypeAuthorization value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureDocumentTypesIsMutable();
            documentTypes_.add(index, value);
        }

        private void addAllDocumentTypes(
                Iterable<? extends DocumentTypeAuthorization> values) {
            ensureDocumentTypesIsMutable();
            com.google.protobuf.AbstractMessageLite.addAll(
                    values, documentTypes_);
        }

        private void clearDocumentTypes() {
            documentTypes_ = emptyProtobufList();
        }

        private void removeDocumentTypes(int index) {
            ensureDocumentTypesIsMutable();
            documentTypes_.remove(index);
        }

        public static final int CREATEARTICLE_FIELD_NUMBER = 4;
        private boolean createArticle_;

        public boolean hasCreateArticle() {
            return ((bitField0_ & 0x00000002) != 0);
        }

        public boolean getCreateArticle() {
            return createArticle_;
        }

        private void setCreateArticle(boolean value) {
            bitField0_ |= 0x00000002;
            createArticle_ = value;
        }

        private void clearCreateArticle() {
            bitField0_ = (bitField0_ & ~0x00000002);
            createArticle_ = false;
        }

        public static final int CREATEPARTNER_FIELD_NUMBER = 5;
        private boolean createPartner_;

        public boolean hasCreatePartner() {
            return ((bitField0_ & 0x00000004) != 0);
        }

        public boolean getCreatePartner() {
            return createPartner_;
        }

        private void setCreatePartner(boolean value) {
            bitField0_ |= 0x00000004;
            createPartner_ = value;
        }

        private void clearCreatePartner() {
            bitField0_ = (bitField0_ & ~0x00000004);
            createPartner_ = false;
        }

        public static final int VIEWPARTNER_FIELD_NUMBER = 6;
        private boolean viewPartner_;

        public boolean hasViewPartner() {
            return ((bitField0_ & 0x00000008) != 0);
        }

        public boolean getViewPartner() {
            return viewPartner_;
        }

        private void setViewPartner(boolean value) {
            bitField0_ |= 0x00000008;
            viewPartner_ = value;
        }

        private void clearViewPartner() {
            bitField0_ = (bitField0_ & ~0x00000008);
            viewPartner_ = false;
        }

        public static final int EDITARTICLE_FIELD_NUMBER = 7;
        private boolean editArticle_;

        /**
         * optional bool editArticle = 7;
         */
        public boolean hasEditArticle() {
            return ((bitField0_ & 0x00000010) != 0);
        }

        /**
         * optional bool editArticle = 7;
         */
        public boolean getEditArticle() {
            return editArticle_;
        }

        /**
         * optional bool editArticle = 7;
         */
        private void setEditArticle(boolean value) {
            bitField0_ |= 0x00000010;
            editArticle_ = value;
        }

        /**
         * optional bool editArticle = 7;
         */
        private void clearEditArticle() {
            bitField0_ = (bitField0_ & ~0x00000010);
            editArticle_ = false;
        }

        public static final int VIEWANDEDITPRICE1_FIELD_NUMBER = 8;
        private boolean viewAndEditPrice1_;

        public boolean hasViewAndEditPrice1() {
            return ((bitField0_ & 0x00000020) != 0);
        }

        public boolean getViewAndEditPrice1() {
            return viewAndEditPrice1_;
        }

        private void setViewAndEditPrice1(boolean value) {
            bitField0_ |= 0x00000020;
            viewAndEditPrice1_ = value;
        }

        private void clearViewAndEditPrice1() {
            bitField0_ = (bitField0_ & ~0x00000020);
            viewAndEditPrice1_ = false;
        }

        public static final int VIEWANDEDITPRICE2_FIELD_NUMBER = 9;
        private boolean viewAndEditPrice2_;

        public boolean hasViewAndEditPrice2() {
            return ((bitField0_ & 0x00000040) != 0);
        }

        public boolean getViewAndEditPrice2() {
            return viewAndEditPrice2_;
        }

        private void setViewAndEditPrice2(boolean value) {
            bitField0_ |= 0x00000040;
            viewAndEditPrice2_ = value;
        }

        private void clearViewAndEditPrice2() {
            bitField0_ = (bitField0_ & ~0x00000040);
            viewAndEditPrice2_ = false;
        }

        public static final int VIEWANDEDITPRICE3_FIELD_NUMBER = 10;
        private boolean viewAndEditPrice3_;

        public boolean hasViewAndEditPrice3() {
            return ((bitField0_ & 0x00000080) != 0);
        }

        public boolean getViewAndEditPrice3() {
            return viewAndEditPrice3_;
        }

        private void setViewAndEditPrice3(boolean value) {
            bitField0_ |= 0x00000080;
            viewAndEditPrice3_ = value;
        }

        private void clearViewAndEditPrice3() {
            bitField0_ = (bitField0_ & ~0x00000080);
            viewAndEditPrice3_ = false;
        }

        public static final int VIEWPRICE1_FIELD_NUMBER = 11;
        private boolean viewPrice1_;

        public boolean hasViewPrice1() {
            return ((bitField0_ & 0x00000100) != 0);
        }

        public boolean getViewPrice1() {
            return viewPrice1_;
        }

        private void setViewPrice1(boolean value) {
            bitField0_ |= 0x00000100;
            viewPrice1_ = value;
        }

        private void clearViewPrice1() {
            bitField0_ = (bitField0_ & ~0x00000100);
            viewPrice1_ = false;
        }

        public static final int VIEWPRICE2_FIELD_NUMBER = 12;
        private boolean viewPrice2_;

        public boolean hasViewPrice2() {
            return ((bitField0_ & 0x00000200) != 0);
        }

        public boolean getViewPrice2() {
            return viewPrice2_;
        }

        private void setViewPrice2(boolean value) {
            bitField0_ |= 0x00000200;
            viewPrice2_ = value;
        }

        private void clearViewPrice2() {
            bitField0_ = (bitField0_ & ~0x00000200);
            viewPrice2_ = false;
        }

        public static final int VIEWPRICE3_FIELD_NUMBER = 13;
        private boolean viewPrice3_;

        public boolean hasViewPrice3() {
            return ((bitField0_ & 0x00000400) != 0);
        }

        public boolean getViewPrice3() {
            return viewPrice3_;
        }

        private void setViewPrice3(boolean value) {
            bitField0_ |= 0x00000400;
            viewPrice3_ = value;
        }

        private void clearViewPrice3() {
            bitField0_ = (bitField0_ & ~0x00000400);
            viewPrice3_ = false;
        }

        public static Authorizations parseFrom(
                java.nio.ByteBuffer data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }

        public static Authorizations parseFrom(
                java.nio.ByteBuffer data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static Authorizations parseFrom(
                com.google.protobuf.ByteString data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }

        public static Authorizations parseFrom(
                com.google.protobuf.ByteString data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static Authorizations parseFrom(byte[] data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }

        public static Authorizations parseFrom(
                byte[] data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static Authorizations parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }

        public static Authorizations parseFrom(
                java.io.InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Authorizations parseDelimitedFrom(java.io.InputStream input)
                throws java.io.IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static Authorizations parseDelimitedFrom(
                java.io.InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return parseDelimitedFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Authorizations parseFrom(
                com.google.protobuf.CodedInputStream input)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }

        public static Authorizations parseFrom(
                com.google.protobuf.CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(Authorizations prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        /**
         * Authorizations
         * <p>
         * Protobuf type {@code Authorizations}
         */
        public static final class Builder extends
                com.google.protobuf.GeneratedMessageLite.Builder<
                        Authorizations, Builder> implements
                // @@protoc_insertion_point(builder_implements:Authorizations)
                AuthorizationsOrBuilder {
            // Construct using pl.com.ixvovo.xmag_common.protobuf.AuthorizationsProto.Authorizations.newBuilder()
            private Builder() {
                super(DEFAULT_INSTANCE);
            }


            public boolean hasUser() {
                return instance.hasUser();
            }

            public String getUser() {
                return instance.getUser();
            }

            public com.google.protobuf.ByteString getUserBytes() {
                return instance.getUserBytes();
            }

            public Builder setUser(
                    String value) {
                copyOnWrite();
                instance.setUser(value);
                return this;
            }

            public Builder clearUser() {
                copyOnWrite();
                instance.clearUser();
                return this;
            }

            public Builder setUserBytes(
                    com.google.protobuf.ByteString value) {
                copyOnWrite();
                instance.setUserBytes(value);
                return this;
            }

            /**
             * repeated int32 stocks = 2;
             */
            public java.util.List<Integer>
            getStocksList() {
                return java.util.Collections.unmodifiableList(
                        instance.getStocksList());
            }

            /**
             * repeated int32 stocks = 2;
             */
            public int getStocksCount() {
                return instance.getStocksCount();
            }

            /**
             * repeated int32 stocks = 2;
             */
            public int getStocks(int index) {
                return instance.getStocks(index);
            }

            /**
             * repeated int32 stocks = 2;
             */
            public Builder setStocks(
                    int index, int value) {
                copyOnWrite();
                instance.setStocks(index, value);
                return this;
            }

            /**
             * repeated int32 stocks = 2;
             */
            public Builder addStocks(int value) {
                copyOnWrite();
                instance.addStocks(value);
                return this;
            }

            /**
             * repeated int32 stocks = 2;
             */
            public Builder addAllStocks(
                    Iterable<? extends Integer> values) {
                copyOnWrite();
                instance.addAllStocks(values);
                return this;
            }

            /**
             * repeated int32 stocks = 2;
             */
            public Builder clearStocks() {
                copyOnWrite();
                instance.clearStocks();
                return this;
            }


            public java.util.List<DocumentTypeAuthorization> getDocumentTypesList() {
                return java.util.Collections.unmodifiableList(
                        instance.getDocumentTypesList());
            }

            public int getDocumentTypesCount() {
                return instance.getDocumentTypesCount();
            }

            public DocumentTypeAuthorization getDocumentTypes(int index) {
                return instance.getDocumentTypes(index);
            }

            public Builder setDocumentTypes(
                    int index, DocumentTypeAuthorization value) {
                copyOnWrite();
                instance.setDocumentTypes(index, value);
                return this;
            }

            public Builder setDocumentTypes(
                    int index, DocumentTypeAuthorization.Builder builderForValue) {
                copyOnWrite();
                instance.setDocumentTypes(index, builderForValue.build());
                return this;
            }

            public Builder addDocumentTypes(DocumentTypeAuthorization value) {
                copyOnWrite();
                instance.addDocumentTypes(value);
                return this;
            }

            public Builder addDocumentTypes(
                    int index, DocumentTypeAuthorization value) {
                copyOnWrite();
                instance.addDocumentTypes(index, value);
                return this;
            }

            public Builder addDocumentTypes(
                    DocumentTypeAuthorization.Builder builderForValue) {
                copyOnWrite();
                instance.addDocumentTypes(builderForValue.build());
                return this;
            }

            public Builder addDocumentTypes(
                    int index, DocumentTypeAuthorization.Builder builderForValue) {
                copyOnWrite();
                instance.addDocumentTypes(index, builderForValue.build());
                return this;
            }

            public Builder addAllDocumentTypes(
                    Iterable<? extends DocumentTypeAuthorization> values) {
                copyOnWrite();
                instance.addAllDocumentTypes(values);
                return this;
            }

            public Builder clearDocumentTypes() {
                copyOnWrite();
                instance.clearDocumentTypes();
                return this;
            }

            public Builder removeDocumentTypes(int index) {
                copyOnWrite();
                instance.removeDocumentTypes(index);
                return this;
            }

            public boolean hasCreateArticle() {
                return instance.hasCreateArticle();
            }

            public boolean getCreateArticle() {
                return instance.getCreateArticle();
            }

            public Builder setCreateArticle(boolean value) {
                copyOnWrite();
                instance.setCreateArticle(value);
                return this;
            }

            public Builder clearCreateArticle() {
                copyOnWrite();
                instance.clearCreateArticle();
                return this;
            }

            public boolean hasCreatePartner() {
                return instance.hasCreatePartner();
            }

            public boolean getCreatePartner() {
                return instance.getCreatePartner();
            }

            public Builder setCreatePartner(boolean value) {
                copyOnWrite();
                instance.setCreatePartner(value);
                return this;
            }

            public Builder clearCreatePartner() {
                copyOnWrite();
                instance.clearCreatePartner();
                return this;
            }

            public boolean hasViewPartner() {
                return instance.hasViewPartner();
            }

            public boolean getViewPartner() {
                return instance.getViewPartner();
            }

            public Builder setViewPartner(boolean value) {
                copyOnWrite();
                instance.setViewPartner(value);
                return this;
            }

            public Builder clearViewPartner() {
                copyOnWrite();
                instance.clearViewPartner();
                return this;
            }

            /**
             * optional bool editArticle = 7;
             */
            public boolean hasEditArticle() {
                return instance.hasEditArticle();
            }

            /**
             * optional bool editArticle = 7;
             */
            public boolean getEditArticle() {
                return instance.getEditArticle();
            }

            /**
             * optional bool editArticle = 7;
             */
            public Builder setEditArticle(boolean value) {
                copyOnWrite();
                instance.setEditArticle(value);
                return this;
            }

            /**
             * optional bool editArticle = 7;
             */
            public Builder clearEditArticle() {
                copyOnWrite();
                instance.clearEditArticle();
                return this;
            }

            public boolean hasViewAndEditPrice1() {
                return instance.hasViewAndEditPrice1();
            }

            public boolean getViewAndEditPrice1() {
                return instance.getViewAndEditPrice1();
            }

            public Builder setViewAndEditPrice1(boolean value) {
                copyOnWrite();
                instance.setViewAndEditPrice1(value);
                return this;
            }

            public Builder clearViewAndEditPrice1() {
                copyOnWrite();
                instance.clearViewAndEditPrice1();
                return this;
            }

            public boolean hasViewAndEditPrice2() {
                return instance.hasViewAndEditPrice2();
            }

            public boolean getViewAndEditPrice2() {
                return instance.getViewAndEditPrice2();
            }

            public Builder setViewAndEditPrice2(boolean value) {
                copyOnWrite();
                instance.setViewAndEditPrice2(value);
                return this;
            }

            public Builder clearViewAndEditPrice2() {
                copyOnWrite();
                instance.clearViewAndEditPrice2();
                return this;
            }

            public boolean hasViewAndEditPrice3() {
                return instance.hasViewAndEditPrice3();
            }

            public boolean getViewAndEditPrice3() {
                return instance.getViewAndEditPrice3();
            }

            public Builder setViewAndEditPrice3(boolean value) {
                copyOnWrite();
                instance.setViewAndEditPrice3(value);
                return this;
            }

            public Builder clearViewAndEditPrice3() {
                copyOnWrite();
                instance.clearViewAndEditPrice3();
                return this;
            }

            public boolean hasViewPrice1() {
                return instance.hasViewPrice1();
            }

            public boolean getViewPrice1() {
                return instance.getViewPrice1();
            }

            public Builder setViewPrice1(boolean value) {
                copyOnWrite();
                instance.setViewPrice1(value);
                return this;
            }

            public Builder clearViewPrice1() {
                copyOnWrite();
                instance.clearViewPrice1();
                return this;
            }

            public boolean hasViewPrice2() {
                return instance.hasViewPrice2();
            }

            public boolean getViewPrice2() {
                return instance.getViewPrice2();
            }

            public Builder setViewPrice2(boolean value) {
                copyOnWrite();
                instance.setViewPrice2(value);
                return this;
            }

            public Builder clearViewPrice2() {
                copyOnWrite();
                instance.clearViewPrice2();
                return this;
            }

            public boolean hasViewPrice3() {
                return instance.hasViewPrice3();
            }

            public boolean getViewPrice3() {
                return instance.getViewPrice3();
            }

            public Builder setViewPrice3(boolean value) {
                copyOnWrite();
                instance.setViewPrice3(value);
                return this;
            }

            public Builder clearViewPrice3() {
                copyOnWrite();
                instance.clearViewPrice3();
                return this;
            }

            // @@protoc_insertion_point(builder_scope:Authorizations)
        }

        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        protected final Object dynamicMethod(
                com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new Authorizations();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[]{
                            "bitField0_",
                            "user_",
                            "stocks_",
                            "documentTypes_",
                            DocumentTypeAuthorization.class,
                            "createArticle_",
                            "createPartner_",
                            "viewPartner_",
                            "editArticle_",
                            "viewAndEditPrice1_",
                            "viewAndEditPrice2_",
                            "viewAndEditPrice3_",
                            "viewPrice1_",
                            "viewPrice2_",
                            "viewPrice3_",
                    };
                    String info =
                            "\u0001\r\u0000\u0001\u0001\r\r\u0000\u0002\u0000\u0001\u1008\u0000\u0002\u0016\u0003\u001b\u0004\u1007" +
                                    "\u0001\u0005\u1007\u0002\u0006\u1007\u0003\u0007\u1007\u0004\b\u1007\u0005\t\u1007\u0006\n\u1007" +
                                    "\u0007\u000b\u1007\b\f\u1007\t\r\u1007\n";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<Authorizations> parser = PARSER;
                    if (parser == null) {
                        // Only acquires the lock in cases where PARSER is quite likely to be null.
                        synchronized (Authorizations.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<Authorizations>(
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

        // @@protoc_insertion_point(class_scope:Authorizations)
        private static final Authorizations DEFAULT_INSTANCE;

        static {
            // New instances are implicitly immutable so no need to make
            // immutable.
            DEFAULT_INSTANCE = new Authorizations();
            com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
                    Authorizations.class, DEFAULT_INSTANCE);
        }

        public static Authorizations getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile com.google.protobuf.Parser<Authorizations> PARSER;

        public static com.google.protobuf.Parser<Authorizations> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }


    public interface DocumentTypeAuthorizationOrBuilder extends
            com.google.protobuf.MessageLiteOrBuilder {
        boolean hasDocumentType();

        int getDocumentType();

        boolean hasCreateDocument();

        boolean getCreateDocument();

        boolean hasPicking();

        boolean getPicking();

        boolean hasPickingExceedQuantity();

        boolean getPickingExceedQuantity();

        boolean hasPickingAddPosition();

        boolean getPickingAddPosition();

        boolean hasViewAvailability();

        boolean getViewAvailability();

        boolean hasPickWithoutScanning();

        boolean getPickWithoutScanning();

        boolean hasSendUnfinishedPicking();

        boolean getSendUnfinishedPicking();
    }

    /**
     * Protobuf type {@code DocumentTypeAuthorization}
     */
    public static final class DocumentTypeAuthorization extends
            com.google.protobuf.GeneratedMessageLite<
                    DocumentTypeAuthorization, DocumentTypeAuthorization.Builder> implements
            // @@protoc_insertion_point(message_implements:DocumentTypeAuthorization)
            DocumentTypeAuthorizationOrBuilder {
        private DocumentTypeAuthorization() {
        }

        private int bitField0_;
        public static final int DOCUMENTTYPE_FIELD_NUMBER = 1;
        private int documentType_;

        public boolean hasDocumentType() {
            return ((bitField0_ & 0x00000001) != 0);
        }

        public int getDocumentType() {
            return documentType_;
        }

        private void setDocumentType(int value) {
            bitField0_ |= 0x00000001;
            documentType_ = value;
        }

        private void clearDocumentType() {
            bitField0_ = (bitField0_ & ~0x00000001);
            documentType_ = 0;
        }

        public static final int CREATEDOCUMENT_FIELD_NUMBER = 2;
        private boolean createDocument_;

        public boolean hasCreateDocument() {
            return ((bitField0_ & 0x00000002) != 0);
        }

        public boolean getCreateDocument() {
            return createDocument_;
        }

        private void setCreateDocument(boolean value) {
            bitField0_ |= 0x00000002;
            createDocument_ = value;
        }

        private void clearCreateDocument() {
            bitField0_ = (bitField0_ & ~0x00000002);
            createDocument_ = false;
        }

        public static final int PICKING_FIELD_NUMBER = 3;
        private boolean picking_;

        public boolean hasPicking() {
            return ((bitField0_ & 0x00000004) != 0);
        }

        public boolean getPicking() {
            return picking_;
        }

        private void setPicking(boolean value) {
            bitField0_ |= 0x00000004;
            picking_ = value;
        }

        private void clearPicking() {
            bitField0_ = (bitField0_ & ~0x00000004);
            picking_ = false;
        }

        public static final int PICKINGEXCEEDQUANTITY_FIELD_NUMBER = 4;
        private boolean pickingExceedQuantity_;

        public boolean hasPickingExceedQuantity() {
            return ((bitField0_ & 0x00000008) != 0);
        }

        public boolean getPickingExceedQuantity() {
            return pickingExceedQuantity_;
        }

        private void setPickingExceedQuantity(boolean value) {
            bitField0_ |= 0x00000008;
            pickingExceedQuantity_ = value;
        }

        private void clearPickingExceedQuantity() {
            bitField0_ = (bitField0_ & ~0x00000008);
            pickingExceedQuantity_ = false;
        }

        public static final int PICKINGADDPOSITION_FIELD_NUMBER = 5;
        private boolean pickingAddPosition_;

        public boolean hasPickingAddPosition() {
            return ((bitField0_ & 0x00000010) != 0);
        }

        public boolean getPickingAddPosition() {
            return pickingAddPosition_;
        }

        private void setPickingAddPosition(boolean value) {
            bitField0_ |= 0x00000010;
            pickingAddPosition_ = value;
        }

        private void clearPickingAddPosition() {
            bitField0_ = (bitField0_ & ~0x00000010);
            pickingAddPosition_ = false;
        }

        public static final int VIEWAVAILABILITY_FIELD_NUMBER = 6;
        private boolean viewAvailability_;

        public boolean hasViewAvailability() {
            return ((bitField0_ & 0x00000020) != 0);
        }

        public boolean getViewAvailability() {
            return viewAvailability_;
        }

        private void setViewAvailability(boolean value) {
            bitField0_ |= 0x00000020;
            viewAvailability_ = value;
        }

        private void clearViewAvailability() {
            bitField0_ = (bitField0_ & ~0x00000020);
            viewAvailability_ = false;
        }

        public static final int PICKWITHOUTSCANNING_FIELD_NUMBER = 7;
        private boolean pickWithoutScanning_;

        public boolean hasPickWithoutScanning() {
            return ((bitField0_ & 0x00000040) != 0);
        }

        public boolean getPickWithoutScanning() {
            return pickWithoutScanning_;
        }

        private void setPickWithoutScanning(boolean value) {
            bitField0_ |= 0x00000040;
            pickWithoutScanning_ = value;
        }

        private void clearPickWithoutScanning() {
            bitField0_ = (bitField0_ & ~0x00000040);
            pickWithoutScanning_ = false;
        }

        public static final int SENDUNFINISHEDPICKING_FIELD_NUMBER = 8;
        private boolean sendUnfinishedPicking_;

        public boolean hasSendUnfinishedPicking() {
            return ((bitField0_ & 0x00000080) != 0);
        }

        public boolean getSendUnfinishedPicking() {
            return sendUnfinishedPicking_;
        }

        private void setSendUnfinishedPicking(boolean value) {
            bitField0_ |= 0x00000080;
            sendUnfinishedPicking_ = value;
        }

        private void clearSendUnfinishedPicking() {
            bitField0_ = (bitField0_ & ~0x00000080);
            sendUnfinishedPicking_ = false;
        }

        public static DocumentTypeAuthorization parseFrom(
                ByteBuffer data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }

        public static DocumentTypeAuthorization parseFrom(
                ByteBuffer data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static DocumentTypeAuthorization parseFrom(
                com.google.protobuf.ByteString data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }

        public static DocumentTypeAuthorization parseFrom(
                com.google.protobuf.ByteString data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static DocumentTypeAuthorization parseFrom(byte[] data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }

        public static DocumentTypeAuthorization parseFrom(
                byte[] data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static DocumentTypeAuthorization parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }

        public static DocumentTypeAuthorization parseFrom(
                java.io.InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static DocumentTypeAuthorization parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static DocumentTypeAuthorization parseDelimitedFrom(
                InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static DocumentTypeAuthorization parseFrom(
                com.google.protobuf.CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }

        public static DocumentTypeAuthorization parseFrom(
                com.google.protobuf.CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(DocumentTypeAuthorization prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        /**
         * Protobuf type {@code DocumentTypeAuthorization}
         */
        public static final class Builder extends
                com.google.protobuf.GeneratedMessageLite.Builder<
                        DocumentTypeAuthorization, Builder> implements
                // @@protoc_insertion_point(builder_implements:DocumentTypeAuthorization)
                DocumentTypeAuthorizationOrBuilder {
            // Construct using pl.com.ixvovo.xmag_common.protobuf.AuthorizationsProto.DocumentTypeAuthorization.newBuilder()
            private Builder() {
                super(DEFAULT_INSTANCE);
            }


            public boolean hasDocumentType() {
                return instance.hasDocumentType();
            }

            public int getDocumentType() {
                return instance.getDocumentType();
            }

            public Builder setDocumentType(int value) {
                copyOnWrite();
                instance.setDocumentType(value);
                return this;
            }

            public Builder clearDocumentType() {
                copyOnWrite();
                instance.clearDocumentType();
                return this;
            }

            public boolean hasCreateDocument() {
                return instance.hasCreateDocument();
            }

            public boolean getCreateDocument() {
                return instance.getCreateDocument();
            }

            public Builder setCreateDocument(boolean value) {
                copyOnWrite();
                instance.setCreateDocument(value);
                return this;
            }

            public Builder clearCreateDocument() {
                copyOnWrite();
                instance.clearCreateDocument();
                return this;
            }

            public boolean hasPicking() {
                return instance.hasPicking();
            }

            public boolean getPicking() {
                return instance.getPicking();
            }

            public Builder setPicking(boolean value) {
                copyOnWrite();
                instance.setPicking(value);
                return this;
            }

            public Builder clearPicking() {
                copyOnWrite();
                instance.clearPicking();
                return this;
            }

            public boolean hasPickingExceedQuantity() {
                return instance.hasPickingExceedQuantity();
            }

            public boolean getPickingExceedQuantity() {
                return instance.getPickingExceedQuantity();
            }

            public Builder setPickingExceedQuantity(boolean value) {
                copyOnWrite();
                instance.setPickingExceedQuantity(value);
                return this;
            }

            public Builder clearPickingExceedQuantity() {
                copyOnWrite();
                instance.clearPickingExceedQuantity();
                return this;
            }

            public boolean hasPickingAddPosition() {
                return instance.hasPickingAddPosition();
            }

            public boolean getPickingAddPosition() {
                return instance.getPickingAddPosition();
            }

            public Builder setPickingAddPosition(boolean value) {
                copyOnWrite();
                instance.setPickingAddPosition(value);
                return this;
            }

            public Builder clearPickingAddPosition() {
                copyOnWrite();
                instance.clearPickingAddPosition();
                return this;
            }

            public boolean hasViewAvailability() {
                return instance.hasViewAvailability();
            }

            public boolean getViewAvailability() {
                return instance.getViewAvailability();
            }

            public Builder setViewAvailability(boolean value) {
                copyOnWrite();
                instance.setViewAvailability(value);
                return this;
            }

            public Builder clearViewAvailability() {
                copyOnWrite();
                instance.clearViewAvailability();
                return this;
            }

            public boolean hasPickWithoutScanning() {
                return instance.hasPickWithoutScanning();
            }

            public boolean getPickWithoutScanning() {
                return instance.getPickWithoutScanning();
            }

            public Builder setPickWithoutScanning(boolean value) {
                copyOnWrite();
                instance.setPickWithoutScanning(value);
                return this;
            }

            public Builder clearPickWithoutScanning() {
                copyOnWrite();
                instance.clearPickWithoutScanning();
                return this;
            }

            public boolean hasSendUnfinishedPicking() {
                return instance.hasSendUnfinishedPicking();
            }

            public boolean getSendUnfinishedPicking() {
                return instance.getSendUnfinishedPicking();
            }

            public Builder setSendUnfinishedPicking(boolean value) {
                copyOnWrite();
                instance.setSendUnfinishedPicking(value);
                return this;
            }

            public Builder clearSendUnfinishedPicking() {
                copyOnWrite();
                instance.clearSendUnfinishedPicking();
                return this;
            }

            // @@protoc_insertion_point(builder_scope:DocumentTypeAuthorization)
        }

        @Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        protected final Object dynamicMethod(
                com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new DocumentTypeAuthorization();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[]{
                            "bitField0_",
                            "documentType_",
                            "createDocument_",
                            "picking_",
                            "pickingExceedQuantity_",
                            "pickingAddPosition_",
                            "viewAvailability_",
                            "pickWithoutScanning_",
                            "sendUnfinishedPicking_",
                    };
                    String info =
                            "\u0001\b\u0000\u0001\u0001\b\b\u0000\u0000\u0000\u0001\u1004\u0000\u0002\u1007\u0001\u0003" +
                                    "\u1007\u0002\u0004\u1007\u0003\u0005\u1007\u0004\u0006\u1007\u0005\u0007\u1007\u0006\b\u1007" +
                                    "\u0007";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<DocumentTypeAuthorization> parser = PARSER;
                    if (parser == null) {
                        // Only acquires the lock in cases where PARSER is quite likely to be null.
                        synchronized (DocumentTypeAuthorization.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<DocumentTypeAuthorization>(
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

        // @@protoc_insertion_point(class_scope:DocumentTypeAuthorization)
        private static final DocumentTypeAuthorization DEFAULT_INSTANCE;

        static {
            // New instances are implicitly immutable so no need to make
            // immutable.
            DEFAULT_INSTANCE = new DocumentTypeAuthorization();
            GeneratedMessageLite.registerDefaultInstance(
                    DocumentTypeAuthorization.class, DEFAULT_INSTANCE);
        }

        public static DocumentTypeAuthorization getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile com.google.protobuf.Parser<DocumentTypeAuthorization> PARSER;

        public static com.google.protobuf.Parser<DocumentTypeAuthorization> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }


    // @@protoc_insertion_point(outer_class_scope)
}
