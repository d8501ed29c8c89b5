/*
 * Builds Bundles for preference screens from the article parameters. Each group of fields is
 * stored as two parallel string arrays, one of ids and one of display names, where index i of both
 * refers to the same field. Document preferences get only the position list fields. Article
 * preferences get the extra, search and price checker fields plus the price names.
 */
package pl.com.ixvovo.xmag_common.model;

import android.os.Bundle;

import java.util.ArrayList;

import pl.com.ixvovo.xmag_common.util.ConversionUtils;

/**
 * Prepares Extras for displaying in preferences screens.
 *
 */
public class PreferenceExtras {

	/**
	 * The returned bundle holds only the position_list_fields_ids and position_list_fields_names
	 * keys.
	 */
	public static Bundle putExtrasForDocumentPreferences(TowaryParametry ap) {
		Bundle bundle = new Bundle();
		// Pass names for position list fields

		putPositionListFields(ap, bundle);

		return bundle;
	}

	/**
	 * Each helper writes its own pair of keys. The "prices" array holds the three price names as
	 * returned, which may be empty.
	 */
	public static Bundle putExtrasForArticlePreferences(TowaryParametry ap) {
		Bundle bundle = new Bundle();
		// Pass names for article extra fields, article search fields and price checker fields

		putArticleExtraFields(bundle, ap);
		putArticleSearchFields(bundle, ap);
		putPriceCheckerFields(bundle, ap);
		bundle.putStringArray("prices", new String[]{ap.getCena1(), ap.getCena2(), ap.getCena3()});

		return bundle;
	}

	/**
	 * Sizes the arrays in putArticleExtraFields exactly. Its checks must match the ones there, or
	 * the writes would run past the array or leave null slots.
	 */
	private static int getArticleExtraFieldsCount(TowaryParametry ap) {
		int count = 0;
		if (ap.hasExtraField1()) {
			count++;
		}
		if (ap.hasExtraField2()) {
			count++;
		}
		if (ap.hasExtraField3()) {
			count++;
		}
		if (ap.hasExtraField4()) {
			count++;
		}
		return count;
	}

	private static void putArticleExtraFields(Bundle bundle, TowaryParametry ap) {
		int count = getArticleExtraFieldsCount(ap);
		String[] labels = new String[count];
		String[] ids = new String[count];

		// i starts at -1 and is incremented before each write, so enabled fields fill consecutive
		// slots. With fields 1 and 3 enabled, count is 2, slot 0 gets field 1 and slot 1 gets
		// field 3.
		int i = -1;
		if (ap.hasExtraField1()) {
			i++;
			labels[i] = ap.getPole1().getName();
			// Ids here are the fields' numeric ids as strings, not the field1..field4 keys used by
			// the other lists.
			ids[i] = String.valueOf(ap.getPole1().getId());
		}
		if (ap.hasExtraField2()) {
			i++;
			labels[i] = ap.getPole2().getName();
			ids[i] = String.valueOf(ap.getPole2().getId());
		}
		if (ap.hasExtraField3()) {
			i++;
			labels[i] = ap.getPole3().getName();
			ids[i] = String.valueOf(ap.getPole3().getId());
		}
		if (ap.hasExtraField4()) {
			i++;
			labels[i] = ap.getPole4().getName();
			ids[i] = String.valueOf(ap.getPole4().getId());
		}

		bundle.putStringArray("article_extra_field_ids", ids);
		bundle.putStringArray("article_extra_field_names", labels);
	}

	/**
	 * The five fixed columns always come first, followed by only the enabled extra fields and the
	 * position field. With only extra field 2 enabled, the ids are ean, symbol, stan, rezerwacja,
	 * cena, field2.
	 */
	private static void putPositionListFields(TowaryParametry parametry, Bundle bundle) {
		ArrayList<String> fieldNames = new ArrayList<>();
		ArrayList<String> fieldIds = new ArrayList<>();

		add(fieldNames, fieldIds, "EAN", "ean");
		add(fieldNames, fieldIds, "Symbol", "symbol");
		add(fieldNames, fieldIds, "Stan", "stan");
		add(fieldNames, fieldIds, "Rezerwacja", "rezerwacja");
		add(fieldNames, fieldIds, "Cena", "cena");
		if (parametry.hasExtraField1()) {
			add(fieldNames, fieldIds, parametry.getPole1().getName(), "field1");
		}
		if (parametry.hasExtraField2()) {
			add(fieldNames, fieldIds, parametry.getPole2().getName(), "field2");
		}
		if (parametry.hasExtraField3()) {
			add(fieldNames, fieldIds, parametry.getPole3().getName(), "field3");
		}
		if (parametry.hasExtraField4()) {
			add(fieldNames, fieldIds, parametry.getPole4().getName(), "field4");
		}
		if (parametry.hasPositionExtraField1()) {
			add(fieldNames, fieldIds, parametry.getPozycjaPole1().getName(), "positionfield1");
		}

		// Bundle.putStringArray takes arrays, so the lists are converted after all entries are
		// added.
		String[] fieldNamesArray = ConversionUtils.listToArray(fieldNames);
		String[] fieldIdsArray = ConversionUtils.listToArray(fieldIds);
		bundle.putStringArray("position_list_fields_ids", fieldIdsArray);
		bundle.putStringArray("position_list_fields_names", fieldNamesArray);
	}

	/**
	 * Adds to both lists together, which keeps the same index pointing at the same field in each.
	 */
	private static void add(ArrayList<String> fieldNames, ArrayList<String> fieldIds, String label, String id) {
		fieldNames.add(label);
		fieldIds.add(id);
	}

	/**
	 * Always seven entries in fixed positions, whatever fields are configured. A disabled extra
	 * field gets a default label, and configured names have their commas removed.
	 */
	private static void putArticleSearchFields(Bundle bundle, TowaryParametry ap) {
		String[] articleFieldsIds = new String[]{"ean", "symbol", "pole1", "pole2", "pole3", "pole4", "partia"};
		String[] articleFieldsNames = new String[]{
				"EAN",
				"Symbol",
				ap.hasExtraField1() ? ap.getPole1().getName().replace(",", "") : "Pole dodatkowe 1",
				ap.hasExtraField2() ? ap.getPole2().getName().replace(",", "") : "Pole dodatkowe 2",
				ap.hasExtraField3() ? ap.getPole3().getName().replace(",", "") : "Pole dodatkowe 3",
				ap.hasExtraField4() ? ap.getPole4().getName().replace(",", "") : "Pole dodatkowe 4",
				"Partia"};

		bundle.putStringArray("article_search_fields_ids", articleFieldsIds);
		bundle.putStringArray("article_search_fields_names", articleFieldsNames);
	}

	/**
	 * Always thirteen entries. An empty price name falls back to "Cena n", and a disabled extra
	 * field falls back to "Pole dodatkowe n".
	 */
	private static void putPriceCheckerFields(Bundle bundle, TowaryParametry parametry) {
		ArrayList<String> listNames = new ArrayList<>();
		ArrayList<String> listIds = new ArrayList<>();

		add(listNames, listIds, "Nazwa", "name");
		add(listNames, listIds, "Symbol", "symbol");
		add(listNames, listIds, "EAN", "ean");
		add(listNames, listIds, "Stan mag.", "stock");
		add(listNames, listIds, "Rezerwacja", "reservation");
		add(listNames, listIds, "Cechy", "attributes");
		add(listNames, listIds, parametry.getCena1().isEmpty() ? "Cena 1" : parametry.getCena1(), "price1");
		add(listNames, listIds, parametry.getCena2().isEmpty() ? "Cena 2" : parametry.getCena2(), "price2");
		add(listNames, listIds, parametry.getCena3().isEmpty() ? "Cena 3" : parametry.getCena3(), "price3");
		add(listNames, listIds,
				parametry.hasExtraField1() ? parametry.getPole1().getName() : "Pole dodatkowe 1",
				"extra_field1");
		add(listNames, listIds,
				parametry.hasExtraField2() ? parametry.getPole2().getName() : "Pole dodatkowe 2",
				"extra_field2");
		add(listNames, listIds,
				parametry.hasExtraField3() ? parametry.getPole3().getName() : "Pole dodatkowe 3",
				"extra_field3");
		add(listNames, listIds,
				parametry.hasExtraField4() ? parametry.getPole4().getName() : "Pole dodatkowe 4",
				"extra_field4");

		String[] namesArray = ConversionUtils.listToArray(listNames);
		String[] idsArray = ConversionUtils.listToArray(listIds);
		bundle.putStringArray("price_checker_fields_ids", idsArray);
		bundle.putStringArray("price_checker_fields_names", namesArray);
	}

}
