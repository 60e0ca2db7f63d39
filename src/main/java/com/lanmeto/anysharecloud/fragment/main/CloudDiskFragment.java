/*
 * Hosts the cloud disk tab: a root list of personal, share, group and library documents, whose
 * taps open a file list page that sits in the same content frame as a transport page and an
 * upgrade page, plus a separate loading page. initView must run before initData, because initData
 * adds the page views to the frames that initView finds. initData builds the pages, registers with
 * EventBus and a connectivity receiver, then asks CloudDiskClient whether the user belongs to a
 * team. Transfer events redraw the file list, and network changes stop or restart MainActivity's
 * download and upload services according to the "wifi_only" preference. onDestroy undoes these
 * registrations and releases the pages.
 */
package com.lanmeto.anysharecloud.fragment.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.appwidght.CustomDialog;
import com.lanmeto.anysharecloud.base.presenter.BasePresenter;
import com.lanmeto.anysharecloud.base.view.BaseFragment;
import com.lanmeto.anysharecloud.base.view.BaseView;
import com.lanmeto.anysharecloud.bean.ANObjectItem;
import com.lanmeto.anysharecloud.bean.Events;
import com.lanmeto.anysharecloud.client.opencloud.CloudDiskClient;
import com.lanmeto.anysharecloud.error.bean.ErrorInfo;
import com.lanmeto.anysharecloud.function.clouddisk.filelistoperate.page.FileListPage;
import com.lanmeto.anysharecloud.page.LoadingPage;
import com.lanmeto.anysharecloud.page.TransportPage;
import com.lanmeto.anysharecloud.page.UpgradePage;
import com.lanmeto.anysharecloud.ui.MainActivity;
import com.lanmeto.anysharecloud.util.CustomToast;
import com.lanmeto.anysharecloud.util.SharedPreference;
import com.lanmeto.libcommon.util.ValuesUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudDiskFragment extends BaseFragment<BasePresenter<BaseView>, BaseView> {
    private ListView lv_direct_clouddisk;
    private FrameLayout fl_clouddisk_content;

    /**
     * Holds only the loading page; the file list, transport and upgrade pages all go into
     * fl_clouddisk_content instead, in that order.
     */
    private FrameLayout fl_second_content;

    // TransportPage
    private TransportPage mTransportPage;

    // UpgradePage
    private UpgradePage mUpgradePage;

    // loadingPage
    private LoadingPage mLoadingPage;

    // File list page
    private FileListPage mFileListPage = null;

    //   main activity
    private MainActivity mMainActivity;

    //   cloudisk interface client
    private CloudDiskClient mCloudDiskClient;

    // document type
    public int mDocType;

    /**
     * Filled by the ListViewAdapter constructor and null until initData creates the adapter; index
     * 0 to 3 lines up with the fileType switch in the item click listener.
     */
    private String[] names = null;

    private ListViewAdapter mListViewRootAdapter;

    public FileListPage getmFileListPage() {
        return mFileListPage;
    }

    public TransportPage getmTransportPage() {
        return mTransportPage;
    }

    /**
     * Stored and returned as given; no method in this class reads it.
     */
    private ANObjectItem shareItem = null;

    public ANObjectItem getShareItem() {
        return shareItem;
    }

    public void setShareItem(ANObjectItem shareItem) {
        this.shareItem = shareItem;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These results are handled by the file list page
        switch (requestCode) {
            // Codes 2201 to 2205 all go to the file list page, and 2202 is the code goToUploadAct
            // starts the upload screen with; any other request code is ignored here.
            case 2201:
            case 2202:
            case 2203:
            case 2204:
            case 2205:
                getmFileListPage().getActivityResultData(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public View initView() {
        // Inflated with no parent, so the fragment base class decides where the returned view is
        // attached.
        View view = View.inflate(mActivity, R.layout.fragment_clouddisk, null);
        // The cast requires the host activity to be MainActivity; the transfer methods below read
        // its service fields through this reference.
        mMainActivity = (MainActivity) mActivity;

        lv_direct_clouddisk = (ListView) view.findViewById(R.id.lv_direct_clouddisk);

        fl_clouddisk_content = (FrameLayout) view.findViewById(R.id.fl_clouddisk_content);
        fl_second_content = (FrameLayout) view.findViewById(R.id.fl_second_content);
        return view;
    }

    @Override
    public void initData() {
        initANFileListPage();
        // The file list page starts hidden, so the root list shows until the user picks an entry.
        mFileListPage.showFileListPage(false);

        initTransportPage();
        mTransportPage.showTransportPage(false);

        // initUpgradePage hides its page itself; checkPermission later decides whether it covers
        // the content.
        initUpgradePage();

        // Must come before checkPermission, which calls showLoadingPage on this instance.
        initLoadingPage();


        // The isRegistered guard keeps a repeated initData from registering the same subscriber
        // twice with EventBus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        registerNetworkChangeReceiver();


        checkPermission();

        mListViewRootAdapter = new ListViewAdapter();
        lv_direct_clouddisk.setAdapter(mListViewRootAdapter);
        lv_direct_clouddisk.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The "userdoc" default only matters for a position outside 0 to 3, which the
                // four-entry adapter does not produce.
                String fileType = "userdoc";
                switch (position) {
                    case 0:
                        fileType = "userdoc";
                        break;
                    case 1:
                        fileType = "sharedoc";
                        break;
                    case 2:
                        fileType = "groupdoc";
                        break;
                    case 3:
                        fileType = "customdoc";
                        break;
                }
                // Show the file list page for the chosen root directory
                mFileListPage.showFileListPage(true);

                // docType
                mDocType = position;
                // File type and do data acquisition
                mFileListPage.setFileType(fileType);
                // setFileType runs before initData so the load uses the new root; for example,
                // tapping the third row gives position 2, fileType "groupdoc" and mDocType 2.
                mFileListPage.initData();
            }
        });
    }

    @Override
    protected void OnLazyLoadData() {

    }


    /*******************************************Transfer class*********************************************************/
    // Download the transfer class
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Events.DownloadEvent event) {
        // A download success or all done only redraws the list. Other types are ignored here.
        switch (event.eventtype) {
            case Events.DownloadEvent.EVENT_DOWNLOAD_SUCCESS:
            case Events.DownloadEvent.EVENT_DOWNLOAD_ALL_SUCCESS:
                // Only redraws the current list, because a finished download changes how items
                // look but not which items are listed.
                getmFileListPage().listViewNotifyDataSetChanged();
                break;
        }
    }

    // Upload the transmission class
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Events.UploadEvent event) {
        switch (event.eventtype) {
            case Events.UploadEvent.EVENT_UPLOAD_SUCCESS:
                // Without both the task info and the new item there is no parent folder or entry
                // to insert, so the event is dropped.
                if (event.taskInfo == null || event.item == null) {
                    return;
                }
                // The file list page gets the folder the upload went to and the uploaded item, so
                // it can update that folder's listing.
                getmFileListPage().refreshListviewUploadSuccess(event.taskInfo.getParentItem(), event.item);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Lets the file list page release its own resources before the client and receivers are
        // torn down.
        if (mFileListPage != null){
            mFileListPage.doSomethingForDestroy();
        }

        if (mCloudDiskClient != null) {
            mCloudDiskClient.stopGetUserHasPowerClouddisk();
        }
        // Cleared after stopping, so a later checkPermission would build a fresh client.
        mCloudDiskClient = null;

        EventBus.getDefault().unregister(this);

        unregisterNetworkChangeReceiver();

        mListViewRootAdapter = null;

        // Assumes initData ran, since mTransportPage is only set in initTransportPage.
        getmTransportPage().releaseMemory();
    }

    //   Initialize the file list page
    private void initANFileListPage() {
        // Only this page is guarded against a second creation; the other init methods build a new
        // page and add another view each time they run.
        if (mFileListPage == null) {
            MainActivity act = (MainActivity) mContext;
            mFileListPage = new FileListPage(act, this);
            // Added first, so the transport and upgrade views added later are drawn above it in
            // the FrameLayout.
            fl_clouddisk_content.addView(mFileListPage.mRootView);

            mFileListPage.setContextCommucationToPageListenr(new FileListPage.IContextCommucationToPageListenr() {

                @Override
                public void showTransportPage() {
                    mTransportPage.showTransportPage(true);
                }

                @Override
                public void goToSettingView() {
                    ((MainActivity) mContext).setNavigationCurrentItem(1);
                }

                @Override
                public void goToUploadAct(Intent intent) {
                    // Request code 2202 brings the result back through onActivityResult, which
                    // passes it to the file list page.
                    startActivityForResult(intent, 2202);
                    ((MainActivity) mActivity).openActivityAnimation();

                }

                @Override
                public void goToPreviewView(Intent intent, int fileType) {
                    startActivity(intent);
                }

                @Override
                public void isRootForder(boolean isShareFolder) {
                    // Only a share folder switches the navigation to item 0; otherwise nothing
                    // happens.
                    if (isShareFolder) {
                        ((MainActivity) mContext).setNavigationCurrentItem(0);
                    }
                }
            });
        }
    }

    private void initTransportPage() {
        MainActivity act = (MainActivity) mContext;
        mTransportPage = new TransportPage(act, this);
        fl_clouddisk_content.addView(mTransportPage.mRootView);
        mTransportPage.initData();
    }

    private void initUpgradePage() {
        MainActivity act = (MainActivity) mContext;
        mUpgradePage = new UpgradePage(act, this);

        fl_clouddisk_content.addView(mUpgradePage.mRootView);
        mUpgradePage.initData();
        mUpgradePage.showUpgradePage(false);
    }

    private void initLoadingPage() {
        MainActivity act = (MainActivity) mContext;
        mLoadingPage = new LoadingPage(act);

        fl_second_content.addView(mLoadingPage.mRootView);
        mLoadingPage.initData();

        // White background, so content under the loading page is hidden while it is shown.
        mLoadingPage.setBackGroundColor(mContext.getResources().getColor(R.color.white));

        // Created closed; checkPermission shows it right away while the team check runs.
        mLoadingPage.closeLoadingPage();
    }


    /**
     * Get user permission
     */
    private void checkPermission() {
        // Created lazily and reused; onDestroy stops and clears it.
        if (mCloudDiskClient == null) {
            mCloudDiskClient = new CloudDiskClient(mContext);
        }
        mLoadingPage.showLoadingPage();

        mCloudDiskClient.getUserop(new CloudDiskClient.GetUserRopCallBack() {
            @Override
            public void getUserRopSuccess(boolean isBelongTeam) {
                mLoadingPage.closeLoadingPage();
                // Team members see the content directly; anyone else gets the upgrade page
                // covering it.
                if (isBelongTeam) {
                    mUpgradePage.showUpgradePage(false);
                } else {
                    mUpgradePage.showUpgradePage(true);
                }

                // The base fragment's loaded-once flag is set only after a successful check.
                if (!isHasLoadOnce()) {
                    setHasLoadOnce(true);
                }

            }

            @Override
            public void getUserRopFailure(ErrorInfo error) {
                // On failure the loading page stays up and the upgrade page is hidden, so the
                // content stays covered; nothing here retries the request.
                mLoadingPage.showLoadingPage();
                mUpgradePage.showUpgradePage(false);
            }
        });
    }

    public void setCloudForderData(ANObjectItem shareItem) {

    }

    /**
     * Receiver for network change broadcasts
     */
    private BroadcastReceiver NetworkChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only connectivity broadcasts are handled, matching the single action in
            // registerNetworkChangeReceiver.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isAvailable()) {
                    // There is network
                    if (netInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                        // Non-wifi network
                        boolean wifi_only = SharedPreference.getBoolean("wifi_only", true, mContext);
                        if (wifi_only) {
                            // only wifi
                            stopAllTransportTask();
                        } else {
                            // wifi & other
                            alertCurrentMobileTransportDialog();
                            // All the start of the task
                            restartAllTransportTask();
                        }

                    } else {
                        // Wifi network can be downloaded directly
                        restartAllTransportTask();
                    }
                } else {
                    // No active network, or one that is not available, counts as offline, so the
                    // user is told and every transfer is stopped.
                    CustomToast.makeText(mContext, R.string.error_msg_network_off, CustomToast.LENGTH_SHORT);
                    // Stop all tasks
                    stopAllTransportTask();
                }
            }
        }
    };


    private void registerNetworkChangeReceiver() {
        // Register for network change broadcasts
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the activity, so unregisterNetworkChangeReceiver must use the same
        // activity in onDestroy.
        mActivity.registerReceiver(NetworkChangeReceiver, mFilter);
    }

    private void unregisterNetworkChangeReceiver() {
        if (NetworkChangeReceiver != null) {
            mActivity.unregisterReceiver(NetworkChangeReceiver);
        }
    }

    public void stopAllTransportTask() {
        // The same default of true as in the receiver is read again here and passed to both
        // services, which decide what to do with it.
        boolean wifi_only = SharedPreference.getBoolean("wifi_only", true, mContext);
        // A service field may be null, so each one is checked before use.
        if (mMainActivity.mDownLoadService != null) {
            mMainActivity.mDownLoadService.stopDownloadTaskForNoNetwork(wifi_only);
        }
        if (mMainActivity.mUploadService != null) {
            mMainActivity.mUploadService.stopAllUploadTaskForNoNetwork(wifi_only);
        }
    }

    public void restartAllTransportTask() {
        if (mMainActivity.mDownLoadService != null) {
            mMainActivity.mDownLoadService.restartAllDownloadTaskForHasNetwork();
        }
        if (mMainActivity.mUploadService != null) {
            mMainActivity.mUploadService.restartAllUploadTaskForHasNetwork();
        }
    }


    /**
     * Warn that running transfers use cellular data
     */
    public void alertCurrentMobileTransportDialog() {
        // Set if either service reports a running task, so one dialog covers both downloads and
        // uploads.
        boolean isNeedAlert = false;

        if (mMainActivity.mDownLoadService != null && mMainActivity.mDownLoadService.hasDownloadlingTask()) {
            isNeedAlert = true;
        }

        if (mMainActivity.mUploadService != null && mMainActivity.mUploadService.hasUploadlingTask()) {
            isNeedAlert = true;
        }

        if (isNeedAlert) {
            // The dialog has one button that only dismisses it; the transfers keep running on
            // mobile data.
            CustomDialog.Builder builder = new CustomDialog.Builder(mContext, -1, -1, -1, -1, null);
            builder.setMessage(ValuesUtil.getString(R.string.dialog_message_setnetwork, mContext));
            builder.setTitle(ValuesUtil.getString(R.string.dialog_title_reminder, mContext));

            builder.setSinglePositiveButton(ValuesUtil.getString(R.string.dialog_btn_know, mContext),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * View holder for the root list items
     */
    static class ViewHolder {

        public TextView tv_name;

        public ViewHolder(View view) {

            // Looks up the single text view of item_clouddisk_listview once, so recycled rows skip
            // findViewById.
            this.tv_name = (TextView) view.findViewById(R.id.tv_item_name);
        }
    }

    /**
     * Adapter for the root document list
     */
    class ListViewAdapter extends BaseAdapter {

        public ListViewAdapter() {
            // The labels are built here rather than at field setup because they need mContext;
            // their order has to match the fileType positions in the click listener.
            names = new String[]{
                    ValuesUtil.getString(R.string.clouddisk_personal_document, mContext),
                    ValuesUtil.getString(R.string.clouddisk_share_document, mContext),
                    ValuesUtil.getString(R.string.clouddisk_group_document, mContext),
                    ValuesUtil.getString(R.string.clouddisk_library_document, mContext)};
        }

        @Override
        public int getCount() {
            // Always four, because the constructor sets the array to exactly four labels.
            return names.length;
        }

        @Override
        public Object getItem(int position) {
            return names[position];
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since the list never changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            View view;
            // A new row is inflated only when there is no recycled view; recycled rows reuse the
            // holder stored as their tag.
            if (convertView == null) {
                view = View.inflate(mContext, R.layout.item_clouddisk_listview, null);
                mHolder = new ViewHolder(view);
                view.setTag(mHolder);
            } else {
                view = convertView;
                mHolder = (ViewHolder) view.getTag();
            }

            // Every call sets the label, because a recycled row may still show the text from
            // another position.
            mHolder.tv_name.setText(names[position]);

            return view;
        }
    }
}
