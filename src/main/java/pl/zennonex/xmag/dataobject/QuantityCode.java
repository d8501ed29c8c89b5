/*
 * Cuts a scanned code into prefix, index and quantity fields, with every position and length taken
 * from SettingsProvider. It keeps the parsed quantity alongside the prefix and index text.
 * parseQuantityCode does the cutting, and getEan rebuilds the code without its quantity digits.
 */
package pl.zennonex.xmag.dataobject;

import android.content.Context;

import pl.zennonex.xmag.prefs.SettingsProvider;

public class QuantityCode {
    public final double mQuantity;
    private final String mPrefix;
    private final String mIndex;

    public QuantityCode(String prefix, String index, double quantity) {
        mPrefix = prefix;
        mIndex = index;
        mQuantity = quantity;
    }

    /**
     * Configured start positions are 1-based, hence the - 1. The integer part of the quantity
     * comes from field 1 and the fraction digits from field 2. For example "0015" and "25" give 15
     * + 0.25 = 15.25. Parsing uses double precision. Returns null when the code is too short, the
     * prefix is not accepted, or a NumberFormatException is raised.
     */
    public static QuantityCode parseQuantityCode(String ean, Context context) {
        QuantityCode result = null;
        // A null code, or one shorter than the configured minimum length, gives null without
        // reading any other setting.
        if (ean != null && SettingsProvider.getMinimalQtyCodeLength(context) <= ean.length()) {
            try {
                String prefix = "";
                double quantity = 0.0;

                // With a prefix length of 0 no prefix check is made and the prefix stays empty.
                if (SettingsProvider.getPrefixLength(context) > 0) {
                    prefix = ean.substring(SettingsProvider.getPrefixStart(context) - 1, SettingsProvider.getPrefixStart(context) - 1 + SettingsProvider.getPrefixLength(context));
                    if (!isValidPrefix(prefix, context)) {
                        return null;
                    }
                }

                String index = "";
                if (SettingsProvider.getIndexLength(context) > 0) {
                    index = ean.substring(SettingsProvider.getIndexStart(context) - 1, SettingsProvider.getIndexStart(context) - 1 + SettingsProvider.getIndexLength(context));
                }

                if (SettingsProvider.getQuantity1Length(context) > 0) {
                    String str = ean.substring(SettingsProvider.getQuantity1Start(context) - 1, SettingsProvider.getQuantity1Start(context) - 1 + SettingsProvider.getQuantity1Length(context));
                    // A field that is not all digits is skipped, which leaves its part of the
                    // quantity at 0 instead of failing the parse.
                    if (isNumber(str)) {
                        quantity = Double.parseDouble(str);
                    }
                }

                if (SettingsProvider.getQuantity2Length(context) > 0) {
                    String str = ean.substring(SettingsProvider.getQuantity2Start(context) - 1, SettingsProvider.getQuantity2Start(context) - 1 + SettingsProvider.getQuantity2Length(context));
                    if (isNumber(str)) {
                        // Prepending "0." turns the digits into a fraction, so "5" and "50" both
                        // add 0.5.
                        quantity += Double.parseDouble("0." + str);
                    }
                }
                result = new QuantityCode(prefix, index, quantity);
            } catch (NullPointerException | NumberFormatException e) {
            }
        }
        return result;
    }

    private static boolean isValidPrefix(String prefix, Context context) {
        String[] validPrefixes = SettingsProvider.getQuantityPrefixes(context);
        for (String valid : validPrefixes) {
            // Accepts the slice when it contains any configured prefix anywhere in it, not only
            // when it equals one.
            if (prefix.contains(valid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks with Character.isDigit, so an empty string passes as a number.
     */
    private static boolean isNumber(String value) {
        char[] chars = value.toCharArray();
        for (char character : chars) {
            if (!Character.isDigit(character)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Joins prefix and index only; prefix "21" with index "12345" gives "2112345".
     */
    public String getEan() {
        StringBuilder ean = new StringBuilder();
        ean.append(mPrefix);
        ean.append(mIndex);
        return ean.toString();
    }
}
