package com.peldevo.book.text.view.model;

/**
 * What a region stands for: elements [startElementIndex, endElementIndex] of a paragraph. Regions
 * are rebuilt on every draw, so souls are equal by their indices.
 */
public abstract class XgTextSoul {
	public final int paragraphIndex;
	public final int startElementIndex;
	public final int endElementIndex;

	protected XgTextSoul(int paragraphIndex, int startElementIndex, int endElementIndex) {
		this.paragraphIndex = paragraphIndex;
		this.startElementIndex = startElementIndex;
		this.endElementIndex = endElementIndex;
	}

	public boolean accepts(XgTextElementArea area) {
		return area.paragraphIdx == paragraphIndex && area.elementIdx >= startElementIndex
				&& area.elementIdx <= endElementIndex;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof XgTextSoul)) {
			return false;
		}
		final XgTextSoul soul = (XgTextSoul) o;
		return paragraphIndex == soul.paragraphIndex
				&& startElementIndex == soul.startElementIndex
				&& endElementIndex == soul.endElementIndex;
	}

	@Override
	public int hashCode() {
		return (paragraphIndex * 31 + startElementIndex) * 31 + endElementIndex;
	}
}
