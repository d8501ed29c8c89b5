package pl.com.ixvovo.xmag_common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * The star quantifier lets an empty string count as numeric-only.
     */
    private static final Pattern S_PATTERN_NUMERIC_ONLY = Pattern.compile("^[0-9]*$");
    /**
     * Used with matches, so the whole input must be six colon-separated hex pairs, in either
     * letter case.
     */
    private static final Pattern S_PATTERN_MAC_ADDRESS = Pattern.compile("([0-9a-fA-F]{2}:){5}[0-9a-fA-F]{2}");


    public static boolean isStringNumericOnly(String value) {
        Matcher m = S_PATTERN_NUMERIC_ONLY.matcher(value);
        return m.matches();
    }

    public static boolean isCorrectMacAddress(String macAddress) {
        return S_PATTERN_MAC_ADDRESS.matcher(macAddress).matches();
    }

    /**
     * Null or whitespace-only input counts as empty, whereas isValueNullOrEmpty treats a lone
     * space as not empty.
     */
    public static boolean isTextFieldEmptyForSubiekt(String value) {
        if (value == null) return true;
        return value.trim().isEmpty();
    }
    
    public static boolean isValueNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
