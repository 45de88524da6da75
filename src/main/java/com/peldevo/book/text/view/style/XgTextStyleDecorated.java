/*
 * Combines a base style with a decoration pattern, computing each attribute on demand. Sizes,
 * indents and vertical shift add the pattern's delta to the base. Alignment, colour and line
 * spacing use the pattern unless it holds its unset marker, and a boolean is on if either side
 * sets it. Because values are read on each call, later changes to the pattern or to the base font
 * setting show up without creating a new style.
 */
package com.peldevo.book.text.view.style;

import android.graphics.Color;

import com.peldevo.book.XgBookConstants;

public class XgTextStyleDecorated extends XgTextStyle {

    private final XgTextDecoratePattern decoration;

    protected XgTextStyleDecorated(XgTextStyle baseStyle, XgTextDecoratePattern decoration) {
        super(baseStyle);

        this.decoration = decoration;
    }

    @Override
    public byte getAlignment() {
        byte value = decoration.alignment;
        if (value == XgBookConstants.ALIGN_UNDEFINED) {
            value = baseStyle.getAlignment();
        }

        return value;
    }

    @Override
    public int getFirstLineIndentDelta() {
        // Centred text has no first-line indent. Otherwise the base and pattern deltas add up.
        return getAlignment() == XgBookConstants.ALIGN_CENTER ? 0 : baseStyle.getFirstLineIndentDelta() + decoration.firstLineIndentDelta;
    }

    @Override
    public int getFontColor() {
        return decoration.fontColor != Color.WHITE ? decoration.fontColor : baseStyle.getFontColor();
    }

    @Override
    public String getFontFamily() {
        String decoratedValue = decoration.fontFamily;
        if (null == decoration || "".equals(decoratedValue)) {
            decoratedValue = baseStyle.getFontFamily();
        }

        return decoratedValue;
    }

    @Override
    public int getFontSize() {
        return baseStyle.getFontSize() + decoration.fontSizeDelta;
    }

    @Override
    public int getLeftIndent() {
        // Example at density 2: the base 12 plus the regular pattern's Indent(6, ...) of 12 gives
        // 24.
        return baseStyle.getLeftIndent() + decoration.leftIndent;
    }

    @Override
    public int getLineSpacePercent() {
        int decoratedValue = decoration.lineSpacePercent;
        if (-1 == decoratedValue) {
            decoratedValue = baseStyle.getLineSpacePercent();
        }

        return decoratedValue;
    }

    @Override
    public int getRightIndent() {
        return baseStyle.getRightIndent() + decoration.rightIndent;
    }

    @Override
    public int getSpaceAfter() {
        // Paragraph spacing comes only from the pattern; the base style's values are not added.
        return decoration.spaceAfter;
    }

    @Override
    public int getSpaceBefore() {
        return decoration.spaceBefore;
    }

    @Override
    public int getVerticalShift() {
        return baseStyle.getVerticalShift() + decoration.verticalShift;
    }

    @Override
    public boolean isBold() {
        // A pattern can turn bold on but not off, since false here defers to the base.
        return decoration.isBold ? decoration.isBold : baseStyle.isBold();
    }

    @Override
    public boolean isItalic() {
        return decoration.isItalic ? decoration.isItalic : baseStyle.isItalic();
    }

    @Override
    public boolean isUnderline() {
        return decoration.isUnderline ? decoration.isUnderline : baseStyle.isUnderline();
    }
}
