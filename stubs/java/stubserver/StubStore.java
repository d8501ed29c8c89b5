package stubserver;

import com.google.protobuf.ByteString;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import pl.com.ixvovo.xmag_common.protobuf.AuthorizationsProto.Authorizations;
import pl.com.ixvovo.xmag_common.protobuf.AuthorizationsProto.DocumentTypeAuthorization;
import pl.com.ixvovo.xmag_common.protobuf.ControlProto;
import pl.com.ixvovo.xmag_common.protobuf.DokumentyProto.Dokumenty.Dokument;
import pl.com.ixvovo.xmag_common.protobuf.DokumentyProto.KategoriaDokumentu;
import pl.com.ixvovo.xmag_common.protobuf.DokumentyProto.ParamDokumenty;
import pl.com.ixvovo.xmag_common.protobuf.DokumentyProto.ParamPartie;
import pl.com.ixvovo.xmag_common.protobuf.DokumentyProto.Partia;
import pl.com.ixvovo.xmag_common.protobuf.GrupyProto.Grupy.Grupa;
import pl.com.ixvovo.xmag_common.protobuf.KontrahenciProto.Kontrahenci.Kontrahent;
import pl.com.ixvovo.xmag_common.protobuf.KontrahenciProto.ParamKontrahenci;
import pl.com.ixvovo.xmag_common.protobuf.MagazynyProto.Magazyny.Magazyn;
import pl.com.ixvovo.xmag_common.protobuf.SchematyProto;
import pl.com.ixvovo.xmag_common.protobuf.SnProto.ParamSn;
import pl.com.ixvovo.xmag_common.protobuf.SnProto.SerialNumbers.SerialNumber;
import pl.com.ixvovo.xmag_common.protobuf.StanyProto.Stany.Stan;
import pl.com.ixvovo.xmag_common.protobuf.StanyProto.StanyDok.StanDok;
import pl.com.ixvovo.xmag_common.protobuf.StawkiProto.Stawki.Stawka;
import pl.com.ixvovo.xmag_common.protobuf.TowaryProto.ParamTowary;
import pl.com.ixvovo.xmag_common.protobuf.TowaryProto.Towary.Towar;

/**
 * What the stand-in server holds: the ERP data behind the connector, read from the data file
 * (stubs/server-data.txt describes its records) and changed in memory by what the app sends.
 * Callers synchronize on the store. Tests read it through the public getters.
 */
public class StubStore {
    /** A refusal, sent to the app as a Status with this code (the codes of ApiErrors). */
    public static class Refusal extends Exception {
        final int code;

        Refusal(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    public static class User {
        public final String company, login, password;
        public final int id, warehouse;
        public final Authorizations rights;

        User(String company, int id, String login, String password, int warehouse, Authorizations rights) {
            this.company = company;
            this.id = id;
            this.login = login;
            this.password = password;
            this.warehouse = warehouse;
            this.rights = rights;
        }

        boolean may(int documentType, Function<DocumentTypeAuthorization, Boolean> right) {
            return rights.getDocumentTypesList().stream().anyMatch(a -> a.getDocumentType() == documentType && right.apply(a));
        }
    }

    /** A document of one company, with its status in the ERP (a download criterion). */
    public static class Document {
        public final String company;
        public String status;
        public Dokument dokument;

        Document(String company, String status, Dokument dokument) {
            this.company = company;
            this.status = status;
            this.dokument = dokument;
        }
    }

    // stock effect of the document types of both type sets (Subiekt family and Optima)
    private static final Set<Integer> IN = Set.of(1, -1, -3, -5, -43, 301, 303, 307);
    private static final Set<Integer> OUT = Set.of(-2, -4, -6, -9, -16, -44, -45, 302, 304, 305, 306);
    private static final Set<Integer> MOVE = Set.of(-27, 312);
    private static final Set<Integer> COUNT = Set.of(-25, 311, 100000);

    final Map<String, Integer> companies = new LinkedHashMap<>();
    final List<User> users = new ArrayList<>();
    final List<Magazyn> warehouses = new ArrayList<>();
    final List<Stawka> vatRates = new ArrayList<>();
    final List<Grupa> groups = new ArrayList<>();
    final List<String> units = new ArrayList<>();
    final List<Towar.Cecha> features = new ArrayList<>();
    final List<SchematyProto.PoleDodatkowe> extraFields = new ArrayList<>();
    final List<KategoriaDokumentu> categories = new ArrayList<>();
    final List<SchematyProto.TypDok> documentSettings = new ArrayList<>();
    final Map<Integer, List<String>> statuses = new TreeMap<>();
    SchematyProto.TowaryParametry parameters = SchematyProto.TowaryParametry.getDefaultInstance();
    private final Map<Integer, Towar> articles = new TreeMap<>();
    private final Map<Integer, Kontrahent> partners = new TreeMap<>();
    private final Map<Integer, Long> articleChanged = new HashMap<>(), partnerChanged = new HashMap<>();
    private final Map<Integer, Map<Integer, double[]>> stock = new TreeMap<>(); // warehouse -> article -> stock, reserved
    private final List<SerialNumber> serials = new ArrayList<>();
    private final List<Map.Entry<Integer, Partia>> batches = new ArrayList<>(); // warehouse, batch
    private final List<Document> documents = new ArrayList<>();
    private final Map<Integer, List<ByteString>> pictures = new TreeMap<>();
    final List<ControlProto.File> labels = new ArrayList<>();
    private final List<ControlProto.File> logs = new ArrayList<>();
    final Map<Integer, SchematyProto.NaglowekSchematu> presets = new TreeMap<>();
    final Map<Integer, SchematyProto.Ustawienia> presetSettings = new HashMap<>();
    ControlProto.Version version = ControlProto.Version.getDefaultInstance();
    ControlProto.Installer installer = ControlProto.Installer.getDefaultInstance();
    int lowestProtocolVersion; // logins below it are refused with 19; 0 without a "protokol" line
    private int nextId = 1000;
    private long clock;

    public StubStore(Path dataFile) throws IOException {
        clock = System.currentTimeMillis();
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.replace("\\n", "\n").split("\\|", -1);
            try {
                load(f);
            } catch (RuntimeException e) {
                throw new IOException(dataFile + ": bad line: " + line, e);
            }
        }
    }

    private void load(String[] f) {
        switch (f[0]) {
            case "podmiot": companies.put(f[1], num(f[2])); break;
            case "uzytkownik": users.add(new User(f[1], num(f[2]), f[3], f[4], num(f[5]), rights(f[3], f[6], f[7], f[8]))); break;
            case "magazyn": warehouses.add(Magazyn.newBuilder().setId(num(f[1])).setSymbol(f[2]).setNazwa(f[3]).build()); break;
            case "vat": vatRates.add(Stawka.newBuilder().setId(num(f[1])).setWartosc(dec(f[2])).setSymbol(f[3]).build()); break;
            case "grupa": groups.add(Grupa.newBuilder().setId(num(f[1])).setNazwa(f[2]).build()); break;
            case "jednostka": units.add(f[1]); break;
            case "cecha": features.add(Towar.Cecha.newBuilder().setId(num(f[1])).setNazwa(f[2]).build()); break;
            case "pole": extraFields.add(SchematyProto.PoleDodatkowe.newBuilder().setKontekst(num(f[1])).setId(num(f[2]))
                    .setNazwa(f[3]).setTyp(num(f[4])).setTylkoDoOdczytu(f[5].equals("1")).build()); break;
            case "parametry": parameters = SchematyProto.TowaryParametry.newBuilder().setCena1(f[1]).setCena2(f[2]).setCena3(f[3])
                    .setPole1(num(f[4])).setPole2(num(f[5])).setPole3(num(f[6])).setPole4(num(f[7])).setPozycjaPole1(num(f[8]))
                    .setEanNumeryczny(f[9].equals("1")).build(); break;
            case "kategoria": categories.add(KategoriaDokumentu.newBuilder().setId(num(f[1])).setTypDokumentu(num(f[2])).setNazwa(f[3]).build()); break;
            case "typdok": documentSettings.add(SchematyProto.TypDok.newBuilder().setTypDokumentu(num(f[1])).setNazwaCeny(f[2]).build()); break;
            case "status": statuses.computeIfAbsent(num(f[1]), k -> new ArrayList<>()).add(f[2]); break;
            case "towar": putArticle(Towar.newBuilder().setId(num(f[1])).setEan(f[2]).setNazwa(f[3]).setSymbol(f[4])
                    .setJmPodst(f[5]).setJmZak(f[5]).setJmSprz(f[5]).setIdVat(num(f[6])).setIdGrupy(num(f[7])).setRodzaj(num(f[8]))
                    .setCeny(Towar.Cena.newBuilder().setIdTowaru(num(f[1])).setCena1(dec(f[9])).setCena2(dec(f[10])).setCena3(dec(f[11])))
                    .setPole1(f[12]).setPole2(f[13]).setPole3(f[14]).setPole4(f[15]).build()); break;
            case "jmdod": putArticle(article(f[1]).addJmDodatkowe(Towar.JmDodatkowa.newBuilder().setIdTowaru(num(f[1]))
                    .setId(num(f[2])).setNazwa(f[3]).setPrzelicznik(dec(f[4]))).build()); break;
            case "kod": putArticle(article(f[1]).addWielokody(Towar.Wielokod.newBuilder().setId(nextId++).setIdTowaru(num(f[1]))
                    .setEan(f[2]).setJm(f[3]).setPrzelicznik(dec(f[4]))).build()); break;
            case "cechatowaru": putArticle(article(f[1]).addCechy(Towar.TowarCecha.newBuilder().setId(nextId++)
                    .setIdTowaru(num(f[1])).setIdCechy(num(f[2]))).build()); break;
            case "skladnik": putArticle(article(f[1]).addSkladniki(Towar.Skladnik.newBuilder().setId(nextId++)
                    .setIdTowaru(num(f[1])).setIdSkladnika(num(f[2])).setIlosc(dec(f[3]))).build()); break;
            case "kontrahent": putPartner(Kontrahent.newBuilder().setId(num(f[1])).setSymbol(f[2]).setNazwa(f[3]).setNip(f[4])
                    .setTyp(num(f[5])).setMiejscowosc(f[6]).setUlica(f[7]).setKodPocztowy(f[8]).build()); break;
            case "stan": stock.computeIfAbsent(num(f[1]), k -> new TreeMap<>()).put(num(f[2]), new double[]{dec(f[3]), dec(f[4])}); break;
            case "sn": serials.add(SerialNumber.newBuilder().setIdPozycji(nextId++).setIdMagazynu(num(f[1])).setIdTowaru(num(f[2])).setSn(f[3]).build()); break;
            case "partia": batches.add(Map.entry(num(f[1]), Partia.newBuilder().setIdTowaru(num(f[2])).setPartia(f[3])
                    .setDostepne(dec(f[4])).setData(f[5]).setNrDokumentu(f[6]).setJm(f[7]).build())); break;
            case "dokument": documents.add(new Document(f[1], f[9], Dokument.newBuilder().setIdDokumentu(num(f[2])).setTypDokumentu(num(f[3]))
                    .setNumerDokumentu(f[4]).setData(f[5]).setIdMag(num(f[6])).setIdMagDocel(num(f[7])).setIdKontrahenta(num(f[8]))
                    .setBlokujPobieranieDokumentu(num(f[10])).setUwagi(f[11].replace("\n", "\r\n")).build())); break;
            case "pozycja": Document d = documents.stream().filter(x -> x.dokument.getIdDokumentu() == num(f[1])).findFirst().get();
                Towar t = articles.get(num(f[3]));
                d.dokument = d.dokument.toBuilder().addPozycje(Dokument.Pozycja.newBuilder().setIdPozycji(num(f[2])).setIdTowaru(t.getId())
                        .setNazwa(t.getNazwa()).setIdVat(t.getIdVat()).setJm(t.getJmPodst()).setIloscSu(dec(f[4])).setCena(dec(f[5]))).build(); break;
            case "etykieta": labels.add(ControlProto.File.newBuilder().setName(f[1]).setContent(ByteString.copyFromUtf8(f[2])).build()); break;
            case "schemat": presets.put(num(f[1]), SchematyProto.NaglowekSchematu.newBuilder().setIdSchematu(num(f[1])).setNazwaSchematu(f[2]).build());
                presetSettings.put(num(f[1]), settings(f[3])); break;
            case "zdjecie": pictures.computeIfAbsent(num(f[1]), k -> new ArrayList<>()).add(ByteString.copyFrom(Base64.getDecoder().decode(f[2]))); break;
            case "wersja": version = ControlProto.Version.newBuilder().setAvailableAppVersion(f[1]).setProtocolVersion(num(f[2])).build(); break;
            case "instalator": installer = ControlProto.Installer.newBuilder().setVersion(f[1])
                    .setFile(ByteString.copyFrom(Base64.getDecoder().decode(f[2]))).build(); break;
            case "protokol": lowestProtocolVersion = num(f[1]); break;
            default: throw new IllegalArgumentException("unknown record " + f[0]);
        }
    }

    private static Authorizations rights(String login, String warehouses, String rights, String documentRights) {
        List<String> r = Arrays.asList(rights.split(" "));
        Authorizations.Builder b = Authorizations.newBuilder().setUser(login)
                .setCreateArticle(r.contains("createArticle")).setEditArticle(r.contains("editArticle"))
                .setCreatePartner(r.contains("createPartner")).setViewPartner(r.contains("viewPartner"))
                .setViewAndEditPrice1(r.contains("price1")).setViewAndEditPrice2(r.contains("price2")).setViewAndEditPrice3(r.contains("price3"))
                .setViewPrice1(r.contains("viewPrice1") || r.contains("price1")).setViewPrice2(r.contains("viewPrice2") || r.contains("price2"))
                .setViewPrice3(r.contains("viewPrice3") || r.contains("price3"));
        for (String w : warehouses.split(",")) b.addStocks(num(w));
        for (String type : documentRights.split(";")) {
            String[] t = type.split(":");
            List<String> d = Arrays.asList(t[1].split(" "));
            b.addDocumentTypes(DocumentTypeAuthorization.newBuilder().setDocumentType(num(t[0]))
                    .setCreateDocument(d.contains("create")).setPicking(d.contains("picking")).setPickingExceedQuantity(d.contains("exceed"))
                    .setPickingAddPosition(d.contains("add")).setViewAvailability(d.contains("availability"))
                    .setPickWithoutScanning(d.contains("noscan")).setSendUnfinishedPicking(d.contains("unfinished")));
        }
        return b.build();
    }

    private static SchematyProto.Ustawienia settings(String text) {
        SchematyProto.Ustawienia.Builder b = SchematyProto.Ustawienia.newBuilder();
        for (String pair : text.split(";")) {
            String[] kv = pair.split("=", -1);
            boolean on = kv[1].equals("1");
            switch (kv[0]) {
                case "prefiksy": b.addAllPrefiksyKodowWagowych(Arrays.asList(kv[1].split(","))); break;
                case "dpi": b.setDrukarkaDpi(num(kv[1])); break;
                case "sprawdzajStany": b.setSprawdzajStany(on); break;
                case "szybkieSkanowanie": b.setSzybkieSkanowanie(on); break;
                case "scalajTowary": b.setScalajTowary(on); break;
                case "szukajWgEan": b.setSzukajWgEan(on); break;
                case "szukajWgSymbol": b.setSzukajWgSymbol(on); break;
                case "skanerDzwiek": b.setSkanerDzwiek(on); break;
                case "skanerWibracje": b.setSkanerWibracje(on); break;
                case "domyslnaIlosc": b.setDomyslnaIloscPozycji(dec(kv[1])); break;
                case "startIndeksu": b.setStartIndeksu(num(kv[1])); break;
                case "dlugoscIndeksu": b.setDlugoscIndeksu(num(kv[1])); break;
                case "startWagiCalk": b.setStartWagiCalk(num(kv[1])); break;
                case "dlugoscWagiCalk": b.setDlugoscWagiCalk(num(kv[1])); break;
                case "startWagiUlamek": b.setStartWagiUlamek(num(kv[1])); break;
                case "dlugoscWagiUlamek": b.setDlugoscWagiUlamek(num(kv[1])); break;
                case "startPrefiksu": b.setStartPrefiksu(num(kv[1])); break;
                case "dlugoscPrefiksu": b.setDlugoscPrefiksu(num(kv[1])); break;
                case "drukarkaAdrIp": b.setDrukarkaAdrIp(kv[1]); break;
                case "drukarkaAdrMac": b.setDrukarkaAdrMac(kv[1]); break;
                case "drukarkaLacze": b.setDrukarkaLacze(num(kv[1])); break;
                case "drukarkaJezyk": b.setDrukarkaJezyk(num(kv[1])); break;
                case "rozmEtykiety": b.setRozmEtykiety(num(kv[1])); break;
                case "drukarkaPort": b.setDrukarkaPort(num(kv[1])); break;
                case "towarDomyslnaNazwa": b.setTowarDomyslnaNazwa(kv[1]); break;
                case "kodJakoSymbol": b.setKodJakoSymbol(on); break;
                case "kodDostawcy": b.setKodDostawcy(on); break;
                case "motyw": b.setMotyw(num(kv[1])); break;
                case "blokujPowtorzeniaEan": b.setBlokujPowtorzeniaEan(on); break;
                case "kodyObce": b.setKodyObce(num(kv[1])); break;
                case "przetwarzajKodyWazone": b.setPrzetwarzajKodyWazone(on); break;
                case "szukajWgPole1": b.setSzukajWgPole1(on); break;
                case "szukajWgPole2": b.setSzukajWgPole2(on); break;
                case "szukajWgPole3": b.setSzukajWgPole3(on); break;
                case "szukajWgPole4": b.setSzukajWgPole4(on); break;
                case "poczatekEan": b.setPoczatekEan(num(kv[1])); break;
                case "koniecEan": b.setKoniecEan(num(kv[1])); break;
                case "znacznikKoncaEan": b.setZnacznikKoncaEan(kv[1]); break;
                default: throw new IllegalArgumentException("unknown setting " + kv[0]);
            }
        }
        return b.build();
    }

    private static int num(String s) {
        return s.isEmpty() ? 0 : Integer.parseInt(s.trim());
    }

    private static double dec(String s) {
        return s.isEmpty() ? 0 : Double.parseDouble(s.trim());
    }

    private Towar.Builder article(String id) {
        return articles.get(num(id)).toBuilder();
    }

    private void putArticle(Towar t) {
        articles.put(t.getId(), t);
        articleChanged.put(t.getId(), clock = Math.max(clock + 1, System.currentTimeMillis()));
    }

    private void putPartner(Kontrahent k) {
        partners.put(k.getId(), k);
        partnerChanged.put(k.getId(), clock = Math.max(clock + 1, System.currentTimeMillis()));
    }

    // ---- login

    User login(String company, String login, String password) throws Refusal {
        if (!companies.containsKey(company)) throw new Refusal(2, "Nieznany podmiot: " + company);
        for (User u : users) {
            if (u.company.equals(company) && u.login.equals(login) && u.password.equals(password)) return u;
        }
        throw new Refusal(1, "");
    }

    List<ControlProto.Uzytkownik> users(String company) throws Refusal {
        if (!companies.containsKey(company)) throw new Refusal(2, "Nieznany podmiot: " + company);
        return users.stream().filter(u -> u.company.equals(company)).map(u -> ControlProto.Uzytkownik.newBuilder()
                .setNazwa(u.login).setIdUzytkownika(u.id).setMagazynId(u.warehouse).build()).collect(Collectors.toList());
    }

    // ---- change dates: Nexo counts them as plain numbers, the others as date-time text

    static String changeDate(long time, int erp) {
        return erp == 2 ? Long.toString(time) : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(time);
    }

    private static long parseChangeDate(String s) throws Refusal {
        try {
            return s.matches("\\d+") ? Long.parseLong(s) : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(s).getTime();
        } catch (ParseException e) {
            throw new Refusal(16, "Niepoprawna data zmiany: " + s);
        }
    }

    SchematyProto.TowaryParametry parameters(int erp) {
        long articlesChanged = articleChanged.values().stream().max(Long::compare).orElse(0L);
        long partnersChanged = partnerChanged.values().stream().max(Long::compare).orElse(0L);
        return parameters.toBuilder().setDataZmianyTow(changeDate(articlesChanged, erp))
                .setDataZmianyKontr(changeDate(partnersChanged, erp)).build();
    }

    // ---- articles

    /** Articles matching the request: by id, by codes (search mode 4), changed since a date, or all. */
    List<Towar> articles(ParamTowary p, boolean nested) throws Refusal {
        long since = p.getPDataZmiany().isEmpty() ? Long.MIN_VALUE : parseChangeDate(p.getPDataZmiany());
        List<String> codes = Arrays.asList(p.getPEan(), p.getPSymbol(), p.getPPole1(), p.getPPole2(), p.getPPole3(), p.getPPole4());
        List<Towar> found = new ArrayList<>();
        for (Towar t : articles.values()) {
            boolean match;
            if (p.getPIdTowaru() != 0) match = t.getId() == p.getPIdTowaru();
            else if (codes.stream().anyMatch(c -> !c.isEmpty())) match = !p.getPEan().isEmpty() && (p.getPEan().equals(t.getEan())
                    || t.getWielokodyList().stream().anyMatch(w -> w.getEan().equals(p.getPEan())))
                    || !p.getPSymbol().isEmpty() && p.getPSymbol().equalsIgnoreCase(t.getSymbol()) || !p.getPPole1().isEmpty() && p.getPPole1().equals(t.getPole1())
                    || !p.getPPole2().isEmpty() && p.getPPole2().equals(t.getPole2()) || !p.getPPole3().isEmpty() && p.getPPole3().equals(t.getPole3())
                    || !p.getPPole4().isEmpty() && p.getPPole4().equals(t.getPole4());
            else match = articleChanged.get(t.getId()) > since;
            if (match) found.add(nested ? t : t.toBuilder().clearJmDodatkowe().clearWielokody().clearCechy().clearSkladniki().build());
        }
        return found;
    }

    List<Towar.Obrazek> pictures(int articleId) {
        return pictures.getOrDefault(articleId, List.of()).stream()
                .map(b -> Towar.Obrazek.newBuilder().setIdTowaru(articleId).setPlik(b).build()).collect(Collectors.toList());
    }

    ControlProto.Status savePicture(int articleId, ByteString picture) throws Refusal {
        if (!articles.containsKey(articleId)) throw new Refusal(16, "Nie ma towaru o id " + articleId);
        pictures.computeIfAbsent(articleId, k -> new ArrayList<>()).add(picture);
        return ok(articleId, "");
    }

    ControlProto.Status saveArticle(User user, Towar t) {
        boolean isNew = t.getId() == 0;
        if (isNew ? !user.rights.getCreateArticle() : !user.rights.getEditArticle())
            return error(3, "Brak uprawnień do " + (isNew ? "zakładania" : "edycji") + " towarów");
        if (!isNew && !articles.containsKey(t.getId())) return error(3, "Nie ma towaru o id " + t.getId());
        for (Towar other : articles.values()) {
            if (other.getId() == t.getId()) continue;
            if (other.getSymbol().equalsIgnoreCase(t.getSymbol())) return error(3, "Symbol " + t.getSymbol() + " jest zajęty");
            if (!t.getEan().isEmpty() && other.getEan().equals(t.getEan())) return error(3, "Kod " + t.getEan() + " jest zajęty");
        }
        int id = isNew ? articles.keySet().stream().max(Integer::compare).orElse(0) + 1 : t.getId();
        Towar.Builder b = t.toBuilder().setId(id).setCeny(t.getCeny().toBuilder().setIdTowaru(id)).clearJmDodatkowe().clearWielokody()
                .clearCechy().clearSkladniki();
        for (Towar.JmDodatkowa j : t.getJmDodatkoweList())
            b.addJmDodatkowe(j.toBuilder().setIdTowaru(id).setId(j.getId() > 0 ? j.getId() : nextId++));
        for (Towar.Wielokod w : t.getWielokodyList())
            b.addWielokody(w.toBuilder().setIdTowaru(id).setId(w.getId() > 0 ? w.getId() : nextId++));
        if (!isNew) b.addAllCechy(articles.get(id).getCechyList()).addAllSkladniki(articles.get(id).getSkladnikiList());
        putArticle(b.build());
        return ok(id, t.getSymbol());
    }

    // ---- partners

    List<Kontrahent> partners(ParamKontrahenci p) throws Refusal {
        long since = p.getPDataZmiany().isEmpty() ? Long.MIN_VALUE : parseChangeDate(p.getPDataZmiany());
        return partners.values().stream().filter(k -> p.getPIdKontrahenta() != 0 ? k.getId() == p.getPIdKontrahenta()
                : partnerChanged.get(k.getId()) > since).collect(Collectors.toList());
    }

    ControlProto.Status savePartner(User user, Kontrahent k) {
        boolean isNew = k.getId() == 0;
        if (!user.rights.getCreatePartner()) return error(21, "brak uprawnień do zakładania kontrahentów");
        if (!isNew && !partners.containsKey(k.getId())) return error(21, "nie ma kontrahenta o id " + k.getId());
        if (partners.values().stream().anyMatch(o -> o.getId() != k.getId() && o.getSymbol().equalsIgnoreCase(k.getSymbol())))
            return error(20, "");
        int id = isNew ? partners.keySet().stream().max(Integer::compare).orElse(0) + 1 : k.getId();
        putPartner(k.toBuilder().setId(id).build());
        return ok(id, k.getSymbol());
    }

    // ---- stock, serial numbers, batches

    List<Stan> stock(int warehouse, int article) {
        List<Stan> list = new ArrayList<>();
        stock.forEach((w, articles) -> articles.forEach((a, s) -> {
            if ((warehouse == 0 || w == warehouse) && (article == 0 || a == article))
                list.add(Stan.newBuilder().setIdMagazynu(w).setIdTowaru(a).setStan(s[0]).setRezerwacja(s[1]).build());
        }));
        return list;
    }

    List<StanDok> stockList(int warehouse, List<Integer> articleIds) {
        Map<Integer, double[]> inWarehouse = stock.getOrDefault(warehouse, Map.of());
        return articleIds.stream().filter(inWarehouse::containsKey).map(a -> StanDok.newBuilder().setIdTowaru(a)
                .setStan(inWarehouse.get(a)[0]).setRezerwacja(inWarehouse.get(a)[1]).build()).collect(Collectors.toList());
    }

    List<SerialNumber> serials(ParamSn p) {
        return serials.stream().filter(s -> (p.getIdMagazyn() == 0 || s.getIdMagazynu() == p.getIdMagazyn())
                && (p.getSn().isEmpty() || s.getSn().equals(p.getSn()))).collect(Collectors.toList());
    }

    List<Partia> batches(ParamPartie p) {
        return batches.stream().filter(b -> (p.getIdMagazynu() == 0 || b.getKey() == p.getIdMagazynu())
                && (p.getIdTowaru() == 0 || b.getValue().getIdTowaru() == p.getIdTowaru())
                && (p.getKodDostawy().isEmpty() || b.getValue().getPartia().equals(p.getKodDostawy())))
                .map(Map.Entry::getValue).collect(Collectors.toList());
    }

    // ---- documents

    /** Documents of the company matching the download criteria of DialogDocumentCriterions. */
    List<Dokument> documents(String company, ParamDokumenty p) {
        List<String> wanted = p.getPStatusy().isEmpty() ? null : Arrays.asList(p.getPStatusy().split(","));
        List<String> blocked = p.getPBlokada().isEmpty() ? null : Arrays.asList(p.getPBlokada().split(","));
        return documents.stream().filter(x -> x.company.equals(company) && matches(x, p, wanted, blocked))
                .map(x -> x.dokument).collect(Collectors.toList());
    }

    private static boolean matches(Document x, ParamDokumenty p, List<String> wanted, List<String> blocked) {
        Dokument d = x.dokument;
        if (p.getPTypDokumentu() != 0 && d.getTypDokumentu() != p.getPTypDokumentu()) return false;
        if (!p.getPNazwa().isEmpty()) return d.getNumerDokumentu().toLowerCase().contains(p.getPNazwa().toLowerCase());
        return (p.getPIdMagazynu() == 0 || d.getIdMag() == p.getPIdMagazynu())
                && (p.getPDataOd().isEmpty() || d.getData().compareTo(p.getPDataOd()) >= 0)
                && (p.getPDataDo().isEmpty() || d.getData().compareTo(p.getPDataDo()) <= 0)
                && (wanted == null || wanted.contains(x.status))
                && (blocked == null || blocked.contains(d.getBlokujPobieranieDokumentu() != 0 ? "T" : "N"));
    }

    Dokument document(String company, int id) {
        return documents.stream().filter(d -> d.company.equals(company) && d.dokument.getIdDokumentu() == id)
                .map(d -> d.dokument).findFirst().orElse(null);
    }

    /**
     * A document from the app: a new one (id 0 or a target type set) is stored under a new id, a
     * downloaded one that comes back picked replaces the stored one. Its positions move the stock
     * when it has a stock effect.
     */
    ControlProto.Status saveDocument(User user, Dokument d) {
        int type = d.getTypDocelowy() != 0 ? d.getTypDocelowy() : d.getTypDokumentu();
        Document source = documents.stream().filter(x -> x.company.equals(user.company)
                && x.dokument.getIdDokumentu() == d.getIdDokumentu() && d.getIdDokumentu() > 0).findFirst().orElse(null);
        if (d.getIdDokumentu() > 0 && source == null) return error(6, "");
        boolean isNew = source == null || d.getTypDocelowy() != 0;
        if (isNew ? !user.may(type, DocumentTypeAuthorization::getCreateDocument) : !user.may(type, DocumentTypeAuthorization::getPicking))
            return error(5, "");
        if (warehouses.stream().noneMatch(w -> w.getId() == d.getIdMag())) return error(16, "Nie ma magazynu o id " + d.getIdMag());
        for (Dokument.Pozycja p : d.getPozycjeList()) {
            if (!articles.containsKey(p.getIdTowaru())) return error(12, "");
        }
        Document saved;
        if (isNew) {
            int id = documents.stream().mapToInt(x -> x.dokument.getIdDokumentu()).max().orElse(0) + 1;
            String number = d.getNumerDokumentu().isEmpty() || d.getTypDocelowy() != 0 ? "DOK " + id : d.getNumerDokumentu();
            saved = new Document(user.company, "", d.toBuilder().setIdDokumentu(id).setTypDokumentu(type).setTypDocelowy(0)
                    .setNumerDokumentu(number).build());
            documents.add(saved);
            if (source != null) source.dokument = source.dokument.toBuilder().setBlokujPobieranieDokumentu(d.getBlokujPobieranieDokumentu()).build();
        } else {
            saved = source;
            saved.dokument = d;
        }
        if (d.getSkutekMagazynowy() != 0) moveStock(saved.dokument);
        return ok(saved.dokument.getIdDokumentu(), saved.dokument.getNumerDokumentu());
    }

    private void moveStock(Dokument d) {
        int type = d.getTypDokumentu();
        for (Dokument.Pozycja p : d.getPozycjeList()) {
            Towar t = articles.get(p.getIdTowaru());
            double factor = t.getJmDodatkoweList().stream().filter(j -> j.getNazwa().equals(p.getJm()))
                    .mapToDouble(Towar.JmDodatkowa::getPrzelicznik).findFirst().orElse(1);
            double quantity = p.getIloscTerm() * factor;
            if (IN.contains(type) || COUNT.contains(type)) changeStock(d.getIdMag(), t.getId(), quantity, COUNT.contains(type));
            if (OUT.contains(type) || MOVE.contains(type)) changeStock(d.getIdMag(), t.getId(), -quantity, false);
            if (MOVE.contains(type)) changeStock(d.getIdMagDocel(), t.getId(), quantity, false);
            if (!p.getSn().isEmpty() && (OUT.contains(type) || MOVE.contains(type)))
                serials.removeIf(s -> s.getSn().equals(p.getSn()) && s.getIdMagazynu() == d.getIdMag());
            if (!p.getSn().isEmpty() && (IN.contains(type) || MOVE.contains(type)))
                serials.add(SerialNumber.newBuilder().setIdPozycji(nextId++).setIdTowaru(t.getId())
                        .setIdMagazynu(MOVE.contains(type) ? d.getIdMagDocel() : d.getIdMag()).setSn(p.getSn()).build());
        }
    }

    private void changeStock(int warehouse, int article, double quantity, boolean set) {
        double[] s = stock.computeIfAbsent(warehouse, k -> new TreeMap<>()).computeIfAbsent(article, k -> new double[2]);
        s[0] = set ? quantity : s[0] + quantity;
    }

    void saveLog(ControlProto.File file) {
        logs.add(file);
    }

    static ControlProto.Status ok(int id, String name) {
        return ControlProto.Status.newBuilder().setKod(0).setIdOrLength(id).setNazwa(name).build();
    }

    static ControlProto.Status error(int code, String text) {
        return ControlProto.Status.newBuilder().setKod(code).setOpis(text).build();
    }

    /** A change made on the server: one more record in the data file's form (a record with a known id replaces it). */
    public synchronized void change(String line) {
        load(line.replace("\\n", "\n").split("\\|", -1));
    }

    // ---- read access for tests

    public synchronized Map<String, Integer> getCompanies() {
        return new LinkedHashMap<>(companies);
    }

    public synchronized List<Towar> getArticles() {
        return new ArrayList<>(articles.values());
    }

    public synchronized Towar getArticle(int id) {
        return articles.get(id);
    }

    public synchronized List<Kontrahent> getPartners() {
        return new ArrayList<>(partners.values());
    }

    public synchronized List<Document> getDocuments() {
        return new ArrayList<>(documents);
    }

    /** Stock of an article in a warehouse, 0 when none is held. */
    public synchronized double getStock(int warehouse, int article) {
        return stock.getOrDefault(warehouse, Map.of()).getOrDefault(article, new double[2])[0];
    }

    public synchronized List<SerialNumber> getSerialNumbers() {
        return new ArrayList<>(serials);
    }

    public synchronized List<ByteString> getPictures(int article) {
        return new ArrayList<>(pictures.getOrDefault(article, List.of()));
    }

    public synchronized List<ControlProto.File> getLogs() {
        return new ArrayList<>(logs);
    }
}
