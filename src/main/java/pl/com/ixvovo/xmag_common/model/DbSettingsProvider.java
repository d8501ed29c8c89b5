/*
 * Reads and writes settings through the SharedPreferences from getSharedPref(), and derives values
 * from them for article lookup, list columns, document prices, weighted-code layout, label
 * printing and pending table sync. applyPreset writes a preset into the preferences, turning
 * numeric option codes into the strings that the getters later parse back, with defaults for
 * absent keys. Price choices compare a stored price name with the three price names from
 * TowaryParametry, either raw or in their "Cena ..." form, and Authorizations limits which prices
 * can be shown. The QuantityCodeConfig getters give QuantityCode the positions and lengths of each
 * weighted-code part.
 */
package pl.com.ixvovo.xmag_common.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashSet;
import java.util.Set;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.Authorizations;
import pl.com.ixvovo.xmag_common.dao.DocumentTypesDao;
import pl.com.ixvovo.xmag_common.dao.ParametersDao;
import pl.com.ixvovo.xmag_common.dataobject.db.Ceny;
import pl.com.ixvovo.xmag_common.dataobject.db.DocType;
import pl.com.ixvovo.xmag_common.protobuf.SchematyProto;
import pl.com.ixvovo.xmag_common.util.ConversionUtils;

/**
 * Database-related settings provider. Provides SharedPreferences and useful methods based on them.
 */
public class DbSettingsProvider extends BaseSettingsProvider implements QuantityCode.QuantityCodeConfig {

	/**
	 * Reads the last created article symbol and name from the SQLiteDatabase passed to the
	 * default-name methods.
	 */
	private final ParametersDao mParamsDao;

	public DbSettingsProvider(Context context, String dbName) {
		super(context, dbName);
		mParamsDao = new ParametersDao();
		// The check runs after super has already received dbName, so a null or empty name reaches
		// the base constructor before the exception is thrown.
		if (dbName == null || dbName.isEmpty())
			throw new IllegalArgumentException("Database name can't be empty!");
	}

	/**
	 * Apply a configuration preset.
	 *
	 * @param settings preset settings
	 */
	public void applyPreset(SchematyProto.Ustawienia settings) {
		// Copied into a HashSet so the preferences get a set of their own instead of the proto's
		// list.
		Set<String> prefixes = new HashSet<>(settings.getPrefiksyKodowWagowychList());
		final String resolution;
		// DPI code 0 maps to 203, 1 to 300 and 2 to 600. Any other code also gives 203, which
		// matches the getPrefResolution default.
		switch (settings.getDrukarkaDpi()) {
			case 0:
				resolution = "203";
				break;
			case 1:
				resolution = "300";
				break;
			case 2:
				resolution = "600";
				break;
			default:
				resolution = "203";
		}
		// Positions and lengths are stored as strings because the getters parse them with
		// Integer.parseInt. Link code 0 is stored as "ip" and any other code as "bt".
		SharedPreferences.Editor editor = getSharedPref().edit()
				.putStringSet("pref_quantity_prefixes", prefixes)
				.putString("pref_qty_code_prefix_start", String.valueOf(settings.getStartPrefiksu()))
				.putString("pref_qty_code_prefix_length", String.valueOf(settings.getDlugoscPrefiksu()))
				.putString("pref_qty_code_index_start", String.valueOf(settings.getStartIndeksu()))
				.putString("pref_qty_code_index_length", String.valueOf(settings.getDlugoscIndeksu()))
				.putString("pref_qty1_start", String.valueOf(settings.getStartWagiCalk()))
				.putString("pref_qty1_length", String.valueOf(settings.getDlugoscWagiCalk()))
				.putString("pref_qty2_start", String.valueOf(settings.getStartWagiUlamek()))
				.putString("pref_qty2_length", String.valueOf(settings.getDlugoscWagiUlamek()))
				.putString("pref_printer_ip", settings.getDrukarkaAdrIp())
				.putString("pref_printer_mac", settings.getDrukarkaAdrMac())
				.putString("pref_printer_data_link", settings.getDrukarkaLacze() == 0 ? "ip" : "bt");
		// A language code other than 0 to 3 leaves pref_printer_type at its previous value.
		switch (settings.getDrukarkaJezyk()) {
			case 0:
				editor.putString("pref_printer_type", "zpl");
				break;
			case 1:
				editor.putString("pref_printer_type", "epl");
				break;
			case 2:
				editor.putString("pref_printer_type", "gzpl");
				break;
			case 3:
				editor.putString("pref_printer_type", "gepl");
				break;
		}
		// Label size is stored one-based, so preset size 0 is written as "1", the getLabelSize
		// default.
		editor
				.putString("pref_printer_label_size", String.valueOf(settings.getRozmEtykiety() + 1))
				.putString("pref_printer_port", String.valueOf(settings.getDrukarkaPort()))
				.putString("pref_printer_resolution", resolution)
				.putString("pref_default_article_name", settings.getTowarDomyslnaNazwa())
				.putBoolean("pref_ean_as_default_symbol", settings.getKodJakoSymbol())
				.putBoolean("pref_enable_serial_numbers", settings.getKodDostawcy());
		// Only theme codes 1 to 4 are written; 0 or any other value keeps the current theme.
		if (settings.getMotyw() > 0 && settings.getMotyw() < 5)
			editor.putString("pref_theme", String.valueOf(settings.getMotyw()));
		// A zero default quantity is stored as "0". Other values go through
		// ConversionUtils.quantityToString so that getDefaultQuantity can parse them back.
		editor
				.putBoolean("pref_warn_stock_balance", settings.getSprawdzajStany())
				.putBoolean("pref_fast_scan", settings.getSzybkieSkanowanie())
				.putBoolean("pref_merge_articles", settings.getScalajTowary())
				.putBoolean("pref_code_repeating_lock", settings.getBlokujPowtorzeniaEan())
				.putString("pref_default_quantity", settings.getDomyslnaIloscPozycji() == 0 ? "0" : ConversionUtils.quantityToString(settings.getDomyslnaIloscPozycji()));
		// As with the printer language, an unknown foreign-code option keeps the previous value.
		switch (settings.getKodyObce()) {
			case 0:
				editor.putString("pref_foreign_code_action", "block");
				break;
			case 1:
				editor.putString("pref_foreign_code_action", "create_manually");
				break;
			case 2:
				editor.putString("pref_foreign_code_action", "ask");
				break;
			case 3:
				editor.putString("pref_foreign_code_action", "create_on_the_fly");
				break;
		}
		editor
				.putBoolean("pref_enable_qty_codes", false)
				.putString("scan_article_search_fields", getArticleSearchFields(settings));
		// apply() updates the in-memory preferences at once. That lets prefixesExist,
		// getMinimalFinalEanWidth and quantityCodePartsAreOverlapping read the new layout before
		// the enable flag is decided.
		editor.apply();
		// Weighted codes are enabled only when at least one prefix exists, prefix plus index
		// length fits R.integer.length_barcode, and no two parts share a position. In every other
		// case the flag stays false.
		if(settings.getPrzetwarzajKodyWazone()) {
			// If coded quantity is not properly configured, we can't enable weighted codes support.
			if (prefixesExist() && getMinimalFinalEanWidth() <= mContext.getResources().getInteger(R.integer.length_barcode)
					&& !quantityCodePartsAreOverlapping()) {
				editor.putBoolean("pref_enable_qty_codes", true);
			}
		} else editor.putBoolean("pref_enable_qty_codes", false);
		// A second apply stores the enable flag decided above, using the same editor.
		editor.apply();
	}

	/**
	 * Builds a comma-separated list in the fixed order ean, symbol, pole1 to pole4. For example,
	 * EAN and Pole2 enabled gives "ean,pole2", and no flags give "". getArticleLookupFields reads
	 * the list back.
	 */
	private String getArticleSearchFields(SchematyProto.Ustawienia settings) {
		StringBuilder result = new StringBuilder();
		if (settings.getSzukajWgEan()) {
			result.append("ean");
		}
		if (settings.getSzukajWgSymbol()) {
			if (result.length() > 0)
				result.append(",");
			result.append("symbol");
		}
		if (settings.getSzukajWgPole1()) {
			if (result.length() > 0)
				result.append(",");
			result.append("pole1");
		}
		if (settings.getSzukajWgPole2()) {
			if (result.length() > 0)
				result.append(",");
			result.append("pole2");
		}
		if (settings.getSzukajWgPole3()) {
			if (result.length() > 0)
				result.append(",");
			result.append("pole3");
		}
		if (settings.getSzukajWgPole4()) {
			if (result.length() > 0)
				result.append(",");
			result.append("pole4");
		}
		return result.toString();
	}

	/**
	 * Keeps the stored document price if it still names one of the three prices, raw or
	 * user-friendly. Otherwise it picks the first non-empty of Cena1, Cena2 and Cena3, and leaves
	 * the stored value untouched if all three are empty.
	 */
	public void setDefaultPriceForDocument(SchematyProto.TowaryParametry towaryParametry) {
		String defaultPriceForDocument = getString("pref_price_for_documents", "");
		if (!defaultPriceForDocument.isEmpty()
				&& (
				defaultPriceForDocument.equals(towaryParametry.getCena1())
						|| defaultPriceForDocument.equals(convertPriceNameToUserFriendly(towaryParametry.getCena1()))
						|| defaultPriceForDocument.equals(towaryParametry.getCena2())
						|| defaultPriceForDocument.equals(convertPriceNameToUserFriendly(towaryParametry.getCena2()))
						|| defaultPriceForDocument.equals(towaryParametry.getCena3())
						|| defaultPriceForDocument.equals(convertPriceNameToUserFriendly(towaryParametry.getCena3()))
		))
			return;
		if (!towaryParametry.getCena1().isEmpty()) {
			setString("pref_price_for_documents", towaryParametry.getCena1());
		} else if (!towaryParametry.getCena2().isEmpty()) {
			setString("pref_price_for_documents", towaryParametry.getCena2());
		} else if (!towaryParametry.getCena3().isEmpty()) {
			setString("pref_price_for_documents", towaryParametry.getCena3());
		}
	}

	public LookupFields getArticleLookupFields() {
		// Defaults to "ean,symbol" when nothing is stored. Each flag is found with
		// String.contains, not by splitting the list.
		String lookupFields = getString("scan_article_search_fields", "ean,symbol");
		return new LookupFields(lookupFields.contains("ean"), lookupFields.contains("symbol"),
				lookupFields.contains("pole1"), lookupFields.contains("pole2"), lookupFields.contains("pole3"), lookupFields.contains("pole4"),
				lookupFields.contains("partia"));
	}

	/**
	 * pref_article_list_fields holds numeric ids, compared with the ids of Pole1 to Pole4.
	 * pref_article_list_prices holds price names, matched raw or user-friendly, and each matched
	 * price is shown only if the matching Authorizations permission allows it.
	 */
	public ArticleListFields getFieldsToDisplay(Delegates.Supplier<TowaryParametry> tpSupplier, Authorizations auth) {
		ArticleListFields result = new ArticleListFields();
		String visibleFields = getString("pref_article_list_fields", "");
		TowaryParametry tp = tpSupplier.get();
		for (String fieldId : visibleFields.split(",")) {
			if (fieldId.isEmpty())
				continue;
			// A non-numeric token makes Integer.parseInt throw NumberFormatException out of this
			// method.
			int i = Integer.parseInt(fieldId);
			if (i == tp.getPole1().getId()) {
				result.mShowPole1 = true;
			} else if (i == tp.getPole2().getId()) {
				result.mShowPole2 = true;
			} else if (i == tp.getPole3().getId()) {
				result.mShowPole3 = true;
			} else if (i == tp.getPole4().getId()) {
				result.mShowPole4 = true;
			}
		}
		visibleFields = getString("pref_article_list_prices", "");
		for (String fieldId : visibleFields.split(",")) {
			if (fieldId.isEmpty())
				continue;
			if (fieldId.equals(tp.getCena1()) || fieldId.equals(convertPriceNameToUserFriendly(tp.getCena1()))) {
				result.mShowCena1 = auth.canViewPrice1();
			} else if (fieldId.equals(tp.getCena2()) || fieldId.equals(convertPriceNameToUserFriendly(tp.getCena2()))) {
				result.mShowCena2 = auth.canViewPrice2();
			} else if (fieldId.equals(tp.getCena3()) || fieldId.equals(convertPriceNameToUserFriendly(tp.getCena3()))) {
				result.mShowCena3 = auth.canViewPrice3();
			}
		}
		return result;
	}

	/**
	 * Empty names, and names already containing "cena" in any case, come back unchanged. Any other
	 * name is lowercased and prefixed, so "Detal" becomes "Cena detal".
	 */
	public static String convertPriceNameToUserFriendly(String priceName) {
		return priceName.isEmpty() || priceName.toLowerCase().contains("cena") ? priceName : "Cena " + priceName.toLowerCase();
	}

	/**
	 * @param barcode ean barcode. Can be null or empty.
	 * @return Default symbol for newly created article.
	 */
	public String getDefaultArticleSymbol(SQLiteDatabase db, String barcode) {
		// The last created symbol wins only when that option is on. Next comes the barcode, if the
		// EAN-as-symbol option is on; otherwise the result is an empty string.
		String lastSymbol = mParamsDao.getString(db, "last_created_article_symbol");
		if (!lastSymbol.isEmpty()) {
			if (getBoolean("pref_use_last_created_article_symbol", false))
				return lastSymbol;
		}
		if (barcode != null && !barcode.isEmpty() && getBoolean("pref_ean_as_default_symbol", false))
			return barcode;
		return "";
	}

	public String getDefaultArticleName(SQLiteDatabase db) {
		// Uses the last created name when one exists and the option is on; otherwise the
		// configured default name, or "Nowy towar" if none is set.
		String lastSymbol = mParamsDao.getString(db, "last_created_article_name");
		if (!lastSymbol.isEmpty() && getBoolean("pref_use_last_created_article_name", false))
			return lastSymbol;
		else
			return getString("pref_default_article_name", "Nowy towar");
	}

	public String getDefaultDocumentName() {
		// Reads the counter without changing it; an unset counter gives "Nowy dokument 1".
		return "Nowy dokument " + getInt("last_local_document_nr", 1);
	}

	public void incrementLastLocalDocumentNr() {
		// An unset counter counts as 1, so the first increment stores 2.
		int lastNr = getInt("last_local_document_nr", 1);
		setInt("last_local_document_nr", ++lastNr);
	}

	public double getDefaultQuantity() {
		String defaultValue = "1";
		String strQty = getSharedPref().getString("pref_default_quantity", defaultValue);
		// Parses the stored string, normalises it through ConversionUtils.quantityToString and
		// parses it again. The value is 1 when unset and 0 after a preset with a zero default.
		return Double.parseDouble(ConversionUtils.quantityToString(Double.parseDouble(strQty)));
	}

	public PositionListFields getPositionFieldsToDisplay(Delegates.Supplier<TowaryParametry> tpSupplier, Authorizations auth,
			int docTypeId, DocumentTypesDao documentTypesDao) {
		PositionListFields result = new PositionListFields();
		// Tokens default to "ean,cena". Extra-field tokens count only when TowaryParametry reports
		// that the field exists, and each sets a title made of the field name and a colon. Unknown
		// tokens are ignored.
		String visibleFields = getSharedPref().getString("pref_fields_on_position_list", "ean,cena");
		TowaryParametry tp = tpSupplier.get();
		for (String fieldId : visibleFields.split(",")) {
			if (fieldId.isEmpty())
				continue;
			if ("field1".equals(fieldId) && tp.hasExtraField1()) {
				result.mShowField1 = true;
				result.mField1Title = tp.getPole1().getName() + ":";
			} else if ("field2".equals(fieldId) && tp.hasExtraField2()) {
				result.mShowField2 = true;
				result.mField2Title = tp.getPole2().getName() + ":";
			} else if ("field3".equals(fieldId) && tp.hasExtraField3()) {
				result.mShowField3 = true;
				result.mField3Title = tp.getPole3().getName() + ":";
			} else if ("field4".equals(fieldId) && tp.hasExtraField4()) {
				result.mShowField4 = true;
				result.mField4Title = tp.getPole4().getName() + ":";
			} else if ("positionfield1".equals(fieldId) && tp.hasPositionExtraField1()) {
				result.mShowPositionField1 = true;
				result.mPositionField1Title = tp.getPozycjaPole1().getName() + ":";
			} else if ("ean".equals(fieldId))
				result.mShowEan = true;
			else if ("symbol".equals(fieldId)) {
				result.mShowSymbol = true;
			} else if ("stan".equals(fieldId)) {
				result.mStock = true;
			} else if ("rezerwacja".equals(fieldId)) {
				result.mReservedStock = true;
			} else if ("cena".equals(fieldId)) {
				result.mShowPrice = true;
			}
		}
		String priceForDocument = getPriceForDocument(docTypeId, documentTypesDao);
		// The price column stays only if the document's price name matches a price the user may
		// view; for example, a document priced by Cena2 also needs canViewPrice2.
		result.mShowPrice = result.mShowPrice
				&& (
				(tp.getCena1().equals(priceForDocument) || convertPriceNameToUserFriendly(tp.getCena1()).equals(priceForDocument)) && auth.canViewPrice1()
						|| (tp.getCena2().equals(priceForDocument) || convertPriceNameToUserFriendly(tp.getCena2()).equals(priceForDocument)) && auth.canViewPrice2()
						|| (tp.getCena3().equals(priceForDocument) || convertPriceNameToUserFriendly(tp.getCena3()).equals(priceForDocument)) && auth.canViewPrice3()
		);
		return result;
	}

	public BigDecimal getPriceForDocument(int docType, Ceny prices, Delegates.Supplier<TowaryParametry> tpSupplier,
			DocumentTypesDao documentTypesDao) {
		// Stays 0 when the price name is empty or matches none of the three names.
		double price = 0.0;
		String priceName;
		TowaryParametry tp = tpSupplier.get();
		priceName = getPriceForDocument(docType, documentTypesDao);
		if (!priceName.isEmpty()) {
			if (priceName.equals(tp.getCena1()) || priceName.equals(convertPriceNameToUserFriendly(tp.getCena1()))) {
				price = prices.mCena1;
			} else if (priceName.equals(tp.getCena2()) || priceName.equals(convertPriceNameToUserFriendly(tp.getCena2()))) {
				price = prices.mCena2;
			} else if (priceName.equals(tp.getCena3()) || priceName.equals(convertPriceNameToUserFriendly(tp.getCena3()))) {
				price = prices.mCena3;
			}
		}
		// The double is converted to BigDecimal and rounded HALF_UP to two places, so 4.5 becomes
		// 4.50.
		BigDecimal decimalPrice = new BigDecimal(price);
		return decimalPrice.setScale(2, RoundingMode.HALF_UP);
	}

	private String getPriceForDocument(int docType, DocumentTypesDao documentTypesDao) {
		// The document type's own price id comes first. The global default price is used only when
		// documentTypesDao finds no type.
		DocType dt = documentTypesDao.get(docType);
		if (dt == null) {
			// No document type, fall back to the default price for documents.
			return getString("pref_price_for_documents", "");
		}
		return dt.priceId;
	}

	//
	// QuantityCodeConfig
	//

	@Override
	public boolean isQuantityCodeEnabled() {
		return getBoolean("pref_enable_qty_codes", false);
	}

	@Override
	public Set<String> getPrefixes() {
		// Falls back to sDefaultSet when no prefixes are stored.
		return getSharedPref().getStringSet("pref_quantity_prefixes", sDefaultSet);
	}

	@Override
	public boolean removeLeadingZerosFromIndex() {
		return getSharedPref().getBoolean("weight_code_sku_remove_leading_zeros", false);
	}

	@Override
	public boolean prefixIsPartOfEan() {
		return getSharedPref().getBoolean("prefix_is_part_of_article_code", false);
	}

	public void setQuantityPrefixes(Set<String> prefixes) {
		getSharedPref().edit().putStringSet("pref_quantity_prefixes", prefixes).apply();
	}

	@Override
	public int getPrefixStart() {
		// Starts are one-based positions and lengths are character counts, both stored as strings
		// with a default of "1". Any non-numeric value throws NumberFormatException. The same
		// holds for the getters below.
		return Integer.parseInt(getSharedPref().getString("pref_qty_code_prefix_start", "1"));
	}

	@Override
	public int getPrefixLength() {
		return Integer.parseInt(getSharedPref().getString("pref_qty_code_prefix_length", "1"));
	}

	@Override
	public int getIndexStart() {
		return Integer.parseInt(getSharedPref().getString("pref_qty_code_index_start", "1"));
	}

	@Override
	public int getIndexLength() {
		return Integer.parseInt(getSharedPref().getString("pref_qty_code_index_length", "1"));
	}

	@Override
	public int getQuantity1Start() {
		return Integer.parseInt(getSharedPref().getString("pref_qty1_start", "1"));
	}

	@Override
	public int getQuantity1Length() {
		return Integer.parseInt(getSharedPref().getString("pref_qty1_length", "1"));
	}

	@Override
	public int getQuantity2Start() {
		return Integer.parseInt(getSharedPref().getString("pref_qty2_start", "1"));
	}

	@Override
	public int getQuantity2Length() {
		return Integer.parseInt(getSharedPref().getString("pref_qty2_length", "1"));
	}

	public int getMaximalExistingPrefixLength() {
		// Stays 0 when no prefixes are stored.
		int result = 0;
		for (String prefix : getPrefixes()) {
			if (prefix.length() > result)
				result = prefix.length();
		}
		return result;
	}

	public boolean prefixesExist() {
		return !getPrefixes().isEmpty();
	}

	@Override
	public int getMinimalQtyCodeLength() {
		// The result is the furthest end (start - 1 + length) of any part with a positive length.
		// For example, prefix 1/2, index 3/5, quantity 8/3 and fraction 11/2 give max(2, 7, 10,
		// 12) = 12.
		int result = 0;
		if (getPrefixLength() > 0) {
			result = getPrefixStart() - 1 + getPrefixLength();
			// A start below 1 can make the end negative, which is clamped to 0.
			if (result <= 0) result = 0;
		}
		if (getIndexLength() > 0) {
			int index = getIndexStart() - 1 + getIndexLength();
			if (index > result) result = index;
		}
		if (getQuantity1Length() > 0) {
			int quantity1 = getQuantity1Start() - 1 + getQuantity1Length();
			if (quantity1 > result) result = quantity1;
		}
		if (getQuantity2Length() > 0) {
			int quantity2 = getQuantity2Start() - 1 + getQuantity2Length();
			if (quantity2 > result) result = quantity2;
		}
		return result;
	}

	public int getMinimalFinalEanWidth() {
		// Length of the article code made from prefix and index; applyPreset checks it against
		// R.integer.length_barcode.
		return getPrefixLength() + getIndexLength();
	}

	/**
	 * Checks the weighted code parts against a bitfield of occupied code positions
	 * to find out whether the currently set configuration would overlap.
	 *
	 * @return true if provided configuration would overlap, false otherwise.
	 */
	public boolean quantityCodePartsAreOverlapping() {
		// Bit n stands for one-based code position n + 1.
		int occupiedFields = 0;
		final int[] starts = new int[] {
				getPrefixStart() - 1, getIndexStart() - 1, getQuantity1Start() - 1, getQuantity2Start() - 1
		};
		final int[] lengths = new int[] {
				getPrefixLength(), getIndexLength(), getQuantity1Length(), getQuantity2Length()
		};
		for (int part = 0; part < 4; part++) {
			// A loop for each part
			for (int b = 0; b < (lengths[part]); b++) {
				// A loop for a single part:
				int previousOccupiedField = occupiedFields;
				// OR-ing an already set bit leaves the value unchanged, which signals an overlap.
				// For example, a prefix at 1 with length 2 and an index starting at 2 both set bit
				// 1.
				occupiedFields |= (int) Math.pow(2.0, starts[part] + b);
				if (occupiedFields <= previousOccupiedField) {
					return true;
				}
			}
		}
		return false;
	}

	//
	// label printing
	//

	public void setLabelTemplate(String templateName) {
		getSharedPref().edit().putString("pref_label_template", templateName).apply();
	}

	public String getLabelTemplate() {
		return getSharedPref().getString("pref_label_template", "xmag_price_label");
	}

	public int getPrefPrinterPort() {
		// The port defaults to 9100.
		return Integer.parseInt(getSharedPref().getString("pref_printer_port", "9100"));
	}

	/**
	 * @return Printer's resolution (dpi) value. 203 is default.
	 */
	public int getPrefResolution() {
		return Integer.parseInt(getSharedPref().getString("pref_printer_resolution", "203"));
	}

	public String getLabelSize() {
		// Kept as a string; the "1" default is also what applyPreset writes for preset size 0.
		return getSharedPref().getString("pref_printer_label_size", "1");
	}

	public void setLabelSize(String size) {
		getSharedPref().edit().putString("pref_printer_label_size", size).apply();
	}

	public Point getLabelMargin() {
		// Margins are stored as strings and parsed on every call; both default to 0.
		return new Point(Integer.parseInt(getSharedPref().getString("pref_label_margin_x", "0")),
				Integer.parseInt(getSharedPref().getString("pref_label_margin_y", "0")));
	}

	public void setLabelMargin(int leftMargin, int topMargin) {
		getSharedPref().edit()
				.putString("pref_label_margin_x", String.valueOf(leftMargin))
				.putString("pref_label_margin_y", String.valueOf(topMargin))
				.apply();
	}

	//
	// Required sync
	//

	public synchronized void requireSync(String table) {
		// The stored set is copied before it is changed, as Android requires for getStringSet
		// results. It is written back only when the table is new, and synchronized keeps these
		// read-modify-write steps from interleaving on one instance.
		Set<String> requiredTables = new HashSet<>(getSharedPref().getStringSet("required_sync_tables", new HashSet<String>()));
		if (!requiredTables.contains(table)) {
			requiredTables.add(table);
			getSharedPref().edit().putStringSet("required_sync_tables", requiredTables).apply();
		}
	}

	public synchronized void requiredSyncDone(String[] tables) {
		// Removes each listed table that is present, then writes once, and only if something was
		// removed.
		Set<String> requiredTables = new HashSet<>(getSharedPref().getStringSet("required_sync_tables", new HashSet<String>()));
		boolean changed = false;
		for (String t : tables) {
			if (requiredTables.contains(t)) {
				requiredTables.remove(t);
				changed = true;
			}
		}
		if (changed) {
			getSharedPref().edit().putStringSet("required_sync_tables", requiredTables).apply();
		}
	}

	public synchronized boolean requiresSynchronization(String table) {
		Set<String> requiredTables = new HashSet<>(getSharedPref().getStringSet("required_sync_tables", new HashSet<String>()));
		return requiredTables.contains(table);
	}
}
