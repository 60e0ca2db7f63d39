/*
 * Shows that DownloadFileHistoryManager picks its database from the account preference: a record
 * inserted under "first" is invisible under "second" and is found again after switching back.
 */
package com.lanmeto.libcommon.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.lanmeto.anysharecloud.CloudTestBase;
import com.lanmeto.anysharecloud.bean.ANObjectItem;
import com.lanmeto.anysharecloud.db.DownloadFileHistoryManager;
import com.lanmeto.anysharecloud.util.SharedPreference;

/** The transfer history lives in a database of each account's own (db/<account>/), even within one run of the app. */
public class SqliteUtilTest extends CloudTestBase {

	@Test
	public void eachAccountHasItsOwnHistory() {
		ANObjectItem item = new ANObjectItem();
		item.docid = "gns://A/B";
		item.docname = "a.bin";
		SharedPreference.putString("account", "first", context);
		new DownloadFileHistoryManager(context).insert(item);
		SharedPreference.putString("account", "second", context);
		// A new manager is built after each switch, so the account is read when the manager is
		// constructed.
		assertEquals(0, new DownloadFileHistoryManager(context).getObjects(false).size());
		SharedPreference.putString("account", "first", context);
		assertTrue(new DownloadFileHistoryManager(context).isFileExist(item.docid));
	}
}
