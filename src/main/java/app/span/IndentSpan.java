/*
 * Gives a paragraph a leading margin on its first lines. The framework asks
 * getLeadingMarginLineCount how many lines count as first lines, and getLeadingMargin(true)
 * returns firstIndent for those, while every other line gets zero. Nothing is drawn in the margin
 * itself.
 */
package app.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

public class IndentSpan implements LeadingMarginSpan.LeadingMarginSpan2 {
    private int firstIndent;
    private int lineCount;

    public IndentSpan(int lines, int first) {
        this.firstIndent = first;
        this.lineCount = lines;
    }

    @Override
    public void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
    }

    @Override
    public int getLeadingMargin(boolean first) {
        if (first) {
            return firstIndent;
        } else {
            return 0;
        }
    }

    @Override
    public int getLeadingMarginLineCount() {
        return lineCount;
    }
}
