package stubserver;

import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import pl.com.ixvovo.xmag_common.protobuf.ControlProto;
import pl.com.ixvovo.xmag_common.protobuf.DokumentyProto;
import pl.com.ixvovo.xmag_common.protobuf.GrupyProto;
import pl.com.ixvovo.xmag_common.protobuf.KontrahenciProto;
import pl.com.ixvovo.xmag_common.protobuf.MagazynyProto;
import pl.com.ixvovo.xmag_common.protobuf.SchematyProto;
import pl.com.ixvovo.xmag_common.protobuf.SnProto;
import pl.com.ixvovo.xmag_common.protobuf.StanyProto;
import pl.com.ixvovo.xmag_common.protobuf.StawkiProto;
import pl.com.ixvovo.xmag_common.protobuf.TowaryProto;
import pl.com.ixvovo.xmag_common.protobuf.TowaryProto.Towary.Towar;

/**
 * Stand-in for the ERP connector server that the app talks to (pl.com.ixvovo.xmag_common.server_api:
 * SocketSingleton, SerwerGtBaseCommands, BaseServerApi, order names in SerwerGtOrders). It speaks the same protocol
 * on 127.0.0.1: each order comes as a length-delimited ControlProto.Login naming it; the server
 * answers with a ControlProto.Status (kod 0 or an ApiErrors code), and for orders with a parameter
 * reads that message and answers with a second Status followed by one reply message, by
 * Status.idOrLength messages (the "...2" array orders), or by a Statusy list (Czytaj... orders).
 * Logout ("Wyloguj") gets no reply. The data come from StubStore. Refusals carry the codes of ApiErrors:
 * unknown company 2, wrong user or password 1, an order before login 1, an unknown order 11; per record
 * sent: article 3, partner 20/21, document 5 (no right), 6 (no such document), 12 (unknown article), 16.
 * A login whose protocolVersion is below the data file's "protokol" line gets 19 for every order but
 * WyslijInstalator, so that an old app can still fetch its installer.
 * <p>
 * Start: {@code mvn -o -q exec:java -Dexec.mainClass=stubserver.StubServer -Dexec.args="7777 [data file]"};
 * in tests: {@code StubServer.start(0, dataFile)}, then {@link #port()}, {@link #store()}, {@link #stop()}.
 */
public class StubServer {
    /** Orders that send a parameter message after the header, with its parser. */
    private static final Map<String, Parser<? extends MessageLite>> PARAMS = Map.ofEntries(
            Map.entry("WyslijTowary", TowaryProto.ParamTowary.parser()),
            Map.entry("WyslijTowarZagniezdzony", TowaryProto.ParamTowary.parser()),
            Map.entry("WyslijTowary2", TowaryProto.ParamTowary.parser()),
            Map.entry("WyslijTowarZagniezdzony2", TowaryProto.ParamTowary.parser()),
            Map.entry("orWyslijZdjecia", TowaryProto.ParamTowary.parser()),
            Map.entry("WyslijCechy2", TowaryProto.ParamTowary.parser()),
            Map.entry("WyslijCeny", TowaryProto.ParamTowary.parser()),
            Map.entry("WyslijCeny2", TowaryProto.ParamTowary.parser()),
            Map.entry("WyslijJMDodatkowe", TowaryProto.ParamTowary.parser()),
            Map.entry("WyslijJMDodatkowe2", TowaryProto.ParamTowary.parser()),
            Map.entry("WyslijWielokody", TowaryProto.ParamTowary.parser()),
            Map.entry("WyslijWielokody2", TowaryProto.ParamTowary.parser()),
            Map.entry("WyslijSkladniki", TowaryProto.ParamTowary.parser()),
            Map.entry("WyslijSkladniki2", TowaryProto.ParamTowary.parser()),
            Map.entry("WyslijOpcje", SchematyProto.ParamSchemat.parser()),
            Map.entry("WyslijKontrahentow", KontrahenciProto.ParamKontrahenci.parser()),
            Map.entry("WyslijKontrahentow2", KontrahenciProto.ParamKontrahenci.parser()),
            Map.entry("WyslijSN", SnProto.ParamSn.parser()),
            Map.entry("WyslijSN2", SnProto.ParamSn.parser()),
            Map.entry("WyslijStany", StanyProto.ParamStany.parser()),
            Map.entry("WyslijStany2", StanyProto.ParamStany.parser()),
            Map.entry("WyslijListeStanow", StanyProto.ParamStanyDok.parser()),
            Map.entry("WyslijUzytkownikow", ControlProto.ParamUzytkownicy.parser()),
            Map.entry("WyslijDokumenty", DokumentyProto.ParamDokumenty.parser()),
            Map.entry("WyslijDokumentyZaznaczone", DokumentyProto.Dokumenty.parser()),
            Map.entry("WyslijKryteriaDokumentow", DokumentyProto.TypDokumentu.parser()),
            Map.entry("WyslijRozbicieTowaruNaPartie", DokumentyProto.ParamPartie.parser()),
            Map.entry("CzytajDokumenty", DokumentyProto.Dokumenty.parser()),
            Map.entry("CzytajTowary", TowaryProto.Towary.parser()),
            Map.entry("CzytajKontrahentow", KontrahenciProto.Kontrahenci.parser()),
            Map.entry("WczytajZdjecie", Towar.Obrazek.parser()),
            Map.entry("CzytajLog", ControlProto.File.parser()));
    /** Orders served before login: choosing a company and a user, the app version, logging in. */
    private static final Set<String> OPEN = Set.of("LogujTylko", "Zyje", "WyslijPodmioty", "WyslijUzytkownikow",
            "WyslijWersje", "WyslijInstalator");
    /** Orders answered with a Status list, one Status per record sent. */
    private static final Set<String> STATUSES = Set.of("CzytajDokumenty", "CzytajTowary", "CzytajKontrahentow");

    private final ServerSocket serverSocket;
    private final StubStore store;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();

    private StubServer(ServerSocket serverSocket, StubStore store) {
        this.serverSocket = serverSocket;
        this.store = store;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        StubServer server = start(Integer.parseInt(args[0]), Path.of(args.length > 1 ? args[1] : "stubs/server-data.txt"));
        System.out.println("Stand-in ERP connector server listening on 127.0.0.1:" + server.port());
        Thread.currentThread().join(); // serves until the process is stopped
    }

    /** Loads the data file and listens on 127.0.0.1 (port 0: any free port). */
    public static StubServer start(int port, Path dataFile) throws IOException {
        StubServer server = new StubServer(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()), new StubStore(dataFile));
        Thread accept = new Thread(server::acceptLoop, "stub-server");
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public StubStore store() {
        return store;
    }

    public void stop() throws IOException {
        serverSocket.close();
        for (Socket s : clients) s.close();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                clients.add(socket);
                Thread t = new Thread(() -> serve(socket), "stub-server-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!serverSocket.isClosed()) e.printStackTrace();
            }
        }
    }

    /** One connection: orders one after another; a login holds for this connection only. */
    private void serve(Socket socket) {
        StubStore.User user = null;
        try (socket; InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream()) {
            ControlProto.Login login;
            while ((login = ControlProto.Login.parseDelimitedFrom(in)) != null) {
                String order = login.getOrder();
                boolean loggedIn = user != null && user.login.equals(login.getUzytkownik()) && user.company.equals(login.getPodmiot());
                if (order.equals("Wyloguj")) {
                    user = null;
                    continue;
                }
                if (login.getProtocolVersion() < store.lowestProtocolVersion && !order.equals("WyslijInstalator")) {
                    StubStore.error(19, "Protokół komunikacji aplikacji jest zbyt stary").writeDelimitedTo(out);
                    continue;
                }
                if (!OPEN.contains(order) && !loggedIn) {
                    StubStore.error(1, "Nie zalogowano").writeDelimitedTo(out);
                    continue;
                }
                MessageLite param = null;
                if (PARAMS.containsKey(order)) {
                    StubStore.ok(0, "").writeDelimitedTo(out);
                    param = PARAMS.get(order).parseDelimitedFrom(in);
                    if (param == null) break;
                }
                try {
                    Object reply;
                    synchronized (store) {
                        if (order.equals("LogujTylko")) {
                            user = null;
                            user = store.login(login.getPodmiot(), login.getUzytkownik(), login.getUzytkownikHaslo());
                            reply = StubStore.ok(0, "");
                        } else {
                            reply = answer(order, param, user);
                        }
                    }
                    if (reply instanceof List) {
                        List<?> items = (List<?>) reply;
                        StubStore.ok(items.size(), "").writeDelimitedTo(out);
                        for (Object item : items) ((MessageLite) item).writeDelimitedTo(out);
                    } else if (reply instanceof ControlProto.Status) {
                        ((ControlProto.Status) reply).writeDelimitedTo(out);
                    } else {
                        StubStore.ok(0, "").writeDelimitedTo(out);
                        ((MessageLite) reply).writeDelimitedTo(out);
                    }
                } catch (StubStore.Refusal r) {
                    StubStore.error(r.code, r.getMessage()).writeDelimitedTo(out);
                    if (STATUSES.contains(order)) ControlProto.Statusy.getDefaultInstance().writeDelimitedTo(out);
                }
                out.flush();
            }
        } catch (IOException e) {
            // the app closed or dropped the connection
        } finally {
            clients.remove(socket);
        }
    }

    /**
     * The reply to an order: a message, a list (sent as an array), or a Status (the whole reply of
     * CzytajLog and WczytajZdjecie, and of Zyje).
     */
    private Object answer(String order, MessageLite param, StubStore.User user) throws StubStore.Refusal {
        int erp = user == null ? 0 : store.companies.get(user.company);
        TowaryProto.ParamTowary articles = param instanceof TowaryProto.ParamTowary ? (TowaryProto.ParamTowary) param : null;
        switch (order) {
            case "Zyje": return StubStore.ok(0, "");
            case "WyslijPodmioty": {
                ControlProto.Podmioty.Builder b = ControlProto.Podmioty.newBuilder();
                store.companies.forEach((symbol, kind) -> b.addPodmioty(ControlProto.Podmiot.newBuilder().setPodmiot(symbol).setErp(kind)));
                return b.build();
            }
            case "WyslijUzytkownikow":
                return ControlProto.Uzytkownicy.newBuilder().addAllUzytkownicy(store.users(((ControlProto.ParamUzytkownicy) param).getPodmiot())).build();
            case "WyslijWersje": return store.version;
            case "WyslijInstalator": return store.installer;
            case "WyslijUprawnienia": return user.rights;
            case "WyslijMagazyny": return MagazynyProto.Magazyny.newBuilder().addAllMagazyny(store.warehouses).build();
            case "WyslijVATSlownik": return StawkiProto.Stawki.newBuilder().addAllStawki(store.vatRates).build();
            case "WyslijGrupySlownik": return GrupyProto.Grupy.newBuilder().addAllGrupy(store.groups).build();
            case "WyslijJMSlownik": {
                Towar.Jednostki.Builder b = Towar.Jednostki.newBuilder();
                store.units.forEach(u -> b.addJm(Towar.Jednostka.newBuilder().setNazwa(u)));
                return b.build();
            }
            case "WyslijSlownikCech": return Towar.Cechy.newBuilder().addAllCechy(store.features).build();
            case "WyslijSlownikPolDodatkowych": return SchematyProto.PolaDodatkowe.newBuilder().addAllPola(store.extraFields).build();
            case "WyslijKategorie": return DokumentyProto.KategorieDokumentu.newBuilder().addAllKategorie(store.categories).build();
            case "WyslijUstawieniaDokumentow": return SchematyProto.TypyDokumentow.newBuilder().addAllTypy(store.documentSettings).build();
            case "WyslijNazwyCenPol": return store.parameters(erp);
            case "WyslijWzorceEtykiet": return ControlProto.Files.newBuilder().addAllFiles(store.labels).build();
            case "WyslijSchematy": return SchematyProto.NaglowkiSchematow.newBuilder().addAllNaglowki(store.presets.values()).build();
            case "WyslijOpcje": {
                SchematyProto.Ustawienia preset = store.presetSettings.get(((SchematyProto.ParamSchemat) param).getIdSchematu());
                if (preset == null) throw new StubStore.Refusal(16, "Nie ma schematu o tym numerze");
                return preset;
            }
            case "WyslijTowary": return TowaryProto.Towary.newBuilder().addAllTowary(store.articles(articles, false)).build();
            case "WyslijTowarZagniezdzony": return TowaryProto.Towary.newBuilder().addAllTowary(store.articles(articles, true)).build();
            case "WyslijTowary2": return store.articles(articles, false);
            case "WyslijTowarZagniezdzony2": return store.articles(articles, true);
            case "WyslijCeny": return Towar.Ceny.newBuilder().addAllCeny(store.articles(articles, false).stream().map(Towar::getCeny).toList()).build();
            case "WyslijCeny2": return store.articles(articles, false).stream().map(Towar::getCeny).toList();
            case "WyslijJMDodatkowe": return Towar.JmDodatkowe.newBuilder().addAllJmDodatkowe(store.articles(articles, true).stream()
                    .flatMap(t -> t.getJmDodatkoweList().stream()).toList()).build();
            case "WyslijJMDodatkowe2": return store.articles(articles, true).stream().flatMap(t -> t.getJmDodatkoweList().stream()).toList();
            case "WyslijWielokody": return Towar.Wielokody.newBuilder().addAllWielokody(store.articles(articles, true).stream()
                    .flatMap(t -> t.getWielokodyList().stream()).toList()).build();
            case "WyslijWielokody2": return store.articles(articles, true).stream().flatMap(t -> t.getWielokodyList().stream()).toList();
            case "WyslijSkladniki": return Towar.Skladniki.newBuilder().addAllSkladniki(store.articles(articles, true).stream()
                    .flatMap(t -> t.getSkladnikiList().stream()).toList()).build();
            case "WyslijSkladniki2": return store.articles(articles, true).stream().flatMap(t -> t.getSkladnikiList().stream()).toList();
            case "WyslijCechy2": return store.articles(articles, true).stream().flatMap(t -> t.getCechyList().stream()).toList();
            case "orWyslijZdjecia": return Towar.Obrazki.newBuilder().addAllObrazki(store.pictures(articles.getPIdTowaruDlaZdjecia())).build();
            case "WyslijKontrahentow":
                return KontrahenciProto.Kontrahenci.newBuilder().addAllKontrahenci(store.partners((KontrahenciProto.ParamKontrahenci) param)).build();
            case "WyslijKontrahentow2": return store.partners((KontrahenciProto.ParamKontrahenci) param);
            case "WyslijSN": return SnProto.SerialNumbers.newBuilder().addAllSerialNumbers(store.serials((SnProto.ParamSn) param)).build();
            case "WyslijSN2": return store.serials((SnProto.ParamSn) param);
            case "WyslijStany": {
                StanyProto.ParamStany p = (StanyProto.ParamStany) param;
                return StanyProto.Stany.newBuilder().addAllStany(store.stock(p.getPIdMagazynu(), p.getPIdTowaru())).build();
            }
            case "WyslijStany2": {
                StanyProto.ParamStany p = (StanyProto.ParamStany) param;
                return store.stock(p.getPIdMagazynu(), p.getPIdTowaru());
            }
            case "WyslijListeStanow": {
                StanyProto.ParamStanyDok p = (StanyProto.ParamStanyDok) param;
                return store.stockList(p.getPIdMagazynu(), p.getPIdTowaruList());
            }
            case "WyslijRozbicieTowaruNaPartie":
                return DokumentyProto.Partie.newBuilder().addAllPartie(store.batches((DokumentyProto.ParamPartie) param)).build();
            case "WyslijKryteriaDokumentow": {
                DokumentyProto.KryteriaDokumentu.Builder b = DokumentyProto.KryteriaDokumentu.newBuilder();
                store.statuses.getOrDefault(((DokumentyProto.TypDokumentu) param).getTyp(), List.of())
                        .forEach(s -> b.addStatusy(DokumentyProto.StatusDokumentu.newBuilder().setSymbol(s)));
                return b.build();
            }
            case "WyslijDokumenty":
                return DokumentyProto.Dokumenty.newBuilder().addAllDokumenty(store.documents(user.company, (DokumentyProto.ParamDokumenty) param)).build();
            case "WyslijDokumentyZaznaczone": {
                DokumentyProto.Dokumenty.Builder b = DokumentyProto.Dokumenty.newBuilder();
                for (DokumentyProto.Dokumenty.Dokument d : ((DokumentyProto.Dokumenty) param).getDokumentyList()) {
                    DokumentyProto.Dokumenty.Dokument found = store.document(user.company, d.getIdDokumentu());
                    if (found != null) b.addDokumenty(found);
                }
                return b.build();
            }
            case "CzytajDokumenty": {
                ControlProto.Statusy.Builder b = ControlProto.Statusy.newBuilder();
                for (DokumentyProto.Dokumenty.Dokument d : ((DokumentyProto.Dokumenty) param).getDokumentyList())
                    b.addStatusy(store.saveDocument(user, d));
                return b.build();
            }
            case "CzytajTowary": {
                ControlProto.Statusy.Builder b = ControlProto.Statusy.newBuilder();
                for (Towar t : ((TowaryProto.Towary) param).getTowaryList()) b.addStatusy(store.saveArticle(user, t));
                return b.build();
            }
            case "CzytajKontrahentow": {
                ControlProto.Statusy.Builder b = ControlProto.Statusy.newBuilder();
                for (KontrahenciProto.Kontrahenci.Kontrahent k : ((KontrahenciProto.Kontrahenci) param).getKontrahenciList())
                    b.addStatusy(store.savePartner(user, k));
                return b.build();
            }
            case "WczytajZdjecie": {
                Towar.Obrazek picture = (Towar.Obrazek) param;
                return store.savePicture(picture.getIdTowaru(), picture.getPlik());
            }
            case "CzytajLog":
                store.saveLog((ControlProto.File) param);
                return StubStore.ok(0, "");
            default: throw new StubStore.Refusal(11, "");
        }
    }
}
