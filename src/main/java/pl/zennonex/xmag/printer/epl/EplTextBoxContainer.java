/*
 * Holds the text boxes and the one font that EplTextBox.getEplTextBoxes chose for them, and writes
 * each box as an EPL text command into a shared builder.
 */
package pl.zennonex.xmag.printer.epl;

public class EplTextBoxContainer {
    
    public EplTextBox[] mTextBoxes;
    public EplFontSize mFontSize;
    private EplCommands mEpl;
    
    public EplTextBoxContainer(EplTextBox[] boxes, EplFontSize fontSize, EplCommands epl) {
        mTextBoxes = boxes;
        mFontSize = fontSize;
        mEpl = epl;
    }
    
    public void print(StringBuilder eplDots) {
        for (EplTextBox tb : mTextBoxes) {
            // Every box uses the container's font, with the same multiplier on both axes.
            int multiplier = mFontSize.getFontSizeMultiplier();
            mEpl.textBox(eplDots, tb.mStartX, tb.mStartY, mFontSize.getFontSymbol(), multiplier, multiplier, tb.mText);
        }
    }
    
    /**
     * Bottom edge of the last line (start Y plus line height), or 0 when there are no lines.
     */
    public int getContainerEndingY() {
        if (mTextBoxes.length != 0) {
            EplTextBox eplTextBox = mTextBoxes[mTextBoxes.length - 1];
            return eplTextBox.mStartY + eplTextBox.mHeight;
        }
        
        return 0;
    }
}
