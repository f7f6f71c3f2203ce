/*
 * Stand-in for the QuickSDK channel SDK (sign-in and billing, served by no registry and not
 * rebuilt here): the account that signed in.
 * It holds what its setters get and gives it back.
 */
package com.quicksdk.entity;

public class UserInfo {
	private String uid;
	private String userName;
	private String token;

	public String getUID() {
		return uid;
	}

	public void setUID(String uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
