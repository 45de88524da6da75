/*
 * Mutable holder for a user's id, names, password, avatar and section id, whose equality and hash
 * depend only on the user id.
 */
package com.peldevo.book.model;

public class UserInfo {
	private String mUserId;
	private String mUserName;
	private String mPassword;
	private String mAvatar;
	
	private String mScreenName;
	private String mSectionId;
	
	public String getUserId() {
		return mUserId;
	}
	public String getUserName() {
		return mUserName;
	}
	public void setUserId(String userId) {
		mUserId = userId;
	}
	public void setUserName(String userName) {
		mUserName = userName;
	}
	public String getPassword() {
		return mPassword;
	}
	public void setPassword(String password) {
		mPassword = password;
	}
	
	public void setAvatar(String avatar) {
		mAvatar = avatar;
	}
	
	public String getAvatar() {
		return mAvatar;
	}
	public String getSectionId() {
		return mSectionId;
	}
	public void setSectionId(String sectionId) {
		mSectionId = sectionId;
	}
	public String getScreenName() {
		return mScreenName;
	}
	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}
	@Override
	public boolean equals(Object o) {
		// The argument must be a non-null UserInfo, since it is cast without a check, and this
		// object's user id must already be set.
		UserInfo userInfo=(UserInfo) o;
		return this.mUserId.equals(userInfo.getUserId());
	}
	
	@Override
	public int hashCode() {
		// Requires the user id to be a decimal integer string; equal ids parse to equal numbers,
		// which keeps the hash consistent with equals.
		return Integer.parseInt(this.mUserId);
	}
	
}
