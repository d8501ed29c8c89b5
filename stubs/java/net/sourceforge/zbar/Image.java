// Stand-in for the ZBar library's image (camera decoding): a grey-scale frame ("Y800" or "GREY",
// one byte per pixel; longer data such as an NV21 frame is read for its first width*height bytes).
package net.sourceforge.zbar;

public class Image {
    private final int mWidth;
    private final int mHeight;
    private byte[] mData;

    public Image(int width, int height, String format) {
        if (!"Y800".equals(format) && !"GREY".equals(format))
            throw new IllegalArgumentException("only grey-scale frames (Y800) are read: " + format);
        mWidth = width;
        mHeight = height;
    }

    public void setData(byte[] data) {
        mData = data;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public byte[] getData() {
        return mData;
    }
}
