/*
 * Static wrappers for server commands, each sent over a caller-supplied SocketWrapper. Each public
 * method builds a protobuf parameter message and names an order string. It passes both to one of
 * the SerwerGtBaseCommands helpers and returns the decoded reply, usually its array field. The
 * paged "2" variants stream records to a ProtoArrayListener, and an anonymous
 * ProtoMessageGenerator tells the base layer how to create, size, clear and identify one record
 * type. There are two pieces of static state: SGT_ERRORS, a table of error texts filled once from
 * resources, and a one-entry cache of price-name parameters that clearCaches empties.
 */
package pl.zennonex.xmag.dbaccess;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.Pair;

import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.List;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.SocketSingleton;
import pl.zennonex.xmag.SocketWrapper;
import pl.zennonex.xmag.dataobject.database.Kontrahent;
import pl.zennonex.xmag.dataobject.database.Towar;
import pl.zennonex.xmag.dataobject.protobuffers.ControlProto;
import pl.zennonex.xmag.dataobject.protobuffers.DokumentyProto;
import pl.zennonex.xmag.dataobject.protobuffers.GrupyProto;
import pl.zennonex.xmag.dataobject.protobuffers.KontrahenciProto;
import pl.zennonex.xmag.dataobject.protobuffers.MagazynyProto;
import pl.zennonex.xmag.dataobject.protobuffers.SchematyProto;
import pl.zennonex.xmag.dataobject.protobuffers.SnProto;
import pl.zennonex.xmag.dataobject.protobuffers.StanyProto;
import pl.zennonex.xmag.dataobject.protobuffers.StawkiProto;
import pl.zennonex.xmag.dataobject.protobuffers.TowaryProto;
import pl.zennonex.xmag.exception.DaoException;
import pl.zennonex.xmag.interfejsy.ProtoArrayListener;
import pl.zennonex.xmag.interfejsy.ProtoMessageGenerator;
import pl.zennonex.xmag.util.ConversionUtils;
import pl.zennonex.xmag.util.ProtobufUtils;
import pl.zennonex.xmag.util.SimpleCache;

/**
 * Every member is static, and callers pass the Context and SocketWrapper on each call. Apart from
 * the error table and the parameter cache, no connection state is kept here.
 */
public class SerwerGtCommands {
    /**
     * The index is the server status code, so SGT_ERRORS[kod] gives the text for a reply code.
     * Slot 0 is null because code 0 means success. The table stays null until
     * initializeErrorsDictionary runs, so lookups before that call fail.
     */
    public static String[] SGT_ERRORS;
    /**
     * Holds the TowaryParametry reply from getTowaryParametry, so later calls skip the
     * "WyslijNazwyCenPol" round trip until clearCaches runs.
     */
    private static SimpleCache<SchematyProto.TowaryParametry> mArticleParamsCache = new SimpleCache<>(25);

    /**
     * After clearing, the next getTowaryParametry call fetches the price names again and
     * normalises them again.
     */
    public static void clearCaches() {
        if (mArticleParamsCache != null) {
            mArticleParamsCache.clearCache();
        }
    }

    /**
     * Builds the table only on the first call and returns true when it does. Later calls return
     * false and keep the existing texts, even if they pass another Context. The strings come from
     * the application context's resources.
     */
    public static boolean initializeErrorsDictionary(Context context) {
        if (SGT_ERRORS == null) {
            Resources res = context.getApplicationContext().getResources();

            // The array position must equal the server code. The leading null fills code 0,
            // entries 1 to 24 follow in order, and inserting or removing a line would shift every
            // later code to the wrong text.
            SGT_ERRORS = new String[]{
                    null
                    , res.getString(R.string.sgt_err_1_incorrect_login_or_passwd)
                    , res.getString(R.string.sgt_err_2_no_subiekt_connection)
                    , res.getString(R.string.sgt_err_3_cannot_create_mod_article)
                    , res.getString(R.string.sgt_err_4_cannot_change_price_of_article)
                    , res.getString(R.string.sgt_err_5_no_rights_to_create_doc)
                    , res.getString(R.string.sgt_err_6_no_document_to_complete)
                    , res.getString(R.string.sgt_err_7_cannot_create_doc_header)
                    , res.getString(R.string.sgt_err_8_no_blue_extension_available)
                    , res.getString(R.string.sgt_err_9_no_sn_found)
                    , res.getString(R.string.sgt_err_10_cannot_save_document)
                    , res.getString(R.string.sgt_err_11_no_such_order)
                    , res.getString(R.string.sgt_err_12_no_id_in_doc_position)
                    , res.getString(R.string.sgt_err_13_sfera_license_expired)
                    , res.getString(R.string.sgt_err_14_subiekt_not_installed)
                    , res.getString(R.string.sgt_err_15_no_license)
                    , res.getString(R.string.sgt_err_16_invalid_order_data)
                    , res.getString(R.string.sgt_err_17_test_license_expired)
                    , res.getString(R.string.sgt_err_18_too_new_communication_protocol)
                    , res.getString(R.string.sgt_err_19_too_old_communication_protocol)
                    , res.getString(R.string.sgt_err_20_partner_creation_symbol_occupied)
                    , res.getString(R.string.sgt_err_21_partner_creation_other_error)
                    , res.getString(R.string.sgt_err_22_license_expired)
                    , res.getString(R.string.sgt_warn_23_license_will_expire_soon)
                    , res.getString(R.string.sgt_err_24_one_year_license_required)

            };

            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends either the "LogujTylko" or the "Wyloguj" order on the given socket. It either returns
     * a Pair whose first value is true or throws a DaoException. The second value is the warning
     * text from a code-23 reply with a non-empty description, or "" otherwise.
     */
    @Deprecated
    public static Pair<Boolean, String> loginOrLogout(boolean pLoginOnly, Context context,
                                                      SocketWrapper socketWrapper) throws DaoException {
        ControlProto.Login login;
        try {
            // The order field is set on the login message returned by getLoginInstanceCopy. An
            // UninitializedMessageException raised while obtaining it is rewrapped as a
            // DaoException before anything is written.
            login = SocketSingleton.getLoginInstanceCopy(context);
            login.order = pLoginOnly ? "LogujTylko" : "Wyloguj";
        } catch (UninitializedMessageException e) {
            throw new DaoException(e);
        }
        try {
            // The bytes returned by the write are passed to the read below, together with the
            // socket's current timeout.
            byte[] sentbuffer = ProtobufUtils.writeMessageWithLength(login, socketWrapper.mOutputStream);

            // Only the login branch fills this Status from the socket. For logout it is checked
            // exactly as created, so logout does not wait for any reply.
            ControlProto.Status status = new ControlProto.Status();
            //only login waits for a reply
            if (pLoginOnly) {
                ProtobufUtils.readMessageWithLength(status, socketWrapper.mInputStream,
                        socketWrapper.mSocket.getSoTimeout(), sentbuffer);
            }

            // Any non-zero code that isWarning rejects becomes a SUBIEKT_SGT_ERROR carrying the
            // server's description and code. For example, kod 1 throws, while kod 23 passes and is
            // reported as info below.
            if (status.kod != 0 && !isWarning(status.kod)) {
                throw new DaoException(DaoException.ErrorType.SUBIEKT_SGT_ERROR, status.opis, status.kod);
            }
            Log.d("Xmag", pLoginOnly ? "Login success." : "Logout success.");

            String info = "";
            // Info is set only for a warning code with a non-empty description. Otherwise the
            // caller receives an empty string.
            if (isWarning(status.kod) && !status.opis.isEmpty()) {
                info = status.opis;
            }

            return new Pair<Boolean, String>(true, info);

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            throw new DaoException(DaoException.ErrorType.IO_TIMEOUT_ERROR,
                    context.getString(R.string.data_timeout_reached), 0);

        } catch (IOException e) {
            // Any other I/O failure closes the link through SocketSingleton before the exception
            // is rethrown, so the next command has to reconnect.
            e.printStackTrace();
            SocketSingleton.closeLink(socketWrapper);
            throw new DaoException(e, context);
        }
    }

    /**
     * Sends the "Zyje" order with the login message and reads the reply into a Status. It returns
     * true or throws. Unlike loginOrLogout, every non-zero code throws, including the warning code
     * 23.
     */
    public static boolean isServerAlive(Context context, SocketWrapper socketWrapper) throws DaoException {
        try {
            ControlProto.Status response = new ControlProto.Status();
            SerwerGtBaseCommands.sendOrder("Zyje",
                    SocketSingleton.getLoginInstanceCopy(context),
                    socketWrapper, response);

            if (response.kod != 0) {
                throw new DaoException(DaoException.ErrorType.SUBIEKT_SGT_ERROR, response.opis, response.kod);
            }
            return true;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            throw new DaoException(DaoException.ErrorType.IO_TIMEOUT_ERROR,
                    context.getString(R.string.data_timeout_reached), 0);

        } catch (IOException e) {
            e.printStackTrace();
            SocketSingleton.closeLink(socketWrapper);
            throw new DaoException(e, context);
        }
    }

    /**
     * Chooses the nested order "WyslijTowarZagniezdzony" or the flat order "WyslijTowary". In both
     * cases it returns the towary array of the single reply.
     */
    public static TowaryProto.Towary.Towar[] getArticles(Context context, TowaryProto.ParamTowary params, boolean nested,
                                             SocketWrapper socketWrapper) throws DaoException {
        TowaryProto.Towary result = SerwerGtBaseCommands.fetchDataWithParam(context, nested ? "WyslijTowarZagniezdzony" : "WyslijTowary",
                params, new TowaryProto.Towary(), socketWrapper);
        //each article in nested mode should have it's id attached to his children
        if (nested) {
            // In nested replies the child records arrive without their parent id, so each one is
            // stamped with the article id. For example, article 42 with two wielokody and one
            // cecha leaves all three children with idTowaru 42.
            for (TowaryProto.Towary.Towar article : result.towary) {
                for (TowaryProto.Towary.Towar.JmDodatkowa addJm : article.jmDodatkowe) {
                    addJm.idTowaru = article.id;
                }
                for (TowaryProto.Towary.Towar.Wielokod addKod : article.wielokody) {
                    addKod.idTowaru = article.id;
                }
                for (TowaryProto.Towary.Towar.TowarCecha addCecha : article.cechy) {
                    addCecha.idTowaru = article.id;
                }
                // ceny is a single message, not an array, so it is stamped directly rather than in
                // a loop.
                article.ceny.idTowaru = article.id;
            }
        }
        return result.towary;
    }

    /**
     * Pages through every article with the flat "WyslijTowary2" order. It sends an empty
     * ParamTowary, so no filter is applied, and pageSize is passed to the base layer. The
     * generator supplies single records and arrays, resets a record with clear, and reports its
     * id.
     */
    public static void getAllArticlesNotNestedV2(Context context, SocketWrapper socketWrapper, int pageSize, ProtoArrayListener<TowaryProto.Towary.Towar> listener) throws DaoException {
        SerwerGtBaseCommands.fetchArrayWithParamAndListener(context, "WyslijTowary2", new TowaryProto.ParamTowary(), socketWrapper, new ProtoMessageGenerator<TowaryProto.Towary.Towar>() {
            @Override
            public TowaryProto.Towary.Towar generateMessage() {
                return new TowaryProto.Towary.Towar();
            }

            @Override
            public TowaryProto.Towary.Towar[] generateMessageArray(int size) {
                return new TowaryProto.Towary.Towar[size];
            }

            @Override
            public void clearMessage(TowaryProto.Towary.Towar message) {
                message.clear();
            }

            @Override
            public int getId(TowaryProto.Towary.Towar message) {
                return message.id;
            }
        }, listener, pageSize);
    }

    /**
     * Paged nested fetch with the caller's ParamTowary. Unlike getArticles, it does not back-fill
     * idTowaru on child records.
     */
    public static void getArticlesNestedV2(Context context, SocketWrapper socketWrapper, int pageSize, ProtoArrayListener<TowaryProto.Towary.Towar> listener, TowaryProto.ParamTowary paramTowary) throws DaoException {
        SerwerGtBaseCommands.fetchArrayWithParamAndListener(context, "WyslijTowarZagniezdzony2", paramTowary, socketWrapper, new ProtoMessageGenerator<TowaryProto.Towary.Towar>() {
            @Override
            public TowaryProto.Towary.Towar generateMessage() {
                return new TowaryProto.Towary.Towar();
            }

            @Override
            public TowaryProto.Towary.Towar[] generateMessageArray(int size) {
                return new TowaryProto.Towary.Towar[size];
            }

            @Override
            public void clearMessage(TowaryProto.Towary.Towar message) {
                message.clear();
            }

            @Override
            public int getId(TowaryProto.Towary.Towar message) {
                return message.id;
            }
        }, listener, pageSize);
    }

    /**
     * Wraps the id in a fresh ParamTowary and reuses getArticles. It returns the first article, or
     * null when the reply has none.
     */
    public static TowaryProto.Towary.Towar getArticle(Context context, int idTowaru, boolean nested,
                                          SocketWrapper socketWrapper) throws DaoException {
        TowaryProto.ParamTowary params = new TowaryProto.ParamTowary();
        params.pIdTowaru = idTowaru;
        TowaryProto.Towary.Towar[] towary = getArticles(context, params, nested, socketWrapper);
        return towary.length > 0 ? towary[0] : null;
    }

    /**
     * A null date leaves pDataZmiany unset, so all records are requested. A non-null date is
     * converted to the server's string form by ConversionUtils. pTrybSzukania is set to 3 in both
     * cases.
     */
    private static TowaryProto.ParamTowary getParamForAllArticles(Date dataGranicznaNullAll) {
        TowaryProto.ParamTowary param = new TowaryProto.ParamTowary();
        if (dataGranicznaNullAll != null) {
            param.pDataZmiany = ConversionUtils.getStringFromDateTime(dataGranicznaNullAll);
        }
        param.pTrybSzukania = 3;
        return param;
    }

    /**
     * Replaces a null array field with an empty array, so callers can iterate without a null
     * check. The other dictionary fetches below follow the same pattern.
     */
    public static MagazynyProto.Magazyny.Magazyn[] getStocks(Context context, SocketWrapper socketWrapper) throws DaoException {
        MagazynyProto.Magazyny result = SerwerGtBaseCommands.fetchData(context, "WyslijMagazyny", new MagazynyProto.Magazyny(), socketWrapper);
        return result.magazyny != null ? result.magazyny : new MagazynyProto.Magazyny.Magazyn[0];
    }

    public static TowaryProto.Towary.Towar.Cecha[] getArticlePropertiesDictionary(Context context,
                                                               SocketWrapper socketWrapper) throws DaoException {
        TowaryProto.Towary.Towar.Cechy result = SerwerGtBaseCommands.fetchData(context, "WyslijSlownikCech", new TowaryProto.Towary.Towar.Cechy(), socketWrapper);
        return result.cechy != null ? result.cechy : new TowaryProto.Towary.Towar.Cecha[0];
    }

    /**
     * The helper fills the passed Obrazki in place, so its return value is not needed. The array
     * is returned without the null fallback the dictionary methods use.
     */
    public static TowaryProto.Towary.Towar.Obrazek[] getImages(Context context, int idArtykuluDlaZdjec,
                                                   SocketWrapper socketWrapper) throws DaoException {
        TowaryProto.ParamTowary param = new TowaryProto.ParamTowary();
        param.pIdTowaruDlaZdjecia = idArtykuluDlaZdjec;
        TowaryProto.Towary.Towar.Obrazki result = new TowaryProto.Towary.Towar.Obrazki();
        SerwerGtBaseCommands.fetchDataWithParam(context, "orWyslijZdjecia", param, result, socketWrapper);
        return result.obrazki;
    }

    /**
     * Paged fetch of article properties, filtered by getParamForAllArticles. A null date requests
     * every property.
     */
    public static void getAllProperties2(Context context, SocketWrapper socketWrapper, Date dataGranicznaNullAll, int pageSize, ProtoArrayListener<TowaryProto.Towary.Towar.TowarCecha> listener) throws DaoException {
        SerwerGtBaseCommands.fetchArrayWithParamAndListener(context, "WyslijCechy2", getParamForAllArticles(dataGranicznaNullAll), socketWrapper, new ProtoMessageGenerator<TowaryProto.Towary.Towar.TowarCecha>() {
            @Override
            public TowaryProto.Towary.Towar.TowarCecha generateMessage() {
                return new TowaryProto.Towary.Towar.TowarCecha();
            }

            @Override
            public TowaryProto.Towary.Towar.TowarCecha[] generateMessageArray(int size) {
                return new TowaryProto.Towary.Towar.TowarCecha[size];
            }

            @Override
            public void clearMessage(TowaryProto.Towary.Towar.TowarCecha message) {
                message.clear();
            }

            @Override
            public int getId(TowaryProto.Towary.Towar.TowarCecha message) {
                return message.id;
            }
        }, listener, pageSize);
    }

    public static StawkiProto.Stawki.Stawka[] getStawki(Context context, SocketWrapper socketWrapper) throws DaoException {
        StawkiProto.Stawki result = SerwerGtBaseCommands.fetchData(context, "WyslijVATSlownik", new StawkiProto.Stawki(), socketWrapper);
        return result.stawki != null ? result.stawki : new StawkiProto.Stawki.Stawka[0];
    }

    /**
     * If SocketSingleton reports the login's deviceId as incorrect, the call pauses for five
     * seconds before asking for the list. An interruption is only printed, and the fetch still
     * goes ahead.
     */
    public static ControlProto.Podmiot[] getPodmioty(Context context, SocketWrapper socketWrapper) throws DaoException {
        //thread sleep if sn is not correct
        if (!SocketSingleton.isSnCorrect(SocketSingleton.getLoginInstanceCopy(context).deviceId)) {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        ControlProto.Podmioty result =
                SerwerGtBaseCommands.fetchData(context, "WyslijPodmioty", new ControlProto.Podmioty(), socketWrapper);
        // The array is returned as received, without an empty-array fallback.
        return result.podmioty;
    }

    /**
     * One request with no parameter message. It returns the headers array from the reply.
     */
    public static SchematyProto.NaglowekSchematu[] getPresetHeaders(Context context, SocketWrapper socketWrapper) throws DaoException {
        SchematyProto.NaglowkiSchematow result = SerwerGtBaseCommands.fetchData(context,
                "WyslijSchematy",
                new SchematyProto.NaglowkiSchematow(),
                socketWrapper);
        return result.naglowki;
    }

    /**
     * Requests the settings of a single preset, selected by idSchematu, and returns the whole
     * reply message.
     */
    public static SchematyProto.Ustawienia getPreset(Context context, int idSchematu,
                                                     SocketWrapper socketWrapper) throws DaoException {
        SchematyProto.ParamSchemat param = new SchematyProto.ParamSchemat();
        param.idSchematu = idSchematu;

        return SerwerGtBaseCommands.fetchDataWithParam(context, "WyslijOpcje",
                param, new SchematyProto.Ustawienia(), socketWrapper);
    }

    public static GrupyProto.Grupy.Grupa[] getGrupyTowarowe(Context context, SocketWrapper socketWrapper) throws DaoException {
        GrupyProto.Grupy result = SerwerGtBaseCommands.fetchData(context, "WyslijGrupySlownik", new GrupyProto.Grupy(), socketWrapper);
        return result.grupy != null ? result.grupy : new GrupyProto.Grupy.Grupa[0];
    }

    public static TowaryProto.Towary.Towar.Jednostka[] getJednostkiMiary(Context context, SocketWrapper socketWrapper) throws DaoException {
        TowaryProto.Towary.Towar.Jednostki result = SerwerGtBaseCommands.fetchData(context, "WyslijJMSlownik", new TowaryProto.Towary.Towar.Jednostki(), socketWrapper);
        return result.jm != null ? result.jm : new TowaryProto.Towary.Towar.Jednostka[0];
    }

    /**
     * The caller's ParamTowary is sent unchanged, so whatever filters it holds decide which extra
     * units come back.
     */
    public static TowaryProto.Towary.Towar.JmDodatkowa[] getJmDodatkowe(Context context, TowaryProto.ParamTowary paramTowary,
                                                     SocketWrapper socketWrapper) throws DaoException {
        TowaryProto.Towary.Towar.JmDodatkowe result = SerwerGtBaseCommands.fetchDataWithParam(context,
                "WyslijJMDodatkowe",
                paramTowary,
                new TowaryProto.Towary.Towar.JmDodatkowe(),
                socketWrapper
        );
        return result.jmDodatkowe;
    }

    /**
     * Paged fetch of extra units, filtered by getParamForAllArticles. A null date requests every
     * record.
     */
    public static void getAllJednostkiDodatkowe2(Context context, SocketWrapper socketWrapper, Date dataGranicznaNullAll, int pageSize, ProtoArrayListener<TowaryProto.Towary.Towar.JmDodatkowa> listener) throws DaoException {
        SerwerGtBaseCommands.fetchArrayWithParamAndListener(context, "WyslijJMDodatkowe2", getParamForAllArticles(dataGranicznaNullAll), socketWrapper, new ProtoMessageGenerator<TowaryProto.Towary.Towar.JmDodatkowa>() {
            @Override
            public TowaryProto.Towary.Towar.JmDodatkowa generateMessage() {
                return new TowaryProto.Towary.Towar.JmDodatkowa();
            }

            @Override
            public TowaryProto.Towary.Towar.JmDodatkowa[] generateMessageArray(int size) {
                return new TowaryProto.Towary.Towar.JmDodatkowa[size];
            }

            @Override
            public void clearMessage(TowaryProto.Towary.Towar.JmDodatkowa message) {
                message.clear();
            }

            @Override
            public int getId(TowaryProto.Towary.Towar.JmDodatkowa message) {
                return message.id;
            }
        }, listener, pageSize);
    }

    /**
     * Fetches the partners for one warehouse id in a single reply, using a StanyProto.ParamStany
     * as the parameter message.
     */
    @Deprecated
    public static KontrahenciProto.Kontrahenci.Kontrahent[] getKontrahenci(Context context, int idMagazynu, SocketWrapper socketWrapper)
            throws DaoException {
        StanyProto.ParamStany param = new StanyProto.ParamStany();
        param.pIdMagazynu = idMagazynu;

        KontrahenciProto.Kontrahenci result = SerwerGtBaseCommands.fetchDataWithParam(context, "WyslijKontrahentow",
                param, new KontrahenciProto.Kontrahenci(), socketWrapper);

        return result.kontrahenci;
    }

    /**
     * Sends the same kind of parameter with the "WyslijKontrahentow2" order. The array helper
     * assembles the records through the generator and returns them all at once.
     */
    public static KontrahenciProto.Kontrahenci.Kontrahent[] getKontrahenci2(Context context, int idMagazynu, SocketWrapper socketWrapper) throws DaoException {
        StanyProto.ParamStany param = new StanyProto.ParamStany();
        param.pIdMagazynu = idMagazynu;

        return SerwerGtBaseCommands.fetchArrayWithParam(
                context,
                "WyslijKontrahentow2",
                param,
                socketWrapper,
                new ProtoMessageGenerator<KontrahenciProto.Kontrahenci.Kontrahent>() {
                    @Override
                    public KontrahenciProto.Kontrahenci.Kontrahent generateMessage() {
                        return new KontrahenciProto.Kontrahenci.Kontrahent();
                    }

                    @Override
                    public KontrahenciProto.Kontrahenci.Kontrahent[] generateMessageArray(int size) {
                        return new KontrahenciProto.Kontrahenci.Kontrahent[size];
                    }

                    @Override
                    public void clearMessage(KontrahenciProto.Kontrahenci.Kontrahent message) {
                        message.clear();
                    }

                    @Override
                    public int getId(KontrahenciProto.Kontrahenci.Kontrahent message) {
                        return message.id;
                    }
                }
        );
    }

    /**
     * Uses the same "WyslijKontrahentow2" order as getKontrahenci2. Records are handed to the
     * listener in pages of pageSize instead of being returned.
     */
    public static void getKontrahenci3(Context context, int idMagazynu, SocketWrapper socketWrapper, int pageSize,
                                       ProtoArrayListener<KontrahenciProto.Kontrahenci.Kontrahent> listener) throws DaoException {
        StanyProto.ParamStany param = new StanyProto.ParamStany();
        param.pIdMagazynu = idMagazynu;
        SerwerGtBaseCommands.fetchArrayWithParamAndListener(
                context,
                "WyslijKontrahentow2",
                param,
                socketWrapper,
                new ProtoMessageGenerator<KontrahenciProto.Kontrahenci.Kontrahent>() {
                    @Override
                    public KontrahenciProto.Kontrahenci.Kontrahent generateMessage() {
                        return new KontrahenciProto.Kontrahenci.Kontrahent();
                    }

                    @Override
                    public KontrahenciProto.Kontrahenci.Kontrahent[] generateMessageArray(int size) {
                        return new KontrahenciProto.Kontrahenci.Kontrahent[size];
                    }

                    @Override
                    public void clearMessage(KontrahenciProto.Kontrahenci.Kontrahent message) {
                        message.clear();
                    }

                    @Override
                    public int getId(KontrahenciProto.Kontrahenci.Kontrahent message) {
                        return message.id;
                    }
                },
                listener,
                pageSize
        );
    }

    /**
     * Without an sn filter, "WyslijSN" returns the serial numbers of the given warehouse.
     */
    public static SnProto.SerialNumbers.SerialNumber[] getSn(Context context, int idMagazynu, SocketWrapper socketWrapper)
            throws DaoException {
        SnProto.ParamSn param = new SnProto.ParamSn();
        param.idMagazyn = idMagazynu;

        return SerwerGtBaseCommands.fetchDataWithParam(context,
                "WyslijSN",
                param, new SnProto.SerialNumbers(), socketWrapper).serialNumbers;
    }

    /**
     * Sends the same "WyslijSN" order with the sn field set. It returns the first matching record,
     * or null when the reply array is empty.
     */
    public static SnProto.SerialNumbers.SerialNumber findSn(Context context, String sn, int idMagazynu, SocketWrapper socketWrapper)
            throws DaoException {
        SnProto.ParamSn param = new SnProto.ParamSn();
        param.sn = sn;
        param.idMagazyn = idMagazynu;

        SnProto.SerialNumbers wynik = SerwerGtBaseCommands.fetchDataWithParam(context,
                "WyslijSN",
                param, new SnProto.SerialNumbers(), socketWrapper);
        return (wynik.serialNumbers.length != 0) ? wynik.serialNumbers[0] : null;
    }

    /**
     * Pages through all serial numbers using an empty ParamSn.
     */
    public static void getAllSn2(Context context, SocketWrapper socketWrapper, int pageSize, ProtoArrayListener<SnProto.SerialNumbers.SerialNumber> listener) throws DaoException {
        SerwerGtBaseCommands.fetchArrayWithParamAndListener(context, "WyslijSN2", new SnProto.ParamSn(), socketWrapper, new ProtoMessageGenerator<SnProto.SerialNumbers.SerialNumber>() {
            @Override
            public SnProto.SerialNumbers.SerialNumber generateMessage() {
                return new SnProto.SerialNumbers.SerialNumber();
            }

            @Override
            public SnProto.SerialNumbers.SerialNumber[] generateMessageArray(int size) {
                return new SnProto.SerialNumbers.SerialNumber[size];
            }

            @Override
            public void clearMessage(SnProto.SerialNumbers.SerialNumber message) {
                message.clear();
            }

            // Serial-number records are identified by idPozycji rather than by an id field.
            @Override
            public int getId(SnProto.SerialNumbers.SerialNumber message) {
                return message.idPozycji;
            }
        }, listener, pageSize);
    }

    /**
     * Single-reply price fetch, driven entirely by the caller's ParamTowary.
     */
    public static TowaryProto.Towary.Towar.Cena[] getCeny(Context context, TowaryProto.ParamTowary paramTowary,
                                       SocketWrapper socketWrapper) throws DaoException {
        TowaryProto.Towary.Towar.Ceny result = SerwerGtBaseCommands.fetchDataWithParam(context, "WyslijCeny", paramTowary, new TowaryProto.Towary.Towar.Ceny(), socketWrapper);
        return result.ceny;
    }

    /**
     * Paged fetch of prices, filtered by getParamForAllArticles.
     */
    public static void getAllCeny2(Context context, SocketWrapper socketWrapper, Date dataGranicznaNullAll, int pageSize, ProtoArrayListener<TowaryProto.Towary.Towar.Cena> listener) throws DaoException {
        SerwerGtBaseCommands.fetchArrayWithParamAndListener(context, "WyslijCeny2", getParamForAllArticles(dataGranicznaNullAll), socketWrapper, new ProtoMessageGenerator<TowaryProto.Towary.Towar.Cena>() {
            @Override
            public TowaryProto.Towary.Towar.Cena generateMessage() {
                return new TowaryProto.Towary.Towar.Cena();
            }

            @Override
            public TowaryProto.Towary.Towar.Cena[] generateMessageArray(int size) {
                return new TowaryProto.Towary.Towar.Cena[size];
            }

            @Override
            public void clearMessage(TowaryProto.Towary.Towar.Cena message) {
                message.clear();
            }

            // Every price record reports the same constant, Integer.MAX_VALUE, as its id.
            @Override
            public int getId(TowaryProto.Towary.Towar.Cena message) {
                return Integer.MAX_VALUE;
            }
        }, listener, pageSize);
    }

    /**
     * Asks for the users of the entity named by podmiot and returns the reply's array unchanged.
     */
    public static ControlProto.Uzytkownik[] getUsers(Context context, SocketWrapper socketWrapper, String podmiot) throws DaoException {
        ControlProto.ParamUzytkownicy param = new ControlProto.ParamUzytkownicy();
        param.podmiot = podmiot;
        ControlProto.Uzytkownicy result = SerwerGtBaseCommands.fetchDataWithParam(context, "WyslijUzytkownikow",
                param, new ControlProto.Uzytkownicy(), socketWrapper);
        return result.uzytkownicy;
    }

    /**
     * Returns the cached parameters when present. Otherwise it fetches them once, normalises the
     * three price names, and stores the result in the cache.
     */
    public static SchematyProto.TowaryParametry getTowaryParametry(Context context, SocketWrapper socketWrapper) throws DaoException {
        SchematyProto.TowaryParametry parameters = mArticleParamsCache.get();
        if (parameters == null) {
            parameters = SerwerGtBaseCommands.fetchData(context, "WyslijNazwyCenPol",
                    new SchematyProto.TowaryParametry(),
                    socketWrapper);
            // A non-empty name that lacks "cena" in any letter case is lower-cased and prefixed
            // with "Cena ". For example, "Detaliczna" becomes "Cena detaliczna", "CENA HURT" is
            // left as is, and an empty name stays empty. The same rule is applied to cena2 and
            // cena3.
            if (!parameters.cena1.isEmpty() && !parameters.cena1.toLowerCase().contains("cena")) {
                parameters.cena1 = "Cena " + parameters.cena1.toLowerCase();
            }
            if (!parameters.cena2.isEmpty() && !parameters.cena2.toLowerCase().contains("cena")) {
                parameters.cena2 = "Cena " + parameters.cena2.toLowerCase();
            }
            if (!parameters.cena3.isEmpty() && !parameters.cena3.toLowerCase().contains("cena")) {
                parameters.cena3 = "Cena " + parameters.cena3.toLowerCase();
            }
            // The cache is filled only after normalisation, so cached names never need the prefix
            // added again.
            mArticleParamsCache.set(parameters);
        }
        return parameters;
    }

    public static ControlProto.Version getVersions(Context context, SocketWrapper socketWrapper) throws DaoException {
        return SerwerGtBaseCommands.fetchData(context, "WyslijWersje", new ControlProto.Version(),
                socketWrapper);
    }

    public static ControlProto.Installer getInstaller(Context context, SocketWrapper socketWrapper) throws DaoException {
        return SerwerGtBaseCommands.fetchData(context, "WyslijInstalator", new ControlProto.Installer(),
                socketWrapper);
    }

    /**
     * Code 23 is the only status treated as a warning rather than an error. It matches the warning
     * entry at SGT_ERRORS[23].
     */
    public static boolean isWarning(int error) {
        switch (error) {
            case 23:
                return true;
            default:
                return false;
        }
    }

    /**
     * Uploads the file message with the "CzytajLog" order and returns the single Status the helper
     * produces.
     */
    public static ControlProto.Status sendLogFile(Context context, ControlProto.File file, SocketWrapper socketWrapper) throws DaoException {
        return SerwerGtBaseCommands.sendDataReturningStatus(context, "CzytajLog",
                file, socketWrapper);
    }

    /**
     * Document query driven by the caller's ParamDokumenty. It returns the dokumenty array from
     * the reply.
     */
    public static DokumentyProto.Dokumenty.Dokument[] getDocuments(Context context, DokumentyProto.ParamDokumenty params, SocketWrapper socketWrapper) throws DaoException {
        DokumentyProto.Dokumenty result = SerwerGtBaseCommands.fetchDataWithParam(context,
                "WyslijDokumenty",
                params, new DokumentyProto.Dokumenty(),
                socketWrapper);
        return result.dokumenty;
    }

    /**
     * Here the parameter is itself a Dokumenty message, which the "WyslijDokumentyZaznaczone"
     * order uses to choose which documents to return.
     */
    public static DokumentyProto.Dokumenty.Dokument[] getSelectedDocuments(Context context, DokumentyProto.Dokumenty param, SocketWrapper socketWrapper) throws DaoException {
        DokumentyProto.Dokumenty result = SerwerGtBaseCommands.fetchDataWithParam(context,
                "WyslijDokumentyZaznaczone",
                param, new DokumentyProto.Dokumenty(),
                socketWrapper);
        return result.dokumenty;
    }

    /**
     * Multi-barcode fetch, driven by the caller's ParamTowary.
     */
    public static TowaryProto.Towary.Towar.Wielokod[] getWielokody(Context context, TowaryProto.ParamTowary params, SocketWrapper socketWrapper) throws DaoException {

        TowaryProto.Towary.Towar.Wielokody result = SerwerGtBaseCommands.fetchDataWithParam(context,
                "WyslijWielokody",
                params, new TowaryProto.Towary.Towar.Wielokody(),
                socketWrapper);
        return result.wielokody;
    }

    /**
     * Component fetch, driven by the caller's ParamTowary.
     */
    public static TowaryProto.Towary.Towar.Skladnik[] getSkladniki(Context context, TowaryProto.ParamTowary paramTowary, SocketWrapper socketWrapper) throws DaoException {
        TowaryProto.Towary.Towar.Skladniki result = SerwerGtBaseCommands.fetchDataWithParam(context,
                "WyslijSkladniki",
                paramTowary, new TowaryProto.Towary.Towar.Skladniki(),
                socketWrapper);
        return result.skladniki;
    }

    /**
     * Paged fetch of every component record, filtered by getParamForAllArticles.
     */
    public static void getAllSkladniki2(Context context, SocketWrapper socketWrapper, Date dataGranicznaNullAll, int pageSize, ProtoArrayListener<TowaryProto.Towary.Towar.Skladnik> listener) throws DaoException {
        SerwerGtBaseCommands.fetchArrayWithParamAndListener(context, "WyslijSkladniki2", getParamForAllArticles(dataGranicznaNullAll), socketWrapper, new ProtoMessageGenerator<TowaryProto.Towary.Towar.Skladnik>() {
            @Override
            public TowaryProto.Towary.Towar.Skladnik generateMessage() {
                return new TowaryProto.Towary.Towar.Skladnik();
            }

            @Override
            public TowaryProto.Towary.Towar.Skladnik[] generateMessageArray(int size) {
                return new TowaryProto.Towary.Towar.Skladnik[size];
            }

            @Override
            public void clearMessage(TowaryProto.Towary.Towar.Skladnik message) {
                message.clear();
            }

            @Override
            public int getId(TowaryProto.Towary.Towar.Skladnik message) {
                return message.id;
            }
        }, listener, pageSize);
    }

    /**
     * Paged fetch of every multi-barcode record, filtered by getParamForAllArticles.
     */
    public static void getAllWielokody2(Context context, SocketWrapper socketWrapper, Date dataGranicznaNullAll, int pageSize, ProtoArrayListener<TowaryProto.Towary.Towar.Wielokod> listener) throws DaoException {
        SerwerGtBaseCommands.fetchArrayWithParamAndListener(context, "WyslijWielokody2", getParamForAllArticles(dataGranicznaNullAll), socketWrapper, new ProtoMessageGenerator<TowaryProto.Towary.Towar.Wielokod>() {
            @Override
            public TowaryProto.Towary.Towar.Wielokod generateMessage() {
                return new TowaryProto.Towary.Towar.Wielokod();
            }

            @Override
            public TowaryProto.Towary.Towar.Wielokod[] generateMessageArray(int size) {
                return new TowaryProto.Towary.Towar.Wielokod[size];
            }

            @Override
            public void clearMessage(TowaryProto.Towary.Towar.Wielokod message) {
                message.clear();
            }

            @Override
            public int getId(TowaryProto.Towary.Towar.Wielokod message) {
                return message.id;
            }
        }, listener, pageSize);
    }

    /**
     * Filters by both warehouse and article id. The helper fills result in place, so the method
     * returns that object's stany array.
     */
    public static StanyProto.Stany.Stan[] getStanyMagazynowe(Context context, int idMagazynu, int idTowaru,
                                                  SocketWrapper socketWrapper) throws DaoException {
        StanyProto.Stany result = new StanyProto.Stany();
        StanyProto.ParamStany param = new StanyProto.ParamStany();
        param.pIdMagazynu = idMagazynu;
        param.pIdTowaru = idTowaru;

        SerwerGtBaseCommands.fetchDataWithParam(context, "WyslijStany",
                param, result, socketWrapper);
        return result.stany;
    }

    /**
     * Paged version of the stock query with the same two id filters.
     */
    public static void getStanyMagazynowe2(Context context, int idMagazynu, int idTowaru,
                                           SocketWrapper socketWrapper, int pageSize, ProtoArrayListener<StanyProto.Stany.Stan> listener) throws DaoException {
        StanyProto.ParamStany param = new StanyProto.ParamStany();
        param.pIdMagazynu = idMagazynu;
        param.pIdTowaru = idTowaru;

        SerwerGtBaseCommands.fetchArrayWithParamAndListener(context, "WyslijStany2", param, socketWrapper, new ProtoMessageGenerator<StanyProto.Stany.Stan>() {
            @Override
            public StanyProto.Stany.Stan generateMessage() {
                return new StanyProto.Stany.Stan();
            }

            @Override
            public StanyProto.Stany.Stan[] generateMessageArray(int size) {
                return new StanyProto.Stany.Stan[size];
            }

            @Override
            public void clearMessage(StanyProto.Stany.Stan message) {
                message.clear();
            }

            // Like prices, stock records all report the constant Integer.MAX_VALUE as their id.
            @Override
            public int getId(StanyProto.Stany.Stan message) {
                return Integer.MAX_VALUE;
            }
        }, listener, pageSize);
    }

    /**
     * Wraps the documents in one Dokumenty message and sends it with "CzytajDokumenty". It returns
     * the status array from the helper.
     */
    public static ControlProto.Status[] sendDocuments(Context context, DokumentyProto.Dokumenty.Dokument[] documents,
                                         SocketWrapper socketWrapper) throws DaoException {
        DokumentyProto.Dokumenty document = new DokumentyProto.Dokumenty();
        document.dokumenty = documents;
        return SerwerGtBaseCommands.sendDataReturningStatuses(context, "CzytajDokumenty", document, socketWrapper);
    }

    /**
     * Sends a one-element Dokumenty and returns element 0 of the statuses directly. Unlike
     * sendPartner, it does not check for a null or empty array.
     */
    public static ControlProto.Status sendDocument(Context context, DokumentyProto.Dokumenty.Dokument document,
                                                   SocketWrapper socketWrapper) throws DaoException {
        DokumentyProto.Dokumenty documents = new DokumentyProto.Dokumenty();
        documents.dokumenty = new DokumentyProto.Dokumenty.Dokument[1];
        documents.dokumenty[0] = document;
        return SerwerGtBaseCommands.sendDataReturningStatuses(context, "CzytajDokumenty", documents, socketWrapper)[0];
    }

    /**
     * Converts each Towar with getProtoRecursive into an array sized to the list. The counter i
     * keeps the list order in the outgoing message.
     */
    public static ControlProto.Status[] sendArticles(Context context, List<Towar> articles,
                                                     SocketWrapper socketWrapper) throws DaoException {
        TowaryProto.Towary towary = new TowaryProto.Towary();
        towary.towary = new TowaryProto.Towary.Towar[articles.size()];
        int i = 0;
        for (Towar aT : articles) {
            towary.towary[i] = aT.getProtoRecursive();
            i++;
        }
        return SerwerGtBaseCommands.sendDataReturningStatuses(context, "CzytajTowary", towary, socketWrapper);
    }

    /**
     * Single-article form of sendArticles. It takes the first status without checking the array.
     */
    public static ControlProto.Status sendArticle(Context context, Towar article,
                                                  SocketWrapper socketWrapper) throws DaoException {
        TowaryProto.Towary towary = new TowaryProto.Towary();
        towary.towary = new TowaryProto.Towary.Towar[1];
        towary.towary[0] = article.getProtoRecursive();
        return SerwerGtBaseCommands.sendDataReturningStatuses(context, "CzytajTowary", towary, socketWrapper)[0];
    }

    /**
     * Converts each Kontrahent with getProto, in list order, and sends them all in one
     * "CzytajKontrahentow" message.
     */
    public static ControlProto.Status[] sendPartners(Context context, List<Kontrahent> partners,
                                                     SocketWrapper socketWrapper) throws DaoException {
        KontrahenciProto.Kontrahenci kontrahenci = new KontrahenciProto.Kontrahenci();
        kontrahenci.kontrahenci = new KontrahenciProto.Kontrahenci.Kontrahent[partners.size()];
        int i = 0;
        for (Kontrahent k : partners) {
            kontrahenci.kontrahenci[i] = k.getProto();
            i++;
        }
        return SerwerGtBaseCommands.sendDataReturningStatuses(context, "CzytajKontrahentow", kontrahenci, socketWrapper);
    }

    public static ControlProto.Status sendPartner(Context context, Kontrahent kontrahent,
                                                  SocketWrapper socketWrapper) throws DaoException {
        KontrahenciProto.Kontrahenci kontrahenci = new KontrahenciProto.Kontrahenci();
        kontrahenci.kontrahenci = new KontrahenciProto.Kontrahenci.Kontrahent[1];
        kontrahenci.kontrahenci[0] = kontrahent.getProto();
        ControlProto.Status[] statusy =
                SerwerGtBaseCommands.sendDataReturningStatuses(context, "CzytajKontrahentow", kontrahenci, socketWrapper);
        // Returns null instead of throwing when the helper yields no statuses. Callers must
        // therefore handle a null result.
        if (statusy != null && statusy.length != 0) {
            return statusy[0];
        } else {
            return null;
        }
    }
}
