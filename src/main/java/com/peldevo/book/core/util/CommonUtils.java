package com.peldevo.book.core.util;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {

	public static String encodeURL(String str) {
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	public static boolean equals(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equals(str2);
	}

	/**
	 * "" for a missing key or a JSON null.
	 */
	public static String getJsonString(JSONObject json, String key) {
		return json.isNull(key) ? "" : json.optString(key);
	}

	public static String getMD5Str(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The percent with two decimals and a '.', without "%": 1 of 3 gives "33.33". Book.mPercent
	 * keeps this text and the shelf parses it with Float.valueOf. A total of 0 or less (unknown
	 * size) gives "0.00".
	 */
	public static String getPercent(int current, int total) {
		float percent = total <= 0 ? 0 : current * 100f / total;
		return String.format(Locale.US, "%.2f", percent);
	}

	public static boolean isEmailRight(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * 2 to 20 Chinese characters, letters, digits or '_'.
	 */
	public static boolean isNameRight(String name) {
		return name != null && name.matches("[\\u4e00-\\u9fa5\\w]{2,20}");
	}

	/**
	 * 6 to 16 characters with no blank.
	 */
	public static boolean isPasswordRight(String password) {
		return password != null && password.matches("\\S{6,16}");
	}

	public static boolean isEmptyString(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Removes all blanks, line breaks and full-width spaces.
	 */
	public static String removeBlank(String str) {
		return str == null ? null : str.replaceAll("[\\s\\u3000]+", "");
	}

	public static String timeConvert(long millis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}
}
