/*
 * Wraps a single shared connection to a remote server, over which orders are sent by name. Each
 * public call either logs in or out, checks that the server responds, fetches dictionaries and
 * records, or uploads documents, articles, partners, pictures and logs. getInstance creates the
 * one instance and rebinds its context, login and listener on later calls. Most methods build a
 * protobuf parameter and then pass an order name and a parser to the inherited fetch or send
 * helpers. Those helpers either return a whole message or stream arrays in chunks to a
 * ProtoArrayListener. Nearly all methods are synchronized on that instance, so only one order runs
 * on the socket at a time.
 */
package pl.com.ixvovo.xmag_common.server_api;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Pair;

import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.com.ixvovo.xmag_common.dao.StanyDao;
import pl.com.ixvovo.xmag_common.dao.UsersDaoV2;
import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.dataobject.db.Kontrahent;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaDokumentu;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.dataobject.db.Uzytkownik;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.protobuf.AuthorizationsProto;
import pl.com.ixvovo.xmag_common.protobuf.ControlProto;
import pl.com.ixvovo.xmag_common.protobuf.DokumentyProto;
import pl.com.ixvovo.xmag_common.protobuf.GrupyProto;
import pl.com.ixvovo.xmag_common.protobuf.KontrahenciProto;
import pl.com.ixvovo.xmag_common.protobuf.MagazynyProto;
import pl.com.ixvovo.xmag_common.protobuf.ProtoArrayListener;
import pl.com.ixvovo.xmag_common.protobuf.SchematyProto;
import pl.com.ixvovo.xmag_common.protobuf.SnProto;
import pl.com.ixvovo.xmag_common.protobuf.StanyProto;
import pl.com.ixvovo.xmag_common.protobuf.StawkiProto;
import pl.com.ixvovo.xmag_common.protobuf.TowaryProto;
import pl.com.ixvovo.xmag_common.util.ConversionUtils;

public class BaseServerApi extends SerwerGtBaseCommands implements SerwerGtOrders {

    /**
     * The single shared instance; it is created lazily in getInstance and then kept for the life
     * of the process.
     */
    private static BaseServerApi sApi;
    /**
     * A static DAO shared by every caller; getCurrentUser uses it to look up the logged-in user in
     * the local database.
     */
    private static UsersDaoV2 sUsersDao = new UsersDaoV2();

    private BaseServerApi(Context context,
                          ControlProto.Login login,
                          ServerApiListener listener) {
        super(context, login, listener);
    }

    /**
     * The first call constructs the instance. Later calls do not build a new object; they
     * overwrite the context, login and listener on the existing one, so any code already holding
     * the instance sees the new values. The method is synchronized on the class, so two first
     * calls cannot create two instances.
     */
    public static synchronized BaseServerApi getInstance(Context context,
                                                         ControlProto.Login login,
                                                         ServerApiListener listener) {
        if (sApi == null) {
            sApi = new BaseServerApi(context, login, listener);
        } else {
            sApi.setContext(context);
            sApi.setLogin(login);
            sApi.setListener(listener);
        }
        return sApi;
    }

    /**
     * The login message is immutable, so it is rebuilt with the new terminal name. Every later
     * getLogin(order) copies this updated message, so all orders sent afterwards carry the new
     * name.
     */
    public synchronized void updateLoginInstance(String computerName) {
        mLogin = mLogin.toBuilder().setNazwaTerminala(computerName).build();
    }

    /**
     * The first element of the returned pair is always true, because any failure ends in an
     * exception instead. The second element holds the server's description only when the status
     * code counts as a warning and the description is not empty; otherwise it is "". An
     * IOException is wrapped by DaoException.inputOutputError and is not reported to the listener,
     * unlike in isServerAlive.
     */
    public synchronized Pair<Boolean, String> loginOrLogout(boolean login) throws DaoException {
        String order = login ? "LogujTylko" : "Wyloguj";
        ControlProto.Login loginPkt;
        try {
            // A login message that is missing required fields fails when it is built, and that
            // failure is turned into a DaoException.
            loginPkt = getLogin(order);
        } catch (UninitializedMessageException e) {
            throw new DaoException(e);
        }
        try {
            InputStream serverIn = mListener.getSocket().getInputStream();
            OutputStream serverOut = mListener.getSocket().getOutputStream();
            // Logout never reads a reply, so status keeps this default instance. Its code is 0,
            // which lets logout pass the error check below and return (true, "").
            ControlProto.Status status = ControlProto.Status.getDefaultInstance();
            if (login) {
                status = sendOrder(serverIn, serverOut, loginPkt);
                // A null status means no reply could be read, so it is treated as a dropped
                // socket. The catch below then reports it as an input/output error.
                if (status == null) {
                    throw new SocketException();
                }
            } else {
                sendOrderWithoutStatus(serverOut, loginPkt);
            }

            // A nonzero code is fatal only if it is not a warning. A warning code falls through
            // and is reported to the caller through the returned pair.
            if (status.getKod() != 0 && !ApiErrors.isWarning(status.getKod())) {
                throw new DaoException(
                        DaoException.ErrorType.SUBIEKT_SGT_ERROR,
                        status.getOpis(),
                        status.getKod(),
                        loginPkt.getOrder());
            }
            Log.d("Xmag", login ? "Login success." : "Logout success.");
            return new Pair<>(true,
                    ApiErrors.isWarning(status.getKod()) && !status.getOpis().isEmpty() ? status.getOpis() : "");
        } catch (IOException e) {
            e.printStackTrace();
            throw DaoException.inputOutputError(e, mContext, order);
        }
    }

    /**
     * The method never returns null. When the database has no user with the login's user name, it
     * returns a freshly constructed, empty Uzytkownik.
     */
    public Uzytkownik getCurrentUser(Context context, SQLiteDatabase db) {
        Uzytkownik user = sUsersDao.getUser(db, mLogin.getUzytkownik());
        if (user == null) {
            user = new Uzytkownik();
        }
        return user;
    }

    /**
     * The method sends the "Zyje" order and returns true only when a status arrives whose code is
     * 0 or a warning. Every other outcome throws, so it never returns false. On an I/O failure the
     * listener is notified before the exception is rethrown, so observers learn about the lost
     * connection even if the caller swallows the exception.
     */
    public synchronized boolean isServerAlive() throws DaoException {
        ControlProto.Login newLogin = getLogin("Zyje");

        try {
            InputStream serverIn = mListener.getSocket().getInputStream();
            OutputStream serverOut = mListener.getSocket().getOutputStream();
            ControlProto.Status status = sendOrder(serverIn, serverOut, newLogin);

            if (status == null) {
                throw new SocketException();
            }
            if (status.getKod() != 0 && !ApiErrors.isWarning(status.getKod())) {
                throw new DaoException(
                        DaoException.ErrorType.SUBIEKT_SGT_ERROR,
                        status.getOpis(),
                        status.getKod(),
                        newLogin.getOrder());
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            DaoException ex = DaoException.inputOutputError(e, mContext, newLogin.getOrder());
            mListener.notifyIOError(ex);
            throw ex;
        }
    }

    public synchronized List<TowaryProto.Towary.Towar> getArticles(TowaryProto.ParamTowary param,
                                                                   boolean isNested) throws DaoException {
        // The isNested flag only chooses the order name; the same param and the same Towary parser
        // are used in both cases.
        String order = isNested ? "WyslijTowarZagniezdzony" : "WyslijTowary";
        return fetchDataWithParam(order, TowaryProto.Towary.parser(), param).getTowaryList();
    }

    /**
     * The method returns the first article from getArticles, or null when that list is null or
     * empty. With a param that matches several articles, the rest are dropped.
     */
    public synchronized TowaryProto.Towary.Towar getArticle(TowaryProto.ParamTowary param,
                                                            boolean isNested) throws DaoException {
        List<TowaryProto.Towary.Towar> towary = getArticles(param, isNested);
        if (towary != null && !towary.isEmpty()) {
            return towary.get(0);
        } else {
            return null;
        }
    }

    /**
     * The method streams every article in chunks to the listener instead of building one list. The
     * default param has no filter fields set, and getId is passed as the key function for each
     * record. The boolean result comes straight from the inherited streaming helper.
     */
    public synchronized boolean getAllArticlesNotNestedV2(
            int protoReservedBytes,
            ProtoArrayListener<TowaryProto.Towary.Towar> listener) throws DaoException {
        return fetchArrayWithParamAndListener(
                "WyslijTowary2",
                TowaryProto.Towary.Towar.parser(),
                TowaryProto.ParamTowary.getDefaultInstance(),
                TowaryProto.Towary.Towar::getId,
                listener,
                protoReservedBytes);
    }

    /**
     * This is the streaming counterpart of getArticles(param, true). It uses the caller's param as
     * the filter and the nested version-2 order.
     */
    public synchronized boolean getArticlesNestedV2(int protoReservedBytes,
                                                    ProtoArrayListener<TowaryProto.Towary.Towar> listener,
                                                    TowaryProto.ParamTowary param) throws DaoException {
        return fetchArrayWithParamAndListener(
                "WyslijTowarZagniezdzony2",
                TowaryProto.Towary.Towar.parser(),
                param,
                TowaryProto.Towary.Towar::getId,
                listener,
                protoReservedBytes);
    }

    /**
     * The method builds a param that holds only the article id and returns the first match, or
     * null when the server sends no article.
     */
    public synchronized TowaryProto.Towary.Towar getArticle(
            int articleId,
            boolean isNested) throws DaoException {
        List<TowaryProto.Towary.Towar> towary = getArticles(
                TowaryProto.ParamTowary.newBuilder().setPIdTowaru(articleId).build(),
                isNested);

        if (towary.isEmpty()) {
            return null;
        }
        return towary.get(0);
    }

    /**
     * The method builds the shared filter for the bulk "all records" streams. When changeDate is
     * non-null, it is formatted through ConversionUtils and set as the change-date filter; when it
     * is null, no date filter is sent. The search-mode field is always set to 3, whether or not a
     * date is given.
     */
    private static TowaryProto.ParamTowary getParamForAllArticles(Date changeDate) {
        TowaryProto.ParamTowary.Builder builder = TowaryProto.ParamTowary.newBuilder();
        if (changeDate != null) {
            String changeDateStr = ConversionUtils.getStringFromDateTime(changeDate);
            builder.setPDataZmiany(changeDateStr);
        }
        builder.setPTrybSzukania(3);
        return builder.build();
    }

    public synchronized List<MagazynyProto.Magazyny.Magazyn> getStocks() throws DaoException {
        return fetchData("WyslijMagazyny", MagazynyProto.Magazyny.parser()).getMagazynyList();
    }

    public synchronized List<TowaryProto.Towary.Towar.Cecha> getArticlePropertiesDictionary() throws DaoException {
        return fetchData("WyslijSlownikCech", TowaryProto.Towary.Towar.Cechy.parser()).getCechyList();
    }

    /**
     * The article id goes into the picture-specific id field of ParamTowary, not the general
     * article id field that getArticle uses.
     */
    public synchronized List<TowaryProto.Towary.Towar.Obrazek> getImages(int articleId) throws DaoException {
        TowaryProto.ParamTowary param = TowaryProto.ParamTowary.newBuilder().setPIdTowaruDlaZdjecia(articleId).build();
        return fetchDataWithParam("orWyslijZdjecia", TowaryProto.Towary.Towar.Obrazki.parser(), param).getObrazkiList();
    }

    /**
     * The method streams article property assignments, optionally limited by change date through
     * getParamForAllArticles, and keys each record by getId.
     */
    public synchronized boolean getAllProperties2(Date properiesChangeDate,
                                                  int protoReservedBytes,
                                                  ProtoArrayListener<TowaryProto.Towary.Towar.TowarCecha> listener) throws DaoException {
        return fetchArrayWithParamAndListener("WyslijCechy2",
                TowaryProto.Towary.Towar.TowarCecha.parser(),
                getParamForAllArticles(properiesChangeDate),
                TowaryProto.Towary.Towar.TowarCecha::getId,
                listener,
                protoReservedBytes);
    }

    public synchronized List<StawkiProto.Stawki.Stawka> getStawki() throws DaoException {
        return fetchData("WyslijVATSlownik", StawkiProto.Stawki.parser()).getStawkiList();
    }

    public synchronized List<DokumentyProto.KategoriaDokumentu> getDocumentCategories() throws DaoException {
        return fetchData("WyslijKategorie", DokumentyProto.KategorieDokumentu.parser()).getKategorieList();
    }

    public synchronized List<ControlProto.Podmiot> getPodmioty() throws DaoException {
        return fetchData("WyslijPodmioty", ControlProto.Podmioty.parser()).getPodmiotyList();
    }

    public synchronized List<SchematyProto.NaglowekSchematu> getPresetHeaders() throws DaoException {
        return fetchData("WyslijSchematy", SchematyProto.NaglowkiSchematow.parser()).getNaglowkiList();
    }

    /**
     * The method returns the whole settings message for one scheme id instead of a list.
     */
    public synchronized SchematyProto.Ustawienia getPreset(int schematId) throws DaoException {
        SchematyProto.ParamSchemat schemat = SchematyProto.ParamSchemat.newBuilder().setIdSchematu(schematId).build();
        return fetchDataWithParam("WyslijOpcje", SchematyProto.Ustawienia.parser(), schemat);
    }

    public synchronized List<GrupyProto.Grupy.Grupa> getGrupyTowarowe() throws DaoException {
        return fetchData("WyslijGrupySlownik", GrupyProto.Grupy.parser()).getGrupyList();
    }

    public synchronized List<TowaryProto.Towary.Towar.Jednostka> getJednostkiMiary() throws DaoException {
        return fetchData("WyslijJMSlownik", TowaryProto.Towary.Towar.Jednostki.parser()).getJmList();
    }

    public synchronized List<TowaryProto.Towary.Towar.JmDodatkowa> getJmDodatkowe(TowaryProto.ParamTowary param) throws DaoException {
        return fetchDataWithParam("WyslijJMDodatkowe", TowaryProto.Towary.Towar.JmDodatkowe.parser(), param).getJmDodatkoweList();
    }

    /**
     * The method streams additional units of measure, filtered by the optional change date and
     * keyed by getId.
     */
    public synchronized boolean getAllJednostkiDodatkowe2(Date AdditionalUnitsChangeDate,
                                                          int protoReservedBytes,
                                                          ProtoArrayListener<TowaryProto.Towary.Towar.JmDodatkowa> listener)
            throws DaoException {
        return fetchArrayWithParamAndListener(
                "WyslijJMDodatkowe2",
                TowaryProto.Towary.Towar.JmDodatkowa.parser(),
                getParamForAllArticles(AdditionalUnitsChangeDate),
                TowaryProto.Towary.Towar.JmDodatkowa::getId,
                listener,
                protoReservedBytes);
    }

    /**
     * The server returns all matching partners in one message. getKontrahenci2 and getKontrahenci3
     * use the version-2 order instead.
     */
    @Deprecated
    public synchronized List<KontrahenciProto.Kontrahenci.Kontrahent> getKontrahenci(int idKontrahenta) throws DaoException {
        KontrahenciProto.ParamKontrahenci param
                = KontrahenciProto.ParamKontrahenci.newBuilder()
                .setPIdKontrahenta(idKontrahenta)
                .build();
        return fetchDataWithParam("WyslijKontrahentow", KontrahenciProto.Kontrahenci.parser(), param).getKontrahenciList();
    }

    /**
     * The method uses the version-2 order but collects every record into one list instead of
     * streaming them through a listener.
     */
    public synchronized List<KontrahenciProto.Kontrahenci.Kontrahent> getKontrahenci2(int idKontrahenta) throws DaoException {
        KontrahenciProto.ParamKontrahenci param
                = KontrahenciProto.ParamKontrahenci.newBuilder()
                .setPIdKontrahenta(idKontrahenta)
                .build();
        List<KontrahenciProto.Kontrahenci.Kontrahent> kontrahenci = fetchArrayWithParam(
                "WyslijKontrahentow2",
                KontrahenciProto.Kontrahenci.Kontrahent.parser(),
                param);
        return kontrahenci;
    }

    /**
     * This streaming overload filters only by partner id. It uses the same order as
     * getKontrahenci2 but hands records to the listener in chunks.
     */
    public synchronized boolean getKontrahenci3(
            int idKontrahenta,
            int protoReservedBytes,
            ProtoArrayListener<KontrahenciProto.Kontrahenci.Kontrahent> listener) throws DaoException {
        KontrahenciProto.ParamKontrahenci param
                = KontrahenciProto.ParamKontrahenci.newBuilder()
                .setPIdKontrahenta(idKontrahenta)
                .build();
        return fetchArrayWithParamAndListener(
                "WyslijKontrahentow2",
                KontrahenciProto.Kontrahenci.Kontrahent.parser(),
                param,
                KontrahenciProto.Kontrahenci.Kontrahent::getId,
                listener,
                protoReservedBytes);
    }

    /**
     * This overload filters by change date. The partner id is set explicitly to 0 and the date
     * string is passed through unchanged, with no format check.
     */
    public synchronized boolean getKontrahenci3(
            String changeDate,
            int protoReservedBytes,
            ProtoArrayListener<KontrahenciProto.Kontrahenci.Kontrahent> listener) throws DaoException {
        KontrahenciProto.ParamKontrahenci param
                = KontrahenciProto.ParamKontrahenci.newBuilder()
                .setPIdKontrahenta(0)
                .setPDataZmiany(changeDate)
                .build();
        return fetchArrayWithParamAndListener(
                "WyslijKontrahentow2",
                KontrahenciProto.Kontrahenci.Kontrahent.parser(),
                param,
                KontrahenciProto.Kontrahenci.Kontrahent::getId,
                listener,
                protoReservedBytes);
    }

    public synchronized List<SnProto.SerialNumbers.SerialNumber> getSn(int idMagazynu) throws DaoException {
        SnProto.ParamSn param = SnProto.ParamSn.newBuilder().setIdMagazyn(idMagazynu).build();
        return fetchDataWithParam("WyslijSN", SnProto.SerialNumbers.parser(), param).getSerialNumbersList();
    }

    /**
     * The method sends both the serial number and the warehouse id, and returns the first matching
     * record, or null when the server returns none.
     */
    public synchronized SnProto.SerialNumbers.SerialNumber findSn(String sn, int idMagazynu) throws DaoException {
        SnProto.ParamSn param = SnProto.ParamSn.newBuilder()
                .setSn(sn)
                .setIdMagazyn(idMagazynu)
                .build();
        SnProto.SerialNumbers sns = fetchDataWithParam("WyslijSN", SnProto.SerialNumbers.parser(), param);
        if (sns.getSerialNumbersCount() != 0) {
            return sns.getSerialNumbers(0);
        } else {
            return null;
        }
    }

    /**
     * The method streams all serial numbers with an empty param. Records are keyed by getIdPozycji
     * instead of an id field.
     */
    public synchronized boolean getAllSn2(
            int protoReservedBytes,
            ProtoArrayListener<SnProto.SerialNumbers.SerialNumber> listener) throws DaoException {
        SnProto.ParamSn param = SnProto.ParamSn.getDefaultInstance();
        return fetchArrayWithParamAndListener(
                "WyslijSN2",
                SnProto.SerialNumbers.SerialNumber.parser(),
                param,
                SnProto.SerialNumbers.SerialNumber::getIdPozycji,
                listener,
                protoReservedBytes);
    }

    public synchronized List<TowaryProto.Towary.Towar.Cena> getCeny(TowaryProto.ParamTowary param) throws DaoException {
        return fetchDataWithParam("WyslijCeny", TowaryProto.Towary.Towar.Ceny.parser(), param).getCenyList();
    }

    /**
     * Price records are streamed with a key function that returns Integer.MAX_VALUE for every
     * element, not a field taken from the record.
     */
    public synchronized boolean getAllCeny2(Date priceListChangeDate,
                                            int protoReservedBytes,
                                            ProtoArrayListener<TowaryProto.Towary.Towar.Cena> listener)
            throws DaoException {
        return fetchArrayWithParamAndListener(
                "WyslijCeny2",
                TowaryProto.Towary.Towar.Cena.parser(),
                getParamForAllArticles(priceListChangeDate),
                cena -> Integer.MAX_VALUE,
                listener,
                protoReservedBytes);
    }

    public synchronized List<ControlProto.Uzytkownik> getUsers(String podmiot) throws DaoException {
        ControlProto.ParamUzytkownicy param = ControlProto.ParamUzytkownicy.newBuilder().setPodmiot(podmiot).build();
        return fetchDataWithParam("WyslijUzytkownikow", ControlProto.Uzytkownicy.parser(), param).getUzytkownicyList();
    }

    public synchronized SchematyProto.TowaryParametry getTowaryParametry() throws DaoException {
        return fetchData("WyslijNazwyCenPol", SchematyProto.TowaryParametry.parser());
    }

    public synchronized ControlProto.Version getVersions() throws DaoException {
        return fetchData("WyslijWersje", ControlProto.Version.parser());
    }

    public synchronized ControlProto.Installer getInstaller() throws DaoException {
        return fetchData("WyslijInstalator", ControlProto.Installer.parser());
    }

    public synchronized ControlProto.Status sendLogFile(ControlProto.File file) throws DaoException {
        return sendDataReturningStatus("CzytajLog", file);
    }

    /**
     * The method returns document headers that match param in a single message.
     */
    public synchronized List<DokumentyProto.Dokumenty.Dokument> getDocumentHeaders(DokumentyProto.ParamDokumenty param) throws DaoException  {
        return fetchDataWithParam("WyslijDokumenty", DokumentyProto.Dokumenty.parser(), param).getDokumentyList();
    }

    public synchronized ControlProto.Status sendPicture(TowaryProto.Towary.Towar.Obrazek obrazek) throws DaoException {
        return sendDataReturningStatus("WczytajZdjecie", obrazek);
    }

    /**
     * The selected documents themselves are sent as the parameter message, and the server's reply
     * is parsed as a new Dokumenty list.
     */
    public synchronized List<DokumentyProto.Dokumenty.Dokument> getSelectedDocuments(DokumentyProto.Dokumenty documents) throws DaoException {
        return fetchDataWithParam("WyslijDokumentyZaznaczone", DokumentyProto.Dokumenty.parser(), documents).getDokumentyList();
    }

    public synchronized List<TowaryProto.Towary.Towar.Wielokod> getWielokody(TowaryProto.ParamTowary param) throws DaoException {
        return fetchDataWithParam("WyslijWielokody", TowaryProto.Towary.Towar.Wielokody.parser(), param).getWielokodyList();
    }

    public synchronized List<TowaryProto.Towary.Towar.Skladnik> getSkladniki(TowaryProto.ParamTowary param) throws DaoException {
        return fetchDataWithParam("WyslijSkladniki", TowaryProto.Towary.Towar.Skladniki.parser(), param).getSkladnikiList();
    }

    public synchronized boolean getAllSkladniki2(
            Date changeDate,
            int protoReservedBytes,
            ProtoArrayListener<TowaryProto.Towary.Towar.Skladnik> listener) throws DaoException {
        return fetchArrayWithParamAndListener(
                "WyslijSkladniki2",
                TowaryProto.Towary.Towar.Skladnik.parser(),
                getParamForAllArticles(changeDate),
                TowaryProto.Towary.Towar.Skladnik::getId,
                listener,
                protoReservedBytes);
    }

    public synchronized boolean getAllWielokody2(
            Date changeDate, int protoReservedBytes,
            ProtoArrayListener<TowaryProto.Towary.Towar.Wielokod> listener) throws DaoException {
        return fetchArrayWithParamAndListener(
                "WyslijWielokody2",
                TowaryProto.Towary.Towar.Wielokod.parser(),
                getParamForAllArticles(changeDate),
                TowaryProto.Towary.Towar.Wielokod::getId,
                listener,
                protoReservedBytes);
    }

    /**
     * The request carries both the warehouse and the article id, and the whole result comes back
     * in one message.
     */
    public synchronized List<StanyProto.Stany.Stan> getStanyMagazynowe(int idMagazynu, int idTowaru) throws DaoException {
        StanyProto.ParamStany param = StanyProto.ParamStany.newBuilder().setPIdMagazynu(idMagazynu).setPIdTowaru(idTowaru).build();
        return fetchDataWithParam("WyslijStany", StanyProto.Stany.parser(), param).getStanyList();
    }

    /**
     * This is the streaming form of getStanyMagazynowe. Like the price stream, it uses a constant
     * Integer.MAX_VALUE key for every stock record.
     */
    public synchronized boolean getStanyMagazynowe2(
            int idMagazynu,
            int idTowaru,
            int protoReservedBytes,
            ProtoArrayListener<StanyProto.Stany.Stan> listener
    ) throws DaoException {
        StanyProto.ParamStany param = StanyProto.ParamStany.newBuilder().setPIdMagazynu(idMagazynu).setPIdTowaru(idTowaru).build();
        return fetchArrayWithParamAndListener(
                "WyslijStany2",
                StanyProto.Stany.Stan.parser(),
                param,
                stan -> Integer.MAX_VALUE,
                listener,
                protoReservedBytes);
    }

    /**
     * This range query sends one warehouse id and a list of article ids in a single request. It is
     * protected and is called by getStanyMagazynoweDokumentu.
     */
    protected synchronized boolean getStanyMagazynoweZakres(int idMagazynu,
                                                            List<Integer> listIdTowary,
                                                            int protoReservedBytes,
                                                            ProtoArrayListener<StanyProto.StanyDok.StanDok> listener
    ) throws DaoException {
        StanyProto.ParamStanyDok param = StanyProto.ParamStanyDok.newBuilder()
                .setPIdMagazynu(idMagazynu)
                .addAllPIdTowaru(listIdTowary)
                .build();
        return fetchArrayWithParamAndListener("WyslijListeStanow",
                StanyProto.StanyDok.StanDok.parser(),
                param,
                stan -> Integer.MAX_VALUE,
                listener,
                protoReservedBytes);
    }

    public synchronized List<ControlProto.Status> sendDocuments(List<DokumentyProto.Dokumenty.Dokument> documents) throws DaoException {
        DokumentyProto.Dokumenty dokumenty = DokumentyProto.Dokumenty.newBuilder().addAllDokumenty(documents).build();
        return sendDataReturningStatuses("CzytajDokumenty", dokumenty);
    }

    /**
     * A single document is wrapped in a one-element Dokumenty, and the first status of the reply
     * is returned. If the reply holds no statuses, get(0) throws instead of returning null.
     */
    public synchronized ControlProto.Status sendDocument(DokumentyProto.Dokumenty.Dokument document) throws DaoException {
        DokumentyProto.Dokumenty dokumenty = DokumentyProto.Dokumenty.newBuilder().addDokumenty(document).build();
        return sendDataReturningStatuses("CzytajDokumenty", dokumenty).get(0);
    }

    /**
     * Each local Towar is converted with getProtoRecursive, and all of them go out as one
     * CzytajTowary message. The returned list holds whatever statuses the server sends back.
     */
    public synchronized List<ControlProto.Status> sendArticles(List<Towar> articles) throws DaoException {
        TowaryProto.Towary.Builder builder = TowaryProto.Towary.newBuilder();
        for (Towar article: articles) {
            builder.addTowary(article.getProtoRecursive());
        }
        return sendDataReturningStatuses("CzytajTowary", builder.build());
    }

    /**
     * This single-article form has the same get(0) behaviour as sendDocument when the status list
     * is empty.
     */
    public synchronized ControlProto.Status sendArticle(Towar article) throws DaoException {
        TowaryProto.Towary towary = TowaryProto.Towary.newBuilder().addTowary(article.getProtoRecursive()).build();
        return sendDataReturningStatuses("CzytajTowary", towary).get(0);
    }


    public synchronized List<ControlProto.Status> sendPartners(List<Kontrahent> partners) throws DaoException {
        KontrahenciProto.Kontrahenci.Builder builder = KontrahenciProto.Kontrahenci.newBuilder();
        for (Kontrahent partner: partners) {
            builder.addKontrahenci(partner.getProto());
        }
        return sendDataReturningStatuses("CzytajKontrahentow", builder.build());
    }

    /**
     * Unlike sendArticle and sendDocument, this method returns null when the server returns no
     * statuses, instead of throwing.
     */
    public synchronized ControlProto.Status sendPartner(Kontrahent partner) throws DaoException {
        KontrahenciProto.Kontrahenci kontrahenci = KontrahenciProto.Kontrahenci.newBuilder().addKontrahenci(partner.getProto()).build();
        List<ControlProto.Status> statuses = sendDataReturningStatuses("CzytajKontrahentow", kontrahenci);
        if (!statuses.isEmpty()) {
            return statuses.get(0);
        }
        return null;
    }

    /**
     * The document type id is wrapped in a TypDokumentu message and used as the request parameter.
     */
    public synchronized DokumentyProto.KryteriaDokumentu getDocumentCriterionDictionary (int wskDokId) throws DaoException {
        DokumentyProto.TypDokumentu type = DokumentyProto.TypDokumentu.newBuilder().setTyp(wskDokId).build();
        return fetchDataWithParam("WyslijKryteriaDokumentow", DokumentyProto.KryteriaDokumentu.parser(), type);
    }

    public synchronized List<SchematyProto.PoleDodatkowe> getExtraFieldsDictionary () throws DaoException{
        return fetchData("WyslijSlownikPolDodatkowych", SchematyProto.PolaDodatkowe.parser()).getPolaList();
    }

    public synchronized List<SchematyProto.TypDok> getDocumentTypes() throws DaoException {
        return fetchData("WyslijUstawieniaDokumentow", SchematyProto.TypyDokumentow.parser()).getTypyList();
    }

    public ControlProto.Login getLogin() {
        return mLogin;
    }

    /**
     * The method returns a copy of the current login with the order name set; mLogin itself is not
     * changed, so the order never carries over to later requests.
     */
    public ControlProto.Login getLogin(String order) {
        return mLogin.toBuilder().setOrder(order).build();
    }

    public boolean isConnected() {
        return mListener.isConnected();
    }

    /**
     * A DaoException with error code 11 is swallowed and the method returns null, not an empty
     * list. Any other error code is rethrown.
     */
    public synchronized List<ControlProto.File> getLabelTemplates() throws DaoException {
        List<ControlProto.File> files = null;
        try {
            files = fetchData("WyslijWzorceEtykiet", ControlProto.Files.parser()).getFilesList();
        } catch (DaoException e) {
            if (e.getErrorCode() != 11) {
                throw e;
            }
        }
        return files;
    }

    /**
     * Error code 11 is handled the same way as in getLabelTemplates: the method returns null
     * instead of throwing.
     */
    public synchronized AuthorizationsProto.Authorizations getAuthorizationsForCurrentUser() throws DaoException {
        try {
            return fetchData("WyslijUprawnienia", AuthorizationsProto.Authorizations.parser());
        } catch (DaoException e) {
            if (e.getErrorCode() != 11) {
                throw e;
            }
            return null;
        }
    }

    /**
     * The method fetches stock for the document's articles and writes it into the positions. With
     * positions whose article ids are 5, 5, 0 and 7, the set becomes {5, 7}: duplicates collapse
     * and ids of 0 or less are skipped. The ids go out in one range request, with 3000 passed as
     * the reserved-byte size. A document with no positions returns true without contacting the
     * server.
     */
    public synchronized boolean getStanyMagazynoweDokumentu(
            AbsDocument dokument,
            boolean saveStocks,
            SQLiteDatabase db) throws DaoException {
        boolean ok;
        if (dokument.getPositionCount() > 0) {
            Set<Integer> set = new HashSet<>();
            for (PozycjaDokumentu p: dokument.GetPozycje()) {
                if (p.mIdTowaru > 0) {
                    set.add(p.mIdTowaru);
                }
            }
            List<Integer> idList = new ArrayList<>(set.size());
            idList.addAll(set);
            // The DAO and the timestamp are created only when stocks are saved. The timestamp is
            // taken once, so every chunk saved by the callback carries the same time.
            StanyDao dao = saveStocks ? new StanyDao() : null;
            long currentTime = saveStocks ? new Date().getTime() : 0;

            // The callback runs once for each received chunk, and only the first size entries of
            // stany are valid. Each stock entry is matched against every position by article id,
            // so repeated positions for one article all receive the same stock and reservation.
            // The callback always returns true.
            ok = getStanyMagazynoweZakres(dokument.mMag, idList, 3000, (stany, size, hasNext, cancelable) -> {
                if (saveStocks) {
                    dao.save(dokument.mMag, stany, size, db, false, currentTime);
                }

                // Update positions
                for (int i = 0; i < size; i++) {
                    StanyProto.StanyDok.StanDok stan = stany.get(i);
                    for (PozycjaDokumentu p: dokument.GetPozycje()) {
                        if (p.mIdTowaru == stan.getIdTowaru()) {
                            p.mStan = stan.getStan();
                            p.mRezerwacja = stan.getRezerwacja();
                        }
                    }
                }
                return true;
            });

            // If stock is empty (not fetched from server, for example because not found),
            // reset stock for every position
            if (ok) {
                // The method relies on hasStock to find positions that no chunk updated. It sets
                // their stock and reservation to zero, so values from an earlier fetch do not
                // remain. This happens only when the streaming call reports success.
                for (PozycjaDokumentu p: dokument.GetPozycje()) {
                    if (!p.hasStock()) {
                        p.mStan = 0;
                        p.mRezerwacja = 0;
                    }
                }
            }

        } else {
            ok = true;
        }
        return ok;
    }

    /**
     * A null delivery code is treated as "". Passing both a nonzero article id and a non-empty
     * code throws IllegalArgumentException before anything is sent. For example, (12, 3, "ABC")
     * throws, while (12, 3, null) sends article 12 in warehouse 3 with an empty code. Both zero or
     * empty is allowed and is passed to the server as is.
     */
    public synchronized List<DokumentyProto.Partia> getBatchList(int articleId, int warehouseId, String deliveryCode) throws DaoException {
        if (deliveryCode == null) {
            deliveryCode = "";
        }
        if (articleId != 0 && !deliveryCode.isEmpty()) {
            throw new IllegalArgumentException("Enter either article ID or batch number.");
        }
        DokumentyProto.ParamPartie param =
                DokumentyProto.ParamPartie.newBuilder()
                        .setIdMagazynu(warehouseId)
                        .setIdTowaru(articleId)
                        .setKodDostawy(deliveryCode)
                        .build();
        return fetchDataWithParam("WyslijRozbicieTowaruNaPartie", DokumentyProto.Partie.parser(), param).getPartieList();
    }

}
