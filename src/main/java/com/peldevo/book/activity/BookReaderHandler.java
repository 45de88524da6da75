/*
 * Binds the reader screen's header, menu and footer layouts once, and wires the controls inside
 * popup views that callers pass in: font size stepping, a brightness slider with day and night
 * mode, a reading-progress seek bar and a screen orientation lock. Every setting is written
 * straight into static SettingInfo fields. A font or display mode change is followed by resetting
 * state held by BookContentManager and repainting its widget. The constructor runs the view
 * lookups, so the activity's layout must already be set. The comment dialog and selection panel
 * are created on first use and then reused.
 */
package com.peldevo.book.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peldevo.book.BookContentManager;
import com.peldevo.book.R;
import com.peldevo.book.SettingInfo;
import com.peldevo.book.XgBookConfig;
import com.peldevo.book.XgBookConstants;
import com.peldevo.book.activity.dialog.ReadCommentDialog;
import com.peldevo.book.activity.dialog.ReadLoginDialog;
import com.peldevo.book.activity.dialog.SelectionPopupPanel;
import com.peldevo.book.core.util.CommonUtils;
import com.peldevo.book.core.util.UIUtils;
import com.peldevo.book.text.view.model.XgPagePosition;
import com.peldevo.book.text.view.style.XgTextStyleCollection;
import com.peldevo.book.view.BookContentView2;
import com.peldevo.book.view.BookPageManager2;

/**
 * 阅读界面的主handler
 *
 */
public class BookReaderHandler{
	/**
	 * Makes initMenu look up views and build the operate menu only on its first call.
	 */
	private Boolean mIsInitialized = false;
	/**
	 * Read only by setReadProgress; false swaps the seek bar and percent text for the parsing
	 * text.
	 */
	private Boolean mIsShow = true;
	private FrameLayout mRootView;
	private BookReaderActivity mReaderActivity;
	private ReaderViewOperateMenu2 mOperateMenu;

	private RelativeLayout mHeadView;
	private LinearLayout mMenuLayout;
	private LinearLayout mFootView;

	private TextView mBookName;
	private ReadCommentDialog mCommentDialog;
	private SelectionPopupPanel mSelectionPopup;
	/**
	 * Looks up the root frame before initMenu runs; the root is later the parent of the selection
	 * panel.
	 */
	public BookReaderHandler(BookReaderActivity activity) {
		mReaderActivity = activity;
		mRootView = (FrameLayout) mReaderActivity
				.findViewById(R.id.reader_root_view);
		initMenu();
	}

	public BookReaderActivity getReaderViewActivity() {
		return mReaderActivity;
	}

	/**
	 * 初始化菜单
	 */
	private void initMenu() {
		if (!mIsInitialized) {
			// 上方菜单
			mHeadView = (RelativeLayout) mReaderActivity
					.findViewById(R.id.reader_head_view);
			mReaderActivity.findViewById(R.id.back).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mReaderActivity.finish();
						}
					});
			mBookName = (TextView) mReaderActivity
					.findViewById(R.id.reader_bookname);

			mMenuLayout = (LinearLayout) mReaderActivity
					.findViewById(R.id.reader_bottom_layout);
			mFootView = (LinearLayout) mReaderActivity
					.findViewById(R.id.reader_foot_view);
			// The operate menu gets the footer layout and this handler, and later receives the
			// status changes made in onMenuShow and the pop bar methods.
			mOperateMenu = new ReaderViewOperateMenu2(getReaderViewActivity(),
					this, mFootView);
			mIsInitialized = true;
		}
	}

	public void showCatalog() {
		mReaderActivity.showMenu();
		mReaderActivity.startActivity(new Intent(mReaderActivity,
				CatalogActivity.class));
	}
	
	/**
	 * 显示评论对话框
	 * @param selectedText -- 选中内容
	 */
	public void showCommentDialog(String selectedText) {
		// A null or empty user id opens a fresh login dialog instead of the comment dialog.
		String userId = XgBookConfig.getUserId(mReaderActivity);
		if (userId != null && !"".equals(userId)) {
			// The dialog is created once, but its info is set again before every show, so it
			// always carries the current book id and selection.
			if (mCommentDialog == null) {
				mCommentDialog = new ReadCommentDialog(mReaderActivity, R.style.FullHeightDialog);
			}
			long bookId = mReaderActivity.mCurrentBook.getSourceId();
			mCommentDialog.setCommentInfo(userId, bookId, selectedText);
			mCommentDialog.show();
		} else {
			ReadLoginDialog loginDialog = new ReadLoginDialog(mReaderActivity, R.style.FullHeightDialog);
			loginDialog.show();
		}
	}
	
	/**
	 * The panel is built lazily on the root frame, so dismissSelectionPopupPanel expects this
	 * method to have run first.
	 */
	public void showSelectionPopupPanel(int startY, int endY) {
		if (mSelectionPopup == null) {
			mSelectionPopup = new SelectionPopupPanel(mReaderActivity, mRootView, this);
		}
		mSelectionPopup.show(startY, endY);
	}
	
	public void dismissSelectionPopupPanel() {
		mSelectionPopup.dismiss();
	}

	public RelativeLayout getTop() {
		// The title is refreshed on every call, which also replaces any catalog name shown while
		// the progress bar was being dragged.
		mBookName.setText(mReaderActivity.mCurrentBook.getBookName());
		return mHeadView;
	}

	public LinearLayout getBottom() {
		return mMenuLayout;
	}

	public LinearLayout getBottomEx() {
		return mFootView;
	}

	public void onMenuShow() {
		mOperateMenu.setOperationBar(ReaderViewOperateMenu2.STATUS_NO_VIEW);
	}

	public void ShowPopBar() {
		mOperateMenu.setOperationBar(ReaderViewOperateMenu2.STATUS_NO_VIEW);
	}

	public void HidePopBar() {
		mOperateMenu.setOperationBar(ReaderViewOperateMenu2.STATUS_NO_VIEW);
	}
	/**
	 * Each flag limits its limit message to one showing per handler instance; once set it stays
	 * set.
	 */
	private boolean isSmallClicked = false;
	private boolean isBigClicked = false;
	/**
	 * Binds the two size buttons in popView. Each click moves the static font size by one within
	 * FONT_SIZE_MIN..FONT_SIZE_MAX and redraws. It then disables and greys the button that has
	 * reached its limit and restores the other one. For example, at FONT_SIZE_MIN + 1 a click on
	 * smaller lowers the size to FONT_SIZE_MIN and disables that button.
	 */
	public void changeFontSize(View popView) {
		if (popView != null) {
			final ImageButton smallButton = (ImageButton) popView.findViewById(R.id.size_to_small);
			smallButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (SettingInfo.contentFontSize > XgBookConstants.FONT_SIZE_MIN) {
						SettingInfo.contentFontSize--;
						// The style collection is reset first, then the current view and the
						// widget, so that the repaint uses the new size.
						XgTextStyleCollection.Instance().resetStyle();
						BookContentManager.getInstance().getCurrentView().reset();
						BookContentManager.getInstance().getWidget().reset();
						BookContentManager.getInstance().getWidget().repaint();
					} else {
						if (!isSmallClicked) {
							UIUtils.showMsg(mReaderActivity, R.string.font_size_min);
							isSmallClicked = true;
						}
						
					}
					// Checked after the step, so the button is disabled by the click that reaches
					// the limit, not by a later click.
					if (SettingInfo.contentFontSize <=XgBookConstants.FONT_SIZE_MIN) {
						smallButton.setEnabled(false);
						smallButton.setBackgroundColor(Color.GRAY);
					}
					if (SettingInfo.contentFontSize <= XgBookConstants.FONT_SIZE_MAX) {
						popView.findViewById(R.id.size_to_big).setEnabled(true);
						popView.findViewById(R.id.size_to_big).setBackgroundDrawable(popView.getResources().getDrawable(R.drawable.menu_button_bg));
					}
				}
			});
			final ImageButton bigButton = (ImageButton) popView.findViewById(R.id.size_to_big);
			bigButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Mirrors the smaller button: the size grows by one only below FONT_SIZE_MAX,
					// and the same reset and repaint order applies.
					if (SettingInfo.contentFontSize < XgBookConstants.FONT_SIZE_MAX) {
						SettingInfo.contentFontSize++;
						XgTextStyleCollection.Instance().resetStyle();
						BookContentManager.getInstance().getCurrentView().reset();
						BookContentManager.getInstance().getWidget().reset();
						BookContentManager.getInstance().getWidget().repaint();
					}else {
						if (!isBigClicked) {
							UIUtils.showMsg(mReaderActivity, R.string.font_size_max);
							isBigClicked = true;
						}
					}
					if (SettingInfo.contentFontSize >=XgBookConstants.FONT_SIZE_MAX) {
						bigButton.setEnabled(false);
						bigButton.setBackgroundColor(Color.GRAY);
					}
					if (SettingInfo.contentFontSize >= XgBookConstants.FONT_SIZE_MIN) {
						smallButton.setEnabled(true);
						smallButton.setBackgroundDrawable(popView.getResources().getDrawable(R.drawable.menu_button_bg));
					}
				}
			});
		}
		
	}

	/**
	 * The slider runs from 0 to BRIGHTNESS_MAX - BRIGHTNESS_MIN, and every handler adds
	 * BRIGHTNESS_MIN back. Progress 0 therefore means BRIGHTNESS_MIN and the top of the bar means
	 * BRIGHTNESS_MAX.
	 */
	public void changeBrightness(View popView) {
		if (popView != null) {
			SeekBar seekBar = (SeekBar) popView.findViewById(R.id.brightness_seek_bar);
			seekBar.setMax(XgBookConstants.BRIGHTNESS_MAX-XgBookConstants.BRIGHTNESS_MIN);
			// 进度条的值比亮度值小26
			seekBar.setProgress(SettingInfo.contentBrightness - XgBookConstants.BRIGHTNESS_MIN);
			// The listener is attached after setProgress, so opening the panel does not apply
			// brightness again. Both handlers apply it, so the screen follows the drag as it
			// happens.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					final int progress = seekBar.getProgress();
					setBrightness(progress+XgBookConstants.BRIGHTNESS_MIN);
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					setBrightness(progress+XgBookConstants.BRIGHTNESS_MIN);
				}
			});
			final Button dayModeButton = (Button) popView.findViewById(R.id.day_mode);
			final Button nightModeButton = (Button) popView.findViewById(R.id.night_mode);
			// Exactly one mode button is preselected; any mode other than day selects the night
			// button.
			if(SettingInfo.contentMode == XgBookConstants.DISPLAY_MODE_DAY){
				dayModeButton.setSelected(true);
			}else{
				nightModeButton.setSelected(true);
			}
			dayModeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clicking the mode already in use does nothing. A mode change resets only the
					// widget, not the text styles or the current view.
					if (SettingInfo.contentMode != XgBookConstants.DISPLAY_MODE_DAY) {
						dayModeButton.setSelected(true);
						nightModeButton.setSelected(false);
						SettingInfo.contentMode = XgBookConstants.DISPLAY_MODE_DAY;
						BookContentManager.getInstance().getWidget().reset();
						BookContentManager.getInstance().getWidget().repaint();
					}
				}
			});
			nightModeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (SettingInfo.contentMode != XgBookConstants.DISPLAY_MODE_NIGHT) {
						dayModeButton.setSelected(false);
						nightModeButton.setSelected(true);
						SettingInfo.contentMode = XgBookConstants.DISPLAY_MODE_NIGHT;
						BookContentManager.getInstance().getWidget().reset();
						BookContentManager.getInstance().getWidget().repaint();
					}
				}
			});
		}
	}
	/**
	 * Values outside BRIGHTNESS_MIN..BRIGHTNESS_MAX are ignored and not stored. Otherwise the
	 * value is stored, converted to a fraction of BRIGHTNESS_MAX and clamped; value ==
	 * BRIGHTNESS_MAX gives 1.0f. The result sets screenBrightness for this window only.
	 */
	public void setBrightness(int value) {
		if (value >= XgBookConstants.BRIGHTNESS_MIN && value <= XgBookConstants.BRIGHTNESS_MAX) { 
	        SettingInfo.contentBrightness = value;
	        float brightness = (float)value/XgBookConstants.BRIGHTNESS_MAX;
	        if (brightness > 1){
	        	brightness = 1;
	        }
	        // Fixed lower bound, so a small value divided by BRIGHTNESS_MAX can never give a
	        // fraction below it.
	        if (brightness < (float)0.1019608){
	        	brightness = (float)0.1019608;
	        }
	        // The attributes are copied out, changed and set back, because the new brightness
	        // takes effect only through setAttributes.
	        Window window = mReaderActivity.getWindow();
	        WindowManager.LayoutParams localLayoutParams = window.getAttributes();
	        localLayoutParams.screenBrightness = brightness;
	        window.setAttributes(localLayoutParams);
		}
	}

	public void changeTheme(View popView) {
	}

	public void setProgressVisible(boolean visible){
		// Only stores the flag; it takes effect the next time setReadProgress builds the panel.
		mIsShow = visible;
	}
	/**
	 * The seek bar covers the page positions given by the current view's page manager: max is
	 * total and progress is current. If that position is null, the bar keeps its layout defaults
	 * and gets no listener.
	 */
	public void setReadProgress(View popView) {
		if (popView != null) {
			final SeekBar seekBar = (SeekBar) popView.findViewById(R.id.read_seek_bar);
			final TextView text = (TextView) popView.findViewById(R.id.read_percent_text);
			final TextView parsingText = (TextView) popView.findViewById(R.id.text_parsing);
			if (!mIsShow) {
				seekBar.setVisibility(View.GONE);
				text.setVisibility(View.GONE);
				parsingText.setVisibility(View.VISIBLE);
			}else {
				final BookContentManager contentManager = BookContentManager.getInstance();
				final BookContentView2 contentView = contentManager.getCurrentView();
				BookPageManager2 manager = contentView.getPageManager();
				final XgPagePosition position = manager.pagePosition();
				if (position !=null) {
					seekBar.setMax(position.total);
					seekBar.setProgress(position.current);
					text.setText(position.getProgressPercent()+"%");
					seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							// Jumps only when the thumb is released, then brings the content view
							// back to the front.
							final int progress = seekBar.getProgress();
							//回调滚动
							contentView.gotoPosition(progress, 0, 0);
							contentManager.showBookContentView();
						}
						
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
							
						}
						
						@Override
						public void onProgressChanged(SeekBar seekBar, int progress,
								boolean fromUser) {
							// Only user drags update the labels. The header shows the catalog name
							// for the dragged position until getTop resets it.
							if (fromUser) {
								String percent = CommonUtils.getPercent(progress, seekBar.getMax())+"%";
								text.setText(percent);
								mBookName.setText(BookContentManager.getInstance().mBookModel.getCatalogName(progress));
								
							}
						}
					});
				}
				
			}
		}
		
	}

	/**
	 * Preselects the button for the stored orientation; any other stored value leaves all three
	 * unselected. Each click calls showMenu, stores the new orientation and has the activity apply
	 * it.
	 */
	public void changeScreenLock(View popView) {
		if (popView != null) {
			final Button landButton = (Button) popView.findViewById(R.id.screen_landscape);
			final Button portraitButton = (Button) popView.findViewById(R.id.screen_portrait);
			final Button autoButton = (Button) popView.findViewById(R.id.screen_auto);
			switch ( SettingInfo.contentScreenLock ) { 
		        case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE: 
		        	landButton.setSelected(true);
		        	break;
		        case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT: 
		        	portraitButton.setSelected(true);
		        	break;
		        case ActivityInfo.SCREEN_ORIENTATION_SENSOR: 
		        	autoButton.setSelected(true);
		        	break;
			}
			landButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mReaderActivity.showMenu();
					SettingInfo.contentScreenLock = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					mReaderActivity.setScreenLock(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			});
			portraitButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mReaderActivity.showMenu();
					SettingInfo.contentScreenLock = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					mReaderActivity.setScreenLock(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			});
			autoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mReaderActivity.showMenu();
					SettingInfo.contentScreenLock = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
					mReaderActivity.setScreenLock(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
			});
		}
	}
}
