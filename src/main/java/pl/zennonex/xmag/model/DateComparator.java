package pl.zennonex.xmag.model;

import java.text.ParseException;
import java.util.Date;

import pl.zennonex.xmag.util.ConversionUtils;

public class DateComparator implements IConvertedTypeComparator {
    @Override
    public int compareTo(String valueA, String valueB) {
        // niepoprawne wartości uważamy za najmniejsze
        if (valueA.isEmpty()) return valueB.isEmpty() ? 0 : -1;
        // An empty valueA is checked first, so two empty values compare as equal.
        if (valueB.isEmpty()) return 1;

        Date dateA;
        try
        {
            dateA = ConversionUtils.getDateFromString(valueA);

        } catch (ParseException e) {
            // An unparsable valueA ranks below a parsable valueB and equals an unparsable one.
            try {
                ConversionUtils.getDateFromString(valueB);
            } catch (ParseException e2) {
                return 0;
            }
            return -1;
        }

        Date dateB;
        try
        {
            dateB = ConversionUtils.getDateFromString(valueB);

        } catch (ParseException e) {
            return 1;
        }

        return dateA.compareTo(dateB);
    }
}
