/*
 * Two-button dialog: both buttons close it, and only OK calls the exit listener.
 */
package com.peldevo.book.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.peldevo.book.R;

/**
 * Asks whether to leave the app.
 */
public class AppExitDialog extends Dialog implements View.OnClickListener {

	public interface OnExitAppListener {
		void onExitApp();
	}

	private OnExitAppListener mListener;

	public AppExitDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.app_exit_dialog);
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	public void setOnAppExitListener(OnExitAppListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Dismissed before the callback, so the dialog is already closed when the listener runs.
		// Without a listener, OK just closes the dialog.
		dismiss();
		if (v.getId() == R.id.ok && mListener != null) {
			mListener.onExitApp();
		}
	}
}
