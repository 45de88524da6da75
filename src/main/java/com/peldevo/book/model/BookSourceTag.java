/*
 * Holds a tag name, an icon id and an Intent, all set once in the constructor and then only read.
 */
package com.peldevo.book.model;

import android.content.Intent;

public class BookSourceTag
{
    private int mIconId;
    private String mTagName;
    private Intent mIntent;
    
    public BookSourceTag(String tagName, int iconId, Intent intent){
        mIconId = iconId;
        mTagName = tagName;
        mIntent = intent;
    }
    
    public int getIconId(){
        return mIconId;
    }
    
    public String getTagName(){
        return mTagName;
    }
    
    public Intent getIntent(){
        return mIntent;
    }
}
