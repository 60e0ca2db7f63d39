/*
 * Compares the hand-numbered ids in com.lanmeto.libcommon.R with aapt's
 * com.lanmeto.anysharecloud.R. same() loads the app's nested R class by name and compares the
 * static int field with the same name in both.
 */
package com.lanmeto.libcommon;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The hand-written com.lanmeto.libcommon.R holds fixed numbers; res/values/public.xml pins each one
 * that code uses to the same resource in aapt's R, and UploadMusicActivity names one drawable by
 * its number.
 */
public class FixedIdsTest {

	private static void same(String type, String name, Class<?> lib) throws Exception {
		Class<?> app = Class.forName("com.lanmeto.anysharecloud.R$" + type);
		// The message names type/name, so a mismatch says which resource differs; a field missing
		// on either side throws NoSuchFieldException instead.
		assertEquals(type + "/" + name, lib.getField(name).getInt(null), app.getField(name).getInt(null));
	}

	@Test
	public void pinnedIdsMatchAapt() throws Exception {
		for (String name : new String[] { "slide_next_in", "slide_next_out", "slide_previous_in", "slide_previous_out" })
			same("anim", name, R.anim.class);
		same("color", "dialog_main_gray", R.color.class);
		for (String name : new String[] { "dialogAddviewline", "dialogGreenXianline", "line", "message",
				"negativeButton", "positiveButton", "singleButton", "title" })
			same("id", name, R.id.class);
		same("layout", "dialog_normal_layout", R.layout.class);
		same("style", "Dialog", R.style.class);
		// UploadMusicActivity: "drawable://2130837763", the default picture of a music row
		assertEquals(2130837763, com.lanmeto.anysharecloud.R.drawable.music_normal);
	}
}
