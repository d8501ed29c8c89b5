// Stand-in for the ZBar library's ImageScanner (camera decoding; no registry serves ZBar): hands
// each grey-scale frame to com.google.zxing:core. Horizontal scan lines read the frame as it is,
// vertical ones (Y_DENSITY) read it transposed; the densities only switch the directions on or off.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageScanner {
    private final MultiFormatReader mReader = new MultiFormatReader();
    private int mXDensity = 1;
    private int mYDensity = 1;
    private List<Symbol> mResults = Collections.emptyList();

    /** symbol 0 means all symbologies; returns 0 when the setting was taken. */
    public int setConfig(int symbol, int config, int value) {
        if (config == Config.X_DENSITY)
            mXDensity = value;
        else if (config == Config.Y_DENSITY)
            mYDensity = value;
        else
            return 1;
        return 0;
    }

    /** Decodes the frame; returns the number of symbols found (0 or 1). */
    public int scanImage(Image image) {
        mResults = new ArrayList<>();
        int width = image.getWidth();
        int height = image.getHeight();
        byte[] data = image.getData();
        if (data == null || data.length < width * height)
            return 0;
        String code = null;
        if (mYDensity > 0)
            code = decode(data, width, height);
        if (code == null && mXDensity > 0)
            code = decode(transpose(data, width, height), height, width);
        if (code != null)
            mResults.add(new Symbol(code));
        return mResults.size();
    }

    public SymbolSet getResults() {
        return new SymbolSet(mResults);
    }

    private String decode(byte[] luminance, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height,
                0, 0, width, height, false);
        try {
            Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            mReader.reset();
        }
    }

    private static byte[] transpose(byte[] data, int width, int height) {
        byte[] out = new byte[width * height];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                out[x * height + y] = data[y * width + x];
        return out;
    }
}
