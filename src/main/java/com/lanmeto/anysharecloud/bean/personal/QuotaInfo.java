/*
 * Totals storage use and quota across several document kinds from a JSON reply. The constructor
 * walks the quotainfos array and picks a private subclass by doctype. That subclass reads used and
 * quota as longs, defaulting each to 0, and the constructor adds both to running totals. The
 * no-argument constructor leaves both totals at 0.
 */
package com.lanmeto.anysharecloud.bean.personal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: QuotaInfo
 * @Description: 网盘配额信息.
 */
public class QuotaInfo {
	public long mUsed;
	public long mQuota;

	public QuotaInfo() {

	}

	/**
	 * Parses the string as JSON and sums used and quota over every entry of quotainfos whose doctype
	 * is one of the four below; other entries are skipped. A missing quotainfos array or doctype key
	 * throws JSONException. An empty array leaves both totals at 0.
	 */
	public QuotaInfo(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		JSONArray array = object.getJSONArray("quotainfos");
		
		int length = array.length();
		for (int i = 0; i < length; i++) {
			JSONObject doc = array.getJSONObject(i);
			String doctype = doc.getString("doctype");

			QuotaBaseDoc quotaDoc = null;
			// Matching is exact and case-sensitive, so a doctype differing in any character, such
			// as letter case, builds nothing and is skipped.
			if (doctype.compareTo("userdoc") == 0) {
				quotaDoc = new QuotaUserDoc(doc);
			} else if (doctype.compareTo("groupdoc") == 0) {
				quotaDoc = new QuotaGroupDoc(doc);
			} else if (doctype.compareTo("sharedoc") == 0) {
				quotaDoc = new QuotaShareDoc(doc);
			} else if (doctype.compareTo("costomdoc") == 0) {
				quotaDoc = new QuotaCustomDoc(doc);
			}

			if (quotaDoc != null) {
				// For example, a userdoc with used 100 and quota 1000 plus a groupdoc with used 50
				// and quota 500 give mUsed 150 and mQuota 1500.
				mUsed += quotaDoc.mUesd;
				mQuota += quotaDoc.mQuota;
			}
		}
	}

	/**
	 * Base for the four doc kinds; its fields start at 0. Every subclass reads the same two keys
	 * in the same way, so they differ only in which doctype selects them.
	 */
	private class QuotaBaseDoc {
		public long mUesd;
		public long mQuota;
	}

	private class QuotaUserDoc extends QuotaBaseDoc {
		public QuotaUserDoc(JSONObject object) {
			super();

			try {
				// A missing or non-numeric used value becomes 0 instead of aborting the whole
				// parse, and the quota value below is handled the same way.
				mUesd = object.getLong("used");
			} catch (JSONException exception) {
				mUesd = 0;
			}

			try {
				mQuota = object.getLong("quota");
			} catch (JSONException execption) {
				mQuota = 0;
			}
		}
	}

	private class QuotaShareDoc extends QuotaBaseDoc {
		public QuotaShareDoc(JSONObject object) {
			super();

			try {
				mUesd = object.getLong("used");
			} catch (JSONException exception) {
				mUesd = 0;
			}

			try {
				mQuota = object.getLong("quota");
			} catch (JSONException execption) {
				mQuota = 0;
			}
		}
	}

	private class QuotaGroupDoc extends QuotaBaseDoc {
		public QuotaGroupDoc(JSONObject object) {
			super();

			try {
				mUesd = object.getLong("used");
			} catch (JSONException exception) {
				mUesd = 0;
			}

			try {
				mQuota = object.getLong("quota");
			} catch (JSONException execption) {
				mQuota = 0;
			}
		}
	}

	private class QuotaCustomDoc extends QuotaBaseDoc {
		public QuotaCustomDoc(JSONObject object) {
			super();

			try {
				mUesd = object.getLong("used");
			} catch (JSONException exception) {
				mUesd = 0;
			}

			try {
				mQuota = object.getLong("quota");
			} catch (JSONException execption) {
				mQuota = 0;
			}
		}
	}
}
