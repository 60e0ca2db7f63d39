// Stand-in for the Umeng share/sign-in library (com.umeng.socialize), written for this project.
// Entry point for the Weibo app, which never calls in here: it just closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Umeng's own activity hands the Weibo share response on to its share flow.
		finish();
	}
}
