/*
 * Drives the signed-in main screen through the personal document list against the CloudServer,
 * checking browsing, folder creation, rename, delete and link sharing end to end. Each test seeds
 * documents on the server first, then signs in and connects the services, then opens the main
 * screen and the personal entry folder, so documents put before openPersonalDocuments appear on
 * the first load. The helpers find rows by their shown title among the list's ANListItem children,
 * then tap, operate on or read them. All of them go through the activity held in a, so
 * openPersonalDocuments must run before any of them. Toasts and dialogs are read back through the
 * base class's latest-shown helpers.
 */
package com.lanmeto.anysharecloud.function.clouddisk.filelistoperate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.lanmeto.anysharecloud.CloudTestBase;
import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.appwidght.CustomDialog;
import com.lanmeto.anysharecloud.appwidght.listview.XSwipeRefreshListView;
import com.lanmeto.anysharecloud.bean.ANObjectItem;
import com.lanmeto.anysharecloud.db.DownloadFileHistoryManager;
import com.lanmeto.anysharecloud.function.clouddisk.filelistoperate.bean.ANListItem;
import com.lanmeto.anysharecloud.function.clouddisk.filelistoperate.db.DocumentDao;
import com.lanmeto.anysharecloud.popupwindow.appthirdshare.AppSharePopupWindow;
import com.lanmeto.anysharecloud.popupwindow.appthirdshare.bean.ShareInfo;
import com.lanmeto.anysharecloud.ui.MainActivity;
import com.lanmeto.anysharecloud.util.CacheUtil;

import stubserver.CloudServer;
import stubserver.State;

/** Browsing the cloud documents and the operations on a folder or file, from the signed-in main screen. */
public class FileOperationsTest extends CloudTestBase {
	/**
	 * The account the server is seeded with; every put, find and list in these tests works on its
	 * documents.
	 */
	private static final String P = CloudServer.SEED_PHONE;
	/**
	 * Set by openPersonalDocuments; every view lookup below reads from it, so it is null until
	 * that has run.
	 */
	private MainActivity a;

	/**
	 * Adds the account to a team before signing in, then connects the services; the tests call it
	 * after seeding the server and before opening the screen.
	 */
	private void signInMember() {
		server.addToTeam(P, "研发部");
		signIn(P, CloudServer.SEED_PASSWORD);
		connectServices();
	}

	/** Opens the main screen, its personal documents, then their entry folder. */
	private void openPersonalDocuments() {
		// A new activity on every call; the awaits below poll until the asynchronous loads have
		// filled the lists.
		a = start(MainActivity.class, new Intent(context, MainActivity.class));
		ListView categories = a.findViewById(R.id.lv_direct_clouddisk);
		// Four category rows must be laid out before any click, since openCategory clicks a child
		// view by index.
		await("the categories", () -> categories.getChildCount() == 4);
		openCategory(0);
	}

	/**
	 * Position 0 is the personal documents, which open on a single entry row that must itself be
	 * tapped; other positions stop after the category click and leave their content to the caller.
	 */
	private void openCategory(int position) {
		ListView categories = a.findViewById(R.id.lv_direct_clouddisk);
		categories.performItemClick(categories.getChildAt(position), position, position);
		if (position > 0)
			return;
		String entry = context.getString(R.string.clouddisk_personal_document);
		// Waits until the entry is the only row, so that tap finds it and not a row left over from
		// an earlier list.
		await("the entry folder", () -> rows().equals(List.of(entry)));
		tap(entry);
	}

	/**
	 * Titles of the rows now laid out, top to bottom; any child that is not an ANListItem is
	 * skipped, and rows scrolled out of view are not counted.
	 */
	private List<String> rows() {
		ListView lv = ((XSwipeRefreshListView) a.findViewById(R.id.lv_anyshare_file)).getListView();
		List<String> l = new ArrayList<>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (lv.getChildAt(i) instanceof ANListItem) {
				l.add(((ANListItem) lv.getChildAt(i)).mFiletitle.getText().toString());
			}
		}
		return l;
	}

	/**
	 * Same scan as rows, but returns the first laid-out row whose title is exactly this name; the
	 * error lists the titles that were there.
	 */
	private ANListItem row(String name) {
		ListView lv = ((XSwipeRefreshListView) a.findViewById(R.id.lv_anyshare_file)).getListView();
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (lv.getChildAt(i) instanceof ANListItem && name.equals(((ANListItem) lv.getChildAt(i)).mFiletitle.getText().toString())) {
				return (ANListItem) lv.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name + " in " + rows());
	}

	private void tap(String name) {
		row(name).mFileContent.performClick();
	}

	/** Opens the row's operation strip and takes one of its buttons. */
	private void operate(String name, int button) {
		ANListItem r = row(name);
		// mSecletView opens the row's strip; idling for 400 ms lets the opening finish before the
		// button inside it is clicked.
		r.mSecletView.performClick();
		idleFor(400);
		r.findViewById(button).performClick();
	}

	private String title() {
		return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
	}

	/** The text of the list's loading/error overlay, "" while it is hidden. */
	private String overlay() {
		// All text under fl_content minus the list's own text, leaving only the overlay's; for
		// example, a content text of "reports" plus an error message, with a list text of
		// "reports", leaves just the message.
		return allText(a.findViewById(R.id.fl_content)).replace(allText(a.findViewById(R.id.lv_anyshare_file)), "");
	}

	/**
	 * Pulls the list down. The framework starts the refresh when the spinner's view animation ends, which needs drawing
	 * that Robolectric doesn't do: the pull's listener is called as that end would call it.
	 */
	private void pull() throws Exception {
		// Reflection reaches the private listener the layout keeps, since the layout offers no
		// getter for it.
		Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) f.get(a.findViewById(R.id.lv_anyshare_file))).onRefresh();
	}

	/** The latest toast's text (the app's own toast views end with "|" in latestToast). */
	private static String toast() {
		// Null when no toast was shown; otherwise one trailing "|" is stripped, so "Done|" becomes
		// "Done".
		String t = latestToast();
		return t == null ? null : t.replaceAll("\\|$", "");
	}

	/**
	 * Fails unless the latest dialog exists and is still showing, so callers can click straight
	 * into it.
	 */
	private static Dialog dialog() {
		Dialog d = latestDialog();
		assertNotNull("no dialog", d);
		assertTrue("the dialog is closed", d.isShowing());
		return d;
	}

	/** The entry folder, folders, back, an empty folder, pull to refresh, and the cached rows when the server is gone. */
	@Test
	public void browse() throws Exception {
		// no right to rename or delete this one
		server.put(P, "userdoc", "reports/annual.txt", "2024".getBytes()).attr &= ~(1 << State.RENAME | 1 << State.DELETE);
		// A null body makes a folder: pics shows as a row with no info line and no download
		// button.
		server.put(P, "userdoc", "reports/pics", null);
		// A blank 400x300 PNG, wider than high, so the thumbnail check below can tell it apart
		// from a square icon.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", png);
		server.put(P, "userdoc", "reports/photo.png", png.toByteArray());
		// An empty folder, used for the no-document overlay.
		server.put(P, "userdoc", "empty", null);
		signInMember();
		openPersonalDocuments();
		// Only the entry folder's direct children are listed; the files under reports stay inside
		// it.
		await("the entry folder's rows", () -> rows().equals(List.of("empty", "reports")));
		assertEquals(View.VISIBLE, a.findViewById(R.id.rb_title_more).getVisibility());
		tap("reports");
		// The folder pics is listed before both files, even though annual.txt comes before it by
		// name.
		await("the folder's rows", () -> rows().equals(List.of("pics", "annual.txt", "photo.png")));
		assertEquals("reports", title());
		// A file's info line starts with a timestamp in the form yyyy-MM-dd HH:mm:ss, followed by
		// a space and more text.
		assertTrue(row("annual.txt").mFileInfo.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d .*"));
		// Folders hide both the info line and the download button.
		assertEquals(View.GONE, row("pics").mFileInfo.getVisibility());
		assertEquals(View.GONE, row("pics").mFileDownload.getVisibility());
		ANListItem annual = row("annual.txt"), photo = row("photo.png");
		// annual.txt lost its rename and delete bits when it was seeded, so those two buttons are
		// disabled while download stays enabled; photo.png kept all three.
		assertEquals(List.of(false, false, true), List.of(annual.mFileRename.isEnabled(), annual.mFileDelete.isEnabled(), annual.mFileDownload.isEnabled()));
		assertEquals(List.of(true, true, true), List.of(photo.mFileRename.isEnabled(), photo.mFileDelete.isEnabled(), photo.mFileDownload.isEnabled()));
		// a picture shows its thumbnail (wider than high here), not its square type icon
		await("the thumbnail", () -> row("photo.png").mImgView.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) row("photo.png").mImgView.getDrawable()).getBitmap().getWidth()
						> ((BitmapDrawable) row("photo.png").mImgView.getDrawable()).getBitmap().getHeight());

		// The header's back arrow climbs one level, to the entry folder titled with the personal
		// documents name.
		a.findViewById(R.id.ll_anFileList_back).performClick();
		await("the entry folder again", () -> rows().equals(List.of("empty", "reports")));
		assertEquals(context.getString(R.string.clouddisk_personal_document), title());
		tap("empty");
		// Opening the empty folder shows the no-document text in the overlay instead of any row.
		await("the empty folder text", () -> overlay().contains(context.getString(R.string.text_nodoc)));
		a.onBackPressed();
		await("the entry folder again", () -> rows().equals(List.of("empty", "reports")));
		// The first of these two backs returns to the single entry row and the second to the
		// categories, after which the file list is no longer shown.
		a.onBackPressed();
		a.onBackPressed();
		assertTrue(!a.findViewById(R.id.lv_anyshare_file).isShown());
		// Position 1 only clicks the category; with nothing shared, the overlay carries the
		// empty-category text formatted with the category's name.
		openCategory(1); // the user has no shared documents
		String share = context.getString(R.string.clouddisk_share_document);
		await("the empty category text", () -> overlay().contains(context.getString(R.string.clouddisk_file_folder_isempty, share)));
		assertEquals(share, title());
		a.onBackPressed();
		// Opening position 0 again goes through the entry row back to the same two folders.
		openCategory(0);
		await("the entry folder again", () -> rows().equals(List.of("empty", "reports")));

		// notes.txt is added on the server after the list loaded, so it shows only once the pull
		// reloads the folder, and it is listed after the folders.
		server.put(P, "userdoc", "notes.txt", "n".getBytes());
		pull();
		await("the refreshed rows", () -> rows().equals(List.of("empty", "reports", "notes.txt")));

		// the listing is cached on a thread of its own
		String entry = server.find(P, "userdoc", "").docid;
		// Another thread saves the listing, so the test polls the DAO until it holds the entry's
		// three children before stopping the server; the checks that follow rely on those saved
		// rows.
		await("the cached listing", () -> new DocumentDao(context).find(entry).size() == 3);
		// With the server stopped, a pull fails with a toast, yet the rows come back from the
		// cache and the overlay stays hidden.
		server.stop();
		pull();
		await("the failure toast", () -> context.getString(R.string.error_request_failure).equals(toast()));
		await("the cached rows", () -> rows().equals(List.of("empty", "reports", "notes.txt")));
		assertEquals("", overlay());
		// Back at the single entry row, the recorded toasts are cleared so the next await sees a
		// new failure toast and not the one already shown.
		a.onBackPressed();
		ShadowToast.reset();
		pull();
		await("the failure toast", () -> context.getString(R.string.error_request_failure).equals(toast()));
		// The entry row survives the failed refresh, still without an error overlay.
		assertEquals(List.of(context.getString(R.string.clouddisk_personal_document)), rows());
		assertEquals("", overlay());
	}

	/** "+" → new folder; an empty name is refused with the dialog left open. */
	@Test
	public void createFolder() {
		// Nothing is seeded, so the entry folder starts empty and shows the no-document text.
		signInMember();
		openPersonalDocuments();
		await("the empty entry folder", () -> overlay().contains(context.getString(R.string.text_nodoc)));
		a.findViewById(R.id.rb_title_more).performClick();
		// The "+" menu is a PopupWindow, found through the application shadow as the latest one
		// shown.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.ll_create_an_folder).performClick();
		Dialog d = dialog();
		((EditText) d.findViewById(R.id.et_create_file_name)).setText("  ");
		// A name made only of spaces counts as empty: the toast asks for a folder name, and the
		// dialog stays open for another try.
		d.findViewById(R.id.positiveButton).performClick();
		assertEquals(context.getString(R.string.toast_file_input_flodername), toast());
		assertTrue(d.isShowing());
		((EditText) d.findViewById(R.id.et_create_file_name)).setText(" 项目 ");
		// The surrounding spaces are trimmed, so both the row and the server path are exactly 项目.
		d.findViewById(R.id.positiveButton).performClick();
		await("the new folder's row", () -> rows().equals(List.of("项目")));
		assertNotNull(server.find(P, "userdoc", "项目"));
	}

	/** Rename: the same name is refused, a taken or vanished file gets its own message, the cached copy follows. */
	@Test
	public void rename() throws Exception {
		// The Doc is kept so that its docid, rev and name can be read before and after the rename.
		State.Doc doc = server.put(P, "userdoc", "a.txt", "a".getBytes());
		server.put(P, "userdoc", "b.txt", "b".getBytes());
		signInMember();
		// a.txt was downloaded before
		ANObjectItem cached = new ANObjectItem();
		// A history entry with the document's docid and its rev as otag, together with a cache
		// file made for it, is what makes the row show the downloaded mark checked below.
		cached.docid = doc.docid;
		cached.docname = "a.txt";
		cached.doctype = "userdoc";
		cached.otag = doc.rev;
		cached.size = 1;
		new DownloadFileHistoryManager(context).insert(cached);
		File old = new CacheUtil(context).createCacheFile(cached);
		openPersonalDocuments();
		await("the rows", () -> rows().equals(List.of("a.txt", "b.txt")));
		assertEquals(View.VISIBLE, row("a.txt").mDownloaded.getVisibility());

		operate("a.txt", R.id.rl_file_rename);
		Dialog d = dialog();
		EditText name = d.findViewById(R.id.et_create_file_name);
		// The dialog opens holding the current name; confirming it unchanged is refused at once,
		// and the dialog stays showing.
		assertEquals("a.txt", name.getText().toString());
		d.findViewById(R.id.positiveButton).performClick();
		assertEquals(context.getString(R.string.clouddisk_file_ope_rename_name_issame_oldname), toast());
		assertTrue(d.isShowing());
		// b.txt already exists in the folder, so the server refuses and its conflict message is
		// toasted.
		name.setText("b.txt");
		d.findViewById(R.id.positiveButton).performClick();
		await("the conflict", () -> context.getString(R.string.clouddisk_file_ope_rename_failure_has_file).equals(toast()));

		operate("a.txt", R.id.rl_file_rename);
		d = dialog();
		((EditText) d.findViewById(R.id.et_create_file_name)).setText("c.txt");
		d.findViewById(R.id.positiveButton).performClick();
		// A successful rename keeps the row's place before b.txt and also renames the server Doc,
		// the download history entry and the cached file within its folder.
		await("the renamed row", () -> rows().equals(List.of("c.txt", "b.txt")));
		assertEquals(context.getString(R.string.toast_rename_success), toast());
		assertEquals("c.txt", doc.name);
		assertEquals("c.txt", new DownloadFileHistoryManager(context).getFileById(doc.docid).docname);
		assertTrue(!old.exists() && new File(old.getParentFile(), "c.txt").exists());

		// The row for b.txt stays on screen after the server removes it, so the rename reaches the
		// server and fails with the no-file message.
		server.remove(P, "userdoc", "b.txt"); // deleted elsewhere meanwhile
		// performClick runs the rename listener even though this row's strip was never opened.
		row("b.txt").mFileRename.performClick();
		d = dialog();
		((EditText) d.findViewById(R.id.et_create_file_name)).setText("d.txt");
		d.findViewById(R.id.positiveButton).performClick();
		await("the missing file", () -> context.getString(R.string.clouddisk_file_ope_rename_failure_no_file).equals(toast()));
	}

	/** Delete after confirmation; the last row gone leaves the empty folder text. */
	@Test
	public void delete() {
		// A folder that holds a file; deleting the folder empties the entry folder on the server
		// as well.
		server.put(P, "userdoc", "旧/x.txt", "x".getBytes());
		signInMember();
		openPersonalDocuments();
		await("the rows", () -> rows().equals(List.of("旧")));
		operate("旧", R.id.rl_file_delete);
		// Nothing is deleted until the confirm dialog's positive button is clicked.
		dialog().findViewById(R.id.positiveButton).performClick();
		await("the row removed", () -> rows().isEmpty());
		assertEquals(context.getString(R.string.toast_delete_success), toast());
		// With the last row gone, the overlay switches to the no-document text.
		assertTrue(overlay().contains(context.getString(R.string.text_nodoc)));
		assertNull(server.find(P, "userdoc", "旧"));
		assertTrue(server.list(P, "userdoc", "").isEmpty());
	}

	/** Sharing: the public link on the clipboard and in an e-mail; the WeChat item goes to the refusing share stand-in. */
	@Test
	public void shareLink() {
		// The Doc is kept so that its link can be read once the share board is up.
		State.Doc doc = server.put(P, "userdoc", "方案.doc", "d".getBytes());
		signInMember();
		openPersonalDocuments();
		await("the rows", () -> rows().equals(List.of("方案.doc")));

		operate("方案.doc", R.id.rl_file_share);
		await("the share board", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(doc.link);
		String url = "https://localhost:" + CloudServer.HTTPS_PORT + "/link/" + doc.link;
		board.getContentView().findViewById(R.id.view_share_copy_url).performClick();
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copying puts the name and the link on the clipboard with no separator between them,
		// shows a toast and closes the board.
		assertEquals("方案.doc" + url, cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("文件外链复制成功，可以黏贴到您想要的地方!", toast());
		assertTrue(!board.isShowing());

		// WeChat goes to the share service, which refuses here: nothing but the board closing
		row("方案.doc").mFileShare.performClick();
		// Each share click shows a new popup, which is told apart from the previous one by
		// identity.
		await("the share board again", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != board);
		PopupWindow wechat = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The view_share_weixin item only closes the board: after 500 ms it is hidden, and the
		// latest toast is still the one from copying.
		wechat.getContentView().findViewById(R.id.view_share_weixin).performClick();
		idleFor(500);
		assertTrue(!wechat.isShowing());
		assertEquals("文件外链复制成功，可以黏贴到您想要的地方!", toast());

		row("方案.doc").mFileShare.performClick();
		await("the share board again", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != wechat);
		PopupWindow board2 = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The e-mail item starts a chooser whose wrapped intent carries the same name-plus-link
		// text and the app's share subject.
		board2.getContentView().findViewById(R.id.view_share_email).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("方案.doc" + url, mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(context.getString(R.string.clouddisk_share_comfrom_neirongjia), mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	/**
	 * The file list's dialogs given a content view instead of a message show that view; a share board that shows
	 * nothing (the top position) leaves the screen undimmed.
	 */
	@Test
	public void contentViewDialogsAndUnshownShareBoard() {
		// The app's CustomDialog and the library one are built the same way with a content view;
		// each must show that view, and the app's must hide its message view.
		signInMember();
		openPersonalDocuments();
		View v = View.inflate(a, R.layout.create_file_view, null);
		new CustomDialog.Builder(a, -1, -1, -1, -1, null).setContentView(v).create().show();
		assertTrue(v.isShown());
		assertTrue(!dialog().findViewById(R.id.message).isShown());
		View w = View.inflate(a, R.layout.create_file_view, null);
		new com.lanmeto.libcommon.customview.CustomDialog.Builder(a, -1, -1, -1, -1, null).setContentView(w).create().show();
		assertTrue(w.isShown());

		// Shown at VIEW_TOP, the board displays nothing, and the window alpha stays at 1, so the
		// screen is not dimmed.
		new AppSharePopupWindow(new ShareInfo(), a).showDialogForView(a.findViewById(R.id.tv_title), AppSharePopupWindow.VIEW_TOP);
		assertEquals(1f, a.getWindow().getAttributes().alpha, 0f);
	}
}
