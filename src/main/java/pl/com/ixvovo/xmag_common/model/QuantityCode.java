package pl.com.ixvovo.xmag_common.model;

import java.util.HashSet;
import java.util.Set;

/**
 * Parses scanned codes whose prefix, item index and quantity sit at fixed 1-based positions set by
 * a QuantityCodeConfig.
 */
public class QuantityCode {

    /**
     * Config with quantity codes disabled. parseQuantityCode never checks isQuantityCodeEnabled,
     * so with this config it still returns a non-null code with empty EAN and zero quantity.
     */
    public static final QuantityCodeConfig EMPTY_QTY_CODE_CONFIG = new QuantityCodeConfig() {
        private final Set<String> emptyHashSet = new HashSet<>();

        @Override
        public Set<String> getPrefixes() {
            return emptyHashSet;
        }

        @Override
        public int getPrefixStart() {
            return 0;
        }

        @Override
        public int getPrefixLength() {
            return 0;
        }

        @Override
        public int getIndexStart() {
            return 0;
        }

        @Override
        public int getIndexLength() {
            return 0;
        }

        @Override
        public int getQuantity2Start() {
            return 0;
        }

        @Override
        public int getQuantity2Length() {
            return 0;
        }

        @Override
        public int getQuantity1Start() {
            return 0;
        }

        @Override
        public int getQuantity1Length() {
            return 0;
        }

        @Override
        public boolean isQuantityCodeEnabled() {
            return false;
        }

        @Override
        public int getMinimalQtyCodeLength() {
            return 0;
        }

        @Override
        public boolean prefixIsPartOfEan() {
            return false;
        }

        @Override
        public boolean removeLeadingZerosFromIndex() {
            return false;
        }
    };

    /**
     * Start values are 1-based character positions. A length of 0 or less means the part is
     * absent.
     */
    public interface QuantityCodeConfig {

        Set<String> getPrefixes();

        int getPrefixStart();

        int getPrefixLength();

        int getIndexStart();

        int getIndexLength();

        int getQuantity2Start();

        int getQuantity2Length();

        int getQuantity1Start();

        int getQuantity1Length();

        boolean isQuantityCodeEnabled();

        int getMinimalQtyCodeLength();

        boolean prefixIsPartOfEan();

        boolean removeLeadingZerosFromIndex();

    }

    public final double mQuantity;
    private String mEan;

    public QuantityCode(String prefix, String index, double quantity, boolean removeLeadingZeros, boolean prefixIsPartOfEan) {
        mQuantity = quantity;
        // Zeros are stripped before the prefix is prepended, so the prefix keeps its own zeros.
        // For example "000123" becomes "123", and an all-zero index becomes empty.
        mEan = removeLeadingZeros ? index.replaceFirst("^0+", "") : index;
        if (prefixIsPartOfEan)
            mEan = prefix + mEan;
    }

    /**
     * Tries to parse given String into QuantityCode
     *
     * @param code   string to parse into QuantityCode
     * @param config qty code configuration with data offsets
     * @return the parsed QuantityCode or null if parsing was unsuccessful
     */
    public static QuantityCode parseQuantityCode(String code, QuantityCodeConfig config) {
        // Codes shorter than the configured minimum are rejected before any substring is taken.
        if (code != null && code.length() >= config.getMinimalQtyCodeLength()) {
            try {
                String quantityCodePrefix = parsePrefix(code, config);
                if (quantityCodePrefix == null) {
                    return null;
                }
                String ean = parseIndex(code, config);
                // The two parts are summed into one quantity. For example "12" and "5" give 12.0 +
                // 0.5 = 12.5.
                double quantity1 = parseQty1(code, config);
                double quantity2 = parseQty2(code, config);
                return new QuantityCode(
                        quantityCodePrefix,
                        ean,
                        quantity1 + quantity2,
                        config.removeLeadingZerosFromIndex(),
                        config.prefixIsPartOfEan());
            } catch (NullPointerException | NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Parses qty code prefix from the code
     *
     * @param code   QtyCode String
     * @param config qty code configuration with data offsets
     * @return matching qty code prefix or null if no matching prefix was found
     */
    private static String parsePrefix(String code, QuantityCodeConfig config) {
        // A positive prefix length requires the prefix to be in the configured set. Without one,
        // any code is accepted with an empty prefix.
        if (config.getPrefixLength() > 0) {
            String prefix = code.substring(config.getPrefixStart() - 1,
                    config.getPrefixStart() - 1 + config.getPrefixLength());
            if (config.getPrefixes().contains(prefix)) {
                return prefix;
            } else {
                return null;
            }
        } else
            return "";
    }

    /**
     * Parses item identifier from the code
     *
     * @param code   QtyCode String
     * @param config qty code configuration with data offsets
     * @return item identifier String
     */
    private static String parseIndex(String code, QuantityCodeConfig config) {
        if (config.getIndexLength() > 0) {
            return code.substring(config.getIndexStart() - 1,
                    config.getIndexStart() - 1 + config.getIndexLength());
        } else
            return "";
    }

    /**
     * Parses the integer part of the quantity from the code
     *
     * @param code   QtyCode String
     * @param config qty code configuration with data offsets
     * @return quantity
     */
    private static double parseQty1(String code, QuantityCodeConfig config) {
        if (config.getQuantity1Length() > 0) {
            String qty1String = code.substring(config.getQuantity1Start() - 1,
                    config.getQuantity1Start() - 1 + config.getQuantity1Length());
            // Text with a non-digit is read as 0 rather than failing.
            if (isNumber(qty1String))
                return Double.parseDouble(qty1String);
        }
        return 0;
    }

    /**
     * Parses the fractional part of the quantity from the code
     *
     * @param code   QtyCode String
     * @param config qty code configuration with data offsets
     * @return quantity
     */
    private static double parseQty2(String code, QuantityCodeConfig config) {
        if (config.getQuantity2Length() > 0) {
            String qty2String = code.substring(config.getQuantity2Start() - 1,
                    config.getQuantity2Start() - 1 + config.getQuantity2Length());
            if (isNumber(qty2String))
                return Double.parseDouble("0." + qty2String);
        }
        return 0;
    }

    /**
     * Returns true for an empty string. Callers only pass substrings of positive length.
     */
    private static boolean isNumber(String number) {
        for (char c : number.toCharArray()) {
            if (!Character.isDigit(c))
                return false;
        }
        return true;
    }

    public String getEan() {
        return mEan;
    }

}
