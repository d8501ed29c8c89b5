package pl.com.ixvovo.xmag_common.model;

import pl.com.ixvovo.xmag_common.util.StringUtils;

public class BarcodeInfo {
    public interface BarcodeConfig {
        int getEanBeginningPosition();
        int getEanEndingPosition();
        String getEanEndingMark();
    }

    private String mBarcode;
    private QuantityCode mQuantityCode;
    private BarcodeConfig mBarcodeConfig;

    /**
     * Create barcode info object with barcode string
     * @param barcode scanned barcode to parse
     */
    public BarcodeInfo(String barcode, BarcodeConfig barcodeConfig, QuantityCode.QuantityCodeConfig quantityCodeConfig) {
        if (barcode != null) {
            mBarcodeConfig = barcodeConfig;
            mBarcode = reduceScannedEan(barcode.trim());
            if (mBarcode != null && quantityCodeConfig.isQuantityCodeEnabled()) {
                mQuantityCode = QuantityCode.parseQuantityCode(mBarcode, quantityCodeConfig);
            }
        }
    }

    public String getBarcode() {
        return (mQuantityCode == null) ? mBarcode : mQuantityCode.getEan();
    }

    public String getFullBarcode() {
        return mBarcode;
    }

    public boolean isQuantityCode() {
        return getQuantityCode() != null;
    }

    public QuantityCode getQuantityCode() {
        return mQuantityCode;
    }

    private String reduceScannedEan(String scannedString) {
        scannedString = scannedString.replace("\u0000", ""); // strip NUL characters
        return reduceScannedEan2(reduceScannedEan1(scannedString));
    }

    private String reduceScannedEan1(String s) {
        int beginning = mBarcodeConfig.getEanBeginningPosition();
        int end = mBarcodeConfig.getEanEndingPosition();

        beginning = (beginning > 0) ? beginning - 1 : 0;
        end = (end > 0) ? end - 1 : 0;

        if (beginning < s.length()) {
            if (end < beginning ) {
                return s.substring(beginning);
            } else if (beginning == end) {
                return String.valueOf(s.charAt(beginning));
            } else if(end < s.length() ) {
                return s.substring(beginning, end + 1);
            } else {
                return s.substring(beginning);
            }
        } else
            return "";
    }

    private String reduceScannedEan2(String text){
        String tag_ending = mBarcodeConfig.getEanEndingMark();

        if(!tag_ending.isEmpty() && text.contains(tag_ending)){
            if( text.length() == tag_ending.length() )
                return "";
            else
                return text.substring(0, text.indexOf(tag_ending));
        } else
            return text;
    }

    public boolean isNumericOnly(){
        return StringUtils.isStringNumericOnly(getBarcode());
    }
}
