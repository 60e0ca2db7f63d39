/*
 * Shows one cloud file passed in the intent extra "file" and brings it into the local cache so
 * another app can open it. At start it checks the download history and the cache file. If the file
 * is not yet cached, then after a one-second delay it looks for the file's docid in the bound
 * download service's queue. On a match it mirrors that queue task through broadcasts; otherwise it
 * starts its own transfer through the transport client. Both paths report through
 * setDownloadState, and setButtonState switches the single button between cancel (tag 0) and open
 * (tag 1).
 */
package com.lanmeto.anysharecloud.ui.clouddisk;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.base.view.BaseActivity;
import com.lanmeto.anysharecloud.bean.ANObjectItem;
import com.lanmeto.anysharecloud.bean.Events;
import com.lanmeto.anysharecloud.client.opencloud.TransportClient;
import com.lanmeto.anysharecloud.db.DownloadFileHistoryManager;
import com.lanmeto.anysharecloud.error.bean.ErrorInfo;
import com.lanmeto.anysharecloud.manager.FileThirdAppOpenManager;
import com.lanmeto.anysharecloud.service.DownLoadService;
import com.lanmeto.anysharecloud.service.DownLoadTaskInfo;
import com.lanmeto.anysharecloud.util.CacheUtil;
import com.lanmeto.anysharecloud.util.CustomToast;
import com.lanmeto.anysharecloud.util.SdcardFileUtil;
import com.lanmeto.anysharecloud.util.SharedPreference;
import com.lanmeto.libcommon.util.SystemUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 文件下载界面
 */
@SuppressLint({ "DefaultLocale", "HandlerLeak" })
public class FileDownloadActivity extends BaseActivity {

	@ViewInject(R.id.iv_fileicon)
	private ImageView iv_fileicon;

	@ViewInject(R.id.tv_title_filename)
	private TextView tv_title_filename;

	@ViewInject(R.id.tv_btn)
	private TextView tv_btn;

	@ViewInject(R.id.pb_download)
	private ProgressBar pb_download;

	@ViewInject(R.id.tv_filename)
	private TextView tv_filename;

	@ViewInject(R.id.tv_filesize)
	private TextView tv_filesize;

	@ViewInject(R.id.iv_downloaded)
	private ImageView iv_downloaded;

	private TransportClient tsClient;
	private ANObjectItem mFileInfo;
	private CacheUtil mCacheUtil;
	private HttpHandler<String> mDownloadHandler;
	// isInTransport is set only when the service queue already holds this docid, and isDownloaded
	// only once the cache file is complete. While both are false, leaving stops the transfer and
	// deletes the cache file.
	private boolean isInTransport, isDownloaded;
	private DownLoadService downLoadService;
	private FileThirdAppOpenManager mFileThirdAppOpenManager;
	// Carries the delayed start on the main thread; onDestroy clears it.
	private Handler mStartHandler = new Handler();

	// Binding completes asynchronously, so downLoadService stays null until onServiceConnected
	// runs. Every queue lookup treats a null service as an empty queue.
	private ServiceConnection mDownloadServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			DownLoadService.ServiceBinder binder = (DownLoadService.ServiceBinder) service;
			downLoadService = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

	};

	// The back icon and the tag-0 button both leave the screen. When no queue task and no finished
	// file exist, they first stop this activity's transfer and remove the partial cache file. Tag
	// 1 opens the cached file in another app.
	@OnClick(value = { R.id.ll_back_icon, R.id.tv_btn })
	public void onClickView(View view) {
		switch (view.getId()) {
		case R.id.ll_back_icon:
			if (!isDownloaded && !isInTransport) {
				tsClient.stopDownload();
				mCacheUtil.deleteCacheUtil(mFileInfo);
			}
			finish();
			backActivityAnimation();
			break;
		case R.id.tv_btn:
			// The tag comes from setButtonState: 0 means cancel, 1 means open.
			int flag = (Integer) view.getTag();
			if (flag == 0) {
				if (!isDownloaded && !isInTransport) {
					tsClient.stopDownload();
					mCacheUtil.deleteCacheUtil(mFileInfo);
				}
				finish();
				backActivityAnimation();
			} else {
				// 打开文件
				File file = mCacheUtil.getCacheFile(mFileInfo);
				mFileThirdAppOpenManager.openFile(file);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public View initView() {
		return View.inflate(mContext, R.layout.activity_filedownload, null);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Injection must come first so the @ViewInject fields are set before the text, icon and
		// progress calls below.
		ViewUtils.inject(this);
		Intent downloadintent = new Intent(this, DownLoadService.class);
		bindService(downloadintent, mDownloadServiceConnection, Context.BIND_AUTO_CREATE);
		mFileThirdAppOpenManager = new FileThirdAppOpenManager(this);
		tsClient = new TransportClient(mContext);
		mCacheUtil = new CacheUtil(mContext);
		Intent intent = getIntent();
		if (intent != null) {
			// The extra "file" must hold a serialized ANObjectItem; every later step reads
			// mFileInfo.
			mFileInfo = (ANObjectItem) intent.getExtras().getSerializable("file");
			tv_title_filename.setText(mFileInfo.docname);
			tv_filename.setText(mFileInfo.docname);
			showFileIcon(mFileInfo);
			DownloadFileHistoryManager downloadfiledb = new DownloadFileHistoryManager(mContext);
			ANObjectItem cachefile = downloadfiledb.getFileById(mFileInfo.docid);
			// A record in the download history counts as already downloaded here while its cache
			// file is still there; a file removed since is fetched again.
			isDownloaded = (cachefile != null && mCacheUtil.getCacheFile(mFileInfo).exists());
			if (isDownloaded) {
				// When the size is unknown, the cached file length stands in so the progress shows
				// full.
				if (mFileInfo.size == 0) {
					File cacheFile = mCacheUtil.getCacheFile(mFileInfo);
					if (cacheFile.exists()) {
						mFileInfo.size = cacheFile.length();
					}
				}
				setDownloadState(mFileInfo.size, mFileInfo.size);
				setButtonState(1);
			} else {
				setDownloadState(0,mFileInfo.size);
				setButtonState(0);
				// The queue lookup runs one second later on the main thread. If the service has
				// not connected by then, the queue counts as empty and a new download starts.
				mStartHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ArrayList<DownLoadTaskInfo> downloadQueuelist = null;
						if (downLoadService != null) {
							downloadQueuelist = downLoadService.getmDownloadQueue();
						}
						if (downloadQueuelist != null && downloadQueuelist.size() > 0) {
							// Matching is by docid against the queue task id. A match means the
							// service is already fetching this file, so the activity only mirrors
							// its progress.
							for (DownLoadTaskInfo downLoadTaskInfo : downloadQueuelist) {
								if (mFileInfo.getDocid().equals(downLoadTaskInfo.taskId)) {
									isInTransport = true;
									break;
								}

							}
						}
						if (!isInTransport) {
							if (!SystemUtil.hasInternetConnected(mContext)) {
								CustomToast.makeText(mContext, R.string.toast_check_net_first, CustomToast.LENGTH_SHORT);
							} else {
								// wifi_only defaults to true, so off Wi-Fi nothing starts unless
								// the preference was turned off.
								boolean wifi_only = SharedPreference.getBoolean("wifi_only", true, mContext);
								if (SystemUtil.isWifiConnected(mContext) || !wifi_only) { // wifi下传输或者设置非wifi下仍传输
									// Any old partial file is removed before a fresh cache file is
									// created as the download target.
									mCacheUtil.deleteCacheUtil(mFileInfo);
									File desFile = null;
									try {
										desFile = mCacheUtil.createCacheFile(mFileInfo);
									} catch (IOException e) {
										Toast.makeText(mContext, "文件创建失败,可能是文件名过长", Toast.LENGTH_LONG).show();
									}
									if (desFile != null) {
										startDownload(mFileInfo.docid, desFile);
									}
								} else {
									CustomToast.makeText(mContext, R.string.toast_cannot_transport, CustomToast.LENGTH_SHORT);
								}
							}
						} else {
							CustomToast.makeText(mContext, R.string.toast_synchro_transport, CustomToast.LENGTH_SHORT);
							// The receiver is registered before the first sync. The flag records
							// this so onDestroy unregisters only what was registered.
							registerBCReceiver();
							synchroDownloadProgress();
							isRegisterBCReceiver = true;
						}
					}
				}, 1000);

			}
		}
	}

	@Override
	public void onBackPressed() {
		// Unlike the back icon, the back key leaves without stopping the transfer or deleting the
		// cache file. onDestroy still cancels this activity's own download.
		finish();
		backActivityAnimation();
	}

	@Override
	protected void onDestroy() {
		if (isRegisterBCReceiver) {
			unregisterBCReceiver();
		}
		// The delayed start must not run on a destroyed activity.
		mStartHandler.removeCallbacksAndMessages(null);
		unbindService(mDownloadServiceConnection);
		if (mDownloadHandler != null) {
			// This cancels only the download started by this activity, its authorisation request
			// and its transfer. Service queue tasks are left running.
			mDownloadHandler.cancel();
			tsClient.stopDownload();
		}
		tsClient = null;
		mFileInfo = null;
		mCacheUtil = null;
		super.onDestroy();
	}

	private boolean isRegisterBCReceiver;

	private BroadcastReceiver DownLoadUpdateBCReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both listed result codes trigger a resync from the service queue. The broadcast
			// itself carries no progress that is read here.
			int resultcode = intent.getIntExtra("resultcode", 0);
			switch (resultcode) {
			case 1042:
				synchroDownloadProgress();
				break;
			case 1044:
				synchroDownloadProgress();
				break;
			default:
				break;
			}

		}

	};

	// Reads progress from the service's queue entry for this docid. When no entry matches, or the
	// service is not bound, the file counts as finished: the view shows full size and the open
	// button.
	private void synchroDownloadProgress() {
		ArrayList<DownLoadTaskInfo> downloadQueuelist = null;
		if (downLoadService != null) {
			downloadQueuelist = downLoadService.getmDownloadQueue();
		}
		boolean isdownloadComplete = true;
		if (downloadQueuelist != null && downloadQueuelist.size() > 0) {
			for (DownLoadTaskInfo downLoadTaskInfo : downloadQueuelist) {
				if (mFileInfo.getDocid().equals(downLoadTaskInfo.taskId)) {
					tv_filesize.setText(downLoadTaskInfo.sizeprogress);
					pb_download.setProgress(downLoadTaskInfo.progress);
					isdownloadComplete = false;
					break;
				}
			}
		}
		if (isdownloadComplete) {
			isDownloaded = true;
			setDownloadState(mFileInfo.size, mFileInfo.size);
			setButtonState(1);
		}
	}

	public void unregisterBCReceiver() {

		if (DownLoadUpdateBCReceiver != null) {
			unregisterReceiver(DownLoadUpdateBCReceiver);

		}
	}

	// Pictures and videos load a server thumbnail URL built from the stored token and user id,
	// falling back to the type's drawable on error. All other types show their drawable directly.
	private void showFileIcon(ANObjectItem info) {
		String drawableStr = "drawable://" + info.getDrawable();
		String imageUri;
		if (info.getDrawable() == R.drawable.picture_normal) {
			imageUri = info.getImageUrl(SharedPreference.getTokenId(mContext), SharedPreference.getUserId(mContext), 300, 300, 70);
			Glide.with(this)
					// 加载Glide默认缓存地址
					.load(imageUri).error(info.getDrawable()).into(iv_fileicon);
		} else if (info.getDrawable() == R.drawable.video_normal) {
			imageUri = info.getVideoImageUrl(SharedPreference.getTokenId(mContext), SharedPreference.getUserId(mContext));
			Glide.with(this)
					// 加载Glide默认缓存地址
					.load(imageUri).error(info.getDrawable()).into(iv_fileicon);
		} else {
			Glide.with(this).load(info.getDrawable()).into(iv_fileicon);
		}
	}

	// The returned handler is kept so onDestroy can cancel it. On completion the file is recorded
	// in the download history, which initData checks on the next visit, and a success event is
	// posted on EventBus.
	private void startDownload(String docid, final File desFile) {
		mDownloadHandler = tsClient.downloadNew(docid, desFile.getAbsolutePath(), new TransportClient.FileDownloadCallBack() {
			@Override
			public void downloadOnDownloading(long downloadedSize, long fileSize, String speed) {
				// An unknown size is filled in from a progress report, so the completion callback
				// can show full size.
				if(mFileInfo!=null&&mFileInfo.size==0){
					mFileInfo.size=fileSize;
				}
				setDownloadState(downloadedSize,fileSize);
			}

			@Override
			public void downloadComplete() {
				setDownloadState(mFileInfo.size, mFileInfo.size);
				isDownloaded = true;
				setButtonState(1);
				DownloadFileHistoryManager downloadfiledb = new DownloadFileHistoryManager(mContext);
				downloadfiledb.insert(mFileInfo);
				EventBus.getDefault().post(new Events.DownloadEvent(Events.DownloadEvent.EVENT_DOWNLOAD_SUCCESS));

			}

			@Override
			public void downloadFailure(ErrorInfo eInfo) {
				// On failure the partial file is removed both directly and through the cache
				// helper. isDownloaded stays false, so leaving still stops the transfer.
				if (desFile.exists()) {
					desFile.delete();
				}
				isDownloaded = false;
				mCacheUtil.deleteCacheUtil(mFileInfo);
				CustomToast.makeText(mContext, mContext.getString(R.string.operate_fail) + eInfo.errorMsg, CustomToast.LENGTH_SHORT);
			}
		});
	}
	
	// onClickView reads the tag written here. State 0 stores 0 and shows cancel; any other value
	// stores 1 and shows open.
	private void setButtonState(int state) {
		if (state == 0) {
			tv_btn.setTag(0);
			tv_btn.setText(R.string.cancel_download);
		} else {
			tv_btn.setTag(1);
			tv_btn.setText(R.string.file_open_third);
		}
	}
	
	private void setDownloadState(long downloadedSize, long fileSize) {
		// The percentage is truncated toward zero. For example, 512 of 1024 bytes gives 50 and
		// 1023 of 1024 gives 99, so the check mark shows only at exactly 100.
		int percent = (int) ((float) downloadedSize / (float) fileSize * 100);
		pb_download.setProgress(percent);
		iv_downloaded.setVisibility(percent == 100 ? View.VISIBLE : View.INVISIBLE);
		String downloadedsize = SdcardFileUtil.FormetFileSize(downloadedSize);
		String totalsize = SdcardFileUtil.FormetFileSize(fileSize);
		String sizeprogress = String.format("%s / %s", downloadedsize, totalsize);
		tv_filesize.setText(sizeprogress);
	}

	private void registerBCReceiver() {
		IntentFilter filter = new IntentFilter();
		// Listens for the download service's broadcast action; the receiver acts only on its
		// listed result codes.
		filter.addAction("android.intent.action.downloadfragment");
		registerReceiver(DownLoadUpdateBCReceiver, filter);
	}
}
