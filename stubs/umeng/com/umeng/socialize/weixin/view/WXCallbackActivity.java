// Stand-in for the Umeng share/sign-in library (com.umeng.socialize), written for this project.
// Entry point for the WeChat app, which never calls in here: it just closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Umeng's own activity hands the WeChat response on to its share or sign-in flow.
		finish();
	}
}
