/*
 * Wraps the app's default SharedPreferences in static getters and setters that use fixed key
 * strings. Most numeric settings are stored as decimal strings and parsed on each read, so a
 * stored value that is not numeric makes Integer.parseInt throw NumberFormatException. applyPreset
 * copies a received settings message into many keys in one editor, then uses the quantity-code
 * helpers below to decide whether weighted-code processing may stay on, and finally discards the
 * cached printer objects. Other methods build a login message from stored connection values, turn
 * stored comma-separated field lists plus article parameters read through TowaryParametryDao into
 * display flags, and track the installer file, label layout and local document numbering. Every
 * access goes through getSharedPref, which caches one SharedPreferences instance for the process.
 */
package pl.zennonex.xmag.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.Utilities;
import pl.zennonex.xmag.dao.sqlite.TowaryParametryDao;
import pl.zennonex.xmag.dao.sqlite.UzytkownicyDao;
import pl.zennonex.xmag.dataobject.protobuffers.ControlProto;
import pl.zennonex.xmag.dataobject.protobuffers.SchematyProto;
import pl.zennonex.xmag.dbaccess.DbContract;
import pl.zennonex.xmag.printer.LabelPrinterFactory;
import pl.zennonex.xmag.util.ConversionUtils;

public class SettingsProvider {

    /**
     * Timeouts are stored in seconds as strings; getPrefConnTimeout and getPrefRwTimeout multiply
     * them by 1000.
     */
    private static final String RW_TIMEOUT_DEFAULT_S = "60";
    private static final String CONN_TIMEOUT_DEFAULT_S = "5";

    /**
     * Fallbacks that generateLogin uses when the SQL Server instance or user name key has never
     * been written.
     */
    private static final String SQLSERVER_INSTANCE_DEFAULT = "INSERTGT";
    private static final String SQLSERVER_USERNAME_DEFAULT = "sa";
    /**
     * Default passed to getStringSet when no prefix set is stored, so in that case callers receive
     * this shared empty set itself.
     */
    private static Set<String> sDefaultSet = new HashSet<>();
    /**
     * Lazily created by getSharedPref and reused by every method afterwards.
     */
    private static SharedPreferences mSharedPref = null;

    /**
     * Synchronized so that concurrent first calls create only one instance; sDefaultSet is
     * replaced with a fresh empty set only on that first call.
     */
    private static synchronized SharedPreferences getSharedPref(Context context) {
        if (mSharedPref == null) {
            sDefaultSet = new HashSet<>();
            mSharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return mSharedPref;
    }

    public static void applyPreset(Context context, SchematyProto.Ustawienia parametry) {
        // Copying the message's prefix list into a HashSet collapses duplicates, so prefixes 21,
        // 21 and 28 are stored as the set {21, 28}.
        Set<String> setPrefiksyKodowWagowych = new HashSet<>();
        for (String prefiks : parametry.prefiksyKodowWagowych) {
            setPrefiksyKodowWagowych.add(prefiks);
        }
        // Resolution codes 0, 1 and 2 map to 203, 300 and 600; any other code keeps the initial
        // "203".
        String drukarkaDpi = "203";
        switch (parametry.drukarkaDpi) {
            case 0:
                drukarkaDpi = "203";
                break;
            case 1:
                drukarkaDpi = "300";
                break;
            case 2:
                drukarkaDpi = "600";
                break;
        }

        // Integer fields are written as strings because the getters below parse strings. The data
        // link is "ip" only when drukarkaLacze is 0; any other value stores "bt".
        SharedPreferences.Editor sharedPref = getSharedPref(context).edit()
            .putStringSet("pref_quantity_prefixes", setPrefiksyKodowWagowych)
            .putString("pref_qty_code_prefix_start", String.valueOf(parametry.startPrefiksu))
            .putString("pref_qty_code_prefix_length", String.valueOf(parametry.dlugoscPrefiksu))
            .putString("pref_qty_code_index_start", String.valueOf(parametry.startIndeksu))
            .putString("pref_qty_code_index_length",String.valueOf(parametry.dlugoscIndeksu))
            .putString("pref_qty1_start", String.valueOf(parametry.startWagiCalk))
            .putString("pref_qty1_length",String.valueOf(parametry.dlugoscWagiCalk))
            .putString("pref_qty2_start", String.valueOf(parametry.startWagiUlamek))
            .putString("pref_qty2_length", String.valueOf(parametry.dlugoscWagiUlamek))

            .putBoolean("pref_reader_sound_enabled", parametry.skanerDzwiek)
            .putBoolean("pref_vibrations_enabled", parametry.skanerWibracje)
            .putString("pref_ean_beginning_position", String.valueOf(parametry.poczatekEan))
            .putString("pref_ean_ending_position", String.valueOf(parametry.koniecEan))
            .putString("pref_ean_ending_tag", parametry.znacznikKoncaEan)

            .putString("pref_printer_ip", parametry.drukarkaAdrIp)
            .putString("pref_printer_mac", parametry.drukarkaAdrMac)
            .putString("pref_printer_data_link", parametry.drukarkaLacze == 0 ? "ip" : "bt");
        // Language codes 0 to 3 select a printer type; for any other code nothing is put, so the
        // previously stored type is kept.
        switch (parametry.drukarkaJezyk) {
            case 0:
                sharedPref.putString("pref_printer_type", "zpl");
                break;
            case 1:
                sharedPref.putString("pref_printer_type", "epl");
                break;
            case 2:
                sharedPref.putString("pref_printer_type", "gzpl");
                break;
            case 3:
                sharedPref.putString("pref_printer_type", "gepl");
                break;
        }
        // The label size is stored one higher than the message value, so rozmEtykiety 0 becomes
        // "1", which is also the default in getLabelSize.
        sharedPref.putString("pref_printer_label_size", String.valueOf(parametry.rozmEtykiety + 1))
            .putString("pref_printer_port", String.valueOf(parametry.drukarkaPort))
            .putString("pref_printer_resolution", drukarkaDpi)

            .putString("pref_default_article_name", parametry.towarDomyslnaNazwa)
            .putBoolean("pref_ean_as_default_symbol", parametry.kodJakoSymbol)
            .putBoolean("pref_enable_serial_numbers", parametry.kodDostawcy);

        // Only theme values 1 to 4 are written; 0 or anything outside that range leaves the stored
        // theme unchanged.
        if(parametry.motyw > 0 && parametry.motyw < 5) {
            sharedPref.putString("pref_theme", String.valueOf(parametry.motyw));
        }
        sharedPref.putBoolean("pref_warn_stock_balance", parametry.sprawdzajStany);
        sharedPref.putBoolean("pref_fast_scan", parametry.szybkieSkanowanie);
        sharedPref.putBoolean("pref_merge_articles", parametry.scalajTowary);
        sharedPref.putBoolean("pref_code_repeating_lock", parametry.blokujPowtorzeniaEan);
        // Zero is stored literally as "0"; other values are formatted with
        // ConversionUtils.quantityToString, the same formatter getDefaultQuantity applies on read.
        sharedPref.putString("pref_default_quantity", parametry.domyslnaIloscPozycji == 0 ? "0" : ConversionUtils.quantityToString(parametry.domyslnaIloscPozycji));

        // Codes outside 0 to 3 put nothing, so the previous foreign-code action stays in effect.
        switch (parametry.kodyObce) {
            case 0:
                sharedPref.putString("pref_foreign_code_action", "block");
                break;
            case 1:
                sharedPref.putString("pref_foreign_code_action", "create_manually");
                break;
            case 2:
                sharedPref.putString("pref_foreign_code_action", "ask");
                break;
            case 3:
                sharedPref.putString("pref_foreign_code_action", "create_on_the_fly");
                break;
        }

        // apply updates the in-memory SharedPreferences before it returns. The quantity-code
        // checks below read through this same cached instance, so they must run after this call to
        // see the new prefix and position values.
        sharedPref.apply();

        //Kody ilościowe
        setBoolean(context, "pref_enable_qty_codes", false);
        // Example: prefix length 2 and index length 5 give a minimal width of 7, which must not
        // exceed R.integer.length_barcode. If any of the three checks fails, the flag keeps the
        // false written just above.
        if(parametry.przetwarzajKodyWazone) {
            //Jeżeli nie zdefiniowano prefixów
            //albo wysuniemy się poza ustalony zakres skanera
            //lub gdy pola kodu ilościowego nachodzą na siebie, przetwarzanie kodów wagowych pozostaje wyłączone
            if(prefixesExist(context) &&
                getMinimalFinalEanWidth(context) <= context.getResources().getInteger(R.integer.length_barcode) &&
                !quantityCodePartsAreOverlapping(context)) {
                setBoolean(context, "pref_enable_qty_codes", true);
            }
        } else {
            setBoolean(context, "pref_enable_qty_codes", false);
        }

        //Resetuj drukarki
        LabelPrinterFactory.deletePrinterDataLinkInstance();
        // Both cached printer objects held by LabelPrinterFactory are discarded after the printer
        // keys above have been rewritten.
        LabelPrinterFactory.deleteLabelPrinterInstance();
    }

    /**
     * Generic accessors share the cached instance. Each setter opens its own editor and applies
     * it, so several setter calls are separate writes rather than one batch.
     */
    public static String getString(Context context, String key, String defValue) {
        return getSharedPref(context).getString(key,defValue);
    }

    public static void setString(Context context, String key, String value) {
        getSharedPref(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getSharedPref(context).getInt(key,defValue);
    }

    public static void setInt(Context context, String key, int value) {
        getSharedPref(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSharedPref(context).getBoolean(key,defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        getSharedPref(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Both keys go through one editor and are applied together.
     */
    public static void setDefaultEntityAndUsername(Context context, String entity, String username) {
        getSharedPref(context).edit().putString("pref_default_entity", entity)
            .putString("pref_default_username", username).apply();
    }

    /**
     * Positions are 1-based strings; with no stored value the beginning defaults to 1 and the
     * ending to 1000000.
     */
    public static int getPrefEanBeginningPosition(Context context) {
        return Integer.parseInt(getSharedPref(context).getString("pref_ean_beginning_position", "1"));
    }

    public static int getPrefEanEndingPosition(Context context) {
        return Integer.parseInt(getSharedPref(context).getString("pref_ean_ending_position", "1000000"));
    }

    /**
     * Stored as a string with the default 8080. Unlike the other setters, setPrefApiPort takes the
     * port before the context.
     */
    public static int getPrefApiPort(Context context) {
        return Integer.parseInt(getSharedPref(context).getString("pref_api_port", "8080"));
    }

    public static void setPrefApiPort(int port, Context context) {
        getSharedPref(context).edit().putString("pref_api_port", String.valueOf(port)).apply();
    }

    /**
     * Overwrites any existing terminal name with "Terminal_" followed by the value
     * Utilities.generateRandomMinMax returns for the bounds 1000000 and 9999999.
     */
    public static void setRandomTerminalName(Context context) {
        getSharedPref(context).edit().putString("pref_terminal_name", "Terminal_" +
            Utilities.generateRandomMinMax(1000000, 9999999)).apply();
    }

    /**
     * Fills a login message from the stored entity, SQL credentials and terminal name. The server
     * field is set only when both host and instance are non-empty; for example, host "srv" and
     * instance "A" give "srv\A". Otherwise serwerSQL keeps whatever the new message holds by
     * default.
     */
    public static ControlProto.Login generateLogin(Context context, String order) {
        ControlProto.Login login = new ControlProto.Login();

        login.podmiot = getString(context, "pref_sgt_podmiot", "");
        login.autentykacja = false;

        login.uzytkownikSQL = getString(context, "pref_sqlserver_username", SQLSERVER_USERNAME_DEFAULT);
        login.uzytkownikSQLHaslo = getString(context, "pref_sqlserver_password", "");

        String serverIpString = getString(context, "pref_sqlserver_ip", "");
        String serverInstanceString = getString(context, "pref_sqlserver_instance", SQLSERVER_INSTANCE_DEFAULT);
        if(!serverIpString.isEmpty() && !serverInstanceString.isEmpty()) {
            login.serwerSQL = serverIpString + "\\" + serverInstanceString;
        }

        login.order = order;
        login.nazwaTerminala = getString(context, "pref_terminal_name", "");
        login.deviceId = Utilities.getSn(context);
        // An empty or null serial number is only logged; the login is still returned with that
        // value.
        if(login.deviceId == null || login.deviceId.isEmpty() ) {
            Log.e("xmag", "Pusty numer seryjny!");
        }
        // Fixed version values are written into every login, whatever the stored settings hold.
        login.versionName = "2.0.3";
        login.versionCode = 303;
        login.protocolVersion = 14;

        return login;
    }

    /**
     * The entity and user name go to preferences, and pref_sgt_podmiot is what generateLogin reads
     * back later. The password is handed separately to UzytkownicyDao.
     */
    public static void saveLoginData(Context context, ControlProto.Login login) {
        getSharedPref(context).edit().putString("pref_sgt_podmiot", login.podmiot)
            .putString("pref_sgt_username", login.uzytkownik).apply();
        UzytkownicyDao.setPassword(context, login.uzytkownik, login.uzytkownikHaslo);
    }

    /**
     * As the SharedPreferences contract requires, callers must not modify the returned set.
     */
    public static Set<String> getQuantityPrefixes(Context context) {
        return getSharedPref(context).getStringSet("pref_quantity_prefixes", sDefaultSet);
    }

    public static void setQuantityPrefixes(Context context, Set<String> prefixes) {
        getSharedPref(context).edit().putStringSet("pref_quantity_prefixes", prefixes).apply();
    }

    /**
     * These eight getters return the 1-based start positions and the lengths of the prefix, index,
     * integer-quantity and fraction-quantity parts of a weighted code. Each falls back to 1 when
     * unset.
     */
    public static int getPrefixStart(Context context) {
        return Integer.parseInt(getSharedPref(context).getString("pref_qty_code_prefix_start", "1"));
    }

    public static int getPrefixLength(Context context) {
        return Integer.parseInt(getSharedPref(context).getString("pref_qty_code_prefix_length", "1"));
    }

    public static int getIndexStart(Context context) {
        return Integer.parseInt(getSharedPref(context).getString("pref_qty_code_index_start", "1"));
    }

    public static int getIndexLength(Context context) {
        return Integer.parseInt(getSharedPref(context).getString("pref_qty_code_index_length", "1"));
    }

    public static int getQuantity1Start(Context context) {
        return Integer.parseInt(getSharedPref(context).getString("pref_qty1_start", "1"));
    }

    public static int getQuantity1Length(Context context) {
        return Integer.parseInt(getSharedPref(context).getString("pref_qty1_length", "1"));
    }

    public static int getQuantity2Start(Context context) {
        return Integer.parseInt(getSharedPref(context).getString("pref_qty2_start", "1"));
    }

    public static int getQuantity2Length(Context context) {
        return Integer.parseInt(getSharedPref(context).getString("pref_qty2_length", "1"));
    }

    /**
     * Returns the length of the longest stored prefix, or 0 when the set is empty. For example,
     * {"2", "28"} gives 2.
     */
    public static int getMaximalExistingPrefixLength(Context context) {
        int maxWidth = 0;
        Set<String> prefixes = getQuantityPrefixes(context);
        for(String prefix: prefixes) {
            if(prefix.length() > maxWidth ) {
                maxWidth = prefix.length();
            }
        }
        return maxWidth;
    }

    public static boolean prefixesExist(Context context) {
        return !getQuantityPrefixes(context).isEmpty();
    }

    /**
     * The end of each part with a positive length is start - 1 + length, and the result is the
     * largest of these ends. Example: prefix 1/2 ends at 2, index 3/5 at 7, quantity1 8/3 at 10
     * and quantity2 11/2 at 12, so the result is 12. Zero-length parts are skipped, and if every
     * length is 0 the result is 0.
     */
    public static int getMinimalQtyCodeLength(Context context) {
        int maxWidth = 0;

        if( getPrefixLength(context) > 0 ) {
            int width = getPrefixStart(context) - 1 + getPrefixLength(context);
            if(width > maxWidth) {
                maxWidth = width;
            }
        }

        if( getIndexLength(context) > 0 ) {
            int width = getIndexStart(context) - 1 + getIndexLength(context);
            if(width > maxWidth) {
                maxWidth = width;
            }
        }

        if( getQuantity1Length(context) > 0 ) {
            int width = getQuantity1Start(context) - 1 + getQuantity1Length(context);
            if(width > maxWidth) {
                maxWidth = width;
            }
        }

        if( getQuantity2Length(context) > 0 ) {
            int width = getQuantity2Start(context) - 1 + getQuantity2Length(context);
            if(width > maxWidth) {
                maxWidth = width;
            }
        }

        return maxWidth;
    }

    /**
     * Adds the prefix and index lengths only, ignoring their positions; applyPreset compares this
     * sum with the scanner's barcode length.
     */
    public static int getMinimalFinalEanWidth(Context context) {
        return getPrefixLength(context) + getIndexLength(context);
    }

    /**
     * The 1-based starts are turned into 0-based bit indexes. Example: prefix start 1 length 2
     * sets bits 0 and 1; an index at start 2 length 1 then targets bit 1, which is already set, so
     * OR-ing it changes nothing and the method returns true. Parts of width zero add no bits and
     * can never overlap.
     */
    public static boolean quantityCodePartsAreOverlapping(Context context) {
        //Jeżeli pola kodu ilościowego (indeksu, prefixu oraz części całkowitej i ułamkowej wagi) nachodzą na siebie
        //zwraca true. W przeciwnym razie zwraca false.

        //Poszczególne pola ułóż sobie w bitmapie - każde pole tyle bitów ile ma szerokość
        //Jeżeli po dodaniu kolejnego bitu bitmapa nie wzrośnie (bit był już ustawiony) to pola na siebie nachodzą

        int[] positionsPlaned = new int[] {
            getPrefixStart(context) - 1,
            getIndexStart(context) - 1,
            getQuantity1Start(context) - 1,
            getQuantity2Start(context) - 1,
        };

        int[] positionsWidth = new int[] {
                getPrefixLength(context),
                getIndexLength(context),
                getQuantity1Length(context),
                getQuantity2Length(context),
        };

        // Starts empty; each non-overlapping position ORs in one more bit.
        int bitmap = 0;

        for(int i = 0; i < positionsPlaned.length; ++i) {
            for(int j = 0; j < positionsWidth[i]; ++j) {
                // Math.pow returns a double, so it is cast back to int before the OR.
                int bitSet = (int) Math.pow(2, positionsPlaned[i] + j);
                int calc = bitmap | bitSet;
                // When the bit is already set, calc equals bitmap, and that is the case this
                // comparison detects as an overlap.
                if (calc <= bitmap) {
                    return true;
                } else {
                    bitmap = calc;
                }
            }

        }
        return false;
    }

    /**
     * The stored string, default "1", is parsed, re-formatted with quantityToString and parsed
     * again. The returned value therefore matches the formatted form rather than the raw stored
     * text.
     */
    public static double getDefaultQuantity(Context context) {
        return Double.parseDouble(
            ConversionUtils.quantityToString(Double.parseDouble(
                getSharedPref(context).getString("pref_default_quantity", "1")
            ))
        );
    }

    /**
     * Reads comma-separated tokens, defaulting to "ean". A fieldN or positionfield1 token is
     * honored only when its parameter index is greater than 0 and within the matching DbContract
     * array; its title is that entry's name plus ":". Example: "ean,field2" with pole2 = 3 sets
     * mShowEan and mShowField2, with the title taken from entry 3. Index 0 is never shown, and
     * empty or unknown tokens are ignored.
     */
    public static PositionListFields getPositionFieldsToDisplay(Context context) {
        TowaryParametryDao towaryParametryDao = new TowaryParametryDao(context);
        final PositionListFields prefFields = new PositionListFields();
        String fieldsToDisplay = getSharedPref(context).getString("pref_fields_on_position_list", "ean");
        // Article parameters are loaded once per call through a newly created DAO.
        SchematyProto.TowaryParametry parametry = towaryParametryDao.getParameters();
        for (String field : fieldsToDisplay.split(",")) {
            if(field.isEmpty()) {
                //Empty field
            } else if("field1".equals(field) && parametry.pole1 > 0 && parametry.pole1 < DbContract.POLA_DODATKOWE_TOWARU.length) {
                prefFields.mShowField1 = true;
                prefFields.mField1Title = DbContract.POLA_DODATKOWE_TOWARU[parametry.pole1].mName + ":";
            } else if("field2".equals(field) && parametry.pole2 > 0 && parametry.pole2 < DbContract.POLA_DODATKOWE_TOWARU.length) {
                prefFields.mShowField2 = true;
                prefFields.mField2Title = DbContract.POLA_DODATKOWE_TOWARU[parametry.pole2].mName + ":";
            } else if("field3".equals(field) && parametry.pole3 > 0 && parametry.pole3 < DbContract.POLA_DODATKOWE_TOWARU.length) {
                prefFields.mShowField3 = true;
                prefFields.mField3Title = DbContract.POLA_DODATKOWE_TOWARU[parametry.pole3].mName + ":";
            } else if("field4".equals(field) && parametry.pole4 > 0 && parametry.pole4 < DbContract.POLA_DODATKOWE_TOWARU.length) {
                prefFields.mShowField4 = true;
                prefFields.mField4Title = DbContract.POLA_DODATKOWE_TOWARU[parametry.pole4].mName + ":";
            } else if("positionfield1".equals(field) && parametry.pozycjaPole1 > 0 && parametry.pozycjaPole1 < DbContract.POLA_DODATKOWE_POZYCJI.length) {
                prefFields.mShowPositionField1 = true;
                prefFields.mPositionField1Title = DbContract.POLA_DODATKOWE_POZYCJI[parametry.pozycjaPole1].mName + ":";
            } else if("ean".equals(field)) {
                prefFields.mShowEan = true;
            } else if("symbol".equals(field)) {
                prefFields.mShowSymbol = true;
            } else if("stan".equals(field)) {
                prefFields.mInventoryBalance = true;
            }
        }

        return prefFields;
    }

    /**
     * Field tokens are parsed as integers and matched against pole1 to pole4 in that order. Only
     * the first match is flagged, so if two poles hold the same value only the earlier flag is
     * set. A non-numeric token makes Integer.valueOf throw NumberFormatException. The default ""
     * splits into one empty token, which is skipped.
     */
    public static ArticleListFields getFieldsToDisplay(Context context) {
        TowaryParametryDao towaryParametryDao = new TowaryParametryDao(context);
        final ArticleListFields prefFields = new ArticleListFields();
        String fieldsToDisplay = getSharedPref(context).getString("pref_article_list_fields", "");
        SchematyProto.TowaryParametry parametry = towaryParametryDao.getParameters();
        for(String fieldString : fieldsToDisplay.split(",")) {
            if(fieldString.isEmpty()) {
                continue;
            }
            int field = Integer.valueOf(fieldString);
            if(field == parametry.pole1) {
                prefFields.mShowPole1 = true;
            } else if(field == parametry.pole2) {
                prefFields.mShowPole2 = true;
            } else if(field == parametry.pole3) {
                prefFields.mShowPole3 = true;
            } else if(field == parametry.pole4) {
                prefFields.mShowPole4 = true;
            }
        }

        // Price tokens are compared as strings with cena1 to cena3, again taking only the first
        // match.
        String prices = getSharedPref(context).getString("pref_article_list_prices", "");
        for(String price: prices.split(",")) {
            if(price.isEmpty()) {
                continue;
            }
            if(price.equals(parametry.cena1)) {
                prefFields.mShowCena1 = true;
            } else if (price.equals(parametry.cena2)) {
                prefFields.mShowCena2 = true;
            } else if (price.equals(parametry.cena3)) {
                prefFields.mShowCena3 = true;
            }
        }

        return prefFields;

    }

    /**
     * Reads up to three package names in key order and skips empty ones, so the list holds between
     * 0 and 3 entries.
     */
    public static List<String> getPackages(Context context) {
        String package0 = getString(context, "pref_package_name1", "");
        String package1 = getString(context, "pref_package_name2", "");
        String package2 = getString(context, "pref_package_name3", "");
        ArrayList<String> packages = new ArrayList<>();
        if(!package0.isEmpty()) {
            packages.add(package0);
        }
        if(!package1.isEmpty()) {
            packages.add(package1);
        }
        if(!package2.isEmpty()) {
            packages.add(package2);
        }
        return packages;
    }

    /**
     * Converts seconds to milliseconds: the default "5" gives 5000, and the read/write default
     * "60" gives 60000.
     */
    public static int getPrefConnTimeout(Context context) {
        return Integer.parseInt(getSharedPref(context).getString("pref_conn_timeout", CONN_TIMEOUT_DEFAULT_S)) * 1000;
    }

    public static int getPrefRwTimeout(Context context) {
        return Integer.parseInt(getSharedPref(context).getString("pref_rw_timeout", RW_TIMEOUT_DEFAULT_S)) * 1000;
    }

    /**
     * The name and the hash are written together, and both are cleared together by
     * getInstallerFileName.
     */
    public static void setInstallerFileName(Context context, String fileName, String fileHash) {
        getSharedPref(context).edit().putString("pref_installer_filename", fileName)
            .putString("pref_installer_hash", fileHash).apply();
    }

    /**
     * Returns the stored name only if that file exists in the public Downloads directory. If the
     * key is empty or the file is gone, both name and hash are cleared and "" is returned.
     */
    public static String getInstallerFileName(Context context) throws IOException {
        String result = getSharedPref(context).getString("pref_installer_filename", "");
        if(result.isEmpty()) {
            setInstallerFileName(context, "", "");
            return "";
        }
        File versionFile = new File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS) + "/" + result);
        if(versionFile.exists()) {
            return result;
        } else {
            setInstallerFileName(context, "", "");
            return "";
        }
    }

    /**
     * The template number is stored as a string, and getLabelTemplate returns 0 when none is
     * stored.
     */
    public static void setLabelTemplate(Context context, int labelTemplate) {
        getSharedPref(context).edit().putString("pref_label_template", String.valueOf(labelTemplate)).apply();
    }

    public static int getLabelTemplate(Context context) {
        return Integer.parseInt(getSharedPref(context).getString("pref_label_template", String.valueOf(0)));
    }

    /**
     * applyPreset writes this port; the default is 9100.
     */
    public static int getPrefPrinterPort(Context context){
        return Integer.parseInt(getSharedPref(context).getString("pref_printer_port", "9100"));
    }

    public static int getPrefResolution(Context context){
        return Integer.parseInt(getSharedPref(context).getString("pref_printer_resolution", "203"));
    }

    /**
     * Values written by applyPreset are already offset by one, so the default "1" corresponds to
     * proto size 0.
     */
    public static int getLabelSize(Context context){
        return Integer.parseInt(getSharedPref(context).getString("pref_printer_label_size", "1"));
    }

    /**
     * Margins are stored as separate strings, and each defaults to 0 when unset.
     */
    public static Point getLabelMargin(Context context) {
        return new Point(
            Integer.parseInt(getSharedPref(context).getString("pref_label_margin_x", "0")),
            Integer.parseInt(getSharedPref(context).getString("pref_label_margin_y", "0"))
        );
    }

    public static void setLabelMargin(Context context, int x, int y) {
        getSharedPref(context).edit()
            .putString("pref_label_margin_x", String.valueOf(x))
            .putString("pref_label_margin_y", String.valueOf(y))
            .apply();
    }

    /**
     * Stored as epoch milliseconds; when the key is absent the result is a Date at the epoch
     * itself.
     */
    public static Date getLastArticleChangeDateTime(Context context) {
        return new Date(getSharedPref(context).getLong("key_pref_article_change_datetime", 0));
    }

    public static void setLastArticleChangeDateTime(Context context, Date articleChangeDateTime) {
        getSharedPref(context).edit().putLong("key_pref_article_change_datetime",
            articleChangeDateTime.getTime()).apply();
    }

    /**
     * The name uses the current counter, which starts at 1; for example, "Nowy dokument 1" is
     * returned before any increment.
     */
    public static String getDefaultDocumentName(Context context) {
        return "Nowy dokument " + getInt(context, "last_local_document_nr", 1);
    }

    /**
     * Reads the counter and writes it back plus one, so the first call with nothing stored writes
     * 2.
     */
    public static void incrementLastLocalDocumentNr(Context context) {
        setInt(context, "last_local_document_nr", getInt(context, "last_local_document_nr", 1) + 1);
    }

}
