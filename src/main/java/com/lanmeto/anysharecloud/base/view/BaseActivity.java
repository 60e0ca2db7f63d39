/*
 * Base activity for the app's screens. onCreate drops a duplicate launcher start, takes the root
 * view from initView, binds views and tints the status bar from the root's background. It then
 * registers the activity with the application and calls initData last. It also gives subclasses
 * helpers for a centred loading popup, an error dialog, slide transitions and a logout path that
 * clears the token and restarts at AppStartActivity. onResume, onPause and onDestroy forward to
 * analytics and push, and drop the popup.
 */
package com.lanmeto.anysharecloud.base.view;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.lanmeto.anysharecloud.AppStartActivity;
import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.appwidght.CustomDialog;
import com.lanmeto.anysharecloud.base.presenter.BasePresenter;
import com.lanmeto.anysharecloud.util.SharedPreference;
import com.lanmeto.libcommon.mvp.view.impl.MvpActivity;
import com.lanmeto.libcommon.util.ValuesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 所有Activity的基类
 */
public abstract class BaseActivity<P extends BasePresenter<V>, V extends BaseView> extends MvpActivity<P, V> {
	/**
	 * Set to this as the first step of onCreate, so it is already non-null while super.onCreate
	 * and the subclass hooks run.
	 */
	public Context mContext;
	/** 根布局 view */
	public View mRootView;
	/** 弹出窗 */
	public PopupWindow mPopupWindow;
	/** application类 */
	protected BaseMyApplication mMyApplication;
	/** 创建图片加载对象 */
	protected ImageLoader mImageLoader = ImageLoader.getInstance();

	protected boolean isActive = true;

	
	/**
	 * No view or presenter is supplied by default; a subclass that needs one overrides these.
	 */
	@Override
	public V bindView() {
		return null;
	}

	@Override
	public P bindPresenter() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);

		// A launcher start (MAIN action plus LAUNCHER category) that lands in a task where this is
		// not the root closes itself, so tapping the icon resumes the existing task instead of
		// stacking a new copy.
		if (!this.isTaskRoot()) {  
		    Intent mainIntent = getIntent();  
		    String action = mainIntent.getAction();  
		    if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {  
		           finish();  
		        return ;  
		    }  
		}

		// requestWindowFeature must come before setContentView, and the root view comes from the
		// subclass's initView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mRootView = initView();
		setContentView(mRootView);
		// Binding runs after setContentView so ButterKnife can find the annotated views in the
		// content just set.
		ButterKnife.bind(this);

		// isSetTitleColor is read after initView, so a subclass can turn the tint off by setting
		// it to false inside initView.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isSetTitleColor&&!(mContext instanceof AppStartActivity)) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			//根据布局文件决定
			Drawable backgroud_color = mRootView.getBackground();
			// The status bar copies the root layout's background drawable, falling back to
			// R.color.main_red when the layout has none.
			if(null == backgroud_color) {
				tintManager.setStatusBarTintResource(R.color.main_red);
			} else {
				tintManager.setStatusBarTintDrawable(backgroud_color);
			}
		}

		mMyApplication = BaseMyApplication.getInstance();
		// initData runs only after the view is bound and the activity is registered, so subclasses
		// can use both.
		mMyApplication.addActivity(this);
        initData(savedInstanceState);
	}

	/**
	 * 初始化界面
	 */
	public abstract View initView();

	/**
	 * 初始化界面数据
	 */
	public abstract void initData(Bundle savedInstanceState);

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 用于实现状态栏的透明 */
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	
	/**
	 * Defaults to true; set to false before onCreate reaches the tint step to keep the system
	 * status bar unchanged.
	 */
	public boolean isSetTitleColor = true;

	/**
	 * 向下一个Activity开启动画
	 */
	public void openActivityAnimation() {
		// overridePendingTransition takes effect only when called right after startActivity or
		// finish.
		overridePendingTransition(R.anim.slide_next_in, R.anim.slide_next_out);
	}

	/**
	 * 向上一个Activity开启动画
	 */
	public void backActivityAnimation() {
		overridePendingTransition(R.anim.slide_previous_in, R.anim.slide_previous_out);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 用于判定应用程序是否被切到后台
	 * 
	 * @return
	 */
	public boolean isAppBackground() {
		// Returns true only when this package's process is found and its importance is
		// IMPORTANCE_BACKGROUND; a missing entry gives false.
		boolean isBackground = false;
		
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(mContext.getPackageName())) {
				if(appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					isBackground = true;
				} 
				// Stops at the first process whose name equals the package name, so any later
				// process entries are not checked.
				break;
			}
		}
		return isBackground;
	}

	public void validateInternet(String msg) {
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext, -1, -1, -1, -1, null);
		builder.setMessage(msg);
		builder.setTitle(ValuesUtil.getString(R.string.dialog_title_errortips, mContext));
		builder.setSinglePositiveButton(ValuesUtil.getString(R.string.iKnow, mContext), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// The dialog is built but not shown once the activity is finishing, since there is no live
		// window to attach it to.
		if (!isFinishing()) {
			builder.create().show();
		}
	}

	/**
	 * 清除本地token，关闭所有Activity并跳转到AppStartActivity
	 */
	public void outApp() {
		String commit = mContext.getResources().getString(R.string.token_out_commit);
		Toast.makeText(mContext, commit, Toast.LENGTH_SHORT).show();

		// Finishes every activity the application tracks, overwrites the stored token id, then
		// starts AppStartActivity. The result code 1001 is set on this activity before it starts.
		BaseMyApplication.getInstance().finishActivtys();
		SharedPreference.setTokenId(mContext, "");
		Intent intent = new Intent(this, AppStartActivity.class);
		setResult(1001, intent);
		startActivity(intent);
	}

	/**
	 * 获取Context
	 */
	public Context getContext() {
		return mContext;
	}

	/**
	 * 设置加载框
	 * 
	 * @param view
	 * @param text
	 * @param type
	 *            0:只有动画的加载框， 1:动画和text
	 */
	public void setLoadingPopupWindow(final View view, String text, int type) {
		// Any earlier popup is dismissed first, so mPopupWindow only ever refers to the one most
		// recently created.
		closeLoadingPopupWindow();

		View popupView = View.inflate(this, R.layout.popupwindow_progress, null);
		TextView popuptext = (TextView) popupView.findViewById(R.id.popuptext);
		mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);
		// The popup is created focusable and then set non-focusable, so the window beneath keeps
		// input focus.
		mPopupWindow.setFocusable(false);
		mPopupWindow.setTouchable(true);
		// Type 1 shows the text and type 0 hides it. Any other value leaves the text view as the
		// layout declares it.
		if (type == 1) {
			popuptext.setText(text);
			popuptext.setVisibility(View.VISIBLE);
		} else if (type == 0) {
			popuptext.setVisibility(View.GONE);
		}

		// Showing is posted to the anchor view so it runs once the view is attached and has a
		// window token.
		view.post(new Runnable() {
			@Override
			public void run() {
				// The check covers closeLoadingPopupWindow running before the posted task does, in
				// which case nothing is shown.
				if (mPopupWindow != null) {
					mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
				}
			}
		});
	}

	public void closeLoadingPopupWindow() {
		// Safe to call repeatedly: it does nothing once the field is null.
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics and push session calls are paired with the matching calls in onPause.
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// A loading popup still showing goes with the window it was shown over.
		closeLoadingPopupWindow();
		super.onDestroy();
		// Views are unbound after super.onDestroy, so subclasses can still use bound views in
		// their own onDestroy before this runs.
		ButterKnife.unbind(this);
	}
}
