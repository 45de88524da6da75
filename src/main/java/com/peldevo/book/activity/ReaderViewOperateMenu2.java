/*
 * Drives the reader's bottom operation bar. Six text buttons each carry one option code through an
 * OnStatusListener and call setOperationBar. That method clears the shared operation_layout frame,
 * marks only the tapped button as selected, and inflates that option's panel into the frame for
 * BookReaderHandler to wire up. The catalog option instead asks the handler to show the catalog.
 * The last code shown is kept in mCurrentState, so a second tap on the same button closes the
 * panel. The background panel is a gallery backed by ThemeImageAdapter, and picking an item writes
 * the chosen drawable into SettingInfo and redraws the page.
 */
package com.peldevo.book.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldevo.book.BookContentManager;
import com.peldevo.book.R;
import com.peldevo.book.SettingInfo;
import com.peldevo.book.XgBookConstants;
import com.peldevo.book.view.ReaderGallery;

/**
 * 阅读菜单：字体大小，亮度，阅读背景，屏幕旋转，阅读目录，阅读进度
 */

public class ReaderViewOperateMenu2 implements AdapterView.OnItemClickListener {

	/** 阅读菜单分类 **/
	public static final int STATUS_NO_VIEW = 0;
	public static final int READING_FONT_OPTION = 1;
	public static final int READING_BRIGHTNESS_OPTION = 2;
	public static final int READING_THEME_OPTION = 3;
	public static final int READING_ROTATE_ORIENTATION = 4;
	public static final int READING_CATALOG = 5;
	public static final int READING_PERCENT = 6;

	/** 临时变量，用于跟踪阅读当前的状态 **/
	private static int mCurrentState = -1;

	/** buttons */
	private TextView mScreenLock;
	private TextView mAdjustSize;
	private TextView mBrightness;
	private TextView mTheme;
	private TextView mCatalog;
	private TextView mPercent;

	/** adapter */
	private ThemeImageAdapter mThemeAdapter;
	private ReaderGallery mBgTheme;

	private Context mContext;
	private BookReaderHandler mHandler;
	private LinearLayout mLayout;
	private View mPopView;
	/**
	 * Drawable resource ids of the six reading backgrounds. The index into this array is the
	 * gallery position, and the stored value is what SettingInfo.contentTheme holds.
	 */
	private int[] mThemeImageIds;
	/**
	 * Gallery position of the highlighted background, -1 until setOperationBar finds the current
	 * theme or the user taps one. ThemeImageAdapter reads it to draw the highlight.
	 */
	private int mThemeSelected = -1;

	public ReaderViewOperateMenu2(Context context, BookReaderHandler handler,
			LinearLayout layout) {
		this.mContext = context;
		this.mHandler = handler;
		this.mLayout = layout;
		mThemeImageIds = new int[6];
		mThemeImageIds[0] = R.drawable.readbg_00;
		mThemeImageIds[1] = R.drawable.readbg_01;
		mThemeImageIds[2] = R.drawable.readbg_02;
		mThemeImageIds[3] = R.drawable.readbg_03;
		mThemeImageIds[4] = R.drawable.readbg_04;
		mThemeImageIds[5] = R.drawable.readbg_05;
		init();
	}

	/**
	 * Looks the buttons up in the layout given to the constructor, so that layout must contain all
	 * six ids. Each listener captures its own option code.
	 */
	private void init() {
		mScreenLock = (TextView) mLayout.findViewById(R.id.gravity_lock);
		mScreenLock.setOnClickListener(new OnStatusListener(
				READING_ROTATE_ORIENTATION));
		mAdjustSize = (TextView) mLayout.findViewById(R.id.change_size);
		mAdjustSize.setOnClickListener(new OnStatusListener(READING_FONT_OPTION));
		mBrightness = (TextView) mLayout.findViewById(R.id.change_brightness);
		mBrightness.setOnClickListener(new OnStatusListener(
				READING_BRIGHTNESS_OPTION));
		mTheme = (TextView) mLayout.findViewById(R.id.background);
		mTheme.setOnClickListener(new OnStatusListener(READING_THEME_OPTION));
		mCatalog = (TextView) mLayout.findViewById(R.id.catalog);
		mCatalog.setOnClickListener(new OnStatusListener(READING_CATALOG));
		mPercent = (TextView) mLayout.findViewById(R.id.read_percent);
		mPercent.setOnClickListener(new OnStatusListener(READING_PERCENT));
	}

	/** 重置所有操作栏 */
	private void resetLayout() {
		mScreenLock.setSelected(false);
		mAdjustSize.setSelected(false);
		mBrightness.setSelected(false);
		mTheme.setSelected(false);
		mCatalog.setSelected(false);
		mPercent.setSelected(false);
	}

	/** 根据op标志，显示相应的菜单选项 */
	public void setOperationBar(int op) {

		// The panel container is found through the handler's activity, not mLayout, so it does not
		// have to sit inside the button row.
		FrameLayout operationView = (FrameLayout) mHandler
				.getReaderViewActivity().findViewById(R.id.operation_layout);
		// Runs before the switch, so at most one button stays selected afterwards; the no-view and
		// catalog cases leave all of them unselected.
		resetLayout();
		// 移去所有子view
		operationView.removeAllViews();
		switch (op) {
		case STATUS_NO_VIEW:
			// Only this case hides the frame. inflate with attachToRoot true returns the root, so
			// in the other cases mPopView is the frame itself, and setting it VISIBLE shows the
			// frame again.
			operationView.setVisibility(View.GONE);
			break;
		case READING_FONT_OPTION:
			mAdjustSize.setSelected(true);
			mPopView = LayoutInflater.from(mContext).inflate(
					R.layout.menu_font_size, operationView, true);
			mPopView.setVisibility(View.VISIBLE);
			// The handler fills in the font panel's controls; it receives the frame, which now
			// holds the freshly inflated children.
			mHandler.changeFontSize(mPopView);
			break;
		case READING_BRIGHTNESS_OPTION:
			mBrightness.setSelected(true);
			mPopView = LayoutInflater.from(mContext).inflate(
					R.layout.menu_brightness, operationView, true);
			mPopView.setVisibility(View.VISIBLE);
			mHandler.changeBrightness(mPopView);
			break;
		case READING_THEME_OPTION:
			mTheme.setSelected(true);
			mPopView = LayoutInflater.from(mContext).inflate(
					R.layout.menu_read_theme, operationView, true);
			mPopView.setVisibility(View.VISIBLE);
			mBgTheme = (ReaderGallery) mPopView.findViewById(R.id.bg_theme);
			mThemeAdapter = new ThemeImageAdapter(mContext);
			mBgTheme.setAdapter(mThemeAdapter);
			mBgTheme.setOnItemClickListener(this);
			// Finds the index whose drawable id equals the saved theme. For example, a saved
			// readbg_03 gives mThemeSelected 3, which the gallery selects and the adapter
			// highlights. If no id matches, the previous value is kept.
			for (int i = 0; i < mThemeImageIds.length; i++) {
				if (mThemeImageIds[i] == SettingInfo.contentTheme) {
					mThemeSelected = i;
					break;
				}
			}
			mBgTheme.setSelection(mThemeSelected);
			break;
		case READING_ROTATE_ORIENTATION:
			mScreenLock.setSelected(true);
			mPopView = LayoutInflater.from(mContext).inflate(
					R.layout.menu_screen_lock, operationView, true);
			mPopView.setVisibility(View.VISIBLE);
			mHandler.changeScreenLock(mPopView);
			break;
		case READING_CATALOG:
			// No panel is inflated and no button is marked, but mCurrentState still becomes
			// READING_CATALOG, so a second tap on the catalog button calls
			// setOperationBar(STATUS_NO_VIEW).
			mHandler.showCatalog();
			break;
		case READING_PERCENT:
			mPercent.setSelected(true);
			mPopView = LayoutInflater.from(mContext).inflate(
					R.layout.menu_percent, operationView, true);
			mPopView.setVisibility(View.VISIBLE);
			mHandler.setReadProgress(mPopView);
			break;

		}
		// Recorded after the switch, so OnStatusListener compares against the option now shown;
		// for STATUS_NO_VIEW it becomes 0, which matches no button.
		mCurrentState = op;
	}

	/**
	 * Returns the container from the last inflate, or null if no panel has been opened yet.
	 */
	public View getMenuPopView() {
		return mPopView;
	}

	private class OnStatusListener implements View.OnClickListener {
		private int mStatus;

		public OnStatusListener(int status) {
			this.mStatus = status;
		}

		@Override
		public void onClick(View v) {
			// 对菜单分类，当点击的按钮状态在当前的mCurrentState相同，则取消阅读菜单的显示
			if (mCurrentState == mStatus) {
				// For example, with the font panel open (state 1), tapping the font button again
				// closes it and sets state 0, while tapping brightness swaps panels.
				setOperationBar(STATUS_NO_VIEW);
			} else {
				setOperationBar(mStatus);
			}
		}
	}

	/** 主题设置适配器 */
	public class ThemeImageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ThemeImageAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mThemeImageIds.length;
		}

		@Override
		public Object getItem(int position) {
			return mThemeImageIds[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is; only a null convertView inflates a new one. Both
			// branches below reset the margins and colour, so a recycled row never keeps an old
			// highlight.
			View rv = convertView;
			if (convertView == null) {
				rv = mInflater.inflate(R.layout.menu_read_theme_item, null);
			}

			ImageView imView = (ImageView) rv.findViewById(R.id.theme_image);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The selected item gets 4-pixel margins, letting more of the orange row background
			// show as a thicker frame around the image. Other items get 2-pixel margins over a
			// translucent dark background.
			if (mThemeSelected == position) {
				// 当前背景颜色被选中
				params.setMargins(4, 4, 4, 4);
				imView.setLayoutParams(params);
				imView.setBackgroundResource(mThemeImageIds[position]);
				rv.setBackgroundColor(Color.parseColor("#ed6c00"));

			} else {
				params.setMargins(2, 2, 2, 2);
				imView.setLayoutParams(params);
				imView.setBackgroundResource(mThemeImageIds[position]);
				rv.setBackgroundColor(Color.parseColor("#30000000"));
			}
			return rv;
		}

	}

	/**
	 * 点击图片时，切换到相应的阅读背景
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes mThemeImageIds directly, since getCount equals the array length.
		mThemeSelected = position;
		// Picking any background also forces day display mode.
		if (SettingInfo.contentMode != XgBookConstants.DISPLAY_MODE_DAY) {
			SettingInfo.contentMode = XgBookConstants.DISPLAY_MODE_DAY;
		}
		SettingInfo.contentTheme = mThemeImageIds[mThemeSelected];
		// Rebuilds the gallery views so getView moves the highlight to the new position.
		mThemeAdapter.notifyDataSetChanged();
		// reset followed by repaint on the content widget redraws the page with the new
		// SettingInfo values.
		BookContentManager.getInstance().getWidget().reset();
		BookContentManager.getInstance().getWidget().repaint();

	}
}
