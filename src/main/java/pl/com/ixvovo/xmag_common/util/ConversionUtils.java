/*
 * Static helpers that convert values to and from text and bytes. They cover fixed-pattern date
 * formats, price and quantity formats that print a dot as decimal separator, little-endian int
 * packing, SHA-256 hex digests and a few string and list helpers. The format objects are shared
 * static instances, and quantity precision is switched for the whole app by a public static flag
 * read on each call.
 */
package pl.com.ixvovo.xmag_common.util;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ConversionUtils {

	//region static fields
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	private static final SimpleDateFormat DATE_FORMAT_PL = new SimpleDateFormat("dd-MM-yyyy");
    private static final SimpleDateFormat DATE_FORMAT_SELECTION 			= new SimpleDateFormat("dd.MM.yyyy");
	private static final SimpleDateFormat DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	private static final SimpleDateFormat DATETIME_FORMAT_WITHOUT_MILISECONDS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Up to three (or four) decimals, trailing zeros dropped, no grouping: 2.5 prints as 2.5 and
	 * 1.23456 as 1.235.
	 */
	private static final DecimalFormat QUANTITY_FORMAT_3_DECIMAL 	= new DecimalFormat("###########0.###");
	private static final DecimalFormat QUANTITY_FORMAT_4_DECIMAL 	= new DecimalFormat("###########0.####");
	/**
	 * Exactly two decimals, no grouping: 12.5 prints as 12.50.
	 */
	private static final DecimalFormat PRICE_FORMAT 				= new DecimalFormat("###########0.00");
	
	//endregion

	// region public static fields
	public static boolean sUse4DecimalPlacesForQuantity = false;
	// endregion
	
	//region public static methods

	public static int getIntFromByteArray(byte[] bArray, int pos)
	{
		// Little-endian: bytes {1, 0, 0, 0} starting at pos give 1; the top byte needs no mask
		// because shifting it by 24 pushes its sign extension out.
		return bArray[pos + 3] << 24 | (bArray[pos + 2] & 0xFF) << 16 | (bArray[pos + 1] & 0xFF) << 8 | bArray[pos] & 0xFF;
	}
	
	public static byte[] getByteArrayFromInt(int iVal)
	{
		// Inverse of getIntFromByteArray, low byte first: 258 becomes {2, 1, 0, 0}.
		return new byte[] {
				(byte) iVal ,
				(byte) (iVal >>> 8),
				(byte) (iVal >>> 16)  ,
				(byte) (iVal >>> 24)    };
	}
	
	public static String priceToEditableString(double dVal)
	{
		// DecimalFormat uses the default locale's decimal separator, so a comma, as in a Polish
		// locale, is turned into a dot: 12.5 gives 12,50 and then 12.50.
		return PRICE_FORMAT.format(dVal).replace(",", ".");
	}
	
	public static String priceToEditableString(BigDecimal price)
	{
		return PRICE_FORMAT.format(price).replace(",", ".");
	}
	
	public static String quantityToString(double qty) {
		// The flag is read on each call, so changing it affects all later output.
		DecimalFormat df = sUse4DecimalPlacesForQuantity ? QUANTITY_FORMAT_4_DECIMAL : QUANTITY_FORMAT_3_DECIMAL;
       return df.format(qty).replace(",", ".");
	}
	
	public static String quantityToString(BigDecimal qty) {
		DecimalFormat df = sUse4DecimalPlacesForQuantity ? QUANTITY_FORMAT_4_DECIMAL : QUANTITY_FORMAT_3_DECIMAL;
		return df.format(qty).replace(",", ".");
	}
	
	public static String sha256(byte[] bytes)
	{
	    try{
	        MessageDigest digest = MessageDigest.getInstance("SHA-256");
	        byte[] hash = digest.digest(bytes);
	        StringBuffer hexString = new StringBuffer();

	        for (int i = 0; i < hash.length; i++) {
	            // Each byte becomes two lowercase hex digits, with a leading zero for values below
	            // 16 (0x0a gives 0a), so the result has 64 characters.
	            String hex = Integer.toHexString(0xff & hash[i]);
	            if(hex.length() == 1) hexString.append('0');
	            hexString.append(hex);
	        }

	        return hexString.toString();
	    } catch(Exception ex){
	       // Checked failures are rethrown as RuntimeException.
	       throw new RuntimeException(ex);
	    }
		
	}
	
	public static String sha256(String input)
	{
		try {
			return  sha256(input.getBytes("UTF-8"));
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		} 
		
	}
	
	public static String removeCharAt(String s, int pos) {
        // Null or a negative or too large pos returns s unchanged, and pos equal to the length
        // does too; ("abc", 1) gives "ac".
        if (s != null && pos >= 0 && pos <= s.length()) {
        		s = s.substring(0, pos) + (pos + 1 < s.length() ? s.substring(pos + 1) : "");
        }
        return s;
	}
	
	//endregion
	
	//region DateTime methods
	
	public static Date getDateFromString(String s) throws ParseException { return DATE_FORMAT.parse(s); }
	
    public static String getStringFromDatePl(Date d) { return d != null ? DATE_FORMAT_PL.format(d) : null; }

    public static String getStringFromDateSelection(Date date) { return date != null ? DATE_FORMAT_SELECTION.format(date) : null; }
	
	public static String getStringFromDate(Date d) { return d != null ? DATE_FORMAT.format(d) : null; }


	public static String getStringFromDateTime(Date d) { return d != null ? DATETIME_FORMAT.format(d) : null; }
	
	public static Date getDateTimeFromString(String s) throws ParseException
	{
	    // null is read as the epoch
	    if(s == null) return new Date(0); 
	    return DATETIME_FORMAT.parse(s);
	}
	
    public static String getStringFromDateTimeWithoutMiliseconds(Date d) { return d != null ? DATETIME_FORMAT_WITHOUT_MILISECONDS.format(d) : null; }
	
	//endregion

	//region array-list conversion
	public static String[] listToArray(List<String> list)
	{
		// Copies in iteration order into an array of exactly the list's size.
		String[] arr = new String[list.size()];
		int i = 0;
		for(String str : list) {
			arr[i] = str; 
			++i;
		}
		return arr;
	}
	//endregion
	

}
