/*
 * Root style with fixed justified alignment, a dark default colour, 120 percent line spacing and
 * 6-unit side indents. Sizes are scaled by the screen density read once at construction. Its
 * baseStyle is itself, and decorated styles fall back to these values.
 */
package com.peldevo.book.text.view.style;

import com.peldevo.book.SettingInfo;
import com.peldevo.book.XgBookAppManager;
import com.peldevo.book.XgBookConstants;

public class XgTextStyleBase extends XgTextStyle {
    private final String fontFamily;
    private final float density;

    protected XgTextStyleBase(String fontFamily, int fontSize) {
        super(null);

        this.fontFamily = fontFamily;
        this.density = XgBookAppManager.instance().getScreenDensity();
    }

    @Override
    public byte getAlignment() {
        // Decorated styles whose alignment is ALIGN_UNDEFINED inherit this one.
        return XgBookConstants.ALIGN_JUSTIFY;
    }

    @Override
    public int getFirstLineIndentDelta() {
        // Zero, so a decorated style's first-line delta equals its pattern's own value.
        return 0;
    }

    @Override
    public int getFontColor() {
        return 0xFF4E473E;
    }

    @Override
    public String getFontFamily() {
        return fontFamily;
    }

    @Override
    public int getFontSize() {
        // Scales by density and rounds: size 13 at density 1.5 gives 20.
        // The setting is read on every call, so a changed size applies without rebuilding the
        // style.
        return (int) (SettingInfo.contentFontSize * density + 0.5f);
    }

    @Override
    public int getLeftIndent() {
        // Truncates: at density 1.5 this is 9 and at density 2 it is 12. Decorated styles add
        // their own indent on top.
        return (int) (6.0f * density);
    }

    @Override
    public int getLineSpacePercent() {
        // Used whenever a pattern leaves lineSpacePercent at -1.
        return 120;
    }

    @Override
    public int getRightIndent() {
        return (int) (6.0f * density);
    }

    @Override
    public int getSpaceAfter() {
        return 0;
    }

    @Override
    public int getSpaceBefore() {
        return 0;
    }

    @Override
    public int getVerticalShift() {
        return 0;
    }

    @Override
    public boolean isBold() {
        return false;
    }

    @Override
    public boolean isItalic() {
        return false;
    }

    @Override
    public boolean isUnderline() {
        return false;
    }
}
