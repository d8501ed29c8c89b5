/*
 * Builds a packaging description from (unit name, quantity) pairs, joining one labelled entry per
 * pair with "/ ", and multiplies the quantities into a total returned with the text.
 */
package pl.zennonex.xmag.model;

import android.util.Pair;

import java.util.List;

import pl.zennonex.xmag.util.ConversionUtils;

public class PackageDescription {
    public static Pair<String,Double> getDescription(List<Pair<String,Double>> values)
    {
        StringBuilder sb=new StringBuilder();
        // Starting at 1 makes an empty list give an empty text and a total of 1; pairs (box, 10)
        // and (pack, 6) give a total of 60.
        double result=1;
        int count=0;
        for (Pair<String,Double> p: values) {
            if (count>0)
            {
                sb.append("/ ");
            }
            result *= p.second;
            sb.append("Ilość ");
            sb.append(p.first);
            sb.append(": ");
            sb.append(ConversionUtils.quantityToString(p.second));
            count++;
        }
        Pair<String,Double> p=new Pair<>(sb.toString(),result);
        return p;
    }
}
