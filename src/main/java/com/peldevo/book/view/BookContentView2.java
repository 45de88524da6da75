/*
 * Lays out and paints one page of book text on a paint surface, and turns touch gestures into text
 * selection, page scrolling, menu toggling or opening an image. drawPage runs two passes over the
 * page's lines: prepareTextLine measures each line and appends positioned element areas to the
 * page's element vector, then drawTextLine walks the same lines again to paint the selection
 * background, words and images from those areas. The current text style and the cached word height
 * are shared state that layout, drawing and control elements all change, so both passes must
 * replay style changes in the same order. Page building and navigation go to BookPageManager2,
 * selection state to XgTextSelection2, and the outlined region is tracked by its soul so it can be
 * found again on any page.
 */
package com.peldevo.book.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.peldevo.book.BookContentManager;
import com.peldevo.book.R;
import com.peldevo.book.SettingInfo;
import com.peldevo.book.XgBookAppManager;
import com.peldevo.book.XgBookConstants;
import com.peldevo.book.activity.BookReaderActivity;
import com.peldevo.book.activity.ImageViewActivity;
import com.peldevo.book.image.ImageData;
import com.peldevo.book.text.model.XgTextModel;
import com.peldevo.book.text.view.model.PageIndex;
import com.peldevo.book.text.view.model.XgTextAbstractHighlighting;
import com.peldevo.book.text.view.model.XgTextBuildTraverser2;
import com.peldevo.book.text.view.model.XgTextControlElement;
import com.peldevo.book.text.view.model.XgTextElement;
import com.peldevo.book.text.view.model.XgTextElementArea;
import com.peldevo.book.text.view.model.XgTextElementAreaVector;
import com.peldevo.book.text.view.model.XgTextHighLighting;
import com.peldevo.book.text.view.model.XgTextImageElement;
import com.peldevo.book.text.view.model.XgTextLineInfo;
import com.peldevo.book.text.view.model.XgTextPage;
import com.peldevo.book.text.view.model.XgTextParagraphCursor;
import com.peldevo.book.text.view.model.XgTextPosition;
import com.peldevo.book.text.view.model.XgTextRegion;
import com.peldevo.book.text.view.model.XgTextSelection2;
import com.peldevo.book.text.view.model.XgTextSelectionCursor;
import com.peldevo.book.text.view.model.XgTextSoul;
import com.peldevo.book.text.view.model.XgTextWord;
import com.peldevo.book.text.view.model.XgTextWordCursor;
import com.peldevo.book.text.view.model.XgWordCountTraverser2;
import com.peldevo.book.text.view.style.XgTextDecoratePattern;
import com.peldevo.book.text.view.style.XgTextStyle;
import com.peldevo.book.text.view.style.XgTextStyleCollection;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * content view
 */
public class BookContentView2 {
	/**
	 * Created in the constructor with this view; holds the selection anchors and the cursor
	 * currently being dragged.
	 */
	private XgTextSelection2 mSelection;
	private XgTextHighLighting mHighLighting;
	/**
	 * Cursor bitmaps are held weakly, so drawSelectionCursor decodes them again from resources
	 * once they have been collected.
	 */
	private WeakReference<Bitmap> mLeftCursor;
	private WeakReference<Bitmap> mRightCursor;
	/**
	 * Identifies the selected region independently of a page, so getSelectedRegion can look it up
	 * again on whichever page is being drawn; null means no region.
	 */
	private XgTextSoul mSelectedRegionSoul;
	/**
	 * -1 means not computed yet; setTextStyle puts it back to -1 whenever a different style object
	 * becomes current.
	 */
	private int mWordHeight = -1;
	/**
	 * Controls whether drawPage outlines the selected region; resetRegionPointer and selecting a
	 * different region set it back to true.
	 */
	private boolean mHighlightSelectedRegion = true;
	private XgTextStyle mTextStyle;
	/**
	 * Created in the constructor before anything else that measures or draws; almost every size
	 * and drawing call goes through it.
	 */
	public XgBookMagicPaint mPaint = null;

	/**
	 * The page manager receives this view so that it measures pages with the same paint, margins
	 * and styles used for drawing.
	 */
	private BookPageManager2 mPageManager = new BookPageManager2(this);

	public void reset() {
		mPageManager.rebuildCurrentPage();
	}

	public void setModel(XgTextModel model) {
		mPageManager.setModel(model);
	}

	public BookPageManager2 getPageManager() {
		return mPageManager;
	}

	/**
	 * A null point draws nothing. The left image is drawn with its left edge at the point; the
	 * right image is shifted left by its own width so its right edge meets the point, e.g. point x
	 * 300 and width 40 draws at x 260.
	 */
	private void drawSelectionCursor(Point pt, XgTextSelectionCursor cursor) {
		if (pt != null) {
			if (cursor == XgTextSelectionCursor.LEFT) {
				Bitmap bitmap;
				// Reuses the bitmap while the weak reference still holds it, otherwise decodes it
				// and stores a fresh reference.
				if (mLeftCursor != null && mLeftCursor.get() != null)
					bitmap = mLeftCursor.get();
				else {
					bitmap = BitmapFactory
							.decodeResource(BookContentManager.getInstance()
									.getActivity().getResources(),
									R.drawable.left_cursor);
					mLeftCursor = new WeakReference<Bitmap>(bitmap);
				}
				mPaint.drawImageResource(pt.x, pt.y, bitmap);
			} else {
				Bitmap bitmap;
				if (mRightCursor != null && mRightCursor.get() != null)
					bitmap = mRightCursor.get();
				else {
					bitmap = BitmapFactory
							.decodeResource(BookContentManager.getInstance()
									.getActivity().getResources(),
									R.drawable.right_cursor);
					mRightCursor = new WeakReference<Bitmap>(bitmap);
				}
				mPaint.drawImageResource(pt.x - bitmap.getWidth(), pt.y, bitmap);
			}
		}
	}

	/**
	 * Synchronized on the view, so two draws never interleave their changes to the shared style
	 * and paint. The background is always cleared; day mode uses the configured theme and text
	 * colour, any other mode a fixed background with grey text. Nothing more is drawn until the
	 * book has finished opening and the page has both a start and an end cursor.
	 */
	public synchronized void drawPage(PageIndex pageIndex) {
		// 1、设置背景
		if (SettingInfo.contentMode == XgBookConstants.DISPLAY_MODE_DAY) {
			mPaint.clear(BookContentManager.getInstance().getActivity(),
					SettingInfo.contentTheme);
			mPaint.setTextColor(SettingInfo.contentTextColor);
		} else {
			mPaint.clear(BookContentManager.getInstance().getActivity(),
					R.drawable.readbg_05);
			mPaint.setTextColor(0xFF7A7A7A);
		}

		// 2、检查解析数据完成
		if (BookContentManager.getInstance().isOpenFinished) {
			// 3、获取页面
			XgTextPage page = mPageManager.getNormalizedPage(pageIndex);
			if (page != null && !page.startCursor.isNull()
					&& !page.endCursor.isNull()) {
				// 4、准备绘制
				ArrayList<XgTextLineInfo> lineInfos = page.lineInfos;
				// Slot i+1 receives the element-vector size after line i, and slot 0 stays 0, so
				// line i owns areas [lineLimit[i], lineLimit[i+1]). For lines yielding 5 and 3
				// areas the array is {0, 5, 8}. Slot 0 being 0 means the vector is expected to
				// hold no earlier areas.
				final int[] lineLimit = new int[lineInfos.size() + 1];
				int index = 0;
				// 5、设置初始Y坐标
				int realStartY = getTopMargin();
				// 6、格式化内容
				for (final XgTextLineInfo info : lineInfos) {
					prepareTextLine(page, info, realStartY);
					// Each line advances by height plus descent plus the space after it; the
					// drawing pass uses the same sum so its y values match the laid-out areas.
					realStartY += (info.height + info.descent + info.vSpaceAfter);

					++index;
					lineLimit[index] = page.textElementVector.size();
				}
				// 7、draw text in text areas
				realStartY = getTopMargin();
				index = 0;
				// 7.1、按行的元素区域范围绘制
				for (final XgTextLineInfo info : lineInfos) {
					drawTextLine(page, info, lineLimit[index],
							lineLimit[index + 1], realStartY);
					realStartY += (info.height + info.descent + info.vSpaceAfter);
					index++;
				}
				// 8、draw rectangle around selected region
				XgTextRegion selectedElementRegion = getSelectedRegion(page);
				if (selectedElementRegion != null && mHighlightSelectedRegion) {
					selectedElementRegion.draw(mPaint);
				}
				// 9、draw selection
				// 9.1 左光标图片
				drawSelectionCursor(
						getSelectionCursorPoint(page, XgTextSelectionCursor.LEFT),
						XgTextSelectionCursor.LEFT);
				// 9.2 右光标图片
				drawSelectionCursor(
						getSelectionCursorPoint(page, XgTextSelectionCursor.RIGHT),
						XgTextSelectionCursor.RIGHT);
			}
		}
	}

	private void drawBackground(XgTextAbstractHighlighting highlighting,
			int backGroundColor, XgTextPage page, XgTextLineInfo info,
			int areaFrom, int areaTo, int y) {
		// Nothing to paint when the highlighting is empty or the line produced no areas.
		if (highlighting.isEmpty() || areaFrom == areaTo)
			return;

		XgTextElementArea firstArea = page.textElementVector.get(areaFrom);
		// areaTo is exclusive, so the line's last area is at areaTo - 1.
		XgTextElementArea lastArea = page.textElementVector.get(areaTo - 1);
		XgTextElementArea firstHighlighted = highlighting
				.getFirstSelectedArea(page);
		XgTextElementArea lastHighlighted = highlighting
				.getLastSelectedArea(page);
		// Paints only when the highlighted range overlaps this line: it starts at or before the
		// line's last area and ends at or after its first.
		if (firstHighlighted != null && lastHighlighted != null
				&& firstHighlighted.compareTo(lastArea) <= 0
				&& lastHighlighted.compareTo(firstArea) >= 0) {
			int x1, y1, x2, y2;
			// Example: y 100, height 30, descent 6 fills rows 101 to 136, and with vSpaceAfter 4
			// down to 140 when the highlight continues past this line, so consecutive highlighted
			// lines join with no gap.
			y1 = y + 1;
			y2 = y + info.height + info.descent;

			// A highlight that began on an earlier line fills from the left margin instead of from
			// its first area.
			if (firstHighlighted.compareTo(firstArea) < 0) {
				x1 = getLeftMargin();
			} else {
				x1 = firstHighlighted.xStart;
			}
			// A highlight that continues beyond this line fills to the right edge of the text
			// area.
			if (lastHighlighted.compareTo(lastArea) > 0) {
				x2 = mPaint.getViewWidth() - getRightMargin();
				y2 += info.vSpaceAfter;
			} else {
				x2 = lastHighlighted.xEnd;
			}
			mPaint.setFillColor(backGroundColor);
			mPaint.fillRectangle(x1, y1, x2, y2);
		}

	}

	// 绘制所有的文字
	private void drawTextLine(XgTextPage page, XgTextLineInfo info,
			int startElementNumber, int endElementNumber, int y) {
		// The selection background is painted before any text so the words stay readable on top of
		// it.
		drawBackground(mSelection, 0xFFB2D6DF, page, info, startElementNumber,
				endElementNumber, y);
		final XgTextParagraphCursor paragraphCursor = info.paragraphCursor;
		int startElementIndex = info.realStartElementIndex;
		int startCharIndex = info.realStartCharIndex;
		final int endElementIndex = info.endElementIndex;
		int areaNumber = startElementNumber;
		final int areaLimit = endElementNumber;

		// Walks the paragraph's elements and this line's slice of areas in step; an area is used
		// only when its element is the current element, so spaces and control elements, which got
		// no area during layout, are passed over. The loop ends at the line's last element or when
		// its areas run out.
		while (startElementIndex != endElementIndex && areaNumber < areaLimit) {
			// 1、获取元素
			final XgTextElement element = paragraphCursor
					.getElement(startElementIndex);
			// 2、获取元素区域
			final XgTextElementArea area = page.textElementVector
					.get(areaNumber);

			if (element == area.element) {
				++areaNumber;
				// Replays the style change recorded during layout so the font matches the one used
				// when the word was measured.
				if (area.changeStyle) {
					setTextStyle(area.style);
				}
				int xStart = area.xStart;
				// The baseline is the area's bottom minus the descent; words use the paint descent
				// and images 0, so an image's bottom sits on the area's bottom.
				int yStart = area.yEnd - getElementDescent(element);
				if (element instanceof XgTextWord) {
					// 2.1 draw word
					drawWord(xStart, yStart, (XgTextWord) element,
							startCharIndex, -1);
				} else if (element instanceof XgTextImageElement) {
					// 2.2 draw image
					mPaint.drawImage(xStart, yStart,
							((XgTextImageElement) element).imageData);
				}
			}
			++startElementIndex;
			// Only the first element of a line can begin in the middle of a word; every later one
			// starts at character 0.
			startCharIndex = 0;
		}
	}

	// 格式化内容
	private void prepareTextLine(XgTextPage page, XgTextLineInfo lineInfo, int y) {

		// The last pixel row of the view, used to keep the baseline on screen.
		final int bottom = getBottomLine();
		// baseline of the line, clipped to the bottom of the view
		y = Math.min(y + lineInfo.height, bottom);
		final XgTextParagraphCursor paragraphCursor = lineInfo.paragraphCursor;
		// Layout starts from the style active at the line's start, so the control elements inside
		// the line rebuild the same style changes in order.
		setTextStyle(lineInfo.startStyle);
		boolean wordOccurred = false;
		int rightShift = 0;
		final boolean endOfParagraph = lineInfo.isEndOfParagraph();
		boolean changedPosition = true;
		int x = getLeftMargin() + lineInfo.leftIndent;// 段落

		int realWidth = getTextAreaWidth();
		// Free space is text width minus right indent minus line width; with 300, 0 and 260,
		// centring adds 20, right alignment adds 40, and justification stores 40 in rightShift to
		// spread one pixel at a time.
		switch (getTextStyle().getAlignment()) {
		case XgBookConstants.ALIGN_CENTER:
			x += (realWidth - getTextStyle().getRightIndent() - lineInfo.width) / 2;
			break;
		case XgBookConstants.ALIGN_RIGHT:
			x += realWidth - getTextStyle().getRightIndent() - lineInfo.width;
			break;
		case XgBookConstants.ALIGN_JUSTIFY:
			// Justification is skipped on a paragraph's last line and on a line ending just before
			// the after-paragraph marker, so those lines stay left-aligned.
			if (!endOfParagraph
					&& (paragraphCursor.getElement(lineInfo.endElementIndex) != XgTextElement.afterParagraph)) {
				rightShift = realWidth - getTextStyle().getRightIndent()
						- lineInfo.width;
			}
			break;
		default:
			break;
		}

		int paragraphIndex = paragraphCursor.mIndex;
		final int endElementIndex = lineInfo.endElementIndex;
		int countElementIndex = lineInfo.realStartElementIndex;
		int countCharIndex = lineInfo.realStartCharIndex;
		boolean isVisible = false;
		XgTextElementArea lastSpaceArea = null;
		while (countElementIndex != endElementIndex) {
			// 1、获取元素
			final XgTextElement element = paragraphCursor
					.getElement(countElementIndex);
			// 2、获取宽度
			final int elementWidth = getElementWidth(element, countCharIndex);

			// A space adds one space width only after a word, so runs of spaces collapse to one
			// and leading spaces add nothing.
			if (element == XgTextElement.hSpace) {
				if (wordOccurred) {
					x += mPaint.getSpaceWidth();
					wordOccurred = false;
				}
			} else if (element instanceof XgTextWord
					|| element instanceof XgTextImageElement) {
				int elementHeight = getElementHeight(element);
				int elementDepth = getElementDescent(element);
				isVisible = true;
				int len = 0;

				if (element instanceof XgTextWord) {
					len = ((XgTextWord) element).length;
				}

				if (isVisible) {
					if (lastSpaceArea != null) {
						page.textElementVector.add(lastSpaceArea);
						isVisible = false;
						lastSpaceArea = null;
					}
					// Each area records paragraph, element index, first character, remaining
					// characters (len minus start, 0 for images), the style, and a box from x to x
					// + width and from baseline minus height to baseline plus descent.
					page.textElementVector.add(new XgTextElementArea(
							paragraphIndex, countElementIndex, countCharIndex,
							len - countCharIndex, element, true,
							changedPosition, getTextStyle(), x, x
									+ elementWidth, y - elementHeight, y
									+ elementDepth));
					// changedPosition is true only for the line's first visible element and the
					// first visible element after a control element.
					changedPosition = false;
				}

				x += elementWidth;
				wordOccurred = true;
			} else if (element instanceof XgTextControlElement) {
				// Control elements change the current style at once, so the following elements are
				// measured with the new font.
				applyControl((XgTextControlElement) element);
				changedPosition = true;
			}

			// Justification moves x by one pixel after every element, spaces and controls
			// included; with rightShift 3 the first three elements each push the rest one pixel
			// right, and a negative value pulls them left.
			if (rightShift > 0) {
				++x;
				--rightShift;
			} else if (rightShift < 0) {
				--x;
				++rightShift;
			}

			++countElementIndex;
			countCharIndex = 0;
		}
	}

	// draw text of a word
	private void drawWord(int x, int y, XgTextWord word, int start, int length) {
		// A start of 0 with length -1 or the full length draws the whole word.
		if (start == 0 && (length == -1 || length == word.length)) {
			drawString(x, y, word.data, word.offset, word.length);
		} else {
			// Length -1 means up to the end of the word; a 7-character word started at 3 draws 4
			// characters from offset + 3.
			if (length == -1) {
				length = word.length - start;
			}
			drawString(x, y, word.data, word.offset + start, length);
		}
	}

	// draw string (enough to redraw part of the word)
	// * called for words only (not for any other elements)
	private void drawString(int x, int y, char[] str, int offset, int len) {
		mPaint.drawString(str, offset, len, x, y);
	}

	// ==model================================================================
	// ==內容相关======================

	public void gotoPosition(int paragraphIndex, int elementIndex, int charIndex) {
		mPageManager.gotoPosition(paragraphIndex, elementIndex, charIndex);
	}

	public void gotoPosition(XgTextPosition position) {
		mPageManager.gotoPosition(position);
	}

	// ==Margin================================================================
	public int getLeftMargin() {
		// Margins are 8 density-scaled units left and right and 6 top and bottom, truncated to
		// int; at density 1.5 that is 12 and 9 pixels.
		return (int) (8 * XgBookAppManager.instance().getScreenDensity());
	}

	public int getTopMargin() {
		return (int) (6 * XgBookAppManager.instance().getScreenDensity());
	}

	public int getRightMargin() {
		return (int) (8 * XgBookAppManager.instance().getScreenDensity());
	}

	public int getBottomMargin() {
		return (int) (6 * XgBookAppManager.instance().getScreenDensity());
	}

	// 可见文本宽度
	public int getTextAreaWidth() {
		return mPaint.getViewWidth() - getLeftMargin() - getRightMargin();
	}

	// 可见文本高度
	public int getTextAreaHeight() {
		return mPaint.getViewHeight() - getTopMargin() - getBottomMargin();
	}

	public int getBottomLine() {
		return mPaint.getViewHeight() - 1;
	}

	public int getSpaceWidth() {
		// Falls back to 1 when the paint has not been created yet.
		return mPaint != null ? mPaint.getSpaceWidth() : 1;
	}

	// ==尺寸================================================================
	// 元素长度
	public final int getElementWidth(XgTextElement element, int start) {
		// Words are measured from the start character; images by the paint; spaces and control
		// elements take no width.
		int width = 0;
		if (element instanceof XgTextWord) {
			width = getWordWidth((XgTextWord) element, start);
		} else if (element instanceof XgTextImageElement) {
			width = mPaint.imageWidth(((XgTextImageElement) element).imageData);
		}

		return width;
	}

	// 单字高度
	final int getElementHeight(XgTextElement element) {
		int elementHeight = 0;
		if (element instanceof XgTextWord) {
			elementHeight = getWordHeight();
		} else if (element instanceof XgTextImageElement) {
			// An image gets its own height plus the share of line spacing above 100 percent of the
			// string height, never less than 3; with string height 20 and 120 percent that adds 4,
			// and at 100 percent it adds 3.
			elementHeight = mPaint.imageHeight(((XgTextImageElement) element).imageData)
					+ Math.max(
							mPaint.getStringHeight()
									* (mTextStyle.getLineSpacePercent() - 100)
									/ 100, 3);
		}
		return elementHeight;
	}

	final int getElementDescent(XgTextElement element) {
		return (element instanceof XgTextWord) ? mPaint.getDescent() : 0;
	}

	final int getWordWidth(XgTextWord word, int start) {
		return mPaint.getStringWidth(word.data, word.offset + start, word.length
				- start);
	}

	final int getWordHeight() {
		// Cached per style object: string height times the line-space percent over 100 plus the
		// vertical shift, e.g. 20 at 150 percent with shift 2 gives 32.
		if (mWordHeight == -1) {
			XgTextStyle textStyle = mTextStyle;
			mWordHeight = mPaint.getStringHeight()
					* textStyle.getLineSpacePercent() / 100
					+ textStyle.getVerticalShift();
		}
		return mWordHeight;
	}

	// ==样式================================================================
	public void resetTextStyle() {
		setTextStyle(XgTextStyleCollection.Instance().getBaseStyle());
	}

	public void setTextStyle(XgTextStyle textStyle) {
		// The cached word height depends on the style, so it is cleared only when the style object
		// changes.
		if (mTextStyle != textStyle) {
			mWordHeight = -1;
			mTextStyle = textStyle;
		}
		// The font is reapplied even for the same style, keeping the paint in step with the
		// current style after the other pass changed it.
		mPaint.setFont(textStyle.getFontFamily(), textStyle.getFontSize(),
				textStyle.getFontColor(), textStyle.isBold(), textStyle
						.isItalic(), textStyle.isUnderline());
		// In night mode the grey text colour overrides the style's font colour.
		if (SettingInfo.contentMode == XgBookConstants.DISPLAY_MODE_NIGHT) {
			mPaint.setTextColor(0xFF7A7A7A);
		}
	}

	public XgTextStyle getTextStyle() {
		return mTextStyle;
	}

	void applyControl(XgTextControlElement control) {
		// A start control decorates the current style with its kind's pattern and leaves the style
		// as is when no pattern exists; an end control falls back to the current style's base
		// style, undoing one level.
		if (control.isStart) {
			XgTextDecoratePattern decoratePattern = XgTextStyleCollection
					.Instance().getDecoratePattern(control.kind);
			if (decoratePattern != null) {
				setTextStyle(decoratePattern.createTextStyleDecorated(mTextStyle));
			}
		} else {
			setTextStyle(mTextStyle.baseStyle);
		}
	}

	void applyControls(XgTextParagraphCursor paragraph, int start, int end) {
		// Applies controls in [start, end); the != test needs start not to be past end.
		for (int index = start; index != end; index++) {
			XgTextElement element = paragraph.getElement(index);
			if (element instanceof XgTextControlElement) {
				applyControl((XgTextControlElement) element);
			}
		}
	}

	// ==分页================================================================
	public XgTextWordCursor getStartCursor() {
		return mPageManager.getCurrentPageStart();
	}

	public XgTextWordCursor getEndCursor() {
		return mPageManager.getCurrentPageEnd();
	}

	// ==Selection================================================================
	// ==选择起始位置====================
	public XgTextPosition getSelectionStartPosition() {
		return mSelection.getStartPosition();
	}

	public XgTextPosition getSelectionEndPosition() {
		return mSelection.getEndPosition();
	}

	public boolean isSelectionEmpty() {
		return mSelection.isEmpty();
	}

	public void resetRegionPointer() {
		mSelectedRegionSoul = null;
		mHighlightSelectedRegion = true;
	}

	/**
	 * Tolerance in pixels for a touch to hit a selection cursor or a text region.
	 */
	public static final int MAX_SELECTION_DISTANCE = 10;

	protected void moveSelectionCursorTo(XgTextSelectionCursor cursor, int x,
			int y) {
		// The touch point is lifted by half the cursor height plus half its accent, so the
		// finger's point maps to the text above the cursor image; initSelection uses the same
		// offset.
		y -= XgTextSelectionCursor.getHeight() / 2
				+ XgTextSelectionCursor.getAccent() / 2;
		mSelection.setCursorInMovement(cursor, x, y);
		mSelection.expandTo(x, y);
		BookContentManager.getInstance().getWidget().reset();
		BookContentManager.getInstance().getWidget().repaint();
	}

	protected void releaseSelectionCursor() {
		mSelection.stop();
		BookContentManager.getInstance().getWidget().reset();
		BookContentManager.getInstance().getWidget().repaint();
		// The panel is placed from the selection's top y minus 53 and its bottom y.
		BookContentManager.getInstance().getActivity().showSelectionPanel(
				getSelectionStartY() - 53, getSelectionEndY());
	}

	public String getSelectedText() {
		XgTextBuildTraverser2 traverser = new XgTextBuildTraverser2(this);
		// An empty selection skips the traversal and returns whatever the traverser yields
		// untouched; getCountOfSelectedWords works the same way.
		if (!isSelectionEmpty()) {
			traverser.traverse(getSelectionStartPosition(),
					getSelectionEndPosition());
		}
		return traverser.getText();
	}

	public int getCountOfSelectedWords() {
		XgWordCountTraverser2 traverser = new XgWordCountTraverser2(this);
		if (!isSelectionEmpty()) {
			traverser.traverse(getSelectionStartPosition(),
					getSelectionEndPosition());
		}
		return traverser.getCount();
	}

	protected XgTextSelectionCursor getSelectionCursorInMovement() {
		return mSelection.getCursorInMovement();
	}

	private Point getSelectionCursorPoint(XgTextPage page,
			XgTextSelectionCursor cursor) {
		Point pt = null;
		// The cursor being dragged follows the finger; otherwise the left cursor sits at the
		// top-left of the first selected area and the right at the bottom-right of the last, and
		// null results when that area is not on the page.
		if (cursor != XgTextSelectionCursor.NONE) {
			if (cursor == mSelection.getCursorInMovement()) {
				pt = mSelection.getCursorInMovementPoint();
			} else if (cursor == XgTextSelectionCursor.LEFT) {
				XgTextElementArea area = mSelection.getFirstSelectedArea(page);
				if (area != null) {
					pt = new Point(area.xStart, area.yStart);
				}
			} else {
				XgTextElementArea area = mSelection.getLastSelectedArea(page);
				if (area != null) {
					pt = new Point(area.xEnd, area.yEnd);
				}
			}
		}
		return pt;
	}

	private int distanceToCursor(int x, int y, Point pt) {
		// Chebyshev distance from the touch to the cursor's hit box, which spans the cursor width
		// centred on pt.x and its height downward from pt.y; inside the box gives 0. With width
		// 20, height 30, point (100, 200) and touch (115, 240): dx 5, dy 10, result 10.
		return (pt == null) ? Integer.MAX_VALUE
				: Math.max(
						(x < pt.x - XgTextSelectionCursor.getWidth() / 2) ? pt.x
								- XgTextSelectionCursor.getWidth() / 2 - x
								: (x > pt.x + XgTextSelectionCursor.getWidth()
										/ 2) ? x - pt.x
										- XgTextSelectionCursor.getWidth() / 2
										: 0,
						(y < pt.y) ? pt.y - y
								: (y > pt.y + XgTextSelectionCursor.getHeight()) ? y
										- pt.y
										- XgTextSelectionCursor.getHeight()
										: 0);
	}

	protected XgTextSelectionCursor findSelectionCursor(int x, int y) {
		return findSelectionCursor(x, y, Integer.MAX_VALUE);
	}

	protected XgTextSelectionCursor findSelectionCursor(int x, int y,
			int maxDist) {
		if (mSelection.isEmpty()) {
			return XgTextSelectionCursor.NONE;
		}
		final XgTextPage page = mPageManager.getCurrentPage();
		final int leftDist = distanceToCursor(x, y, getSelectionCursorPoint(page,
				XgTextSelectionCursor.LEFT));
		final int rightDist = distanceToCursor(x, y, getSelectionCursorPoint(page,
				XgTextSelectionCursor.RIGHT));
		// The nearer cursor wins and ties go to the left; beyond maxDist gives NONE. With no
		// cursor on the page both distances are MAX_VALUE, so the unlimited overload still returns
		// LEFT.
		return (rightDist < leftDist) ? (rightDist <= maxDist) ? XgTextSelectionCursor.RIGHT
				: XgTextSelectionCursor.NONE
				: (leftDist <= maxDist) ? XgTextSelectionCursor.LEFT
						: XgTextSelectionCursor.NONE;
	}

	public boolean onFingerLongPress(int x, int y) {
		BookReaderActivity activity = BookContentManager.getInstance()
				.getActivity();
		// A long press first closes an open panel, clearing the selection, and calls showMenu
		// while the menu is showing.
		if (activity.isPanelShow()) {
			clearSelection();
			activity.hiddenSelectionPanel();
		}
		if (activity.isMenuShow()) {
			activity.showMenu();
		}
		// Selection starts only when a region lies within MAX_SELECTION_DISTANCE; after that the
		// nearest cursor, at any distance, starts being dragged.
		final XgTextRegion region = findRegion(x, y, MAX_SELECTION_DISTANCE,
				XgTextRegion.anyRegionFilter);
		if (region != null) {
			initSelection(x, y);
			final XgTextSelectionCursor cursor = findSelectionCursor(x, y);
			if (cursor != XgTextSelectionCursor.NONE) {
				moveSelectionCursorTo(cursor, x, y);
			}
			return true;
		}
		return false;
	}

	public boolean onFingerMoveAfterLongPress(int x, int y) {
		final XgTextSelectionCursor cursor = getSelectionCursorInMovement();
		if (cursor != XgTextSelectionCursor.NONE) {
			moveSelectionCursorTo(cursor, x, y);
		} else {
			// With no cursor in motion, the finger moves the selected region to the region under
			// it, but only when a region is already selected.
			XgTextRegion region = getSelectedRegion();
			if (region != null) {
				region.getSoul();
				region = findRegion(x, y, MAX_SELECTION_DISTANCE,
						XgTextRegion.anyRegionFilter);
				if (region != null) {
					region.getSoul();
					selectRegion(region);
					BookContentManager.getInstance().getWidget().reset();
					BookContentManager.getInstance().getWidget().repaint();
				}
			}
		}
		return true;
	}

	public void onFingerReleaseAfterLongPress(int x, int y) {
		final XgTextSelectionCursor cursor = getSelectionCursorInMovement();
		if (cursor != XgTextSelectionCursor.NONE) {
			releaseSelectionCursor();
		}
	}

	public void onFingerPress(int x, int y) {
		// Only a press within MAX_SELECTION_DISTANCE of a cursor starts dragging it, and the panel
		// is hidden while dragging.
		final XgTextSelectionCursor cursor = findSelectionCursor(x, y,
				MAX_SELECTION_DISTANCE);
		if (cursor != XgTextSelectionCursor.NONE) {
			BookContentManager.getInstance().getActivity()
					.hiddenSelectionPanel();
			moveSelectionCursorTo(cursor, x, y);
		}
	}

	public boolean onFingerMove(int x, int y) {
		XgTextSelectionCursor cursor = getSelectionCursorInMovement();
		if (cursor != XgTextSelectionCursor.NONE) {
			moveSelectionCursorTo(cursor, x, y);
		} else if (!BookContentManager.getInstance().getActivity()
				.isPanelShow()
				&& !BookContentManager.getInstance().getActivity().isMenuShow()) {
			BookContentManager.getInstance().getWidget().scrollManuallyTo(x, y);
		}
		return true;
	}

	public boolean onFingerRelease(int x, int y) {
		final XgTextSelectionCursor cursor = getSelectionCursorInMovement();
		// Finishing a drag comes first, then closing the panel, then the menu; only when none
		// apply does the release start animated scrolling.
		if (cursor != XgTextSelectionCursor.NONE) {
			releaseSelectionCursor();
		} else {
			final BookReaderActivity activity = BookContentManager
					.getInstance().getActivity();
			if (activity.isPanelShow()) {
				clearSelection();
				activity.hiddenSelectionPanel();
			} else if (activity.isMenuShow()) {
				activity.showMenu();
			} else {
				BookContentManager.getInstance().getWidget()
						.startAnimatedScrolling(x, y, 2, true);
			}
		}

		return true;
	}

	public boolean onSingleClick(int x, int y) {
		final XgTextElementAreaVector areaVector = mPageManager
				.getCurrentPage().textElementVector;
		ImageData image = null;
		// The first image area containing the touch wins; tapping it closes the panel and menu and
		// opens the image viewer.
		for (XgTextElementArea area : areaVector.mElementAreas) {
			if (area.element instanceof XgTextImageElement && area.contains(x, y)) {
				image = ((XgTextImageElement)area.element).imageData;
				break;
			}
		}
		final BookReaderActivity activity = BookContentManager.getInstance()
				.getActivity();
		if (image!=null) {
			if (activity.isPanelShow()) {
				clearSelection();
				activity.hiddenSelectionPanel();
			}
			if (activity.isMenuShow()) {
				activity.showMenu();
			}
			ImageViewActivity.toImageView(activity, image);
			return true;
		}
		
		if (activity.isPanelShow()) {
			clearSelection();
			activity.hiddenSelectionPanel();
		} else if (activity.isMenuShow()) {
			activity.showMenu();
		} else {
			final BookContentWidget2 widget = BookContentManager.getInstance()
					.getWidget();
			final int width = widget.getWidth();
			// Taps strictly inside the middle half of the width show the menu and the outer
			// quarters turn the page; with width 800 that is 200 < x < 600.
			if (x > width / 4 && x < (width / 4) * 3) {
				activity.showMenu();
			} else {
				widget.startAnimatedScrolling(x, y, 2, false);
			}
		}
		return true;
	}

	public void onScrollingFinished(PageIndex pageIndex) {
		mPageManager.rebuildPages(pageIndex);
	}

	public boolean canScroll(PageIndex pageIndex) {
		// Scrolling back is refused at the start of the text and forward at its end.
		if (((pageIndex == PageIndex.previous && mPageManager
				.getCurrentPageStart().isStartOfText())
				|| (pageIndex == PageIndex.next && mPageManager
						.getCurrentPageEnd().isEndOfText()))) {
			return false;
		}
		return true;
	}

	public XgTextRegion findRegion(int x, int y, XgTextRegion.Filter filter) {
		// Uses MAX_VALUE - 1 as the distance, so any region at a finite distance can match.
		return findRegion(x, y, Integer.MAX_VALUE - 1, filter);
	}

	public XgTextRegion findRegion(int x, int y, int maxDistance,
			XgTextRegion.Filter filter) {
		return mPageManager.getCurrentPage().textElementVector.findRegion(x, y,
				maxDistance, filter);
	}

	private XgTextRegion getSelectedRegion(XgTextPage page) {
		return page.textElementVector.getRegion(mSelectedRegionSoul);
	}

	public XgTextRegion getSelectedRegion() {
		return getSelectedRegion(mPageManager.getCurrentPage());
	}

	public void selectRegion(XgTextRegion region) {
		XgTextSoul soul = (region != null) ? region.getSoul() : null;
		// Highlighting is switched back on when the selection is cleared or moves to a different
		// soul; reselecting the same soul keeps the current flag.
		if (soul == null || !soul.equals(mSelectedRegionSoul)) {
			mHighlightSelectedRegion = true;
		}
		mSelectedRegionSoul = soul;
	}

	// ==Selection================================================================
	protected boolean initSelection(int x, int y) {
		y -= XgTextSelectionCursor.getHeight() / 2
				+ XgTextSelectionCursor.getAccent() / 2;
		// Repaints only when the selection actually started at the lifted point.
		if (!mSelection.start(x, y)) {
			return false;
		} else {
			BookContentManager.getInstance().getWidget().reset();
			BookContentManager.getInstance().getWidget().repaint();
			return true;
		}
	}

	public void clearSelection() {
		// Repaints only when clearing reported a change.
		if (mSelection.clear()) {
			BookContentManager.getInstance().getWidget().reset();
			BookContentManager.getInstance().getWidget().repaint();
		}
	}

	public int getSelectionStartY() {
		// Returns 0 when the selection is empty or its start area is not on the current page;
		// getSelectionEndY does the same for the end.
		if (!mSelection.isEmpty()) {
			XgTextPage page = mPageManager.getCurrentPage();
			XgTextElementArea area = mSelection.getStartArea(page);
			if (area != null) {
				return area.yStart;
			}
		}
		return 0;
	}

	public int getSelectionEndY() {
		if (!mSelection.isEmpty()) {
			XgTextPage page = mPageManager.getCurrentPage();
			XgTextElementArea area = mSelection.getEndArea(page);
			if (area != null) {
				return area.yEnd;
			}
		}
		return 0;
	}

	public BookContentView2() {
		// The paint must exist first: resetTextStyle calls setTextStyle, which sets the font on
		// it.
		mPaint = new XgBookMagicPaint();
		mSelection = new XgTextSelection2(this);
		mHighLighting = new XgTextHighLighting();
		resetTextStyle();
	}

}
