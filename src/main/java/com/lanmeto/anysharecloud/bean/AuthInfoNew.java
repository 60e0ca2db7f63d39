/*
 * Login response parsed from a JSON string: user id from uuid, token, whether the password must be
 * changed, and expiry. Only a string that is not a JSON object makes the constructor throw; each
 * missing or mistyped field falls back to a default.
 */
package com.lanmeto.anysharecloud.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登入的返回信息
 */
public class AuthInfoNew implements Serializable {
  
	public String mUserid;
	public String mTokenid;
	public boolean mNeedModifyPassword;
	public long mExpires;
	
  public AuthInfoNew() {  }

	public AuthInfoNew(String info) throws JSONException {
		JSONObject jObject = new JSONObject(info);
		try{
			mUserid = jObject.getString("uuid");
		}catch(JSONException e){
			mUserid = "";
		}

		try{
			mTokenid=jObject.getString("token");
		}catch(JSONException e){
			mTokenid = "";
		}
		try{
			mNeedModifyPassword=jObject.getBoolean("needmodifypassword");
		}catch(Exception e){
			// A missing flag defaults to true, so the user is asked to change the password rather
			// than skipping it.
			mNeedModifyPassword=true;
		}
		try{
			mExpires=jObject.getLong("expires");
		}catch(Exception e){
			mExpires=0;
		}
	}
	
}
