package com.peldevo.book.network;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.peldevo.book.XgBookConfig;
import com.peldevo.book.XgBookConstants.API;
import com.peldevo.book.XgBookDatabase;
import com.peldevo.book.core.util.CommonUtils;
import com.peldevo.book.core.util.FileUtils;
import com.peldevo.book.core.util.HttpUtils;
import com.peldevo.book.model.CoverItem;
import com.peldevo.book.model.DownloadBook;
import com.peldevo.book.model.LibraryBook;
import com.peldevo.book.model.LibraryTag;
import com.peldevo.book.model.Shudan;
import com.peldevo.book.model.UserInfo;
import com.peldevo.book.network.json.BookURLParser;
import com.peldevo.book.network.json.CoverItemParser;
import com.peldevo.book.network.json.LibBookListParser;
import com.peldevo.book.network.json.LibTagListParser;
import com.peldevo.book.network.json.MiniBookListParser;
import com.peldevo.book.network.json.ShelfBookListParser;
import com.peldevo.book.network.json.ShudanListParser;
import com.peldevo.book.network.json.UserInfoParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static wrappers around the library API (XgBookConstants.API). Each formats its URL, calls
 * HttpUtils and hands the body to a parser; a failed call or an empty body gives null. All of
 * them block, so call them off the UI thread.
 */
public final class NetworkDataProvider {

    private static final int DEVICE_TYPE = 8;
    // shelf.json type: the library's own books
    private static final int SHELF_TYPE = 0;

    private NetworkDataProvider() {
    }

    public static List<LibraryTag> getLibTagList(Context context) {
        String url = String.format(API.LIBRARY_TAGS_API, DEVICE_TYPE, version(context));
        String jsonStr = HttpUtils.callAPI(url);
        if (!TextUtils.isEmpty(jsonStr)) {
            return LibTagListParser.getLibraryTagList(jsonStr);
        } else {
            return null;
        }
    }

    /**
     * One page of a tag's books. pi is 0-based.
     */
    public static List<LibraryBook> getLibBookList(Context context, String tagId, int pi,
            int count) {
        return getLibBooks(String.format(API.LIBRARY_BOOKS_API, udid(context), DEVICE_TYPE,
                version(context), tagId, pi, count));
    }

    public static List<LibraryBook> getSearchBookList(Context context, String keyword) {
        return getLibBooks(String.format(API.LIBRARY_BOOKS_SEARCH_API, udid(context),
                DEVICE_TYPE, version(context), CommonUtils.encodeURL(keyword)));
    }

    public static List<LibraryBook> getLatestBookList(Context context, int pi, int count) {
        return getLibBooks(String.format(API.LATEST_BOOKS_API, pi, count));
    }

    public static List<LibraryBook> getRecommendBookList(Context context, int pi, int count) {
        return getLibBooks(String.format(API.RECOMMEND_BOOKS_API, pi, count));
    }

    public static List<LibraryBook> getMiniBookList(Context context, int pi, int count) {
        String url = String.format(API.MINI_BOOKS_API, DEVICE_TYPE, version(context), pi, count);
        String jsonStr = HttpUtils.callAPI(url);
        if (!TextUtils.isEmpty(jsonStr)) {
            return new MiniBookListParser().jsonToObject(jsonStr);
        } else {
            return null;
        }
    }

    public static List<Shudan> getShudanList(Context context, int pi, int count) {
        String url = String.format(API.SHUDAN_API, DEVICE_TYPE, version(context), pi, count);
        String jsonStr = HttpUtils.callAPI(url);
        if (!TextUtils.isEmpty(jsonStr)) {
            return new ShudanListParser().jsonToObject(jsonStr);
        } else {
            return null;
        }
    }

    public static List<LibraryBook> getShudanBookList(Context context, int shudanId, int pi,
            int count) {
        return getLibBooks(String.format(API.SHUDAN_BOOK_API, DEVICE_TYPE, version(context),
                pi, count, shudanId));
    }

    /**
     * The EPUB url of a library book, or null when the call fails or the server refuses it (a
     * paid book the account may not download).
     */
    public static String getBookUrl(Context context, long sourceId, String account) {
        String url = String.format(API.BOOK_EPUB_API, udid(context), DEVICE_TYPE,
                version(context), String.valueOf(sourceId), account);
        return new BookURLParser().jsonToObject(HttpUtils.callAPI(url));
    }

    /**
     * userName is a nick name or an e-mail address. The parser leaves the user name unset, so it
     * is set here to what was typed.
     */
    public static UserInfo loginPeldevoAccount(Context context, String userName,
            String password) {
        String url = String.format(API.API_LOGIN, DEVICE_TYPE, version(context),
                CommonUtils.encodeURL(userName), CommonUtils.encodeURL(password));
        String jsonStr = HttpUtils.callAPI(url);
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        UserInfo userInfo = new UserInfoParser().jsonToObject(jsonStr);
        if (userInfo != null) {
            userInfo.setUserName(userName);
        }
        return userInfo;
    }

    /**
     * Registers and, on success, saves the new user as the logged-in one. The avatar, if any, is
     * sent as a multipart POST since the URL has no field for it.
     */
    public static UserInfo registerPeldevoAccount(Context context, String email,
            String nickName, String password, byte[] avatarPng) {
        // securitykey is sent empty
        String url = String.format(API.API_REGISTER, udid(context), DEVICE_TYPE,
                version(context), String.valueOf(System.currentTimeMillis() / 1000), "",
                CommonUtils.encodeURL(email), CommonUtils.encodeURL(nickName),
                CommonUtils.encodeURL(password));
        String jsonStr = avatarPng == null ? HttpUtils.callAPI(url)
                : HttpUtils.postFile(url, "avatar", "avatar.png", avatarPng);
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        UserInfo userInfo = new UserInfoParser().jsonToObject(jsonStr);
        if (userInfo != null) {
            userInfo.setUserName(email);
            XgBookConfig.saveUserInfo(context, userInfo);
        }
        return userInfo;
    }

    /**
     * Starts downloading the account's shelf books that are not on this device yet. Returns how
     * many were started, or -1 when the shelf could not be fetched.
     */
    public static int downloadXgShelves(Context context, String userId) {
        String url = String.format(API.SHELF_BOOK_LIST_API, DEVICE_TYPE, version(context),
                SHELF_TYPE, userId);
        String jsonStr = HttpUtils.callAPI(url);
        if (TextUtils.isEmpty(jsonStr)) {
            return -1;
        }
        List<LibraryBook> books = new ShelfBookListParser().jsonToObject(jsonStr);
        ArrayList<Long> localIds = XgBookDatabase.getInstance().loadLibBooksSourceId(
                DownloadBook.FROM_XG);
        int started = 0;
        for (LibraryBook book : books) {
            if (localIds.contains(book.getSourceId())) {
                continue;
            }
            String epubUrl = getBookUrl(context, book.getSourceId(), userId);
            if (TextUtils.isEmpty(epubUrl)) {
                continue;
            }
            book.setEpubUrl(epubUrl);
            Intent intent = new Intent(context, BookDownloadService.class);
            intent.putExtra("DownloadBook", new DownloadBook(book));
            context.startService(intent);
            started++;
        }
        return started;
    }

    /**
     * Saves the image at url as dir + fileName. Returns false if nothing was written.
     */
    public static boolean downloadBookCover(String dir, String fileName, String url) {
        byte[] data = HttpUtils.getBytes(url);
        if (data == null || data.length == 0) {
            return false;
        }
        return FileUtils.cacheByteArray(dir + fileName, data);
    }

    /**
     * The launch screen quote, or null.
     */
    public static CoverItem getCoverItem(Context context) {
        String url = String.format(API.API_COVERPAGE, udid(context), DEVICE_TYPE,
                version(context));
        String jsonStr = HttpUtils.callAPI(url);
        if (!TextUtils.isEmpty(jsonStr)) {
            return new CoverItemParser().jsonToObject(jsonStr);
        } else {
            return null;
        }
    }

    /**
     * Posts a feedback message, from the logged-in account if there is one. True if the server
     * stored it.
     */
    public static boolean sendFeedback(Context context, String content) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        // written as the GET URLs write it, so the list finds it again even without a device id
        fields.put("udid", String.valueOf(udid(context)));
        fields.put("devicetype", String.valueOf(DEVICE_TYPE));
        fields.put("key", "YOUR_API_KEY");
        fields.put("version", String.valueOf(version(context)));
        fields.put("xianguoaccount", XgBookConfig.getUserId(context));
        fields.put("content", content);
        return isStored(HttpUtils.postForm(API.API_SEND_FEEDBACK, fields));
    }

    /**
     * Posts a comment with a score on a library book. True if the server stored it.
     */
    public static boolean sendComment(Context context, String userId, long bookId,
            String content, int score) {
        String url = String.format(API.BOOK_COMMENT, DEVICE_TYPE, version(context), userId,
                String.valueOf(bookId), CommonUtils.encodeURL(content), String.valueOf(score));
        return isStored(HttpUtils.callAPI(url));
    }

    private static List<LibraryBook> getLibBooks(String url) {
        String jsonStr = HttpUtils.callAPI(url);
        if (!TextUtils.isEmpty(jsonStr)) {
            return LibBookListParser.getLibraryBookList(jsonStr);
        } else {
            return null;
        }
    }

    // a stored post is answered with the new item's id
    private static boolean isStored(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return false;
        }
        try {
            return new JSONObject(jsonStr).optString("id").length() > 0;
        } catch (JSONException e) {
            return false;
        }
    }

    private static String udid(Context context) {
        return XgBookConfig.getDeviceId(context);
    }

    private static int version(Context context) {
        return XgBookConfig.getCurrentVersionCode(context);
    }
}
