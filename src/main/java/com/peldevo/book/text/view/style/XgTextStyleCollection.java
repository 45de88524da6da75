package com.peldevo.book.text.view.style;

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
     * Rebuilds the base style and every pattern. Patterns capture density and base font size here,
     * so mBaseStyle must exist before the title and paragraph indents read its size.
     */
    public void resetStyle() {
        if (mDecorationMap != null && mDecorationMap.size() > 0) {
            mDecorationMap.clear();
        }
        mBaseStyle = new XgTextStyleBase(DEFAULT_FONT_FAMILY, DEFAULT_FONT_SIZE);

        // volume title
        XgTextDecoratePattern decoration = new XgTextDecoratePattern(DEFAULT_FONT_FAMILY)
                .Bold(true).FontSizeDelta(20).decorateHSpace(6, 64).decorateAlignment((byte) 1);
        mDecorationMap.put((byte) 38, decoration);

        // titles
        decoration = new XgTextDecoratePattern(DEFAULT_FONT_FAMILY)
                .fontColor(0xFF4D0000).Bold(true).FontSizeDelta(5).Indent(0, 0, -mBaseStyle.getFontSize() * 2)
                .decorateHSpace(6, 16).decorateAlignment((byte) 1);
        // One pattern instance is shared by several kinds, so changing its fields changes all of
        // them.
        mDecorationMap.put((byte) 1, decoration);
        mDecorationMap.put((byte) 31, decoration);
        mDecorationMap.put((byte) 32, decoration);
        mDecorationMap.put((byte) 33, decoration);
        mDecorationMap.put((byte) 34, decoration);
        mDecorationMap.put((byte) 35, decoration);
        mDecorationMap.put((byte) 36, decoration);

        // plain paragraph
        decoration = new XgTextDecoratePattern(DEFAULT_FONT_FAMILY)
                .Indent(6,  6,  mBaseStyle.getFontSize() * 2).decorateHSpace(0, 10).decorateVSpace(2, 120).decorateAlignment((byte) 4).Bold(false);
        mDecorationMap.put((byte) 0, decoration);

        // image
        decoration = new XgTextDecoratePattern(DEFAULT_FONT_FAMILY)
                .decorateAlignment((byte) 3).decorateHSpace(8, 8);
        mDecorationMap.put((byte) 10, decoration);
    }

    public XgTextStyleBase getBaseStyle() {
        return mBaseStyle;
    }

    /**
     * Returns null for a kind that was never registered.
     */
    public XgTextDecoratePattern getDecoratePattern(byte kind) {
        return mDecorationMap.get(kind);
    }
}
