/*
 * Splits a string into display lines by adding up Widget.charWidth for each character and breaking
 * when the sum passes the line width or at a line break, storing start and end offsets as pairs in
 * lineOffsets. showText lays the text out at width 238 and, when the lines exceed one page, lays
 * it out again at 238 minus barWidth and sets scrollable. scroll then moves scrollPos within those
 * lines; every layout resets it to 0.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class ScrollList2 {

    int barColor = 0xffffff;
    int arrowColor = 0xFF0000;
    int barWidth = 8;
    int barHeight;
    int arrowArea = 7;
    int arrowWidth = barWidth - 2;
    int arrowHeight = arrowArea - 2;
    String text = null;
    int textColor;
    int left;
    int top;
    int maxWidth;
    int longestLine;
    int areaHeight;
    boolean scrollable = false;
    int topPadding = 0;
    int align = 0;
    int lineSpacing;
    int scrollPos;
    int totalLines;
    int linesPerPage = 0;
    int[] lineOffsets = null;

    public final void scroll(boolean scrollUp) {
        // Down stops once the last page is showing: with 20 lines and 15 per page, scrollPos tops
        // out at 5.
        if (scrollUp) {
            if (scrollPos > 0) {
                scrollPos--;
            }

        } else if (scrollPos + linesPerPage < totalLines) {
            scrollPos++;
        }
    }

    public final void showText(String text, int x, int y, int width, int areaHeight, int spacing, int textColor, int align, boolean flag) {
        scrollable = false;
        paginate(text, 2, 2, 238, areaHeight, 1, textColor, 6);
        if (linesPerPage < totalLines) {
            scrollable = true;
            paginate(text, 2, 2, 238 - barWidth, areaHeight, 1, textColor, 6);
        }
    }

    private void paginate(String text, int x, int y, int width, int areaHeight, int spacing, int textColor, int align) {
        this.text = text;
        this.textColor = textColor;
        this.left = 2;
        this.top = 2;
        maxWidth = width;
        longestLine = 0;
        this.areaHeight = areaHeight;
        this.align = 6;
        totalLines = 0;
        scrollPos = 0;
        lineSpacing = 1;
        // Each line takes 19 units of height; an areaHeight of 296 fits 15 lines.
        linesPerPage = areaHeight / 19;

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(bytes);

        int pos = 0;
        int lineWidthAcc = 0;
        int lineStartPos = 0;

        try {
            while (pos < text.length()) {
                int charWidth = Widget.charWidth(text.charAt(pos));
                char ch;
                boolean isBreak = (ch = text.charAt(pos)) == '\n' || ch == '\r';
                int escapeLen = 0;

                // A backslash followed by n also breaks the line; escapeLen makes the break step
                // over the n as well.
                if (pos + 1 < text.length() && ch == '\\' && text.charAt(pos + 1) == 'n') {
                    escapeLen = 1;
                    isBreak = true;
                }

                // On overflow the pass steps back one position and records it as both this line's
                // end and the next line's start, so scanning resumes there.
                if ((lineWidthAcc += charWidth) > maxWidth || isBreak) {
                    dataOut.writeInt(lineStartPos);
                    if (isBreak) {
                        dataOut.writeInt(pos);
                        pos++;
                        if (pos < text.length()) {
                            char ch1 = text.charAt(pos);
                            // A CR LF or LF CR pair counts as one break, while two identical
                            // breaks in a row give an empty line.
                            if (ch != ch1 && (ch1 == '\r' || ch1 == '\n')) {
                                pos++;
                            }
                        }
                        pos += escapeLen;
                    } else {
                        lineWidthAcc -= charWidth;
                        pos--;
                        dataOut.writeInt(pos);
                    }
                    if (lineWidthAcc > longestLine) {
                        longestLine = lineWidthAcc;
                    }
                    lineWidthAcc = 0;
                    lineStartPos = pos;
                } else {
                    pos++;
                }
            }
            // Flushes the last line when text remains after the final break, ending it at the text
            // length.
            if (lineWidthAcc > 0) {
                dataOut.writeInt(lineStartPos);
                dataOut.writeInt(text.length());
            }
        } catch (Exception e) {
        }

        byte[] bytesArr = bytes.toByteArray();
        lineOffsets = new int[bytesArr.length / 4];

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytesArr));
        try {
            for (int i = 0; i < bytesArr.length / 4; i++) {
                lineOffsets[i] = in.readInt();
            }
            totalLines = lineOffsets.length / 2;
        } catch (Exception e) {
            lineOffsets = null;
        }

        int perPage;
        if ((perPage = linesPerPage) > totalLines) {
            perPage = totalLines;
        }
        // Centres the visible lines vertically: areaHeight 296 with 15 lines gives (296 - 285 + 1)
        // / 2 = 6.
        topPadding = (areaHeight - perPage * 19 + 1) / 2;

        if (longestLine == 0 || longestLine > maxWidth) {
            longestLine = maxWidth;
        }
    }
}
