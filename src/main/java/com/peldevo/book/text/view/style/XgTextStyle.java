/*
 * Defines the style attributes that layout reads, with each instance linked to a base style.
 * Passing null makes the style its own base, so baseStyle is never null and a root style needs no
 * special case.
 */
package com.peldevo.book.text.view.style;

public abstract class XgTextStyle {
    public final XgTextStyle baseStyle;

    protected XgTextStyle(XgTextStyle baseStyle) {
        this.baseStyle = baseStyle != null ? baseStyle : this;
    }

    public abstract String getFontFamily();
    public abstract int getFontSize();
    public abstract int getFontColor();

    public abstract boolean isBold();
    public abstract boolean isItalic();
    public abstract boolean isUnderline();

    public abstract int getVerticalShift();
    public abstract int getSpaceBefore();
    public abstract int getSpaceAfter();
    public abstract int getLeftIndent();
    public abstract int getRightIndent();
    public abstract int getFirstLineIndentDelta();
    public abstract int getLineSpacePercent();

    public abstract byte getAlignment();
}
