/*
 * Wraps a string into lines that fit a box measured in dots and turns each line into a positioned
 * text box. getEplTextBoxes splits the text into words, breaks words too long for one line, and
 * packs the words into lines. If the lines are too tall, it asks EplFontSize for the next size
 * until they fit, and as a last resort drops trailing lines. convertStringList then aligns each
 * line and wraps the boxes, the final font and the EplCommands into an EplTextBoxContainer for
 * printing.
 */
package pl.zennonex.xmag.printer.epl;

import android.graphics.Point;

import java.util.LinkedList;

import pl.zennonex.xmag.Utilities;

public class EplTextBox {
    
    public enum TextHorizontalAlignment {
        LEFT,
        CENTER,
        RIGHT
    }
    
    public enum TextVerticalAlignment {
        TOP,
        CENTER
    }
    
    /**
     * Holds one line and its top-left corner in dots. Width is the character count times the total
     * font width, and height is one line's total font height.
     */
    public String mText;
    public int mStartX;
    public int mStartY;
    public int mWidth;
    public int mHeight;
    
    public EplTextBox(String text, int startX, int startY, int width, int height) {
        this.mText = text;
        this.mStartX = startX;
        this.mStartY = startY;
        this.mWidth = width;
        this.mHeight = height;
    }
    
    public static EplTextBoxContainer getEplTextBoxes(EplCommands epl, String text, int startX, int startY, int width, int height, EplFontSize fontSize, TextVerticalAlignment verticalAlignment, TextHorizontalAlignment horizontalAlignment) {
        
        boolean fits = false;
        
        // A non-positive width or height means no limit. MAX_VALUE also turns off alignment and
        // vertical spacing in convertStringList.
        if (width < 1) {
            width = Integer.MAX_VALUE;
        }
        
        if (height < 1) {
            height = Integer.MAX_VALUE;
        }
        
        Point[] eplStdFonts;
        // Only 203 and 300 dpi are accepted; anything else throws before text is measured.
        if (fontSize.getDpi() == 203) {
            eplStdFonts = EplUtils.EPL_STD_FONTS_203DPI;
        }
        else if (fontSize.getDpi() == 300) {
            eplStdFonts = EplUtils.EPL_STD_FONTS_300DPI;
        }
        else {
            throw new IllegalArgumentException("Illegal printer resolution for EPL language: " + fontSize.getDpi());
        }
        
        LinkedList<String> text4Print = new LinkedList<String>();
        EplFontSize tmpFontSize = fontSize;
        EplFontSize prevFontSize = tmpFontSize;
        
        // Each pass rewraps at the current size, because a smaller font fits more characters per
        // line and can change the line count. Example: with 24-dot lines in a 52-dot box, two
        // lines fit (48) but three (72) do not.
        while (fits == false && tmpFontSize != null) {
            text4Print = splitText(text, tmpFontSize, width);
            if (text4Print.size() * tmpFontSize.getTotalFontHeight() > height) {
                fits = false;
            }
            else {
                fits = true;
            }
            
            if (!fits) {
                prevFontSize = tmpFontSize;
                // A null result ends the loop with fits still false.
                tmpFontSize = EplFontSize.findNextMaxFontSize(tmpFontSize);
            }
        }
        
        // No smaller font left: fall back to the last one tried
        if (tmpFontSize == null) {
            tmpFontSize = prevFontSize;
        }
        
        /**
         * Text does not fit even with the smallest font,
         * so drop trailing lines until it does
         */
        if (!fits && text4Print.size() != 0) {
            // Removing from the end keeps the start of the text; the size check stops at an empty
            // list.
            while (text4Print.size() * tmpFontSize.getTotalFontHeight() > height && text4Print.size() != 0) {
                text4Print.removeLast();
            }
        }
        
        return convertStringList(epl, text4Print, startX, startY, tmpFontSize, width, height, verticalAlignment, horizontalAlignment);
    }
    
    private static EplTextBoxContainer convertStringList(EplCommands epl, LinkedList<String> text, int startX, int startY, EplFontSize fontSize, int width, int height, TextVerticalAlignment verticalAlignment,
                                                 TextHorizontalAlignment horizontalAlignment) {
        // Lays the lines out top to bottom from startY, each one line-height tall, all in the one
        // font.
        EplTextBox[] boxes = new EplTextBox[text.size()];
        int linesHeight = text.size() * fontSize.getTotalFontHeight();
        int verticalSpacing = 0;
        // Only centered text in a bounded box with spare room gets spacing, split into size+1
        // equal gaps. Example: height 120 and two 24-dot lines give (120 − 48) / 3 = 24, so lines
        // start at +24 and +72 with 24 dots left below.
        if (verticalAlignment == TextVerticalAlignment.CENTER && linesHeight < height && linesHeight > 0 && height != Integer.MAX_VALUE) {
            verticalSpacing = (height - linesHeight) / (text.size() + 1);
        }
        int i = 0;
        for (String line : text) {
            int boxWidth = eplComputeTextBoxWidthDots(line.length(), fontSize);
            int boxHeight = fontSize.getTotalFontHeight();
            int fixedStartX = 0;
            // A line at least as wide as the box, or any line in an unbounded box, stays at
            // startX, as do LEFT lines.
            if (boxWidth < width && width != Integer.MAX_VALUE) {
                if (horizontalAlignment == TextHorizontalAlignment.CENTER) {
                    fixedStartX = (width - boxWidth) / 2;
                }
                else if (horizontalAlignment == TextHorizontalAlignment.RIGHT) {
                    fixedStartX = width - boxWidth;
                }
            }
    
            int seamlessY = startY + verticalSpacing;
            boxes[i] = new EplTextBox(line, startX + fixedStartX, seamlessY, boxWidth, boxHeight);
    
            i++;
            // Moves past this line so the next gap is added below it.
            startY = seamlessY + fontSize.getTotalFontHeight();
        }
        
        return new EplTextBoxContainer(boxes, fontSize, epl);
    }
    
    /**
     * Returns text length in dots
     * @param textLen number of characters
     * @param fontSize font descriptor
     * @return computed text length in dots
     */
    public static int eplComputeTextBoxWidthDots(int textLen, EplFontSize fontSize) {
        // Example: 5 characters with a total font width of 14 give 70 dots.
        return textLen != 0 ? textLen * fontSize.getTotalFontWidth() : 0;
    }
    
    
    /**
     * Greedily packs words into lines no wider than maxWidth minus one character width, in the
     * given font.
     */
    private static LinkedList<String> splitText(String text, EplFontSize fontSize, int maxWidth) {
        LinkedList<String> preparedText = new LinkedList<String>();
        
        text = text.trim();
        String[] words;
        // Only a literal space triggers splitting, but the split then uses any whitespace run;
        // text with tabs and no space stays one word.
        if (text.contains(" ")) {
            words = text.split("\\s+");
        }
        else {
            words = new String[1];
            words[0] = text;
        }
        
        LinkedList<String> wordList = EplTextBox.breakTooLongWords(words, fontSize, maxWidth);
        
        String processedText = "";
        String buf;
        boolean wordAlreadyAdded;
        
        for (String word : wordList) {
            wordAlreadyAdded = false;
            buf = processedText + " " + word;
            // buf has a leading space even for the first word, and one character width is held
            // back. Example at 10 dots per character and maxWidth 100: "ABCDE FGHIJ" is 110 dots,
            // over the 90-dot limit, so ABCDE becomes a line and FGHIJ starts the next.
            if (eplComputeTextBoxWidthDots(buf.length(), fontSize) > maxWidth - fontSize.getTotalFontWidth()) {
                // A word that exceeds the limit on its own gets its own line, and processedText
                // stays empty for the next word.
                if (processedText.isEmpty()) {
                    preparedText.addLast(word);
                    wordAlreadyAdded = true;
                }
                else {
                    preparedText.addLast(processedText);
                    processedText = word;
                    wordAlreadyAdded = true;
                }
            }
            if (!wordAlreadyAdded) {
                if (!processedText.isEmpty()) {
                    processedText += " ";
                }
                processedText += word;
            }
        }
        // Empty or blank input never adds a line, so the result is an empty list.
        if (!processedText.isEmpty()) {
            preparedText.addLast(processedText.trim());
        }
        
        return preparedText;
    }
    
    /**
     * maxLetters is the characters per line minus one, matching the width splitText holds back;
     * 100 dots at 10 per character gives 9. Longer words go with that limit to
     * Utilities.breakTooLongWord.
     */
    private static LinkedList<String> breakTooLongWords(String[] words, EplFontSize fontSize, int maxWidth) {
        int directionBias = 1;
        int maxLetters = ((maxWidth / fontSize.getTotalFontWidth()) - directionBias);
        LinkedList<String> newWordList = new LinkedList<String>();
        for (String word : words) {
            if (word.length() > maxLetters) {
                newWordList.addAll(Utilities.breakTooLongWord(word, maxLetters));
            }
            else {
                newWordList.add(word);
            }
        }
        return newWordList;
    }
    
    /**
     * Repeats fillSymbol as often as fits strictly under desiredWidth. It measures with the 203
     * dpi width of the given font whatever the printer's resolution. Example: "-" at width 8 with
     * desiredWidth 20 gives "--" (16 dots), since a third would reach 24.
     */
    public static String getHrizontalFilling(String fillSymbol, int font, int desiredWidth) {
        StringBuilder sb = new StringBuilder();
        int x = EplUtils.EPL_STD_FONTS_203DPI[font].x;
        int totalLength = fillSymbol.length();
        while (totalLength * x < desiredWidth) {
            sb.append(fillSymbol);
            totalLength += fillSymbol.length();
        }
        
        return sb.toString();
    }
}
