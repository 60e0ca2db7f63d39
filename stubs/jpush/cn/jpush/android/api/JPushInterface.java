// Stand-in for the JPush client library (cn.jpush.android.api), written for this project.
// There is no push service: it only remembers the last alias set, with no network.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {
	private static volatile String sAlias;

	/**
	 * Does nothing here, unlike JPush, which starts its push service.
	 */
	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** Keeps the alias ("" unbinds); a given callback gets success (0) on the main thread. */
	public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		sAlias = alias;
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, alias, null);
				}
			});
		}
	}

	/** For tests only (not in the real library): the last alias set, null if none yet. */
	public static String getLastAlias() {
		return sAlias;
	}
}
