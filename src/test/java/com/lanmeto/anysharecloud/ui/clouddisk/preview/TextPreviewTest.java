/*
 * Drives the text preview screen through a signed-in user's document, checking the scripts the app
 * loads into its WebView and the marks the stub server ends up holding. The helpers act as the
 * page would: page invokes a NativeBridge method by name and script reads the last javascript: URL
 * the app loaded. select goes from the WebView's selection mode through the mark-type chooser to
 * the page's selectText report. comments checks the one saved mark and hands back its comments.
 * Every test starts from open, which uploads the document and opens it the way a row tap in the
 * "notes" folder does.
 */
package com.lanmeto.anysharecloud.ui.clouddisk.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.lanmeto.anysharecloud.CloudTestBase;
import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.appwidght.CustomWebView;
import com.lanmeto.anysharecloud.appwidght.LoadingAnimsview;
import com.lanmeto.anysharecloud.util.SharedPreference;

import stubserver.CloudServer;
import stubserver.State;

/**
 * A document in the preview page with text and voice marks. Robolectric's WebView runs no JavaScript, so the test
 * calls the page's side of the bridge (NativeBridge) as the page's script would, and reads the scripts the app runs.
 */
public class TextPreviewTest extends CloudTestBase {
	private static final String ME = CloudServer.SEED_PHONE;
	private State.Doc doc;
	private TextPreviewActivity a;
	private CustomWebView web;

	@Before
	public void open() {
		signIn(ME, CloudServer.SEED_PASSWORD);
		// The document is put under the "notes" folder, and the same folder name is passed to
		// rowTap on the next line.
		doc = server.put(ME, "userdoc", "notes/plan.txt", "Hello cloud world".getBytes(StandardCharsets.UTF_8));
		a = start(TextPreviewActivity.class, rowTap(TextPreviewActivity.class, doc, "notes"));
		web = a.findViewById(R.id.wv_textcontent);
	}

	/** What the page's script does through window.NativeBridge. */
	private void page(String method, Object... args) throws Exception {
		// The bridge object is the one the app registered with addJavascriptInterface, so calling
		// its methods through reflection stands in for the page's script.
		Object bridge = shadowOf(web).getJavascriptInterface("NativeBridge");
		// Matching is by name only, so the first declared method with that name is used and the
		// arguments must fit its parameters; a missing method fails the test.
		for (Method m : bridge.getClass().getDeclaredMethods()) {
			if (m.getName().equals(method)) {
				m.setAccessible(true);
				m.invoke(bridge, args);
				// A short idle lets any work the bridge method posts to the main looper run before
				// the caller asserts.
				idleFor(10);
				return;
			}
		}
		throw new AssertionError("no NativeBridge." + method);
	}

	private String script() {
		// Only the most recent loadUrl is kept, so each script check must come straight after the
		// step that loads that script.
		return shadowOf(web).getLastLoadedUrl();
	}

	/** The user selects "cloud" in the page (the WebView's selection mode), picks the kind of mark, the page reports it. */
	private void select(int kind) throws Exception {
		// The callback does nothing; starting an action mode on the WebView is enough to make the
		// activity show its mark-type chooser, as the next assertion checks.
		web.startActionMode(new ActionMode.Callback() {
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return true;
			}

			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return true;
			}

			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}

			public void onDestroyActionMode(ActionMode mode) {
			}
		}, ActionMode.TYPE_FLOATING);
		assertEquals(View.VISIBLE, a.findViewById(R.id.view_choose_mark_type).getVisibility());
		a.findViewById(kind).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.view_choose_mark_type).getVisibility());
		// Picking a kind makes the app ask the page for a temporary highlight before the page
		// reports the selected text and its position.
		assertEquals("javascript:addTempTag_mobile()", script());
		page("selectText", "cloud", "6,11", "1", "1");
	}

	private List<State.Comment> comments() {
		// Exactly one mark must exist, saved with the text and position that select reported.
		List<State.Mark> marks = server.marks(doc.docid);
		assertEquals(1, marks.size());
		State.Mark m = marks.get(0);
		assertEquals("cloud", m.markinfo);
		assertEquals("6,11", m.markpos);
		// The app finishes a saved mark by making the page turn its temporary highlight into a
		// formal one that carries the server's mark id.
		assertEquals("formal highlight", "javascript:tempToFormal('" + m.id + "')", script());
		return m.comments;
	}

	@Test
	public void textMark() throws Exception {
		// the preview page's address with the token, the docid without gns:// and the lower-case extension
		assertEquals("http://localhost:18080/#cloudDisk/preview?token=" + SharedPreference.getTokenId(context) + "&uuid="
				+ server.user(ME).id + "&docid=" + doc.docid.substring(6) + "&rev=" + doc.rev + "&doctype=txt", script());
		// the first preview shows the guide: four pictures from the server, tapped through
		ImageView[] guide = {a.findViewById(R.id.iv_guide4), a.findViewById(R.id.iv_guide3), a.findViewById(R.id.iv_guide2),
				a.findViewById(R.id.iv_guide1)};
		// The pictures come over the network through Glide, so the test waits for the last one in
		// tap order to get a drawable before looping.
		await("the guide's pictures", () -> guide[3].getDrawable() != null);
		for (ImageView step : guide) {
			assertTrue(step.getDrawable() instanceof GlideBitmapDrawable);
			assertTrue(step.isShown());
			step.performClick();
			assertFalse(step.isShown());
		}
		// The default true is passed, so this only passes if the app wrote false once the guide
		// was done.
		assertFalse(SharedPreference.getBoolean("first_textpreview", true, context));
		// the page reports the conversion done: the loading view fades out
		page("convertDone");
		// The fade-out takes time, so 400 ms of idling comes before checking that no
		// LoadingAnimsview is left among the WebView parent's children.
		idleFor(400);
		ViewGroup parent = a.findViewById(R.id.fl_webview_parent);
		for (int i = 0; i < parent.getChildCount(); i++)
			assertFalse(parent.getChildAt(i) instanceof LoadingAnimsview);

		select(R.id.fm_text_mark);
		assertTrue(a.findViewById(R.id.et_inputmark).isShown());
		((EditText) a.findViewById(R.id.et_inputmark)).setText("Nice word");
		a.findViewById(R.id.tv_sendmark).performClick();
		// the mark is saved, then its text, then the page makes the highlight formal
		await("the mark", () -> script().startsWith("javascript:tempToFormal"));
		List<State.Comment> c = comments();
		assertEquals(1, c.size());
		// Type "1" is a text comment; the voice test below expects "2" for a recording.
		assertEquals("1", c.get(0).type);
		assertEquals("Nice word", c.get(0).content);
		assertEquals(View.GONE, a.findViewById(R.id.mark_edit_view1).getVisibility());
	}

	@Test
	public void voiceMarkWithText() throws Exception {
		// The guide is not dismissed here; only the conversion-done report is needed before
		// selecting.
		page("convertDone");
		select(R.id.fm_audio_mark);
		View record = a.findViewById(R.id.fm_audio_record);
		assertTrue(record.isShown());
		// some text typed on the keyboard panel first, then back to the voice panel
		a.findViewById(R.id.ll_text_input).performClick();
		((EditText) a.findViewById(R.id.et_inputmark)).setText("Listen");
		a.findViewById(R.id.ll_audio_input).performClick();
		// hold to speak for more than a second (real time: the recorder and its clock run on their own threads)
		record.performLongClick();
		// While the button is held, a recording dialog is shown.
		assertTrue(latestDialog().isShowing());
		liftAfterASecond(record);
		// the mark is saved, then the recording uploaded, then the text saved
		await("the mark", () -> server.marks(doc.docid).size() == 1 && server.marks(doc.docid).get(0).comments.size() == 2);
		await("done", () -> "标注成功!".equals(latestToast()));
		List<State.Comment> c = comments();
		assertEquals("2", c.get(0).type);
		assertEquals(1, c.get(0).audioTime);
		// The app records to this fixed file in external storage, and the uploaded bytes must
		// equal it exactly.
		File mp3 = new File(Environment.getExternalStorageDirectory(), "com.lanmeto.anysharecloud/files/cache/recorder/mp3/anyContentCache.mp3");
		assertArrayEquals(Files.readAllBytes(mp3.toPath()), c.get(0).audio);
		assertEquals("Listen", c.get(1).content);
	}

	/** Sending an empty text is refused before anything reaches the server; a tap on the page drops the pending mark. */
	@Test
	public void emptyTextThenPageTap() throws Exception {
		page("convertDone");
		select(R.id.fm_text_mark);
		a.findViewById(R.id.tv_sendmark).performClick();
		// The refusal happens before any request, so the toast can be checked straight away
		// without waiting.
		assertEquals(context.getString(R.string.clouddisk_text_input_empty), latestToast());
		// The idle gives a wrongly sent request time to reach the server before checking there is
		// none.
		idleFor(500);
		assertTrue(server.marks(doc.docid).isEmpty());
		page("clickView");
		// A tap elsewhere on the page makes the app remove the temporary highlight and hide the
		// input panel.
		assertEquals("javascript:removeTemp()", script());
		assertEquals(View.GONE, a.findViewById(R.id.mark_edit_view1).getVisibility());
	}
}
