// Stand-in for the JPush client library (cn.jpush.android.api), written for this project.
package cn.jpush.android.api;

import java.util.Set;

/** Answer of {@link JPushInterface#setAlias}; responseCode 0 is success. */
public interface TagAliasCallback {

	void gotResult(int responseCode, String alias, Set<String> tags);
}
