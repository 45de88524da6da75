/*
 * Lazily created shared registry holding the base style and a decoration pattern for each text
 * kind. resetStyle rebuilds both, replacing the base style object and every pattern, so callers
 * that kept earlier references keep the old values. Patterns are looked up by kind byte, and a
 * kind with no entry makes getDecoratePattern return null.
 */
package com.peldevo.book.text.view.style;

import com.peldevo.book.XgBookConstants;

import java.util.HashMap;

public class XgTextStyleCollection {
    private static XgTextStyleCollection ourInstance = null;

    public static XgTextStyleCollection Instance() {
        if (null == ourInstance) {
            ourInstance = new XgTextStyleCollection();
        }
        return ourInstance;
    }

    private static final String DEFAULT_FONT_FAMILY = "sans-serif";
    private static final int DEFAULT_FONT_SIZE = 12;

    private XgTextStyleBase mBaseStyle;
    private HashMap<Byte, XgTextDecoratePattern> mDecorationMap;

    private XgTextStyleCollection() {
        mDecorationMap = new HashMap<Byte, XgTextDecoratePattern>();
        resetStyle();
    }

    /**
     * First-line indents are computed here from the base font size at call time. They stay fixed
     * until the next reset, even though the base getFontSize follows the setting on every call.
     */
    public void resetStyle() {
        if (mDecorationMap != null && mDecorationMap.size() > 0) {
            mDecorationMap.clear();
        }
        mBaseStyle = new XgTextStyleBase(DEFAULT_FONT_FAMILY, DEFAULT_FONT_SIZE);

        // volume title
        XgTextDecoratePattern decoration = new XgTextDecoratePattern(DEFAULT_FONT_FAMILY)
                .Bold(true).FontSizeDelta(20).decorateHSpace(6, 64).decorateAlignment(XgBookConstants.ALIGN_LEFT);
        mDecorationMap.put(XgBookConstants.TextKind.V, decoration);

        // titles
        decoration = new XgTextDecoratePattern(DEFAULT_FONT_FAMILY)
                .fontColor(0xFF4D0000).Bold(true).FontSizeDelta(5).Indent(0, 0, -mBaseStyle.getFontSize() * 2)
                .decorateHSpace(6, 16).decorateAlignment(XgBookConstants.ALIGN_LEFT);
        // TITLE and H1 to H6 share one pattern object, so changing a field through any of these
        // kinds changes them all.
        mDecorationMap.put(XgBookConstants.TextKind.TITLE, decoration);
        mDecorationMap.put(XgBookConstants.TextKind.H1, decoration);
        mDecorationMap.put(XgBookConstants.TextKind.H2, decoration);
        mDecorationMap.put(XgBookConstants.TextKind.H3, decoration);
        mDecorationMap.put(XgBookConstants.TextKind.H4, decoration);
        mDecorationMap.put(XgBookConstants.TextKind.H5, decoration);
        mDecorationMap.put(XgBookConstants.TextKind.H6, decoration);

        // plain paragraph
        decoration = new XgTextDecoratePattern(DEFAULT_FONT_FAMILY)
                .Indent(6,  6,  mBaseStyle.getFontSize() * 2).decorateHSpace(0, 10).decorateVSpace(2, 120).decorateAlignment(XgBookConstants.ALIGN_JUSTIFY).Bold(false);
        // Example: base font size 20 gives titles a first-line delta of -40 and regular paragraphs
        // +40. Both are already in pixels, since Indent does not scale that argument.
        mDecorationMap.put(XgBookConstants.TextKind.REGULAR, decoration);

        // image
        decoration = new XgTextDecoratePattern(DEFAULT_FONT_FAMILY)
                .decorateAlignment(XgBookConstants.ALIGN_CENTER).decorateHSpace(8, 8);
        mDecorationMap.put(XgBookConstants.TextKind.IMAGE, decoration);
    }

    public XgTextStyleBase getBaseStyle() {
        return mBaseStyle;
    }

    public XgTextDecoratePattern getDecoratePattern(byte kind) {
        return mDecorationMap.get(kind);
    }
}
