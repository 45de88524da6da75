/*
 * Collects a nickname, email, password and its confirmation, plus an optional avatar, and
 * registers a new account. Tapping the avatar offers camera or gallery. Either result is read by
 * GetImage, shrunk to a 120-pixel thumbnail, shown, and kept as PNG bytes in uploadPic. Submitting
 * validates the fields in order and shows the error icon of the first bad one. Otherwise it calls
 * NetworkDataProvider.registerPeldevoAccount with those bytes, then finishes with RESULT_OK or
 * shows a failure message. A focus change on a field hides its error icon again.
 */
package com.peldevo.book.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.peldevo.book.PathConfig;
import com.peldevo.book.R;
import com.peldevo.book.core.util.CommonUtils;
import com.peldevo.book.core.util.FileUtils;
import com.peldevo.book.core.util.UIUtils;
import com.peldevo.book.model.UserInfo;
import com.peldevo.book.network.NetworkDataProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;

public class RegisterActivity extends BaseActivity implements
		View.OnClickListener, View.OnFocusChangeListener {
	private static final int REQUEST_IMAGE_CAPTURE = 1;// 照相机
	private static final int REQUEST_IMAGE_ALBUM = 2;// 相册

	/**
	 * Width and height, in pixels, of the avatar thumbnail that is both displayed and uploaded.
	 */
	private static final int IMAGE_DISPLAY_LENGTH = 120;
	private static final int IMAGE_COMPRESS_LOW_LENGTH = 120;

	private ImageView mUserAvatar;
	private EditText mUserNameET;
	private EditText mUserEmailET;
	private EditText mUserPwdET;
	private EditText mUserPwdConfirmET;
	private ImageView mUserNameError;
	private ImageView mUserEmailError;
	private ImageView mUserPwdError;
	private ImageView mUserPwdConfirmError;

	private ProgressBar mSubmitProgress;
	
	/**
	 * PNG bytes of the chosen avatar thumbnail, null until GetImage finishes. It is passed to
	 * registration as null when no avatar was picked.
	 */
	private byte[] uploadPic = null;
	/**
	 * Holds the file the camera was told to write to, from toImageCapture until onActivityResult
	 * reads and clears it.
	 */
	private Uri mTempImageUri = null;
	/**
	 * Written by registerAction and read by updateUIAction; null there means registration failed.
	 */
	private UserInfo mUserInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		setupViews();
	}

	private void setupViews() {
		findViewById(R.id.back).setOnClickListener(this);

		mUserAvatar = (ImageView) findViewById(R.id.user_avater);
		mUserAvatar.setOnClickListener(this);
		mUserNameET = (EditText) findViewById(R.id.user_name_text);
		mUserNameET.setOnFocusChangeListener(this);
		mUserEmailET = (EditText) findViewById(R.id.user_email_text);
		mUserEmailET.setOnFocusChangeListener(this);
		mUserPwdET = (EditText) findViewById(R.id.user_password_text);
		mUserPwdET.setOnFocusChangeListener(this);
		mUserPwdConfirmET = (EditText) findViewById(R.id.user_password_confirm_text);
		mUserPwdConfirmET.setOnFocusChangeListener(this);

		mUserNameError = (ImageView) findViewById(R.id.user_name_error);
		mUserEmailError = (ImageView) findViewById(R.id.user_email_error);
		mUserPwdError = (ImageView) findViewById(R.id.user_password_error);
		mUserPwdConfirmError = (ImageView) findViewById(R.id.user_password_confirm_error);

		findViewById(R.id.submit_button).setOnClickListener(this);

		mSubmitProgress = (ProgressBar) findViewById(R.id.submit_progress);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.user_avater:
			createDialog();
			break;
		case R.id.submit_button:
			register();
			break;
		default:
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Fires on both gaining and losing focus, so moving into or out of a flagged field hides
		// its error icon until the next submit.
		switch (v.getId()) {
		case R.id.user_name_text:
			if (mUserNameError.getVisibility() == View.VISIBLE) {
				mUserNameError.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.user_email_text:
			if (mUserEmailError.getVisibility() == View.VISIBLE) {
				mUserEmailError.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.user_password_text:
			if (mUserPwdError.getVisibility() == View.VISIBLE) {
				mUserPwdError.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.user_password_confirm_text:
			if (mUserPwdConfirmError.getVisibility() == View.VISIBLE) {
				mUserPwdConfirmError.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			break;
		}
	}

	private void register() {
		final String email = mUserEmailET.getText().toString().trim();
		final String nickName = mUserNameET.getText().toString().trim();
		final String password = mUserPwdET.getText().toString().trim();
		final String passwordConfirm = mUserPwdConfirmET.getText().toString().trim();
		// Checks run in a fixed order and stop at the first failure, so only one icon shows per
		// submit; for example, a bad name and a bad email flag just the name. All four values are
		// trimmed first, so the confirmation compares trimmed passwords.
		if (!CommonUtils.isNameRight(nickName)) {
			mUserNameError.setVisibility(View.VISIBLE);
		} else if (!CommonUtils.isEmailRight(email)) {
			mUserEmailError.setVisibility(View.VISIBLE);
		} else if (!CommonUtils.isPasswordRight(password)) {
			mUserPwdError.setVisibility(View.VISIBLE);
		} else if (!passwordConfirm.equals(password)) {
			mUserPwdConfirmError.setVisibility(View.VISIBLE);
		} else {
			// Shown before the request and hidden in updateUIAction whether or not registration
			// succeeded.
			mSubmitProgress.setVisibility(View.VISIBLE);
			Runnable registerAction = new Runnable() {
				
				@Override
				public void run() {
					mUserInfo = NetworkDataProvider.registerPeldevoAccount(RegisterActivity.this, email, nickName,
							password, uploadPic);
				}
			};
			Runnable updateUIAction = new Runnable() {
				
				@Override
				public void run() {
					mSubmitProgress.setVisibility(View.GONE);
					if (mUserInfo == null) {
						UIUtils.showMsg(RegisterActivity.this, R.string.register_fail);
					} else {
						setResult(RESULT_OK);
						finish();
					}

				}
			};
			// updateUIAction reads the mUserInfo that registerAction sets, so it depends on
			// UIUtils running it after registerAction completes.
			UIUtils.runWithoutMessage(RegisterActivity.this, registerAction, updateUIAction);
		}

	}

	private void createDialog() {
		new AlertDialog.Builder(this).setTitle(R.string.setting).setItems(
				R.array.image_source, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Indexes follow the order of R.array.image_source: 0 opens the camera and
						// 1 the image picker; any other index does nothing.
						if (which == 0) {
							toImageCapture();
						} else if (which == 1) {
							toLocalAlbum();
						}
					}
				}).show();
	}

	/**
	 * 相机拍照
	 */
	private void toImageCapture() {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// The current time in milliseconds names the file, so each capture gets its own path in
		// the image cache.
		String path = PathConfig.getImageCache()
				+ System.currentTimeMillis() + ".png";
		mTempImageUri = Uri.fromFile(new File(path));
		// EXTRA_OUTPUT makes the camera write the full image to this file, which is why the uri is
		// kept in a field rather than read from the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mTempImageUri);
		startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
	}

	/**
	 * 选择本地图片
	 */
	private void toLocalAlbum() {
		Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
		innerIntent.setType("image/*");
		Intent wrapperIntent = Intent.createChooser(innerIntent, null);
		startActivityForResult(wrapperIntent, REQUEST_IMAGE_ALBUM);
	}

	/**
	 * 接收从图库选择返回或者相机拍摄返回的图片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked. If the camera wrote no file, openInputStream throws
		// FileNotFoundException, GetImage returns null, and the avatar stays unchanged.
		switch (requestCode) {
		case REQUEST_IMAGE_CAPTURE:
			Uri imageUri = mTempImageUri;
			// Cleared before the task runs so a later result cannot reuse the same uri.
			mTempImageUri = null;
			new GetImage().execute(imageUri);
			break;
		case REQUEST_IMAGE_ALBUM:
			// The picker's result intent carries the chosen image's uri; a null intent starts no
			// task.
			if (data != null) {
				imageUri = data.getData();
				new GetImage().execute(imageUri);
			}
			break;

		default:
			break;
		}
	}

	class GetImage extends AsyncTask<Uri, Integer, byte[]> {

		@Override
		protected byte[] doInBackground(Uri... params) {
			byte[] data = null;
			// A null uri, as from a capture result with no stored path, yields null and leaves the
			// avatar unchanged.
			if (params[0] == null) {
				data = null;
			} else {
				ContentResolver cr = getContentResolver();
				try {
					// Reads the whole image into memory through the content resolver, which opens
					// both file and content uris.
					data = FileUtils.readInputStream(cr
							.openInputStream(params[0]));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			return data;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			if (result != null) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0,
						result.length);
				// Shrinks the image to 120 by 120 before display and upload, so the bytes sent are
				// the thumbnail, not the original photo.
				bitmap = UIUtils.extractThumbnail(bitmap,
						IMAGE_DISPLAY_LENGTH, IMAGE_DISPLAY_LENGTH);// 调整大小
				mUserAvatar.setImageBitmap(bitmap);// 显示到画面上

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value of 100 does not change the output.
				bitmap.compress(Bitmap.CompressFormat.PNG,
						100, baos);

				// Replaces any earlier pick, so only the last chosen image is uploaded.
				uploadPic = baos.toByteArray();// 压缩后的数据
			}
		}
	}

}
