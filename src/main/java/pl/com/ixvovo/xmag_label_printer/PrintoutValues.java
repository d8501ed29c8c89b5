/*
 * Mutable holder for the product data printed on a label: texts, three prices and a list of
 * properties. replacePolishCharacters rewrites every text field and each list entry in place and
 * leaves the prices untouched.
 */
package pl.com.ixvovo.xmag_label_printer;

import java.util.List;

public class PrintoutValues {
    public List<String> properties;
    public double price1;
    public double price2;
    public double price3;
    public String symbol;
    public String name;
    public String uom;
    public String barcode;
    public String extraField1;
    public String extraField2;
    public String extraField3;
    public String extraField4;

    /**
     * Every string field and properties must be non-null, since each value goes through
     * String.replace. properties is changed through set, so it must be a mutable list.
     */
    public void replacePolishCharacters() {
        this.symbol = replacePolishCharacters(this.symbol);
        this.name = replacePolishCharacters(this.name);
        this.barcode = replacePolishCharacters(this.barcode);
        this.uom = replacePolishCharacters(this.uom);
        this.extraField1 = replacePolishCharacters(this.extraField1);
        this.extraField2 = replacePolishCharacters(this.extraField2);
        this.extraField3 = replacePolishCharacters(this.extraField3);
        this.extraField4 = replacePolishCharacters(this.extraField4);

        for (int i = 0; i < properties.size(); i++) {
            String property = properties.get(i);
            properties.set(i, replacePolishCharacters(property));
        }
    }

    /**
     * Maps each of eighteen accented letters to its plain letter and keeps the case. Both ź and ż
     * become z, so "Łódź" becomes "Lodz"; other characters pass through.
     */
    private String replacePolishCharacters(String input) {
        input = input.replace('ą', 'a');
        input = input.replace('Ą', 'A');
        input = input.replace('ć', 'c');
        input = input.replace('Ć', 'C');
        input = input.replace('ę', 'e');
        input = input.replace('Ę', 'E');
        input = input.replace('ł', 'l');
        input = input.replace('Ł', 'L');
        input = input.replace('ń', 'n');
        input = input.replace('Ń', 'N');
        input = input.replace('ó', 'o');
        input = input.replace('Ó', 'O');
        input = input.replace('ś', 's');
        input = input.replace('Ś', 'S');
        input = input.replace('ź', 'z');
        input = input.replace('Ź', 'Z');
        input = input.replace('ż', 'z');
        input = input.replace('Ż', 'Z');
        return input;
    }
}
