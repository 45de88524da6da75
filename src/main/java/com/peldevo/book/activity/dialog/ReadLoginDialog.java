/*
 * Offers a login: the login button opens LoginActivity, and either button closes the dialog.
 */
package com.peldevo.book.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.peldevo.book.R;
import com.peldevo.book.activity.LoginActivity;

/**
 * 未登录时提示登录
 */
public class ReadLoginDialog extends Dialog implements View.OnClickListener {

	public ReadLoginDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.read_login_dialog);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login) {
			getContext().startActivity(new Intent(getContext(), LoginActivity.class));
		}
		// Runs for both buttons, so after starting login the prompt is gone and does not reappear
		// on return.
		dismiss();
	}
}
