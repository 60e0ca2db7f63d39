/*
 * Shows an update prompt, downloads a new APK with TransportClient and hands the finished file to
 * the system installer. checkUpdateInfo opens a notice dialog. Its download button opens a
 * progress dialog, which starts downloadApk. Download callbacks post messages to mHandler, which
 * refreshes the ProgressBar or calls installApk. A failure opens a retry dialog that restarts the
 * same chain, and forceupdate decides whether each dialog can be dismissed.
 */
package com.lanmeto.anysharecloud.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.appwidght.CustomDialog;
import com.lanmeto.anysharecloud.client.opencloud.TransportClient;
import com.lanmeto.anysharecloud.common.Config;
import com.lanmeto.anysharecloud.error.bean.ErrorInfo;
import com.lanmeto.libcommon.util.ValuesUtil;

import java.io.File;

/**
 * Suppresses the lint warning for the anonymous Handler below, which holds a reference to this
 * instance.
 */
@SuppressLint("HandlerLeak")
public class UpdateManager {

    /**
     * Used for dialogs, resources, the download client and launching the installer; only the
     * three-argument constructor sets it.
     */
    private Context mContext;

    private String version;// 服务器处的版本信息
    private Resources res;
    /**
     * The dialogs only compare this with UPDATE_NORMAL, so any value other than 0, not only 1,
     * gets the non-dismissable flow.
     */
    private int forceupdate;

    private Dialog downloadDialog;
    // 取消升级的回调
    private ICancelUpdateVersionListner cancelUpdateManagerListener;

    /* 下载包安装路径 */
    private static final String savePath = Environment.getExternalStorageDirectory() + "/com.lanmeto.anysharecloud/apkDownload";

    /**
     * downloadApk creates savePath before writing here, and installApk checks this same path
     * before launching.
     */
    private static final String saveFileName = savePath + "/AnyShareCloud.apk";

    /* 进度条与通知ui刷新的handler和msg常量 */
    private ProgressBar mProgress;

    private static final int DOWN_UPDATE = 1;

    private static final int DOWN_OVER = 2;

    /**
     * installApk tests forceupdate against this exact value, unlike the dialogs.
     */
    private final int UPDATE_FORCE = 1;

    private final int UPDATE_NORMAL = 0;

    /**
     * A percentage from 0 to 100, written by the download callback and read by mHandler; the
     * messages carry no payload, so only the latest value is shown.
     */
    private int progress;

    private IStartInstallApk startInstallApk;

    private TransportClient transPortClient;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so progress updates
     * and installApk run there; create this object on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    mProgress.setProgress(progress);
                    break;
                case DOWN_OVER:
                    installApk();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Caches the resources and creates the TransportClient that downloadApk and the cancel button
     * share.
     */
    public UpdateManager(Context context, String version, int forceupdate) {
        this.mContext = context;
        this.version = version;
        this.forceupdate = forceupdate;
        res = mContext.getResources();
        transPortClient = new TransportClient(context);
    }

    /**
     * Optional; every call site checks for null before notifying.
     */
    public void setCancelUpdateManagerListener(ICancelUpdateVersionListner cancelUpdateManagerListener) {
        this.cancelUpdateManagerListener = cancelUpdateManagerListener;
    }


    public IStartInstallApk getStartInstallApk() {
        return startInstallApk;
    }

    public void setStartInstallApk(IStartInstallApk startInstallApk) {
        this.startInstallApk = startInstallApk;
    }

    /**
     * 检测软件更新
     */
    public void checkUpdateInfo(String title, String msg) {
        // Nothing is downloaded until the user presses the download button.
        showNoticeDialog(title, msg);
    }

    /**
     * 显示软件更新对话框
     *
     * @param msg 更新内容
     */
    @SuppressWarnings("deprecation")
    private void showNoticeDialog(String title, final String msg) {
        // 构造对话框
        if (forceupdate == UPDATE_NORMAL) {
            // Normal mode has two buttons, so the user can postpone the update.
            CustomDialog.Builder builder = new CustomDialog.Builder(mContext, -1, -1, res.getColor(R.color.main_red), -1, null);
            builder.setMessage(msg);
            builder.setTitle(title);
            builder.setCanceledOnTouchOutside(false);
            builder.setCancelButton(ValuesUtil.getString(R.string.version_update_oncemore, mContext), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 通知绑定activity
                    if (cancelUpdateManagerListener != null) {
                        cancelUpdateManagerListener.cancelUpdateVersion();
                    }
                    dialog.dismiss();
                }
            });
            builder.setSureButton(ValuesUtil.getString(R.string.version_update_download, mContext), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showDownloadDialog(msg);
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            CustomDialog.Builder builder = new CustomDialog.Builder(mContext, -1, -1, res.getColor(R.color.main_red), -1, null);
            builder.setMessage(msg);
            builder.setTitle(title);
            builder.setCanceledOnTouchOutside(false);
            // Forced mode offers only the download button and also turns off cancelling, so the
            // prompt cannot be skipped.
            builder.setSinglePositiveButton(ValuesUtil.getString(R.string.version_update_download, mContext), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showDownloadDialog(msg);
                    dialog.dismiss();
                }
            });
            builder.setCancelable(false);
            builder.setCanceledOnTouchOutside(false);
            builder.create().show();
        }
    }

    /**
     * 显示软件下载对话框
     */
    @SuppressWarnings("deprecation")
    private void showDownloadDialog(final String message) {
        // 构造软件下载对话框

        View v = View.inflate(mContext, R.layout.progress, null);
        // Each call inflates a new bar and repoints mProgress at it, so after a retry mHandler
        // updates the newest dialog.
        mProgress = (ProgressBar) v.findViewById(R.id.progress);
        if (forceupdate == UPDATE_NORMAL) {
            CustomDialog.Builder builder = new CustomDialog.Builder(mContext, -1, -1, mContext.getResources().getColor(R.color.main_red), -1, v);
            builder.setMessage("");
            builder.setTitle(ValuesUtil.getString(R.string.version_update_downloading, mContext));
            builder.setCanceledOnTouchOutside(false);
            builder.setSinglePositiveButton(ValuesUtil.getString(R.string.version_update_cancel_download, mContext), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 通知绑定activity
                    if (cancelUpdateManagerListener != null) {
                        cancelUpdateManagerListener.cancelUpdateVersion();
                    }
                    // Also asks TransportClient to stop the transfer, not just close the dialog.
                    transPortClient.stopFileDownload();
                    dialog.dismiss();
                }
            });
            downloadDialog = builder.create();
            downloadDialog.show();
        } else {
            CustomDialog.Builder builder = new CustomDialog.Builder(mContext, -1, -1, mContext.getResources().getColor(R.color.main_red), -1, v);
            builder.setMessage("");
            builder.setTitle(ValuesUtil.getString(R.string.version_update_commit, mContext));
            builder.setCanceledOnTouchOutside(false);
            builder.setSinglePositiveButton(ValuesUtil.getString(R.string.version_update_is_downloading, mContext), new DialogInterface.OnClickListener() {

                // The handler is empty, so in forced mode the button only labels the state; the
                // dialog stays until installApk dismisses it after a completed download.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }

            });
            builder.setCancelable(false);
            builder.setCanceledOnTouchOutside(false);
            downloadDialog = builder.create();
            downloadDialog.show();
        }
        // Started after mProgress and downloadDialog are set, so the first DOWN_UPDATE and the
        // final dismiss find them.
        downloadApk();
    }

    /**
     * 下载apk文件
     */
    private void downloadApk() {
        // The URL is fixed under Config.mDomain and carries no version, so every call fetches the
        // same file name.
        String apkUrl = Config.mDomain + "/android/AnyShareCloud.apk";
        File file = new File(savePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        transPortClient.downLoadNewApk(apkUrl, saveFileName, new TransportClient.FileDownloadCallBack() {
            @Override
            public void downloadOnDownloading(long completeSize, long bytesTotal, String message) {
                // Casting to float avoids long division, which would give 0 until the end; for
                // example, 512 of 2048 bytes gives 0.25 * 100 = 25.
                progress = (int) (((float) completeSize / bytesTotal) * 100);
                mHandler.sendEmptyMessage(DOWN_UPDATE);
            }

            @Override
            public void downloadComplete() {
                mHandler.sendEmptyMessage(DOWN_OVER);
            }

            @Override
            public void downloadFailure(ErrorInfo eInfo) {
                // A retry from this dialog runs showDownloadDialog and downloadApk again.
                alertDowbloadFailureDialog();
            }
        });

    }

    /**
     * 通知更新失败
     */
    private void alertDowbloadFailureDialog() {
        // Forced mode lets a touch outside close this dialog while normal mode does not, the
        // reverse of the earlier dialogs.
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext, -1, -1, res.getColor(R.color.main_red), -1, null);
        builder.setMessage(ValuesUtil.getString(R.string.version_update_commit_try_again_appstore, mContext));
        builder.setTitle(ValuesUtil.getString(R.string.version_update_download_failure, mContext));
        if (forceupdate == UPDATE_NORMAL) {
            builder.setCanceledOnTouchOutside(false);
        } else {
            builder.setCanceledOnTouchOutside(true);
        }
        // This button only notifies the listener and closes; nothing here opens a store.
        builder.setCancelButton(ValuesUtil.getString(R.string.version_update_to_appstore, mContext), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (cancelUpdateManagerListener != null) {
                    cancelUpdateManagerListener.cancelUpdateVersion();
                }
                dialog.dismiss();
            }

        });
        builder.setSureButton(ValuesUtil.getString(R.string.version_update_try_again, mContext), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showDownloadDialog("");
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 安装APK文件
     */
    private void installApk() {
        // Closes the progress dialog before the installer starts; isShowing skips a dialog already
        // closed.
        if (null != downloadDialog && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }

        File apkfile = new File(saveFileName);
        // If the file is missing, nothing happens: no installer, no callback and no dialog.
        if (apkfile.exists()) {
            // Called only when forceupdate is exactly 1, before the installer activity starts.
            if (startInstallApk != null && forceupdate == UPDATE_FORCE) {
                startInstallApk.startInstall();
            }
            Intent intent = new Intent();
            // 执行动作
            intent.setAction(Intent.ACTION_VIEW);
            // Needed because mContext need not be an Activity, and starting an activity from
            // another context without this flag throws.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 执行的数据类型
            intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
            mContext.startActivity(intent);
        }
    }

    /**
     * Leaves the context, resources and client null, so the dialog and download methods need an
     * instance from the other constructor.
     */
    public UpdateManager() {
    }

    /**
     * The host hears through this that the user postponed or abandoned the update, or turned away
     * after a failure.
     */
    public interface ICancelUpdateVersionListner {
        public void cancelUpdateVersion();
    }

    /**
     * Notified just before the installer starts in forced mode.
     */
    public interface IStartInstallApk {
        public void startInstall();
    }
}
