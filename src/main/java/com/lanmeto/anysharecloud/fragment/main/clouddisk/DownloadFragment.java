/*
 * Runs the download screen of the transfer view, with one list for tasks in the download service's
 * queue and one for files in the download history database. A one-second delayed first fill and
 * EventBus events both go through setDownloadingVisibityShowData and
 * setDownloadedVisibityShowData, which show or hide the two sections and an empty-state layout and
 * rebind the adapters. The queue list is the one returned by the service's getmDownloadQueue,
 * fetched once and reused, while the downloaded list is owned here and refilled from the database
 * on each refresh. A long press on either list opens a one-item delete popup, which removes a
 * queued task through the service or confirms removal of a history record.
 */
package com.lanmeto.anysharecloud.fragment.main.clouddisk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.appwidght.CustomDialog;
import com.lanmeto.anysharecloud.appwidght.RoundProgressBar;
import com.lanmeto.anysharecloud.base.presenter.BasePresenter;
import com.lanmeto.anysharecloud.base.view.BaseFragment;
import com.lanmeto.anysharecloud.base.view.BaseView;
import com.lanmeto.anysharecloud.bean.ANObjectItem;
import com.lanmeto.anysharecloud.bean.Events;
import com.lanmeto.anysharecloud.common.AnimateFirstDisplayListener;
import com.lanmeto.anysharecloud.db.DownloadFileHistoryManager;
import com.lanmeto.anysharecloud.service.DownLoadTaskInfo;
import com.lanmeto.anysharecloud.ui.MainActivity;
import com.lanmeto.anysharecloud.ui.clouddisk.FileDownloadActivity;
import com.lanmeto.anysharecloud.ui.clouddisk.preview.AudioPlayActivity;
import com.lanmeto.anysharecloud.ui.clouddisk.preview.PicturePreviewActivity;
import com.lanmeto.anysharecloud.ui.clouddisk.preview.VideoPlayActivity;
import com.lanmeto.anysharecloud.util.CacheUtil;
import com.lanmeto.anysharecloud.util.CustomToast;
import com.lanmeto.anysharecloud.util.DisplayImageOptionsUtil;
import com.lanmeto.anysharecloud.util.SdcardFileUtil;
import com.lanmeto.anysharecloud.util.SharedPreference;
import com.lanmeto.libcommon.util.SystemUtil;
import com.lanmeto.libcommon.util.UIUtils;
import com.lanmeto.libcommon.util.ValuesUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Uses the bare base presenter and view types, so all screen logic lives in this fragment.
 */
public class DownloadFragment extends
		BaseFragment<BasePresenter<BaseView>, BaseView> {

	/**
	 * Filled by ViewUtils.inject in initView and bound to DownLoadingAdapter over
	 * mDowningTaskList.
	 */
	@ViewInject(R.id.lv_transport_downloading)
	private ListView lv_transport_downloading;
	
	/**
	 * Shows mDownloadedList; its click and long-click listeners are set in initData.
	 */
	@ViewInject(R.id.lv_transport_download)
	private ListView lv_transport_download;

	@ViewInject(R.id.tv_download_num)
	private TextView tv_downloaded_num;
	
	@ViewInject(R.id.tv_downloading_num)
	private TextView tv_downloading_num;
	
	/**
	 * Empty-state layout, shown only when both the queue and the history list are empty.
	 */
	@ViewInject(R.id.ll_download_no_data)
	private LinearLayout ll_download_no_data;
	
	@ViewInject(R.id.ll_transport_downloading)
	private LinearLayout ll_transport_downloading;
	
	@ViewInject(R.id.ll_transport_downloaded)
	private LinearLayout ll_transport_downloaded;

	/**
	 * The host activity cast once in initView; its mDownLoadService may be null, so every use of
	 * it here is null-checked.
	 */
	private MainActivity mMainActivity;
	
	/**
	 * Null until the service is first available, then set once from the service's queue and reused
	 * on every later refresh.
	 */
	private ArrayList<DownLoadTaskInfo> mDowningTaskList;
	
	private DownLoadingAdapter mDownloadingAdapter;
	
	private DownLoadedAdapter mDownloadedAdapter;
	
	/**
	 * Cleared and refilled in place on each refresh so the downloaded adapter keeps reading the
	 * same list object.
	 */
	private ArrayList<ANObjectItem> mDownloadedList;
	
	private DownloadFileHistoryManager mDownloadFileHistoryManager;
	
	private CacheUtil mCacheUtil;

	/**
	 * Posts the delayed first fill from initData; its pending callbacks are removed in onDestroy.
	 */
	private Handler mFillHandler = new Handler();

	private ImageLoadingListener animateFirstListener = AnimateFirstDisplayListener
			.getInstance();
	/**
	 * Built in initView with a default file icon and a fallback image, and shared by both
	 * adapters.
	 */
	DisplayImageOptions options;
	
	@Override
	protected View initView() {
		View view = View.inflate(mActivity, R.layout.fragment_clouddisk_download, null);
		mMainActivity = (MainActivity)mActivity;
		// Injection must come after inflation, since the annotated fields are looked up inside
		// this view.
		ViewUtils.inject(this, view);
		options = DisplayImageOptionsUtil.getSimpleBitmapOptions(
				R.drawable.file_normal, R.drawable.upload_pictures_no);
		return view;
	}

	@Override
	protected void initData() {
		mCacheUtil = new CacheUtil(mContext);
		mDownloadFileHistoryManager = new DownloadFileHistoryManager(mContext);
		// The guard keeps a repeated initData from registering the same subscriber twice, which
		// EventBus refuses with an error.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		lv_transport_download.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				// Returns true even when the list is null, so the long press is always consumed.
				if (mDownloadedList != null) {
					ANObjectItem objectItem = mDownloadedList.get(position);
					alertPopupWindowDialog(null,true,objectItem);
				}
				return true;
			}
		});
		lv_transport_download.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The bounds check skips clicks on a row that no longer exists in the list.
				if (mDownloadedList != null && mDownloadedList.size() > position) {
					ANObjectItem objectItem = mDownloadedList.get(position);
					// The icon resource chosen for the file name doubles as its type: a name
					// mapped to picture_normal opens PicturePreviewActivity, music_normal the
					// audio player, video_normal the video player, and any other icon the download
					// detail screen.
					int drawableid = SdcardFileUtil.getFileDrawable(objectItem.docname);
					Intent intent;
					if (drawableid == R.drawable.picture_normal) {
						intent = new Intent(mContext, PicturePreviewActivity.class);
					} else if (drawableid == R.drawable.music_normal) {
						intent = new Intent(mContext, AudioPlayActivity.class);
					} else if (drawableid == R.drawable.video_normal) {
						intent = new Intent(mContext, VideoPlayActivity.class);
					} else {
						intent = new Intent(mContext, FileDownloadActivity.class);
					}
					Bundle bundle = new Bundle();
                    // The item travels whole under the key "file", so ANObjectItem must stay
                    // Serializable.
                    bundle.putSerializable("file", objectItem);
                    intent.putExtras(bundle);
					mContext.startActivity(intent);
					if (mActivity instanceof MainActivity) {
						((MainActivity)mActivity).openActivityAnimation();
					}
				}
			}
		});
		// Deferred by one second; if the service is still null then, the downloading section stays
		// hidden and only a later DownloadEvent can show it.
		mFillHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mMainActivity.mDownLoadService == null) {
					ll_transport_downloading.setVisibility(View.GONE);
				} else {
					setDownloadingVisibityShowData();
				}
				setDownloadedVisibityShowData();
			}
		}, 1000);
	}
	
	/**
	 * Empty because all loading happens in initData and through events.
	 */
	@Override
	protected void OnLazyLoadData() {
	}
	
	 @Subscribe(threadMode = ThreadMode.MAIN)
	    public void onEventMainThread(Events.DownloadEvent event) {
		 // A success is also what this fragment posts after deleting a history record, so it
		 // refreshes both sections. The other types touch only the downloading list.
		 switch (event.eventtype) {
		 case Events.DownloadEvent.EVENT_DOWNLOAD_ADDNEW:
			 setDownloadingVisibityShowData();
			 break;
		 // Update events arrive repeatedly during a transfer, and each one rebinds the visible
		 // queue rows with the latest progress and speed.
		 case Events.DownloadEvent.EVENT_DOWNLOAD_UPDATE:
			 setDownloadingVisibityShowData();
			 break;
		 case Events.DownloadEvent.EVENT_DOWNLOAD_SUCCESS:
			 setDownloadingVisibityShowData();
			 setDownloadedVisibityShowData();
			 break;
		 case Events.DownloadEvent.EVENT_DOWNLOAD_ALL_SUCCESS:
			 setDownloadingVisibityShowData();
			 break;
		default:
			break;
		 }
	 }
	 
	 /**
	  * Rereads the history from the database so changed names show; the queue is left as it is.
	  */
	 @Subscribe(threadMode = ThreadMode.MAIN)
	    public void onEventMainThread(Events.RenameEvent event) {
		 setDownloadedVisibityShowData();
	 }
	
	@Override
	public void onDestroy() {
		// Unregistering first stops events from reaching the refresh methods after the fields
		// below are nulled. The delayed first fill is dropped for the same reason.
		EventBus.getDefault().unregister(this);
		mFillHandler.removeCallbacksAndMessages(null);
		mCacheUtil = null;
		mDownloadFileHistoryManager = null;
		mDownloadingAdapter = null;
		mDownloadedAdapter = null;
		mDowningTaskList = null;
		if (mDownloadedList != null) {
			mDownloadedList.clear();
			mDownloadedList = null;
		}
		super.onDestroy();
	}

	/**正在下载为空则不显示，不为空则显示布局及数据*/
	private void setDownloadingVisibityShowData() {
		// Once this fetch succeeds the fragment never fetches again, so later changes show only if
		// the service changes this same list.
		if (mDowningTaskList == null && mMainActivity.mDownLoadService != null) {
			mDowningTaskList = mMainActivity.mDownLoadService.getmDownloadQueue();
		}
		if (mDowningTaskList != null && mDowningTaskList.size() > 0) {
			ll_transport_downloading.setVisibility(View.VISIBLE);
			ll_download_no_data.setVisibility(View.GONE);
			// The adapter is created and attached once; after that notifyDataSetChanged is enough
			// because it reads mDowningTaskList directly.
			if (mDownloadingAdapter == null) {
				mDownloadingAdapter = new DownLoadingAdapter();
				lv_transport_downloading.setAdapter(mDownloadingAdapter);
			} else {
				mDownloadingAdapter.notifyDataSetChanged();
			}
			// The localized string holds a format placeholder for the count, so a queue of 3 tasks
			// shows 3 in it.
			String downloading_num = String.format(ValuesUtil.getString(R.string.transport_downloading,mContext), mDowningTaskList.size());
			tv_downloading_num.setText(downloading_num);
		} else {
			// 隐藏正在下载布局
			ll_transport_downloading.setVisibility(View.GONE);
			// With an empty queue the downloaded section decides whether the empty-state layout
			// appears.
			setDownloadedVisibityShowData();
		}
	}
	
	/**已下载数据为空则显示界面为暂时无数据*/
	public void setDownloadedVisibityShowData() {
		// 数据库取出已下载的文件数据
		if (mDownloadedList == null) {
			mDownloadedList = new ArrayList<ANObjectItem>();
		} else {
			mDownloadedList.clear();
		}
		// The database result is copied into the held list instead of replacing it, so the
		// adapter's reference stays valid.
		ArrayList<ANObjectItem> downloaded = mDownloadFileHistoryManager.getObjects(false);
		mDownloadedList.addAll(downloaded);
		
		if (mDownloadedList == null || mDownloadedList.size() == 0) {
			// 隐藏已下载布局，无数据
			ll_transport_downloaded.setVisibility(View.GONE);
			// The empty state shows only if the queue is empty as well; otherwise the downloading
			// section is still on screen.
			if (mDowningTaskList == null || mDowningTaskList.size() == 0) {
				ll_download_no_data.setVisibility(View.VISIBLE);
			}
		} else {
			ll_download_no_data.setVisibility(View.GONE);
			ll_transport_downloaded.setVisibility(View.VISIBLE);
			if (mDownloadedAdapter == null) {
				mDownloadedAdapter = new DownLoadedAdapter();
				lv_transport_download.setAdapter(mDownloadedAdapter);
			} else {
				mDownloadedAdapter.notifyDataSetChanged();
			}
			String downloaded_num = String.format(ValuesUtil.getString(R.string.transport_downloaded,mContext), mDownloadedList.size());
			tv_downloaded_num.setText(downloaded_num);
		}
	}
	
	/**
	 * Shows a centered one-item delete popup and dims the window until it closes. Queue rows pass
	 * a task with isNeedAlertDialog false, so a tap removes the task through the service; history
	 * rows pass an item with isNeedAlertDialog true, so a tap opens the confirmation dialog. The
	 * argument a caller does not need is null.
	 */
	private void alertPopupWindowDialog(final DownLoadTaskInfo loadTaskInfo, final boolean isNeedAlertDialog, final ANObjectItem info) {
		final TextView textview = new TextView(mContext);
		textview.setText(R.string.transport_delete);
		textview.setTextSize(16);
		textview.setTextColor(mContext.getResources().getColor(R.color.BLACK_595758));
		textview.setBackgroundColor(getResources().getColor(R.color.white));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		textview.setLayoutParams(params);
		// Padding is 15dp top and bottom and 50dp left and right, converted to pixels for the
		// screen density.
		int topbottom = UIUtils.dip2px(mContext, 15);
		int leftright = UIUtils.dip2px(mContext, 50);
		textview.setPadding(leftright, topbottom, leftright, topbottom);
		// 创建一个PopuWidow对象
		final PopupWindow popup = new PopupWindow(textview,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable lets the focusable popup close on an outside touch or the back
		// key.
		popup.setBackgroundDrawable(new ColorDrawable());
		Activity act = (Activity)mContext;
        WindowManager.LayoutParams lp = act.getWindow().getAttributes();
        // Window alpha drops to 0.3 to dim the screen behind the popup; the dismiss listener puts
        // it back to 1.0.
        lp.alpha = 0.3f;
        act.getWindow().setAttributes(lp);
        act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// 消失时恢复背景亮度
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() { 
			
			@Override 
			public void onDismiss() { 
				Activity act = (Activity) mContext;
		        WindowManager.LayoutParams lp = act.getWindow().getAttributes();
		        lp.alpha = 1.0f;
		        act.getWindow().setAttributes(lp);
		        act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			} 
		});
		textview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isNeedAlertDialog) {
					alertFileDeleteDialog(info);
				} else {
					if (mMainActivity.mDownLoadService != null) {
						mMainActivity.mDownLoadService.deleteTaskInList(loadTaskInfo);
					}
				}
				// Dismissed after either action, which runs the dismiss listener and restores the
				// brightness.
				popup.dismiss();
			}
		});
		// Anchored to the downloading list only to reach its window; with CENTER gravity and zero
		// offsets the popup is centered for rows of either list.
		popup.showAtLocation(lv_transport_downloading, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Confirms removal of one history record, with a checkbox that decides whether local data goes
	 * too.
	 */
	private void alertFileDeleteDialog(final ANObjectItem info) {
		View view = View.inflate(mContext, R.layout.checkbox_custom, null);
		final CheckBox checkbox = (CheckBox) view.findViewById(R.id.ck_checkbox);
		checkbox.setText(R.string.transport_delete_loaclfile);
		
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext,
				-1, -1,
				-1, -1, view);
		builder.setMessage("");
		builder.setTitle(R.string.dialog_title_deletedownload);
		builder.setSureButton(ValuesUtil.getString(
				R.string.dialog_btn_confirm, mContext),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Checked passes true to the history delete and also clears the cache
						// entry for the item; unchecked passes false and leaves the cache
						// untouched.
						if (checkbox.isChecked()) {
							mDownloadFileHistoryManager.delete(info.docid, true);
							mCacheUtil.deleteCacheUtil(info);
						} else {
							mDownloadFileHistoryManager.delete(info.docid, false);
						}
						EventBus.getDefault().post(new Events.DownloadEvent(Events.DownloadEvent.EVENT_DOWNLOAD_SUCCESS));
						dialog.dismiss();
					}
				});
		builder.setCancelButton(ValuesUtil.getString(
				R.string.dialog_btn_cancel, mContext),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	/**
	 * Holds the row views of a queue item so a recycled row skips the findViewById lookups.
	 */
	static class DownloadingViewHolder {
		private LinearLayout ll_download_file;
		private ImageView iv_fileicon;
		private TextView tv_filetitle;
		private TextView tv_download_progress;
		private TextView tv_download_hint;
		private RelativeLayout rl_download_progress;
		private RoundProgressBar rp_download_progress;
		private ImageView iv_download_state;
		
		public DownloadingViewHolder(View view) {
			ll_download_file = (LinearLayout) view.findViewById(R.id.ll_download_file);
			iv_fileicon = (ImageView) view.findViewById(R.id.iv_fileicon);
			tv_filetitle = (TextView) view.findViewById(R.id.tv_filetitle);
			tv_download_progress = (TextView) view.findViewById(R.id.tv_download_progress);
			tv_download_hint = (TextView) view.findViewById(R.id.tv_download_hint);
			rl_download_progress = (RelativeLayout) view.findViewById(R.id.rl_download_progress);
			rp_download_progress = (RoundProgressBar) view
					.findViewById(R.id.rp_download_progress);
			iv_download_state = (ImageView) view.findViewById(R.id.iv_download_state);
		}
	}
	
	/**
	 * Holds the row views of a history item for reuse by recycled rows.
	 */
	static class DownloadedViewHolder {
		private ImageView iv_fileicon;
		private TextView tv_filetitle;
		private TextView tv_fileinfo;
		
		public DownloadedViewHolder(View view) {
			iv_fileicon = (ImageView) view.findViewById(R.id.iv_fileicon);
			tv_filetitle = (TextView) view.findViewById(R.id.tv_filetitle);
			tv_fileinfo = (TextView) view.findViewById(R.id.tv_fileinfo);
		}

	}
	/**正在下载的列表数据*/
	private class DownLoadingAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDowningTaskList.size();
		}

		@Override
		public DownLoadTaskInfo getItem(int position) {
			return mDowningTaskList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DownloadingViewHolder holder = null;
			// Rows without a holder tag are inflated fresh and tagged; recycled rows reuse their
			// holder.
			if(convertView != null && convertView.getTag() != null){
				holder = (DownloadingViewHolder)convertView.getTag();
			} else {
				convertView = View.inflate(mContext, R.layout.item_transport_downloading, null);
				holder = new DownloadingViewHolder(convertView);
				convertView.setTag(holder);
			}
			
			DownLoadTaskInfo downLoadTaskInfo = mDowningTaskList.get(position);
			ANObjectItem objectItem = downLoadTaskInfo.objectItem;
			// The icon loads through the image loader from a drawable URI built from the item's
			// resource id.
			String uriImg = "drawable://" + objectItem.getDrawable();
			mImageLoader.displayImage(uriImg, holder.iv_fileicon,
					options, animateFirstListener);
			holder.tv_filetitle.setText(objectItem.docname);
			holder.tv_download_progress.setText(downLoadTaskInfo.sizeprogress);
			holder.rp_download_progress.setProgress(downLoadTaskInfo.progress);
			// A status not handled below, such as DOWNLOADINGQUEUE, keeps this waiting text.
			String download_hint = ValuesUtil.getString(R.string.transport_waiting,mContext);
			// 状态：0 等待，2 下载中，3 暂停，4 失败，5 完成
			if (downLoadTaskInfo.status == DownLoadTaskInfo.WAITTING) {
				// A waiting task held back by a network interruption shows its own tip instead of
				// the generic waiting text.
				if (downLoadTaskInfo.networkInterrupt) {
					download_hint = downLoadTaskInfo.waitting_tip;
				} else {
					download_hint = ValuesUtil.getString(R.string.transport_waiting,mContext);
				}
				holder.iv_download_state.setImageResource(R.drawable.waiting_icon);
			} else if (downLoadTaskInfo.status == DownLoadTaskInfo.DOWNLOADING) {
				// While downloading, the hint line shows the current speed text and the icon
				// offers a stop.
				download_hint = downLoadTaskInfo.speed;
				holder.iv_download_state.setImageResource(R.drawable.stop_icon);
			} else if (downLoadTaskInfo.status == DownLoadTaskInfo.FAILURE) {
				download_hint = ValuesUtil.getString(R.string.transport_download_fail,mContext);
				holder.iv_download_state.setImageResource(R.drawable.start_icon);
			} else if (downLoadTaskInfo.status == DownLoadTaskInfo.CANCEL) {
				download_hint = ValuesUtil.getString(R.string.transport_download_stop,mContext);
				holder.iv_download_state.setImageResource(R.drawable.start_icon);
			} else if (downLoadTaskInfo.status == DownLoadTaskInfo.FINISH) {
				download_hint = ValuesUtil.getString(R.string.transport_download_complete,mContext);
				holder.iv_download_state.setImageResource(R.drawable.stop_icon);
				// A finished row forces the ring to 100 whatever progress value is stored.
				holder.rp_download_progress.setProgress(100);
			}
			holder.tv_download_hint.setText(download_hint);
			// The position is stored on the view and read back at click time, since the listener
			// is recreated on every bind.
			holder.rl_download_progress.setTag(position);
			holder.rl_download_progress.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final int position = (Integer) v.getTag();
					// With no connection a network toast shows; on a non-Wi-Fi connection with the
					// wifi_only preference on, which defaults to true, a toast shows and nothing
					// changes.
					if(SystemUtil.hasInternetConnected(mContext)){
						if (!SystemUtil.isWifiConnected(mContext)) {
							if (SharedPreference.getBoolean("wifi_only", true,
									mContext)) {
								CustomToast.makeText(mContext,
										R.string.toast_cannot_download, 1000);
								return;
							}
						}
						if (mDowningTaskList != null && mDowningTaskList.size() > position) {
							DownLoadTaskInfo downLoadTaskInfo = mDowningTaskList.get(position);
							boolean changeTaskNumber = false;
							// A tap toggles the state: waiting or downloading becomes CANCEL, and
							// cancel or failure goes back to WAITTING. Only stopping an active
							// transfer resets the speed to 0KB/s, calls stopDownload and sets
							// changeTaskNumber, which is handed to the service below.
							if (downLoadTaskInfo.status == DownLoadTaskInfo.WAITTING) {
								downLoadTaskInfo.status = DownLoadTaskInfo.CANCEL;
							} else if (downLoadTaskInfo.status == DownLoadTaskInfo.DOWNLOADING) {
								downLoadTaskInfo.status = DownLoadTaskInfo.CANCEL;
								downLoadTaskInfo.speed = "0KB/s";
								downLoadTaskInfo.transportClient.stopDownload();
								changeTaskNumber = true;
							} else if (downLoadTaskInfo.status == DownLoadTaskInfo.CANCEL) {
								downLoadTaskInfo.status = DownLoadTaskInfo.WAITTING;
							} else if (downLoadTaskInfo.status == DownLoadTaskInfo.FAILURE) {
								downLoadTaskInfo.status = DownLoadTaskInfo.WAITTING;
							}
							// The row is redrawn at once with its new state before the service
							// reacts to the change.
							if (mDownloadingAdapter != null) {
								mDownloadingAdapter.notifyDataSetChanged();
							}
							if (mMainActivity.mDownLoadService != null) {
								// The service is told of the click only when present, so without
								// it the state change affects nothing but the row.
								mMainActivity.mDownLoadService.HandleDownloadStateClick(changeTaskNumber);
							}
						}
					} else {
						CustomToast.makeText(mContext, R.string.toast_check_network_setting, CustomToast.LENGTH_SHORT);
					}
				}
			});
			holder.ll_download_file.setTag(position);
			holder.ll_download_file.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// The position again comes from the view tag set at bind time.
					final int position = (Integer) v.getTag();
					// As for the ring, the queue can shrink between binding and the long press.
					if (mDowningTaskList != null && mDowningTaskList.size() > position) {
						DownLoadTaskInfo loadTaskInfo = mDowningTaskList.get(position);
						alertPopupWindowDialog(loadTaskInfo,false,null);
					}
					return false;
				}
			});
			return convertView;
		}

	}
	
	/**
	 * Reads mDownloadedList directly, and is redrawn by notifyDataSetChanged after each refill in
	 * setDownloadedVisibityShowData.
	 */
	private class DownLoadedAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDownloadedList.size();
		}

		@Override
		public ANObjectItem getItem(int position) {
			return mDownloadedList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DownloadedViewHolder holder = null;
			if(convertView != null && convertView.getTag() != null){
				holder = (DownloadedViewHolder)convertView.getTag();
			} else {
				convertView = View.inflate(mContext, R.layout.item_transport_downloaded, null);
				holder = new DownloadedViewHolder(convertView);
				convertView.setTag(holder);
			}
			ANObjectItem objectItem = getItem(position);
			// formatInfo gives the detail line under the title, and the icon comes from the item's
			// drawable resource as in the queue rows.
			String uriFileInfo = objectItem.formatInfo();
			String uriImg = "drawable://" + objectItem.getDrawable();
			mImageLoader.displayImage(uriImg, holder.iv_fileicon,
					options, animateFirstListener);
			holder.tv_filetitle.setText(objectItem.docname);
			holder.tv_fileinfo.setText(uriFileInfo);
			return convertView;
		}

	}

}
