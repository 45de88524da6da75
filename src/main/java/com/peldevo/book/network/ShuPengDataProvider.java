/*
 * Builds request URLs for the book service's category, ranking, search and book-detail endpoints,
 * fetches each body through HttpUtils.callAPI, and passes the text to the matching parser in the
 * json package. Every method is static and keeps no state. The category methods still form a
 * chain: a ShuPengCategory from the top-level list feeds getShuPengSecCategory, and the
 * ShuPengSecCategory it returns supplies both ids for getShuPengBook. All methods except the
 * search return null on an empty body and rely on the parsers' own fallbacks for malformed JSON.
 */
package com.peldevo.book.network;

import android.text.TextUtils;

import com.peldevo.book.core.util.CommonUtils;
import com.peldevo.book.core.util.HttpUtils;
import com.peldevo.book.model.ShuPengBook;
import com.peldevo.book.model.ShuPengCategory;
import com.peldevo.book.model.ShuPengRank;
import com.peldevo.book.model.ShuPengSecCategory;
import com.peldevo.book.network.json.RanksParser;
import com.peldevo.book.network.json.SPBookSearchParser;
import com.peldevo.book.network.json.ShuPengBookListParser;
import com.peldevo.book.network.json.ShuPengBookParser;
import com.peldevo.book.network.json.ShuPengCategoryParser;
import com.peldevo.book.network.json.ShuPengSecCategoryParser;

import java.util.ArrayList;
import java.util.List;

public class ShuPengDataProvider {

    public static List<ShuPengCategory> getShuPengCategory() {
        String url = "http://api.shupeng.com/category?token=YOUR_SHUPENG_TOKEN";
        String jsonStr = HttpUtils.callAPI(url);
        if (!TextUtils.isEmpty(jsonStr)) {
            // The parser adds a fixed search entry before reading the body, so a non-null result
            // always has at least one element, even when the response carries an error status.
            return new ShuPengCategoryParser().jsonToObject(jsonStr);
        } else {
            return null;
        }
    }

    /**
     * Each child is built with this category as its parent, and getShuPengBook later sends that
     * child's getParentId as cid.
     */
    public static List<ShuPengSecCategory> getShuPengSecCategory(
            ShuPengCategory category) {
        StringBuilder strBuilder = new StringBuilder(
                "http://api.shupeng.com/category?token=YOUR_SHUPENG_TOKEN");
        // Adding cid requests the second-level categories of that category, so category must not
        // be null.
        strBuilder.append("&").append("cid=").append(category.getId());
        String jsonStr = HttpUtils.callAPI(strBuilder.toString());
        // This is the same null-or-empty test as TextUtils.isEmpty, written out.
        if (jsonStr != null && !"".equals(jsonStr)) {
            return new ShuPengSecCategoryParser(category).jsonToObject(jsonStr);
        } else {
            return null;
        }
    }

    /**
     * Requests one page of books in a second-level category: both the parent cid and the scid are
     * sent, and p and psize go into the query unchecked, so p=2 and psize=20 append &p=2&psize=20.
     */
    public static List<ShuPengBook> getShuPengBook(ShuPengSecCategory category, int p,
            int psize) {
        StringBuilder strBuilder = new StringBuilder(
                "http://api.shupeng.com/category?token=YOUR_SHUPENG_TOKEN");
        strBuilder.append("&").append("cid=").append(category.getParentId());
        strBuilder.append("&").append("scid=").append(category.getId());
        strBuilder.append("&").append("p=").append(p);
        strBuilder.append("&").append("psize=").append(psize);
        String jsonStr = HttpUtils.callAPI(strBuilder.toString());
        if (jsonStr != null && !"".equals(jsonStr)) {
            // A non-zero status code in the body yields an empty list rather than null, so null
            // here only means the response was empty.
            return new ShuPengBookListParser().jsonToObject(jsonStr);
        } else {
            return null;
        }
    }

    public static List<ShuPengRank> getShuPengRanks() {
        String url = "http://api.shupeng.com/top?token=YOUR_SHUPENG_TOKEN";
        String jsonStr = HttpUtils.callAPI(url);
        if (jsonStr != null && !"".equals(jsonStr)) {
            // Unlike the other calls, the rank list is parsed by a static helper rather than an
            // XgJsonParser subclass.
            return RanksParser.getRankList(jsonStr);
        } else {
            return null;
        }
    }

    /**
     * 获取书朋搜索结果：书朋接口
     */
    public static List<ShuPengBook> getBookFromShupeng(String queryKey, int curPage,
            int pageSize) {
        StringBuilder strBuilder = new StringBuilder(
                "http://api.shupeng.com/search?token=YOUR_SHUPENG_TOKEN");
        // Only the query text passes through CommonUtils.encodeURL; the paging values are numbers
        // and are appended as they are.
        strBuilder.append("&q=").append(CommonUtils.encodeURL(queryKey));
        strBuilder.append("&p=").append(curPage);
        strBuilder.append("&psize=").append(pageSize);
        strBuilder.append("&format=txt&onebox=1");
        // A failed call or an empty body gives an empty list rather than null; the caller loops
        // over the result.
        String jsonStr = HttpUtils.callAPI(strBuilder.toString());
        if (TextUtils.isEmpty(jsonStr)) {
            return new ArrayList<ShuPengBook>();
        }
        return SPBookSearchParser.getBookList(jsonStr);
    }

    /**
     * The response is read by the same list parser as category books, so it must use the same
     * status and result.booklist layout.
     */
    public static List<ShuPengBook> getShuPengRankBook(int topic_id, int page, int psize) {
        StringBuilder strBuilder = new StringBuilder(
                "http://api.shupeng.com/top?token=YOUR_SHUPENG_TOKEN");
        strBuilder.append("&").append("topid=").append(topic_id);
        strBuilder.append("&").append("p=").append(page);
        strBuilder.append("&").append("psize=").append(psize);
        String jsonStr = HttpUtils.callAPI(strBuilder.toString());
        if (jsonStr != null && !"".equals(jsonStr)) {
            return new ShuPengBookListParser().jsonToObject(jsonStr);
        } else {
            return null;
        }
    }

    public static ShuPengBook getShuPengBookInfo(long sourceid) {
        StringBuilder strBuilder = new StringBuilder(
                "http://api.shupeng.com/book?token=YOUR_SHUPENG_TOKEN");
        strBuilder.append("&").append("id=").append(sourceid);
        String jsonStr = HttpUtils.callAPI(strBuilder.toString());
        // The parser also returns null for a non-zero status or a missing field, so a null result
        // can mean an empty body or an unusable one.
        if (!TextUtils.isEmpty(jsonStr)) {
            return new ShuPengBookParser().jsonToObject(jsonStr);
        } else {
            return null;
        }
    }
}
