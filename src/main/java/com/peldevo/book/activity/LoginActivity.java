/*
 * Lets the user sign in, or shows the signed-in account with a logout button when XgBookConfig
 * already holds a user. The login and account panels are two scroll views in one FrameLayout;
 * setLoginView and setUserInfoView switch between them and bind each panel's views the first time
 * it is shown. A successful login saves the account, shows the account panel and sends the
 * "com.peldevo.book.user_change" broadcast, which logout also sends. When opened with the
 * "FromSynchronize" extra, a successful login returns the user id as the result and closes the
 * screen.
 */
package com.peldevo.book.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.peldevo.book.R;
import com.peldevo.book.XgBookConfig;
import com.peldevo.book.core.util.CommonUtils;
import com.peldevo.book.core.util.UIUtils;
import com.peldevo.book.model.UserInfo;
import com.peldevo.book.network.BitmapDataProvider;
import com.peldevo.book.network.NetworkDataProvider;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
		View.OnFocusChangeListener {

	/**
	 * Request code for RegisterActivity; onActivityResult acts only on results carrying this code.
	 */
	private static final int REQUEST_REGISTER = 11;

	private FrameLayout mContainer;

	private ScrollView mLoginScrollView;
	/**
	 * Stays null until setUserInfoView first runs, so it is used only when mIsUserInfoViewInit is
	 * true.
	 */
	private ScrollView mUserInfoScrollView;

	private ProgressBar mLoginProgress;

	private EditText mUserNameET;
	private EditText mPasswordET;

	private ImageView mUserNameError;
	private ImageView mPasswordError;

	private ImageView mUserAvatar;
	private TextView mUserNameText;
	private TextView mUserEmailText;

	/**
	 * Current account, or null when signed out; set from XgBookConfig, from a login, or after
	 * registration.
	 */
	private UserInfo mUserInfo;

	/**
	 * When true, a successful login ends this screen with RESULT_OK and the user id instead of
	 * staying open.
	 */
	private boolean mIsFromSynchronize = false;
	/**
	 * These flags make each panel's findViewById and listener setup run once, and tell the other
	 * panel's setter whether these fields exist yet.
	 */
	private boolean mIsLoginViewInit = false;
	private boolean mIsUserInfoViewInit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		mIsFromSynchronize = getIntent().getBooleanExtra("FromSynchronize",
				false);
		setupViews();
	}

	private void setupViews() {
		mContainer = (FrameLayout) findViewById(R.id.container);
		findViewById(R.id.login_shelf).setOnClickListener(this);
		// A saved account decides which panel is shown first.
		mUserInfo = XgBookConfig.getUserInfo(this);
		if (mUserInfo == null) {
			setLoginView();
		} else {
			setUserInfoView();
		}
	}

	private void setLoginView() {
		if (!mIsLoginViewInit) {
			mLoginScrollView = (ScrollView) findViewById(R.id.login_scroll);
			mUserNameET = (EditText) findViewById(R.id.user_name_text);
			mUserNameET.setOnFocusChangeListener(this);
			mPasswordET = (EditText) findViewById(R.id.user_password_text);
			mPasswordET.setOnFocusChangeListener(this);
			mUserNameError = (ImageView) findViewById(R.id.user_name_error);
			mPasswordError = (ImageView) findViewById(R.id.user_password_error);
			findViewById(R.id.login_button).setOnClickListener(this);
			findViewById(R.id.register_button).setOnClickListener(this);
			mLoginProgress = (ProgressBar) findViewById(R.id.login_progress);
			mIsLoginViewInit = true;
		}
		// Without this check the account panel's field could still be null and hiding it would
		// throw.
		if(mIsUserInfoViewInit){
			mUserInfoScrollView.setVisibility(View.GONE);
		}
		mLoginScrollView.setVisibility(View.VISIBLE);
		// Both panels share the FrameLayout, so the visible one is also moved on top.
		mContainer.bringChildToFront(mLoginScrollView);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_shelf:
			finish();
			break;
		case R.id.logout_button:
			// The saved account is removed before the broadcast so the change is already stored
			// when it goes out.
			XgBookConfig.removeUserInfo(this);
			sendUserChangeBroadcast();
			setLoginView();
			break;
		case R.id.login_button:
			login();
			break;
		case R.id.register_button:
			startActivityForResult(new Intent(this, RegisterActivity.class),
					REQUEST_REGISTER);
			break;
		default:
			break;

		}
	}

	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.user_name_text:
			// Focusing a field hides the error icon a failed check in login() showed; INVISIBLE
			// keeps its layout space.
			if (hasFocus && mUserNameError.getVisibility() == View.VISIBLE) {
				mUserNameError.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.user_password_text:
			if (hasFocus && mPasswordError.getVisibility() == View.VISIBLE) {
				mPasswordError.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			break;
		}
	}

	private void setUserInfoView() {
		if (!mIsUserInfoViewInit) {
			mUserInfoScrollView = (ScrollView) findViewById(R.id.user_info_scroll);
			mUserAvatar = (ImageView) findViewById(R.id.user_avater);
			mUserNameText = (TextView) findViewById(R.id.user_name);
			mUserEmailText = (TextView) findViewById(R.id.user_email);
			findViewById(R.id.logout_button).setOnClickListener(this);
			mIsUserInfoViewInit = true;
		}
		if(mIsLoginViewInit){
			// Typed credentials are cleared so they are gone if a later logout shows the login
			// panel again.
			mUserNameET.setText("");
			mPasswordET.setText("");
			mLoginScrollView.setVisibility(View.GONE);
		}
		Log.i("test","user url "+mUserInfo.getAvatar());
		BitmapDataProvider.loadBitmap(mUserInfo.getAvatar(), mUserAvatar);
		mUserNameText.setText(mUserInfo.getScreenName());
		// The email line shows getUserName, the account name, which login accepts as either a name
		// or an email.
		mUserEmailText.setText(mUserInfo.getUserName());
		mUserInfoScrollView.setVisibility(View.VISIBLE);
		mContainer.bringChildToFront(mUserInfoScrollView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled registration, or one that left no saved account, changes nothing on screen.
		if (REQUEST_REGISTER == requestCode && resultCode == Activity.RESULT_OK) {
			mUserInfo = XgBookConfig.getUserInfo(this);
			if(mUserInfo != null){
				setUserInfoView();
				UIUtils.showMsg(this, R.string.register_success);
			}
		}
	}

	private void sendUserChangeBroadcast() {
		Intent i = new Intent();
		i.setAction("com.peldevo.book.user_change");
		sendBroadcast(i);
	}

	private void login() {
		final String userName = mUserNameET.getText().toString();
		final String password = mPasswordET.getText().toString();
		// The name must pass the name check or the email check; if both fail only the name error
		// shows and the password is not checked, so at most one error icon appears per attempt.
		if (!CommonUtils.isNameRight(userName)
				&& !CommonUtils.isEmailRight(userName)) {
			mUserNameError.setVisibility(View.VISIBLE);
		} else if (TextUtils.isEmpty(password)) {
			mPasswordError.setVisibility(View.VISIBLE);
		} else {
			mLoginProgress.setVisibility(View.VISIBLE);
			Runnable loadDataAction = new Runnable() {
				@Override
				public void run() {
					// A null result is treated as a failed login in updateUIAction.
					mUserInfo = NetworkDataProvider.loginPeldevoAccount(
							LoginActivity.this, userName, password);
				}
			};
			// Reads the mUserInfo written by loadDataAction, so it must run after it.
			Runnable updateUIAction = new Runnable() {
				@Override
				public void run() {
					mLoginProgress.setVisibility(View.GONE);
					if (mUserInfo != null) {
						// Saved before the broadcast so listeners can read the new account.
						XgBookConfig.saveUserInfo(LoginActivity.this,
								mUserInfo);
						setUserInfoView();
						sendUserChangeBroadcast();
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
						// Hides the keyboard using the name field's window token.
						imm.hideSoftInputFromWindow(mUserNameET.getWindowToken(), 0);
						UIUtils.showMsg(LoginActivity.this, R.string.login_success);
						if(mIsFromSynchronize){
							setResult(Activity.RESULT_OK,new Intent().putExtra("UserId", mUserInfo.getUserId()));
							finish();
						}
					} else {
						UIUtils.showMsg(LoginActivity.this, R.string.login_fail);
					}
				}
			};
			UIUtils.runWithoutMessage(LoginActivity.this, loadDataAction,
					updateUIAction);
		}
	}
}
