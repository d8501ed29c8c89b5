/*
 * Static helpers for hex dumps, regex checks, device identifiers, keyboard hiding, random numbers,
 * choosing a document price, word splitting and zero-padding quantities. The
 * "pref_price_for_documents" setting links setDefaultPriceForDocument, which picks and stores a
 * price name, with getPriceForDocument, which maps that name to one of a Ceny's three prices.
 */
package pl.zennonex.xmag;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.zennonex.xmag.dao.sqlite.TowaryParametryDao;
import pl.zennonex.xmag.dataobject.database.Ceny;
import pl.zennonex.xmag.dataobject.protobuffers.SchematyProto;
import pl.zennonex.xmag.prefs.SettingsProvider;

public class Utilities
{

    private static final String TAG = Utilities.class.getSimpleName();

    private static final Pattern S_PATTERN_MAC_ADDRESS = Pattern.compile("([0-9a-fA-F]{2}:){5}[0-9a-fA-F]{2}");
    /**
     * The * quantifier lets the empty string match, so isStringNumericOnly("") returns true.
     */
    private static final Pattern S_PATTERN_NUMERIC_ONLY = Pattern.compile("^[0-9]*$");

    /**
     * Each byte is masked with 0xFF so negative bytes print as two digits, and no zero padding is
     * added: {0x0A, -1} gives "[0xa, 0xff]". The final ", " is trimmed off. Null or empty input
     * gives "[]".
     */
    public static String bytesToHexString(byte[] message)
    {
        if (message != null && message.length > 0)
        {
            String representation = "[";

            for (int i = 0; i < message.length; i++)
                representation += "0x" + Integer.toHexString(message[i] & 0xFF) + ", ";

            representation = representation.substring(0, representation.length() - 2) + "]";

            return representation;
        }
        else
            return "[]";
    }

    public static boolean isStringNumericOnly(String barcode) {
        Matcher matcher = S_PATTERN_NUMERIC_ONLY.matcher(barcode);

        return matcher.matches();
    }

    /**
     * Above API 28 it returns "ID" + ANDROID_ID. On API 28 with READ_PHONE_STATE granted it
     * returns Build.getSerial(). Otherwise it falls back to Build.SERIAL.
     */
    public static String getSn(Context context)
    {
        if (Build.VERSION.SDK_INT > 28)
        {
            return "ID" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        if (Build.VERSION.SDK_INT == 28 && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
            return Build.getSerial();

        return Build.SERIAL;
    }

    public static boolean isValueNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Returns null when getDeviceId throws SecurityException because the permission is missing.
     */
    public static String getImei(Context context)
    {
        try
        {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            return telephonyManager.getDeviceId();
        }
        catch (SecurityException ex)
        {
            return null;
        }

    }

    public static String getAndroidId(Context context)
    {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns null when the Wi-Fi info read throws SecurityException.
     */
    public static String getMacAddress(Context context)
    {
        try
        {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            return wifiManager.getConnectionInfo().getMacAddress();
        }
        catch (SecurityException ex)
        {
            return null;
        }
    }

    public static Date getCurrentDate() {
        return Calendar.getInstance().getTime();
    }

    /**
     * Hides the soft keyboard of the currently focused view in the given Activity.
     */
    public static void hideKeyboard(Activity a) {
        InputMethodManager inputManager = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = a.getCurrentFocus();

        if (v != null)
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * min is inclusive and max exclusive, so (5, 8) yields 5, 6 or 7. max must exceed min, or
     * Random.nextInt throws IllegalArgumentException.
     */
    public static int generateRandomMinMax(int min, int max)
    {
        Random rand = new Random();

        return rand.nextInt((max - min)) + min;
    }

    /**
     * A saved name that equals cena1, cena2 or cena3 is kept. Otherwise the first non-empty of
     * cena1, cena2 and cena3 is stored. If all three are empty, the setting is left unchanged.
     */
    public static void setDefaultPriceForDocument(Context mContext, SchematyProto.TowaryParametry parametry)
    {
        String savedPriceName = SettingsProvider.getString(mContext, "pref_price_for_documents", "");

        if (savedPriceName.isEmpty() || !(savedPriceName.equals(parametry.cena1) || savedPriceName.equals(parametry.cena2) || savedPriceName.equals(parametry.cena3)))
        {
            if (!parametry.cena1.isEmpty())
            {
                SettingsProvider.setString(mContext, "pref_price_for_documents", parametry.cena1);
            }
            else if (!parametry.cena2.isEmpty())
            {
                SettingsProvider.setString(mContext, "pref_price_for_documents", parametry.cena2);
            }
            else if (!parametry.cena3.isEmpty())
            {
                SettingsProvider.setString(mContext, "pref_price_for_documents", parametry.cena3);
            }
        }
    }

    /**
     * Accepts six colon-separated hex pairs in either case; dash-separated forms do not match.
     */
    public static boolean isCorrectMacAddress(String address) {

        Matcher matcher = S_PATTERN_MAC_ADDRESS.matcher(address);
        return matcher.matches();
    }

    /**
     * Whitespace-only text counts as empty, as does null.
     */
    public static boolean isTextFieldEmptyForSubiekt(String text)
    {
        return text == null || text.trim().isEmpty();
    }

    public static void playForeignCodeSound(Context context)
    {
        // RingtoneManager may return null for the stored Uri; in that case nothing is played.
        Ringtone foreignCodeRingtone = RingtoneManager.getRingtone(context.getApplicationContext(), Uri.parse(SettingsProvider.getString(context, "pref_foreign_code_sound", "")));

        if (foreignCodeRingtone != null)
            foreignCodeRingtone.play();
    }

    public static boolean hasDeviceCamera()
    {
        return Camera.getNumberOfCameras() > 0;
    }

    /**
     * Cuts the word into chunks of maxLineLength with the remainder last: "abcdefg" with 3 gives
     * "abc", "def", "g". An empty word gives an empty list. maxLineLength is expected to be
     * positive.
     */
    public static LinkedList<String> breakTooLongWord(String word, int maxLineLength)
    {
        LinkedList<String> wordData = new LinkedList<String>();

        String wordPart = word;

        while (wordPart.length() > maxLineLength)
        {
            wordData.add(wordPart.substring(0, maxLineLength));

            wordPart = wordPart.substring(maxLineLength);
        }

        if (!wordPart.isEmpty())
            wordData.add(wordPart);

        return wordData;
    }

    /**
     * Compares the saved name with cena1, then cena2, then cena3, and returns the matching mCena
     * field; when names repeat, the first match wins. An empty setting or no match returns 0.0.
     */
    public static double getPriceForDocument(Ceny ceny, Context context)
    {
        TowaryParametryDao towaryParametryDao = new TowaryParametryDao(context);

        String priceForDocument = SettingsProvider.getString(context, "pref_price_for_documents", "");

        SchematyProto.TowaryParametry towaryParametry = towaryParametryDao.getParameters();

        if (priceForDocument.isEmpty())
        {
            return 0.0;
        }

        if (priceForDocument.equals(towaryParametry.cena1))
        {
            return ceny.mCena1;
        }

        if (priceForDocument.equals(towaryParametry.cena2))
        {
            return ceny.mCena2;
        }

        if (priceForDocument.equals(towaryParametry.cena3))
        {
            return ceny.mCena3;
        }

        return 0.0;
    }

    /**
     * Splits on '.' or ','. The integer part is left-padded and the decimal part right-padded with
     * zeros, and '.' is always used as the separator. Example: "3,5" with 4 and 3 gives
     * "0003.500". Parts longer than their width are not truncated.
     */
    public static String padQuantityStringWithZeros(String quantity, int numberOfIntegerPlaces, int numberOfDecimalPlaces)
    {
        String[] splittedQuantityString = quantity.split("\\.|\\,");

        String paddedIntegerPart = String.format("%" + numberOfIntegerPlaces + "s", splittedQuantityString[0]).replace(' ', '0');

        if (splittedQuantityString.length > 1)
        {
			String paddedDecimalPart = String.format("%-" + numberOfDecimalPlaces + "s", splittedQuantityString[1]).replace(' ', '0');

			paddedIntegerPart += "." + paddedDecimalPart;
		}

		return paddedIntegerPart;
    }
}
