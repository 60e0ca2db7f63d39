/*
 * Hosts the app's two-tab main screen: a bottom bar with cloud-disk and personal items drives a
 * ViewPager that cannot be swiped, and each item maps to one fragment. initView finds the pager
 * and bar, and initData later uses those views, so initView must run first. initData also binds
 * the download and upload services, restores the selected tab, checks for a newer app version,
 * sends a login log and seeds a wifi-setup row for the user. The tab index lives in
 * mCurrentPosition across recreation. The service fields are filled by the connection callbacks
 * and cleared in onDestroy.
 */
package com.lanmeto.anysharecloud.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.adapter.viewpager.MainAdapter;
import com.lanmeto.anysharecloud.appwidght.NoScrollViewPager;
import com.lanmeto.anysharecloud.appwidght.customView.NavigationItemView;
import com.lanmeto.anysharecloud.base.view.BaseActivity;
import com.lanmeto.anysharecloud.base.view.BaseFragment;
import com.lanmeto.anysharecloud.client.EACPClient;
import com.lanmeto.anysharecloud.db.WifiSetupManager;
import com.lanmeto.anysharecloud.fragment.main.CloudDiskFragment;
import com.lanmeto.anysharecloud.fragment.main.PersonalFragment;
import com.lanmeto.anysharecloud.function.clouddisk.filelistoperate.page.FileListPage;
import com.lanmeto.anysharecloud.service.DownLoadService;
import com.lanmeto.anysharecloud.service.UploadService;
import com.lanmeto.anysharecloud.util.SharedPreference;
import com.lanmeto.anysharecloud.util.UpdateManager;
import com.lanmeto.libcommon.util.SystemUtil;
import com.lanmeto.libcommon.util.ValuesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	private MainAdapter mAdapter;
	private ArrayList<BaseFragment> mMainFragments;
	private NoScrollViewPager vp_main_onelevel;
	private NavigationItemView bar_clouddisk;
	private NavigationItemView bar_cloudpost;// 自定义的帖子
	private NavigationItemView bar_cloudcollection;// 自定义的收藏
	private NavigationItemView bar_message;// 自定义的消息
	private NavigationItemView bar_personal;
	private LinearLayout ll_navigationbar;

	private ArrayList<Integer> mHiddenFeaturesPosition;// 需要隐藏的功能
	/**
	 * When false, changePosition shifts navigation positions 2 and above down by 2.
	 */
	private boolean service_switch = false;// 是否显示该版本隐藏的功能

	private final String KEY_CURRENTPOSITION = "currentPosition";
	private int mCurrentPosition;
	private int currentVersion;
	private EACPClient mEacpClient;
	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always shows the toast.
	 */
	private long mkeyTime;
	/**
	 * Stays null until binding completes, and again after a disconnect or onDestroy, so any reader
	 * must check for null.
	 */
	public DownLoadService mDownLoadService;
	public UploadService mUploadService;// 上传服务

	@Override
	public void onClick(View v) {
		// The tag is set to 0 or 1 when createNavigationBarWithFragment builds the bar.
		int position = (int) v.getTag();
		mCurrentPosition = position;

		switch (position) {
		case 0:
			setNavigationCurrentItem(0);
			break;
		case 1:
			setNavigationCurrentItem(1);
			break;
		default:
			break;
		}
	}

	@Override
	public View initView() {
		// 将需要展示的view返回
		View view = View.inflate(mContext, R.layout.activity_mian, null);
		// The pager and the bar container are kept in fields because initData and later navigation
		// calls need them.
		vp_main_onelevel = (NoScrollViewPager) view
				.findViewById(R.id.vp_main_onelevel);
		ll_navigationbar = (LinearLayout) view
				.findViewById(R.id.ll_navigationbar);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		mEacpClient = new EACPClient(mContext);

		currentVersion = SystemUtil.getVersion(mContext);
		int lastVersion = SharedPreference.getInt(
				"version_code", 0, mContext);
		// Only a newer version code is stored. The default is 0, so the first run always writes;
		// for example, stored 5 and current 6 writes 6.
		if (currentVersion > lastVersion) {
			SharedPreference.putInt("version_code",
					currentVersion, mContext);
		}

		// bind下载服务
		Intent downloadintent = new Intent(MainActivity.this,
				DownLoadService.class);
		// BIND_AUTO_CREATE starts the service if it is not running. Each bind here is matched by
		// an unbind in onDestroy.
		bindService(downloadintent, mDownloadServiceConnection,
				Context.BIND_AUTO_CREATE);

		// bind上传
		Intent uploadintent = new Intent(MainActivity.this, UploadService.class);
		bindService(uploadintent, mUploadServiceConnection,
				Context.BIND_AUTO_CREATE);

		// Must run before any setNavigationCurrentItem call, which needs the bar items and the
		// pager adapter.
		createNavigationBarWithFragment();
		// After recreation, the tab saved by onSaveInstanceState is restored instead of defaulting
		// to cloud disk.
		if (savedInstanceState != null) {
			mCurrentPosition = savedInstanceState.getInt(KEY_CURRENTPOSITION);
			setNavigationCurrentItem(mCurrentPosition);
		} else {
			setNavigationCurrentItem(0);
		}

		mEacpClient.getApkDownDialog(mContext,
				new EACPClient.IUpdateVersionListener() {

					@Override
					public void hasNewVersion(String version, String desc,
							int forceUpdate) {

						UpdateManager mUpdateManager = new UpdateManager(
								mContext, version, forceUpdate);
						mUpdateManager
								.setStartInstallApk(new UpdateManager.IStartInstallApk() {

									// Once installation starts, the kill is reported to analytics
									// and the app exits.
									@Override
									public void startInstall() {
										// 安装后退出应用
										MobclickAgent.onKillProcess(MainActivity.this);
										mMyApplication.exit();
									}
								});
						// The app_update string is formatted with the new version name before the
						// dialog is shown.
						mUpdateManager.checkUpdateInfo(
								String.format(
										ValuesUtil.getString(
												R.string.app_update, mContext),
										version), desc);
					}

					@Override
					public void noneNewVersion() {
						// no update
					}
				});
		mEacpClient.loginLog();

		// 数据库初始化
		WifiSetupManager mWifiSetupManager = new WifiSetupManager(mContext);
		String userid = SharedPreference.getUserId(mContext);
		// A row with value true is inserted only when none exists for this user id, so repeated
		// launches add no duplicates.
		if (!mWifiSetupManager.isUserExist(userid)) {
			mWifiSetupManager.insert(userid, true);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_CURRENTPOSITION, mCurrentPosition);
	}

	@Override
	public void onBackPressed() {

		// Back presses are consumed in this order: the transport page, then the file list page,
		// then the personal page, then the double-press exit. Each step returns once it has
		// handled the press.
		if (vp_main_onelevel.getCurrentItem() == changePosition(0)
				&& getCloudDiskFragment() != null) {
			CloudDiskFragment cloudDiskFragment = getCloudDiskFragment();
			if (cloudDiskFragment.getmTransportPage() != null
					&& cloudDiskFragment.getmTransportPage()
							.getTransportPageVisible()) {
				cloudDiskFragment.getmTransportPage().showTransportPage(false);
				return;
			}
		}
		if (vp_main_onelevel.getCurrentItem() == changePosition(0)
				&& getCloudDiskFragment() != null) {
			FileListPage fileListPage = getCloudDiskFragment()
					.getmFileListPage();
			if (fileListPage != null
					&& fileListPage.getFileListPageVisible()) {
				fileListPage.backPressed();
				return;
			}
		}
		if (vp_main_onelevel.getCurrentItem() == changePosition(1)
				&& getPersonalFragment() != null) {
			PersonalFragment personalFragment = getPersonalFragment();
			if (personalFragment.getmPersonalPage() != null
					&& personalFragment.getmPersonalPage()
							.getPersonalPageVisible()) {
				personalFragment.getmPersonalPage()
						.showPersonalPage(false);
				return;
			}
		}

		// Example: mkeyTime 0, a press at 10000 ms shows the toast and stores 10000. A press at
		// 11500 (a 1500 ms gap) exits. A press at 13000 would toast again.
		if (System.currentTimeMillis() - mkeyTime > 2000) {
			mkeyTime = System.currentTimeMillis();
			String msgs = getString(R.string.out_login_commit);
			Toast.makeText(this, msgs, Toast.LENGTH_SHORT).show();
		} else {
			MobclickAgent.onKillProcess(this);
			mMyApplication.exit();
			super.onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		unbindService(mDownloadServiceConnection);
		unbindService(mUploadServiceConnection);

		// Clearing the list drops the activity's references to the fragments.
		if (mMainFragments != null) {
			mMainFragments.clear();
			mMainFragments = null;
		}
		mEacpClient = null;
		mAdapter = null;
		mDownLoadService = null;
		mUploadService = null;
		super.onDestroy();
	}

	/**
	 * 初始化Fragment和NavigationBar的操作
	 */
	private void createNavigationBarWithFragment() {
		// The guard ensures the bar items and fragments are built only once per activity instance.
		if (mMainFragments == null) {
			// 清空导航条的view
			ll_navigationbar.removeAllViews();
			// 创建集合
			mMainFragments = new ArrayList<BaseFragment>();

			// 创建导航条view，添加设置对应属性和监听
			bar_clouddisk = new NavigationItemView(mContext);
			bar_clouddisk.setTag(0);
			// A width of 0 with weight 1 gives each item an equal share of the bar.
			bar_clouddisk.setLayoutParams(new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 1));
			bar_clouddisk.setText(R.string.main_clouddisk);
			bar_clouddisk.setClickDrawable(R.drawable.clouddisk_nomarl,
					R.drawable.clouddisk_clicked);
			bar_clouddisk.setTextClickColor(R.color.labeling_gray_888888,
					R.color.red_EB0013);
			bar_clouddisk.setOnClickListener(this);
			ll_navigationbar.addView(bar_clouddisk);
			// 添加个人的view，添加设置对应属性和监听
			bar_personal = new NavigationItemView(mContext);
			bar_personal.setTag(1);
			bar_personal.setLayoutParams(new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 1));
			bar_personal.setText(R.string.main_personal);
			bar_personal.setClickDrawable(R.drawable.personal_nomarl,
					R.drawable.personal_clicked);
			bar_personal.setTextClickColor(R.color.labeling_gray_888888,
					R.color.red_EB0013);
			bar_personal.setOnClickListener(this);
			ll_navigationbar.addView(bar_personal);
			// 加入对应数量的fragment
			mMainFragments.add(new CloudDiskFragment());
			mMainFragments.add(new PersonalFragment());
			// 设置adapter给viewpager
			mAdapter = new MainAdapter(getSupportFragmentManager(),
					mMainFragments);
			// With two fragments, the limit is 1, so both pages stay alive and switching does not
			// recreate them.
			vp_main_onelevel.setOffscreenPageLimit(mMainFragments.size() - 1);
			vp_main_onelevel.setAdapter(mAdapter);
		}

	}

	/**
	 * 设置NavigationBar当前的状态
	 * 
	 */
	public void setNavigationbarStatus(int postion) {
		// 确定哪个被选中
		bar_clouddisk.setClickedStatus(postion == 0);
		// For 0 or 1, exactly one item is highlighted. Any other value highlights none.
		bar_personal.setClickedStatus(postion == 1);
	}

	/**
	 * 设置NavigationBar当前的状态并切换到对应页面
	 * 
	 */
	public void setNavigationCurrentItem(int postion) {
		setNavigationbarStatus(postion);
		// false disables the scroll animation. changePosition turns the navigation index into a
		// pager index.
		vp_main_onelevel.setCurrentItem(changePosition(postion), false);
	}

	public CloudDiskFragment getCloudDiskFragment() {
		// After recreation, the FragmentManager restores its own fragment instances, which differ
		// from the new ones in mMainFragments, so the attached instances are searched first.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		for (Fragment fragment : fragments) {
			if (fragment instanceof CloudDiskFragment) {
				return (CloudDiskFragment) fragment;
			}
		}
		// Falls back to the list when no attached fragment of this type exists.
		return (CloudDiskFragment) mMainFragments.get(changePosition(0));
	}

	public PersonalFragment getPersonalFragment() {
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		for (Fragment fragment : fragments) {
			if (fragment instanceof PersonalFragment) {
				return (PersonalFragment) fragment;
			}
		}
		return (PersonalFragment) mMainFragments.get(changePosition(1));
	}

	/**
	 * 隐藏已废弃的功能后，修改导航栏位置
	 */
	private int changePosition(int postion){
		// With service_switch false, 0 and 1 pass through and 3 becomes 1. The clamp only changes
		// a result greater than the list size, setting it to the last index.
		int newPosition;
		if(service_switch){
			newPosition = postion;
		}else{
			newPosition = postion >= 2 ? postion - 2 : postion;
		}
		if (mMainFragments != null && mMainFragments.size() < newPosition) {
			newPosition = mMainFragments.size() - 1;
		}
		return newPosition;
	}
	
	/** ********************bind及服务链接********************** */

	/**
	 * 下载
	 */
	public ServiceConnection mDownloadServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to the service's own binder type to get the service instance.
			mDownLoadService = ((DownLoadService.ServiceBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Called when the connection to the service is lost. Clearing the field lets callers
			// see that no service is available.
			mDownLoadService = null;
		}
	};

	/**
	 * 上传
	 */
	public ServiceConnection mUploadServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Same pattern as the download connection, for the upload service.
			mUploadService = ((UploadService.ServiceBinder) service)
					.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mUploadService = null;
		}
	};

}
