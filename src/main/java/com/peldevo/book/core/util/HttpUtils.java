package com.peldevo.book.core.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Blocking HTTP calls for worker threads. Every method returns null on an IO error or a status
 * outside 2xx.
 */
public class HttpUtils {
	private static final int TIMEOUT = 10 * 1000;
	private static final String BOUNDARY = "----PeldevoFormBoundary5f3c91";

	/**
	 * GETs url and returns the body read as UTF-8.
	 */
	public static String callAPI(String url) {
		return toString(request(url, null, null));
	}

	/**
	 * GETs url and returns the raw body, e.g. an image.
	 */
	public static byte[] getBytes(String url) {
		return request(url, null, null);
	}

	/**
	 * POSTs the fields as a UTF-8 urlencoded form and returns the body.
	 */
	public static String postForm(String url, Map<String, String> fields) {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			String value = field.getValue() == null ? "" : field.getValue();
			form.append(field.getKey()).append('=').append(CommonUtils.encodeURL(value));
		}
		return toString(request(url, "application/x-www-form-urlencoded; charset=UTF-8",
				form.toString().getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * POSTs one file as multipart/form-data under the given field name and returns the body.
	 */
	public static String postFile(String url, String field, String fileName, byte[] data) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field
				+ "\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
		byte[] headBytes = head.getBytes(StandardCharsets.UTF_8);
		byte[] tailBytes = ("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8);
		body.write(headBytes, 0, headBytes.length);
		body.write(data, 0, data.length);
		body.write(tailBytes, 0, tailBytes.length);
		return toString(request(url, "multipart/form-data; boundary=" + BOUNDARY,
				body.toByteArray()));
	}

	private static String toString(byte[] data) {
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	// a GET when body is null, otherwise a POST of body
	private static byte[] request(String urlStr, String contentType, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urlStr).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream os = conn.getOutputStream();
				os.write(body);
				os.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				return null;
			}
			return FileUtils.readInputStream(conn.getInputStream());
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
