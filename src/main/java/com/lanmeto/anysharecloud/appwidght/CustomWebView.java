/*
 * A WebView that replaces the text-selection menu and relays page events to TextPreviewActivity's
 * handler. Both startActionMode overloads wrap the system callback in SelectionCallback, which
 * lets the WebView's own callback run and then empties the menu. The JsBridge methods turn each
 * page call into a Message built by send. mConv is written by setConv on the caller's thread and
 * by convertDone on the bridge thread, and it gates the one-time conversion message.
 */
package com.lanmeto.anysharecloud.appwidght;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lanmeto.anysharecloud.ui.clouddisk.preview.TextPreviewActivity;

/**
 * 文档预览的WebView。开启JavaScript和DOM storage；选中文字时不显示系统的复制菜单，
 * 而是回调 ICraeteActionModeListner.createAction()（选区保留，供网页的 addTempTag_mobile() 使用）。
 *
 * 网页通过JS对象 window.NativeBridge 通知 TextPreviewActivity.handler：
 * <pre>
 * NativeBridge.convertDone()                                    文档转换完成或失败 → what 200001（setConv(false) 之后只发一次）
 * NativeBridge.selectText(content, markPos, pageStart, pageEnd) 选中的文字（字符串） → what 10001, Bundle{"content","markPos","pageStart","pageEnd"}
 * NativeBridge.clickMark(tagId, markInfo)                       点击标注，tagId为整数 → what 10003, arg1 = tagId, Bundle{"markInfo"}
 * NativeBridge.clickView()                                      点击网页            → what 10004
 * </pre>
 */
@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
public class CustomWebView extends WebView {
	private ICraeteActionModeListner mActionModeListener;
	/** 文档是否已转换完成 */
	private boolean mConv;

	public interface ICraeteActionModeListner {
		void createAction();
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		// Only JsBridge methods marked @JavascriptInterface are callable from the page.
		addJavascriptInterface(new JsBridge(), "NativeBridge");
	}

	public void setCreateActionModeListener(ICraeteActionModeListner listener) {
		mActionModeListener = listener;
	}

	/** 加载新文档前置为false，网页通知转换完成后变为true */
	public void setConv(boolean conv) {
		mConv = conv;
	}

	@Override
	public ActionMode startActionMode(ActionMode.Callback callback) {
		return super.startActionMode(new SelectionCallback(callback));
	}

	@Override
	public ActionMode startActionMode(ActionMode.Callback callback, int type) {
		return super.startActionMode(new SelectionCallback(callback), type);
	}

	private void send(int what, int arg1, Bundle data) {
		// The cast requires the view's context to be a TextPreviewActivity; any other context
		// throws ClassCastException. obtainMessage fills what and arg1 and leaves arg2 at 0.
		Message msg = ((TextPreviewActivity) getContext()).handler.obtainMessage(what, arg1, 0);
		// Events with no payload pass a null Bundle here.
		msg.setData(data);
		// The message is handled on the handler's thread, not on the bridge thread the page call
		// arrived on.
		msg.sendToTarget();
	}

	/** 保留WebView自己的选区处理，只去掉菜单项并通知监听者 */
	private class SelectionCallback implements ActionMode.Callback {
		private final ActionMode.Callback mCallback;

		SelectionCallback(ActionMode.Callback callback) {
			mCallback = callback;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// The wrapped callback runs first so the WebView sets up its selection handling. Its
			// return value is ignored, and the menu it filled is then emptied.
			mCallback.onCreateActionMode(mode, menu);
			menu.clear();
			if (mActionModeListener != null) {
				mActionModeListener.createAction();
			}
			// Returning true keeps the action mode, and with it the selection, alive even though
			// the menu is empty.
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			mCallback.onPrepareActionMode(mode, menu);
			// Cleared again because preparing the mode may add items back.
			menu.clear();
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			return mCallback.onActionItemClicked(mode, item);
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Lets the WebView's own callback tear down the mode.
			mCallback.onDestroyActionMode(mode);
		}
	}

	/** 网页调用的JS对象 NativeBridge，见类注释；在JavaBridge线程上运行 */
	private class JsBridge {
		@JavascriptInterface
		public void convertDone() {
			// Only the first call after setConv(false) sends 200001; later calls find mConv
			// already true.
			if (!mConv) {
				mConv = true;
				send(200001, 0, null);
			}
		}

		@JavascriptInterface
		public void selectText(String content, String markPos, String pageStart, String pageEnd) {
			Bundle b = new Bundle();
			b.putString("content", content);
			b.putString("markPos", markPos);
			b.putString("pageStart", pageStart);
			b.putString("pageEnd", pageEnd);
			send(10001, 0, b);
		}

		@JavascriptInterface
		public void clickMark(int tagId, String markInfo) {
			Bundle b = new Bundle();
			b.putString("markInfo", markInfo);
			// tagId travels in arg1 rather than in the Bundle.
			send(10003, tagId, b);
		}

		@JavascriptInterface
		public void clickView() {
			send(10004, 0, null);
		}
	}
}
