/*
 * Holds one text block's laid-out lines with their shared font and the command adapter. It reports
 * where the block ends vertically and writes one EPL text command per line.
 */
package pl.com.ixvovo.xmag_label_printer.epl;

public class EplTextBoxContainer {

  public EplTextBox[] mTextBoxes;
  public EplFontSize mFontSize;
  private EplCommands mEpl;

  public EplTextBoxContainer(EplTextBox[] textBoxes, EplFontSize fontSize, EplCommands eplAdapter) {
    mTextBoxes = textBoxes;
    mFontSize = fontSize;
    mEpl = eplAdapter;
  }

  /**
   * Bottom of the last line, including its vertical gap offset; 0 when no lines fit.
   */
  public int getContainerEndingY() {
    return mTextBoxes.length != 0 ?
            (mTextBoxes[mTextBoxes.length - 1].mStartY + mTextBoxes[mTextBoxes.length - 1].mHeight) : 0;
  }

  public void print(StringBuilder epl) {
    for (EplTextBox box : mTextBoxes) {
      // Every line uses the same font symbol, scaled equally in both directions.
      int multiplier = mFontSize.getFontSizeMultiplier();
      mEpl.textBox(epl, box.mStartX, box.mStartY, mFontSize.getFontSymbol(), multiplier, multiplier, box.mText);
    }
  }
}
