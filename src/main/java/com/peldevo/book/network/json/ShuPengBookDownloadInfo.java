/*
 * Immutable holder for one download link of a book: its URL, format and size, all kept as the
 * strings read from the detail response.
 */
package com.peldevo.book.network.json;

public class ShuPengBookDownloadInfo {

    private final String mUrl;
    private final String mFormat;
    private final String mSize;

    public ShuPengBookDownloadInfo(String url, String format, String size) {
        mUrl = url;
        mFormat = format;
        mSize = size;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getFormat() {
        return mFormat;
    }

    public String getSize() {
        return mSize;
    }

}
