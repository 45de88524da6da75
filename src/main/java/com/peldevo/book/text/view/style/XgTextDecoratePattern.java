/*
 * Holds per-kind style overrides that XgTextStyleDecorated layers over a base style. The fluent
 * setters return the same object so calls can be chained. Setters for lengths multiply by the
 * screen density read at construction, so their arguments are density-independent. Fields keep
 * defaults that mean "no change": white colour, zero deltas, -1 line spacing and ALIGN_UNDEFINED.
 */
package com.peldevo.book.text.view.style;

import android.graphics.Color;

import com.peldevo.book.XgBookAppManager;
import com.peldevo.book.XgBookConstants;

public class XgTextDecoratePattern {

    /**
     * White doubles as "unset": the decorated style falls back to the base colour while this stays
     * white, so white itself cannot be forced.
     */
    public int fontColor = Color.WHITE;
    public final String fontFamily;
    public int fontSizeDelta;
    public boolean isBold = false;
    public boolean isItalic = false;
    public boolean isUnderline = false;
    public int spaceBefore = 0;
    public int spaceAfter = 0;
    public int leftIndent = 0;
    public int rightIndent = 0;
    public int firstLineIndentDelta = 0;
    public int verticalShift = 0;
    public int lineSpacePercent = -1; // -1 means not set
    /**
     * ALIGN_UNDEFINED means inherit the base style's alignment.
     */
    public byte alignment = XgBookConstants.ALIGN_UNDEFINED;
    private float density = 1.0f;

    public XgTextDecoratePattern(String fontFamily) {
        this.fontFamily = fontFamily;
        density = XgBookAppManager.instance().getScreenDensity();
    }

    public XgTextStyle createTextStyleDecorated(XgTextStyle baseStyle) {
        return new XgTextStyleDecorated(baseStyle, this);
    }

    // Style decoration pattern
    public XgTextDecoratePattern Bold(boolean isBold) {
        this.isBold = isBold;
        return this;
    }

    public XgTextDecoratePattern Italic(boolean isItalic) {
        this.isItalic = isItalic;
        return this;
    }

    public XgTextDecoratePattern Underline(boolean isUnderline) {
        this.isUnderline = isUnderline;
        return this;
    }

    public XgTextDecoratePattern FontSizeDelta(int fontSizeDelta) {
        // Truncates after scaling: delta 5 at density 1.5 gives 7, and at density 2 gives 10.
        this.fontSizeDelta = (int) (fontSizeDelta * density);
        return this;
    }

    public XgTextDecoratePattern fontColor(int color) {
        fontColor = color;
        return this;
    }

    public XgTextDecoratePattern decorateHSpace(int before, int after) {
        spaceBefore = (int) (before * density);
        spaceAfter = (int) (after * density);
        return this;
    }

    public XgTextDecoratePattern Indent(int leftIndent, int rightIndent,
                          int firstLineIndentDelta) {
        this.leftIndent = (int) (leftIndent * density);
        this.rightIndent = (int) (rightIndent * density);
        // Unlike the side indents, the first-line delta is stored unscaled, so the value is used
        // as given.
        this.firstLineIndentDelta = firstLineIndentDelta;
        return this;
    }

    public XgTextDecoratePattern decorateVSpace(int verticalShift, int lineSpacePercent) {
        this.verticalShift = (int) (verticalShift * density);
        // Line spacing is a percentage and is not scaled; -1 keeps the base value.
        this.lineSpacePercent = lineSpacePercent;
        return this;
    }

    public XgTextDecoratePattern decorateAlignment(byte alignment) {
        this.alignment = alignment;
        return this;
    }
}
