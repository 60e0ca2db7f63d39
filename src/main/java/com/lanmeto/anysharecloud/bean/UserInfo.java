/*
 * Holds a user profile parsed from a JSON object string, with fields for id, account, name, mail,
 * mobile and a token timeout. Each field falls back to an empty string, or 0 for the timeout, when
 * its value cannot be read.
 */
package com.lanmeto.anysharecloud.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1046627827673290747L;

	public int tokenTimeout;
	public String mUserid;
	public String mName;
	public String mEmail;
	public String phone;
	public String mAccount;

	public UserInfo() {

	}

	/**
	 * Only a malformed JSON string makes this throw; each lookup catches its own JSONException, so
	 * one missing key never stops the others from being read.
	 */
	public UserInfo(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		try {
			mUserid = object.getString("userid");
		} catch (JSONException exception) {
			mUserid = "";
		}

		try {
			mAccount = object.getString("account");
		} catch (JSONException execption) {
			mAccount = "";
		}

		try {
			mName = object.getString("name");
		} catch (JSONException execption) {
			mName = "";
		}

		try {
			mEmail = object.getString("mail");
		} catch (JSONException e) {
			mEmail = "";
		}

		try {
			phone = object.getString("mobile");
		} catch (JSONException e) {
			phone = "";
		}

		try {
			// The key is read as tokenTimeOut with a capital O, and 0 is what an absent value
			// becomes.
			tokenTimeout = object.getInt("tokenTimeOut");
		} catch (JSONException e) {
			tokenTimeout = 0;
		}
	}
}
