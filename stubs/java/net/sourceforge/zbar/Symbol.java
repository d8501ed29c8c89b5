// Stand-in for the ZBar library's decoded symbol (camera decoding).
package net.sourceforge.zbar;

public class Symbol {
    private final String mData;

    Symbol(String data) {
        mData = data;
    }

    public String getData() {
        return mData;
    }
}
