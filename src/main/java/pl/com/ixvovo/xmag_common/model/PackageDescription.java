package pl.com.ixvovo.xmag_common.model;

import android.util.Pair;

import java.util.List;

import pl.com.ixvovo.xmag_common.util.ConversionUtils;

public class PackageDescription {

	/**
	 * Generates a descriptive string for package quantity in the following form: <br />
	 * Ilość unit1: qty1/ Ilość unit2: qty2
	 * 
	 * @return A pair consisting of a label and the product of all the given quantities
	 */
	public static Pair<String, Double> getDescription(List<Pair<String, Double>> quantities) {
		// Starting at 1 makes an empty list give ("", 1.0). Example: ("szt", 10) and ("op", 5)
		// give factor 50 and two labels joined by "/ ".
		double conversionFactor = 1d;
		StringBuilder stringBuilder = new StringBuilder();
		int i = 0;
		for (Pair<String, Double> quantity : quantities) {
			if (i > 0) {
				stringBuilder.append("/ ");
			}
			conversionFactor *= quantity.second;
			stringBuilder.append("Ilość ").append(quantity.first).append(": ")
					.append(ConversionUtils.quantityToString(quantity.second));
			i++;
		}
		return new Pair<>(stringBuilder.toString(), conversionFactor);
	}
}
