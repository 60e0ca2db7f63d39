// Stand-in for the Umeng analytics library (com.umeng.analytics), written for this project: no analytics service, every call does nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	/**
	 * Empty, whereas Umeng's onResume and onPause record the start and end of a usage session for
	 * its statistics.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** Kills nothing: the callers finish the activity or exit the app themselves right after. */
	public static void onKillProcess(Context context) {
	}
}
