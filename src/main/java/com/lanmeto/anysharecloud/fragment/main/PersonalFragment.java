/*
 * Shows the signed-in user's name, account, storage quota bar, local cache size and a wifi-only
 * transfer switch, and hosts a hidden PersonalPage overlay for profile editing. initView inflates
 * the layout, injects views and adds the overlay, initData wires the wifi switch, and
 * OnLazyLoadData copies session values from SharedPreference into fields and views and then
 * requests the quota asynchronously. Cache clearing runs on worker threads that message the
 * handler, which re-measures the cache and updates the view. The wifi-only choice is stored both
 * in SharedPreference "wifi_only" and per user id in WifiSetupManager, and logout empties the
 * stored session before restarting at AppStartActivity.
 */
package com.lanmeto.anysharecloud.fragment.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.lanmeto.anysharecloud.AppStartActivity;
import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.appwidght.CircleImageView;
import com.lanmeto.anysharecloud.appwidght.CustomDialog;
import com.lanmeto.anysharecloud.base.presenter.BasePresenter;
import com.lanmeto.anysharecloud.base.view.BaseFragment;
import com.lanmeto.anysharecloud.base.view.BaseMyApplication;
import com.lanmeto.anysharecloud.base.view.BaseView;
import com.lanmeto.anysharecloud.bean.ANObjectItem;
import com.lanmeto.anysharecloud.bean.Events;
import com.lanmeto.anysharecloud.bean.personal.QuotaInfo;
import com.lanmeto.anysharecloud.client.opencloud.CloudDiskClient;
import com.lanmeto.anysharecloud.common.Config;
import com.lanmeto.anysharecloud.db.DownloadFileHistoryManager;
import com.lanmeto.anysharecloud.db.WifiSetupManager;
import com.lanmeto.anysharecloud.error.bean.ErrorInfo;
import com.lanmeto.anysharecloud.page.PersonalPage;
import com.lanmeto.anysharecloud.ui.MainActivity;
import com.lanmeto.anysharecloud.util.AudioCacheUtil;
import com.lanmeto.anysharecloud.util.CacheUtil;
import com.lanmeto.anysharecloud.util.CustomToast;
import com.lanmeto.anysharecloud.util.SdcardFileUtil;
import com.lanmeto.anysharecloud.util.SharedPreference;
import com.lanmeto.libcommon.util.SystemUtil;
import com.lanmeto.libcommon.util.ValuesUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("HandlerLeak")
public class PersonalFragment extends BaseFragment<BasePresenter<BaseView>, BaseView> {
    @ViewInject(R.id.iv_user)
    private CircleImageView iv_user;
    @ViewInject(R.id.tv_personal_name)
    private TextView tv_personal_name;
    @ViewInject(R.id.tv_personal_account)
    private TextView tv_personal_account;
    @ViewInject(R.id.pb_userquota)
    private ProgressBar pb_userquota;
    @ViewInject(R.id.tv_userquota)
    private TextView tv_userquota;
    @ViewInject(R.id.cb_personal_setting_wifi)
    private CheckBox cb_personal_setting_wifi;
    @ViewInject(R.id.tv_cache_total)
    private TextView tv_cache_total;
    @ViewInject(R.id.fl_fragment_personal)
    private FrameLayout fl_fragment_personal;


    /**
     * Built in initPersonalPage during initView; its root view is placed inside
     * fl_fragment_personal, so it is non-null once the view exists.
     */
    private PersonalPage mPersonalPage;
    private CloudDiskClient mCloudDiskClient;
    /**
     * Session values are re-read from SharedPreference in OnLazyLoadData and refreshShowData.
     * quota holds a format string taking two values: remaining space, then total space.
     */
    private String userName, userid, tokenId, account, quota;
    private SdcardFileUtil mSdcardFileUtil;
    private WifiSetupManager mWifiSetupManager;
    /**
     * Progress bar value on a 0–100 scale. A non-zero usage below 1 percent is raised to 1.
     */
    private int quota_percentage;
    /**
     * Built once and then reused, so later loads show the same avatar URL even if userid has
     * changed.
     */
    private String getHeadIconUrl;
    /**
     * Sent by both clearDownloadCache and clearAudioCache, so one confirmed clear delivers this
     * message twice.
     */
    private static final int WHAT_CLEARCACHE_COMPELE = 0;
    private MainActivity mMainActivity;

    /**
     * Worker threads cannot touch views, so they post WHAT_CLEARCACHE_COMPELE here and the view
     * work runs on the thread that created the handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_CLEARCACHE_COMPELE:
                    // Re-measures the cache after deletion so the label reflects what is left on
                    // disk.
                    String size = getResources().getString(R.string.system_current_cache);
                    size = String.format(size, getUserCacheSize());
                    tv_cache_total.setText(size);
                    CustomToast.makeText(mContext, R.string.personal_setting_cache_is_clear, CustomToast.LENGTH_SHORT);
                    // Announces the clear on the default EventBus as a DownloadEvent with
                    // EVENT_DOWNLOAD_SUCCESS.
                    EventBus.getDefault().post(new Events.DownloadEvent(Events.DownloadEvent.EVENT_DOWNLOAD_SUCCESS));
                    break;
            }
        }
    };
    /**
     * Assigned only in outLogin. deleteThirdToken dereferences it, so it must run after outLogin.
     */
    UMShareAPI mShareAPI = null;

    public PersonalPage getmPersonalPage() {
        return mPersonalPage;
    }

    /**
     * xUtils binds this method to the three view ids when ViewUtils.inject runs in initView.
     */
    @OnClick(value = {R.id.ll_personal_userinfo, R.id.ll_clear_cache, R.id.tv_outapp})
    public void onClickView(View v) {
        switch (v.getId()) {
            case R.id.ll_personal_userinfo:
                getmPersonalPage().showPersonalPage(true);
                break;
            case R.id.ll_clear_cache:
                alertClearCacheDialog();
                break;
            case R.id.tv_outapp:
                outLogin();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 5501–5503 are profile edits handled by the overlay page. Codes 5504–5506 refresh
        // this screen only when the result carries isChange=true; a null Intent is ignored.
        switch (requestCode) {
            // 个人信息修改的返回结果交给个人界面处理
            case 5501:
            case 5502:
            case 5503:
                getmPersonalPage().getActivityResultData(requestCode, resultCode, data);
                break;
            case 5504:
            case 5505:
            case 5506:
                if (data != null) {
                    boolean isChange = data.getBooleanExtra("isChange", false);
                    if (isChange) {
                        // false keeps the avatar as it is and refreshes only the text fields.
                        refreshShowData(false);
                    }
                }
                break;
        }
    }

    @Override
    protected View initView() {
        View view = View.inflate(mActivity, R.layout.fragment_personal, null);
        // The cast requires the host to be MainActivity; its service fields are used by the
        // transfer stop and restart methods.
        mMainActivity = (MainActivity) mActivity;
        // Must run before initPersonalPage, which adds a child to the injected
        // fl_fragment_personal.
        ViewUtils.inject(this, view);
        initPersonalPage();
        return view;
    }

    @Override
    protected void initData() {
        // Created lazily here or in OnLazyLoadData, whichever runs first, so the listener always
        // has a manager.
        mWifiSetupManager = mWifiSetupManager == null ? new WifiSetupManager(mContext) : mWifiSetupManager;
        cb_personal_setting_wifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning wifi-only off needs confirmation. Turning it on applies immediately.
                if (!isChecked) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(mContext, -1, -1, -1, -1, null);
                    builder.setMessage(ValuesUtil.getString(R.string.personal_setting_user_not_wifi_commit, mContext));
                    builder.setTitle(ValuesUtil.getString(R.string.personal_setting_operate_sure, mContext));
                    builder.setSureButton(ValuesUtil.getString(R.string.ok, mContext),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Saves to both stores. If the device has internet but not
                                    // wifi, that means mobile data, so transfers held back by
                                    // wifi-only are restarted.
                                    SharedPreference.putBoolean("wifi_only", false, mContext);
                                    mWifiSetupManager.updateWifiSetup(userid, false);
                                    if (SystemUtil.hasInternetConnected(mContext)
                                            && !SystemUtil.isWifiConnected(mContext)) {
                                        restartAllTransportTask();
                                    }
                                }
                            });
                    builder.setCancelButton(ValuesUtil.getString(R.string.cancel, mContext),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Re-checking the box fires this listener again with true.
                                    // That path saves wifi_only=true and stops transfers on mobile
                                    // data, undoing the tap.
                                    cb_personal_setting_wifi.setChecked(true);
                                }
                            });
                    // Without these, dismissing the dialog would leave the box unchecked while the
                    // stored setting stayed true.
                    builder.setCancelable(false);
                    builder.setCanceledOnTouchOutside(false);
                    builder.create().show();
                } else {
                    // On mobile data, enabling wifi-only stops running transfers at once.
                    SharedPreference.putBoolean("wifi_only", true, mContext);
                    mWifiSetupManager.updateWifiSetup(userid, true);
                    if (SystemUtil.hasInternetConnected(mContext) && !SystemUtil.isWifiConnected(mContext)) {
                        stopAllTransportTask();
                    }
                }

            }
        });
    }

    @Override
    protected void OnLazyLoadData() {
        // Reloads the overlay's data before this screen's own fields.
        getmPersonalPage().initData();
        mCloudDiskClient = mCloudDiskClient == null ? new CloudDiskClient(mContext) : mCloudDiskClient;
        mSdcardFileUtil = mSdcardFileUtil == null ? new SdcardFileUtil(mContext) : mSdcardFileUtil;
        mWifiSetupManager = mWifiSetupManager == null ? new WifiSetupManager(mContext) : mWifiSetupManager;
        tokenId = SharedPreference.getTokenId(mContext);
        userid = SharedPreference.getUserId(mContext);
        userName = SharedPreference.getString("username", "", mContext);
        tv_personal_name.setText(userName);
        account = SharedPreference.getString("account", "", mContext);
        String accountFormat = String.format(getResources().getString(R.string.fragment_personal_account), account);
        tv_personal_account.setText(accountFormat);
        // quota is empty only before its first assignment. It is then fixed to the format string
        // and the progress starts at 0.
        if (TextUtils.isEmpty(quota)) {
            quota = getResources().getString(R.string.fragment_personal_seting);
            quota_percentage = 0;
        }
        // The 0KB placeholder is written only while the label is empty. A later reload keeps the
        // last shown quota until the callback replaces it.
        if (TextUtils.isEmpty(tv_userquota.getText())) {
            String quotaString = String.format(quota, "0KB", "0KB");
            pb_userquota.setProgress(quota_percentage);
            tv_userquota.setText(quotaString);
        }
        // The result arrives through GetQuotaCallBack; the lines below run without waiting for it.
        getUserQuota();

        // The per-user value from WifiSetupManager wins and is copied into SharedPreference for
        // the transfer code.
        boolean wifi_only = mWifiSetupManager.getWifiSetup(userid);
        SharedPreference.putBoolean("wifi_only", wifi_only, mContext);
        // If initData's listener is already attached and this changes the checked state, the
        // listener runs. Setting true re-saves and may stop transfers; setting false would open
        // the confirmation dialog.
        cb_personal_setting_wifi.setChecked(wifi_only);

        String size = getResources().getString(R.string.system_current_cache);
        size = String.format(size, getUserCacheSize());
        tv_cache_total.setText(size);
        // Joins Config.mDomainIp, "userface" and the user id plus "_thumb.jpg" into an http URL,
        // only when no URL is cached yet.
        getHeadIconUrl = getHeadIconUrl == null ? String.format("http://%s/%s/%s", Config.mDomainIp,
                "userface", userid + "_thumb.jpg") : getHeadIconUrl;
        mImageLoader.displayImage(getHeadIconUrl, iv_user);
    }

    @Override
    public void onDestroy() {
        // Asks the client to stop its quota request before the references are dropped.
        if (mCloudDiskClient != null) {
            mCloudDiskClient.stopGetUserQuote();
        }
        if (mPersonalPage != null) {
            mPersonalPage.clearData();
        }
        mSdcardFileUtil = null;
        mCloudDiskClient = null;
        // closeDB is called on a newly created WifiSetupManager, not on mWifiSetupManager.
        new WifiSetupManager(mContext).closeDB();
        mWifiSetupManager = null;
        super.onDestroy();
    }

    /**
     * 修改之后重新刷新界面上面的显示数据
     */
    public void refreshShowData(boolean refreshHeader) {
        getmPersonalPage().initData();
        tokenId = SharedPreference.getTokenId(mContext);
        userid = SharedPreference.getUserId(mContext);
        userName = SharedPreference.getString("username", "", mContext);
        tv_personal_name.setText(userName);
        account = SharedPreference.getString("account", "", mContext);
        String accountFormat = String.format(getResources().getString(R.string.fragment_personal_account), account);
        tv_personal_account.setText(accountFormat);
        // Because getHeadIconUrl is cached, this reloads the same URL, which fetches the image
        // again after an avatar change.
        if (refreshHeader) {
            getHeadIconUrl = getHeadIconUrl == null ? String.format("http://%s/%s/%s", Config.mDomainIp,
                    "userface", userid + "_thumb.jpg") : getHeadIconUrl;
            mImageLoader.displayImage(getHeadIconUrl, iv_user);
        }

    }

    /**
     * 停止所有的文件传输任务
     */
    public void stopAllTransportTask() {
        // Each service is checked for null and skipped if absent.
        if (mMainActivity.mDownLoadService != null)
            mMainActivity.mDownLoadService.stopDownloadTaskForSeting();
        if (mMainActivity.mUploadService != null)
            mMainActivity.mUploadService.stopAllUploadTaskForNoNetwork(SharedPreference.getBoolean("wifi_only", true,
                    mContext));
    }

    /**
     * 有网络的时候 ，重新触发服务，让他重新下载文件
     */
    public void restartAllTransportTask() {
        if (mMainActivity.mDownLoadService != null)
            mMainActivity.mDownLoadService.restartAllDownloadTaskForHasNetwork();
        if (mMainActivity.mUploadService != null)
            mMainActivity.mUploadService.restartAllUploadTaskForHasNetwork();
    }

    /**
     * 初始化个人界面
     */
    private void initPersonalPage() {
        // mContext must be a MainActivity, because PersonalPage takes one.
        MainActivity act = (MainActivity) mContext;
        mPersonalPage = new PersonalPage(act, this);
        fl_fragment_personal.addView(mPersonalPage.mRootView);
        // Starts hidden. Tapping ll_personal_userinfo shows it.
        mPersonalPage.showPersonalPage(false);
    }

    private void getUserQuota() {
        mCloudDiskClient.getUserQuota(userid, tokenId, new CloudDiskClient.GetQuotaCallBack() {
            @Override
            public void getQuotaSuccess(QuotaInfo quotaInfo) {
                // Float division gives a percentage. For example, used 30 of 200 gives 15.0 and
                // the bar shows 15; used 1 of 200 gives 0.5, which is raised to 1 below.
                float ratio = (float) quotaInfo.mUsed / quotaInfo.mQuota * 100;
                // Remaining space, shown first in the text; the total is shown second.
                long surplus = quotaInfo.mQuota - quotaInfo.mUsed;
                String quotaString = String.format(quota, SdcardFileUtil.FormetFileSize(surplus),
                        SdcardFileUtil.FormetFileSize(quotaInfo.mQuota));
                tv_userquota.setText(quotaString);
                // With a zero quota the ratio is not a finite number, so the bar is left unchanged
                // while the text is still updated.
                if (quotaInfo.mQuota != 0) {//为了防止几率极低的情况(ratio等于0.01，取0,使得进度条在非正常情况也没有显示)
                    if (ratio < 1) {
                        // ratio is exactly 0 only when mUsed is 0.
                        quota_percentage = ratio == 0 ? 0 : 1;
                    } else {
                        quota_percentage = (int) ratio;
                    }
                    pb_userquota.setProgress(quota_percentage);
                }
            }

            @Override
            public void getQuotaFailure(ErrorInfo info) {
                // On failure, the text and the bar both return to the zero placeholder.
                String quotaString = String.format(quota, "0KB", "0KB");
                tv_userquota.setText(quotaString);
                quota_percentage = 0;
                pb_userquota.setProgress(quota_percentage);
            }
        });
    }

    /**
     * 获取缓存的大小
     */
    private String getUserCacheSize() {
        // Falls back to the key "defualt" when no account is stored. mSdcardFileUtil must already
        // be created by OnLazyLoadData.
        String account = SharedPreference.getString("account", "defualt", mContext);
        long totalSize = mSdcardFileUtil.getSize(account);
        return SdcardFileUtil.FormetFileSize(totalSize);
    }

    /**
     * 清除缓存弹出框
     */
    private void alertClearCacheDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext, -1, -1, -1, -1, null);
        builder.setMessage(ValuesUtil.getString(R.string.personal_setting_clear_cache_sure, mContext));
        builder.setTitle(ValuesUtil.getString(R.string.personal_setting_operate_sure, mContext));
        builder.setSureButton(ValuesUtil.getString(R.string.ok, mContext),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The download and audio clears run on their own threads, and each one
                        // reports back through the handler.
                        clearDownloadCache();//清理下载缓存
                        clearAudioCache();
                        // Glide's disk clear must not run on the main thread, so it gets a
                        // separate thread. It does not notify the handler.
                        mImageLoader.clearDiskCache();//清除图片加载的磁盘缓存
                        //清除glid的缓存
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Glide.get(mContext).clearDiskCache();
                            }
                        }).start();

                    }
                });
        builder.setCancelButton(ValuesUtil.getString(R.string.cancel, mContext),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * 清除下载缓存数据，并删除下载记录
     */
    public void clearDownloadCache() {
        new Thread() {
            @Override
            public void run() {
                // Runs off the main thread because it reads the history store and deletes files.
                DownloadFileHistoryManager downloadFileHistoryManager = new DownloadFileHistoryManager(
                        mContext);
                CacheUtil cacheUtil = new CacheUtil(mContext);
                // getObjects(true) is labelled as fetching all download records.
                ArrayList<ANObjectItem> objects = downloadFileHistoryManager.getObjects(true);// 获取所有的下载数据
                for (ANObjectItem anObjectItem : objects) {
                    // Cached files are deleted per record before the records themselves are
                    // removed, while the items are still known.
                    cacheUtil.deleteCacheUtil(anObjectItem);
                }
                downloadFileHistoryManager.deleteAll();

                // obtainMessage takes a Message from the shared pool with what already set.
                Message message = handler.obtainMessage(WHAT_CLEARCACHE_COMPELE);
                handler.sendMessage(message);
            }
        }.start();

    }

    /**
     * 清除音频缓存
     */
    public void clearAudioCache(){
        new Thread(){
            @Override
            public void run() {
                // Deletes every audio cache entry, then notifies the handler like the download
                // clear.
                AudioCacheUtil audioCacheUtil = new AudioCacheUtil(mContext);
                audioCacheUtil.deleteAllCache();
                Message message = handler.obtainMessage(WHAT_CLEARCACHE_COMPELE);
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * 退出当前账号
     */
    public void outLogin()
    {
        // Stored in the field for deleteThirdToken to use after the user confirms.
        mShareAPI = UMShareAPI.get(mContext);
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext, -1, -1, -1, -1, null);
        builder.setMessage(ValuesUtil.getString(R.string.personal_setting_out_app_sure, mContext));
        builder.setTitle(ValuesUtil.getString(R.string.personal_setting_out, mContext));
        builder.setCancelButton(ValuesUtil.getString(R.string.cancel, mContext),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.setSureButton(ValuesUtil.getString(R.string.ok, mContext),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // With the default "normalMode", or any value other than weixin, qq or
                        // sina, no third-party authorization is revoked.
                        String login_mode = SharedPreference.getString("login_mode", "normalMode", mContext);
                        if ("weixin".equals(login_mode)) {
                            deleteThirdToken(SHARE_MEDIA.WEIXIN);

                        } else if ("qq".equals(login_mode)) {
                            deleteThirdToken(SHARE_MEDIA.QQ);
                        } else if ("sina".equals(login_mode)) {
                            deleteThirdToken(SHARE_MEDIA.SINA);
                        }
                        //清除mode
                        SharedPreference.putString("login_mode", "", mContext);
                        // Empties the stored token, user id and profile fields, and turns
                        // service_switch off.
                        SharedPreference.setTokenId(mContext, "");
                        SharedPreference.setUserId(mContext, "");
                        SharedPreference.putString("phone", "", mContext);
                        SharedPreference.putString("useremail", "", mContext);
                        SharedPreference.putString("username", "", mContext);
                        SharedPreference.putBoolean("service_switch",false,mContext);
                        SharedPreference.putString("companyid", "", mContext);
                        // An empty alias passed to JPush removes this device's push alias.
                        JPushInterface.setAlias(mContext, "", null);
                        // Finishes the open activities first, then starts AppStartActivity as a
                        // fresh entry.
                        BaseMyApplication.getInstance().finishActivtys();
                        Intent intent = new Intent(mContext, AppStartActivity.class);
                        startActivity(intent);
                    }
                });
        builder.create().show();
    }


    /**
     * Revokes the Umeng OAuth grant for the given platform. mContext must be an Activity, and all
     * three callbacks are empty, so the outcome is not acted on.
     */
    public void deleteThirdToken(SHARE_MEDIA plat) {
        mShareAPI.deleteOauth((Activity)mContext, plat, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {

            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {

            }
        });
}
}
