/*
 * Reads and writes the sort choice in SettingInfo.localfileSortType. A tap saves the choice
 * through XgBookConfig, tells the listener and then closes the dialog.
 */
package com.peldevo.book.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RadioButton;

import com.peldevo.book.R;
import com.peldevo.book.SettingInfo;
import com.peldevo.book.XgBookConfig;
import com.peldevo.book.XgBookConstants;

/**
 * Chooses whether local files are listed by name or by modification time.
 */
public class LocalfileSortDialog extends Dialog implements View.OnClickListener {

	public interface OnSortChangeListener {
		void onSortChanged();
	}

	private OnSortChangeListener mListener;

	public LocalfileSortDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.localfile_sortdialog);
		findViewById(R.id.sort_by_name).setOnClickListener(this);
		findViewById(R.id.sort_by_time).setOnClickListener(this);
	}

	public void setOnSortChangeListener(OnSortChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The radio state comes from the setting each time the dialog starts, not from the last
		// tap, so it matches a value changed elsewhere. Any type other than time checks the name
		// button.
		boolean byTime = SettingInfo.localfileSortType == XgBookConstants.SORT_FILE_TIME;
		((RadioButton) findViewById(R.id.sort_by_name)).setChecked(!byTime);
		((RadioButton) findViewById(R.id.sort_by_time)).setChecked(byTime);
	}

	@Override
	public void onClick(View v) {
		// The setting is changed in memory and saved before the listener runs, so the listener
		// sees the new type.
		SettingInfo.localfileSortType = v.getId() == R.id.sort_by_time ? XgBookConstants.SORT_FILE_TIME
				: XgBookConstants.SORT_FILE_NAME;
		XgBookConfig.saveLocalfileSortType(getContext(), SettingInfo.localfileSortType);
		if (mListener != null) {
			mListener.onSortChanged();
		}
		dismiss();
	}
}
