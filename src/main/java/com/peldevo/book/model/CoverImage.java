/*
 * Cover image record with an id, a url and a saying text; only the url can change after
 * construction.
 */
package com.peldevo.book.model;

public class CoverImage
{
    private String id;
    private String url;
    private String saying;

    public CoverImage(String id, String url, String saying)
    {
        this.id = id;
        this.url = url;
        this.saying = saying;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getUrl()
    {
        return this.url;
    }

    public String getSaying()
    {
        return saying;
    }

    public String getId()
    {
        return id;
    }
}
