package pl.zennonex.xmag;

import android.content.Context;

import pl.zennonex.xmag.dataobject.QuantityCode;
import pl.zennonex.xmag.prefs.SettingsProvider;

public class BarcodeInfo
{

    private QuantityCode mQuantityCode;
    private String mBarcode;

    public BarcodeInfo(String barcode, Context context) {

        if (barcode != null) {
            mBarcode = reduceScannedEan(barcode, context);

            if (mBarcode != null && SettingsProvider.getBoolean(context, "pref_enable_qty_codes", false)) {

                //Check whether we have received a quantity code.
                mQuantityCode = QuantityCode.parseQuantityCode(mBarcode, context);

                // If we have a quantity code, set a new barcode with an EAN field from the Code.
                if (mQuantityCode != null) mBarcode = mQuantityCode.getEan();
            }
        }
    }

    /**
     * @return EAN field from QuantityCode if its not null, or original barcode assigned to object.
     */
    public String getBarcode() {
        return mQuantityCode == null ? mBarcode : mQuantityCode.getEan();
    }

    /**
     * @return Barcode assigned to the object.
     */
    public String getFullBarcode() {
        return mBarcode;
    }

    public boolean isQuantityCode() {
        return getQuantityCode() != null;
    }

    public QuantityCode getQuantityCode() {
        return mQuantityCode;
    }

    private String reduceScannedEan(String scannedEan, Context mContext)
    {
        //Remove NUL chars from scanned EAN.
        String eanAfterRemovingZeros = scannedEan.replace("\u0000", "");

        String eanAfterRemoving1 = reduceScannedEan1(eanAfterRemovingZeros, mContext);
        String eanAfterRemoving12 = reduceScannedEan2(eanAfterRemoving1, mContext);

        return eanAfterRemoving12;
    }

    private String reduceScannedEan1(String scannedEan, Context mContext)
    {
        int eanBeginning = SettingsProvider.getPrefEanBeginningPosition(mContext);
        int eanEnding = SettingsProvider.getPrefEanEndingPosition(mContext);
        String eanToSearch = "";

        if (eanBeginning > 0)
            eanBeginning -= 1;
        else
            eanBeginning = 0;

        if (eanEnding > 0)
            eanEnding -= 1;
        else
            eanEnding = 0;

        switch (eanBeginning)
        {
            //If eanBeginning is higher than eanEnding, copy chars from eanBeggining to last char in scanned EAN.
            default:
                if (eanBeginning < scannedEan.length())
                {
                    if (eanEnding < eanBeginning)
                    {
                        eanToSearch = scannedEan.substring(eanBeginning);
                        break;
                    }
                    //If eanBeginning and eanEnding are equal, take only char from that position.
                    else if (eanBeginning == eanEnding)
                    {
                        eanToSearch = String.valueOf(scannedEan.charAt(eanBeginning));
                        break;
                    }
                    else
                    {
                        if (eanEnding < scannedEan.length())
                        {
                            eanToSearch = scannedEan.substring(eanBeginning, eanEnding + 1);
                            break;
                        }

                        eanToSearch = scannedEan.substring(eanBeginning);
                    }
                }
        }

        return eanToSearch;
    }

    private String reduceScannedEan2(String scannedEan, Context mContext)
    {
        final String eanEndingTag = SettingsProvider.getString(mContext, "pref_ean_ending_tag", "");
        String eanAfterRemovingFooter = "";

        if (eanEndingTag.isEmpty() || !scannedEan.contains(eanEndingTag))
        {
            eanAfterRemovingFooter = scannedEan;
        }
        else if (scannedEan.length() == eanEndingTag.length())
        {
            eanAfterRemovingFooter = "";
        }
        else if (scannedEan.length() != eanEndingTag.length())
        {
            eanAfterRemovingFooter = scannedEan.substring(0, scannedEan.indexOf(eanEndingTag));
        }

        return eanAfterRemovingFooter;
    }

    public boolean isNumericOnly() {
        return Utilities.isStringNumericOnly(mBarcode);
    }
}
