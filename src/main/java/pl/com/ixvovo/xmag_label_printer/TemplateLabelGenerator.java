/*
 * Produces a printer command by filling the placeholders of a fixed template string with the
 * item's values, and encode returns that text as bytes.
 */
package pl.com.ixvovo.xmag_label_printer;

public class TemplateLabelGenerator implements LabelGenerator {
    private String mTemplate;

    public TemplateLabelGenerator(String template) {
        mTemplate = template;
    }

    @Override
    public String getCommand(PrintoutValues values, LabelSettings settings) {
        return replaceValues(mTemplate, values, settings);
    }

    /**
     * Replacements run one after another over the whole text. A value that itself contains a later
     * placeholder such as <SYMBOL> gets substituted too, and placeholders with no matching value
     * stay as written. Text fields must be non-null, because String.replace throws on a null
     * replacement.
     */
    private String replaceValues(String input, PrintoutValues values, LabelSettings settings) {
        String result = input;

        result = result.replace("<KOD_KRESKOWY>", values.barcode);
        result = result.replace("<NAZWA>", values.name);
        result = result.replace("<SYMBOL>", values.symbol);
        result = result.replace("<POLE1>", values.extraField1);
        result = result.replace("<POLE2>", values.extraField2);
        result = result.replace("<POLE3>", values.extraField3);
        result = result.replace("<POLE4>", values.extraField4);
        // Prices go through priceToStringForLabel, so 12.5 appears as 12,50.
        result = result.replace("<CENA1>", ConversionUtils.priceToStringForLabel(values.price1));
        result = result.replace("<CENA2>", ConversionUtils.priceToStringForLabel(values.price2));
        result = result.replace("<CENA3>", ConversionUtils.priceToStringForLabel(values.price3));
        result = result.replace("<JM>", values.uom);
        result = result.replace("<LICZBA_ETYKIET>", String.valueOf(settings.repetitions));

        // Properties are numbered from 1: the first list entry fills <CECHA1> and the third fills
        // <CECHA3>.
        int i = 0;
        for (String s : values.properties) {
            i++;
            result = result.replace("<CECHA" + i + ">", s);
        }

        return result;
    }

    @Override
    public byte[] encode(String command) {
        // Uses the platform default charset.
        return command.getBytes();
    }
}
