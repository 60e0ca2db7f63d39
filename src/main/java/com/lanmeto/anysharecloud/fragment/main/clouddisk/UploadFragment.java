/*
 * Shows the upload side of the transfer screen as two lists: tasks still running or queued, copied
 * from the upload service held by MainActivity, and finished uploads read from a local history
 * store. initData registers for upload events and wires long-press delete popups. It also posts a
 * first fill one second later, which checks whether MainActivity's service is present. Event bus
 * upload events then refill or redraw either section. Both fill methods toggle three containers:
 * the uploading section, the uploaded section and an empty placeholder. Tapping a row's progress
 * control pauses or resumes its task through the service.
 */
package com.lanmeto.anysharecloud.fragment.main.clouddisk;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.appwidght.RoundProgressBar;
import com.lanmeto.anysharecloud.base.presenter.BasePresenter;
import com.lanmeto.anysharecloud.base.view.BaseFragment;
import com.lanmeto.anysharecloud.base.view.BaseView;
import com.lanmeto.anysharecloud.bean.ANObjectItem;
import com.lanmeto.anysharecloud.bean.Events;
import com.lanmeto.anysharecloud.bean.upload.UploadFileInfo;
import com.lanmeto.anysharecloud.common.AnimateFirstDisplayListener;
import com.lanmeto.anysharecloud.db.UploadFileHistoryManager;
import com.lanmeto.anysharecloud.service.UploadTaskInfo;
import com.lanmeto.anysharecloud.ui.MainActivity;
import com.lanmeto.anysharecloud.util.CustomToast;
import com.lanmeto.anysharecloud.util.DisplayImageOptionsUtil;
import com.lanmeto.anysharecloud.util.SdcardFileUtil;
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

/** 云传输（更多）-上传-上传页面
 */
public class UploadFragment extends BaseFragment<BasePresenter<BaseView>,BaseView> implements View.OnClickListener{

	/**
	 * Replaced by a new instance on each non-empty refill of its section; null until then and
	 * after onDestroy, which is why the event handler checks it before notifying.
	 */
	private UploadingAdapter mUploadingAdapter;//正在上传-适配器
	private UpLoadedAdapter mUploadedAdapter;//上传完成-适配器

	@ViewInject(R.id.ll_transport_uploading)
	private LinearLayout ll_transport_uploading;
	@ViewInject(R.id.ll_transport_uploaded)
	private LinearLayout ll_transport_uploaded;
	@ViewInject(R.id.ll_upload_no_data)
	private LinearLayout ll_upload_no_data;
	@ViewInject(R.id.lv_transport_uploading)
	private ListView lv_transport_uploading;
	@ViewInject(R.id.lv_transport_upload)
	private ListView lv_transport_upload;
	@ViewInject(R.id.tv_uploading_num)
	private TextView tv_uploading_num;//正在上传-文件数量
	@ViewInject(R.id.tv_upload_num)
	private TextView tv_uploaded_num;//上传完成-文件数量
	private UploadFileHistoryManager uploadFileHistoryManager;
	/**
	 * Running tasks first, then queued ones, rebuilt in place on each refill. Adapter rows, click
	 * tags and long-press positions all index into this list. Null before the first fill and after
	 * onDestroy.
	 */
	private ArrayList<UploadTaskInfo> mUploadingTaskList;
	/**
	 * Replaced by the history manager's result on each reload; null before the first reload and
	 * after onDestroy.
	 */
	private ArrayList<ANObjectItem> mUploadedList;
	/**
	 * The same object as mActivity, cast once; its mUploadService field can be null and is checked
	 * before each use.
	 */
	private MainActivity mMainActivity;

	/**
	 * Built in initView with a default and a failure drawable for the file icons of both lists.
	 */
	DisplayImageOptions options ;
	private ImageLoadingListener animateFirstListener = AnimateFirstDisplayListener
			.getInstance();
	
	@Override
	protected View initView() {
		View view = View.inflate(mActivity, R.layout.fragment_clouddisk_upload, null);
		mMainActivity = (MainActivity) mActivity;
		// Injection must run after inflating and before any @ViewInject field is read; initData
		// and the adapters depend on it.
		ViewUtils.inject(this, view);
		options = DisplayImageOptionsUtil.getSimpleBitmapOptions(R.drawable.file_normal, R.drawable.upload_pictures_no);
		return view;
	}

	@Override
	protected void initData() {
		// The guard stops a second initData call from registering twice, which EventBus rejects by
		// throwing.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// The fill methods read this manager; setUploadedVisibityShowData does nothing while it is
		// null.
		uploadFileHistoryManager=new UploadFileHistoryManager(mActivity);
		
		lv_transport_uploading.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) {
				// Position indexes mUploadingTaskList directly, matching the adapter, whose
				// getCount reads the same list.
				UploadTaskInfo loadTaskInfo = mUploadingTaskList.get(position);
				// Type 0 sends the popup's delete to the service task branch.
				alertPopupWindowDialog(loadTaskInfo,0);
				return false;
			}
		});
		
		lv_transport_upload.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				ANObjectItem item = mUploadedList.get(position);
				// Type 1 sends the popup's delete to the history record branch.
				alertPopupWindowDialog(item,1);
				
				return false;
			}
		});
		
		// The Handler posts to the looper of the thread running initData. After 1000 ms the
		// uploading section is hidden if there is no service, or filled from it otherwise; the
		// uploaded section is filled either way.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (mMainActivity.mUploadService==null) {
					ll_transport_uploading.setVisibility(View.GONE);
				}else {
					setUploadingVisibityShowData();
				}
				setUploadedVisibityShowData();
			}
		}, 1000);
	}


	@Override
	protected void OnLazyLoadData() {

	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(Events.UploadEvent event){
		
		// A new task and a success rebuild the uploading list only when the service exists; a
		// success also reloads history. An update redraws, hides the section once the list is empty
		// and updates the count. All done hides the section and reloads history. A refresh only
		// redraws.
		switch (event.eventtype) {
		case Events.UploadEvent.EVENT_UPLOAD_ADDNEW:
			if (mMainActivity.mUploadService!=null) {
				setUploadingVisibityShowData();
			}
			break;
		case Events.UploadEvent.EVENT_UPLOAD_UPDATE:
			// Guards against an update arriving before the first non-empty fill has created the
			// adapter and list.
			if (mUploadingAdapter==null || mUploadingTaskList==null) break;
			mUploadingAdapter.notifyDataSetChanged();
			if (mUploadingTaskList.size()==0) {
				ll_transport_uploading.setVisibility(View.GONE);
			}
			// The resource string serves as a format pattern, and the task count is its only
			// argument.
			String uplaoding_num = String.format(ValuesUtil.getString(R.string.transport_uploading, mContext), mUploadingTaskList.size());
			tv_uploading_num.setText(uplaoding_num);
			break;
		case Events.UploadEvent.EVENT_UPLOAD_SUCCESS:
			if (mMainActivity.mUploadService!=null) {
				setUploadingVisibityShowData();
			}
			setUploadedVisibityShowData();
			break;
	     case Events.UploadEvent.EVENT_UPLOAD_ALL_SUCCESS:
	    	 ll_transport_uploading.setVisibility(View.GONE);
	    	 setUploadedVisibityShowData();
	    	 break;
		case Events.UploadEvent.EVENT_UPLOAD_REFRESH_LISTVIEW:
			if (mUploadingAdapter!=null) {
				mUploadingAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Unregistering first stops further upload events from reaching handlers that read the
		// fields nulled below.
		EventBus.getDefault().unregister(this);
		// With the manager null, any later call to setUploadedVisibityShowData returns without
		// touching views.
		uploadFileHistoryManager=null;
		mUploadingAdapter=null;
		mUploadedAdapter=null;
		mUploadingTaskList=null;
		if (mUploadedList!=null) {
			mUploadedList.clear();
			mUploadedList=null;
		}
		super.onDestroy();
	}

	/**
	 * 根据上传和上传队列的数据 是否显示界面
	 */
	private void setUploadingVisibityShowData() {
		// The list is cleared and refilled from the service, so tasks the service no longer holds
		// disappear from it.
		if (mUploadingTaskList==null) {
			mUploadingTaskList = new ArrayList<UploadTaskInfo>();
		}else{
			mUploadingTaskList.clear();
		}
		// Both getters are called through mUploadService with no null check, so each caller checks
		// the service first.
		ArrayList<UploadTaskInfo> mUploadQueue = mMainActivity.mUploadService.getmUploadQueue();
		ArrayList<UploadTaskInfo> mOnUploadingQueue = mMainActivity.mUploadService.getmOnUploadingQueue();
		// Running tasks go in before queued ones. For example, 1 running and 2 queued give the
		// running task position 0 and the queued ones positions 1 and 2.
		if (mOnUploadingQueue!=null) {
			mUploadingTaskList.addAll(mOnUploadingQueue);
		}
		if (mUploadQueue!=null) {
			mUploadingTaskList.addAll(mUploadQueue);
		}
		// Non-empty: show the section, hide the placeholder and attach a fresh adapter. Empty:
		// hide the section and let the history fill decide on the placeholder, since it shows the
		// placeholder only when this list is empty too.
		if (mUploadingTaskList!=null && mUploadingTaskList.size()>0) {
			ll_transport_uploading.setVisibility(View.VISIBLE);
			ll_upload_no_data.setVisibility(View.GONE);
			mUploadingAdapter = new UploadingAdapter();
			lv_transport_uploading.setAdapter(mUploadingAdapter);
		}else{
			ll_transport_uploading.setVisibility(View.GONE);
			setUploadedVisibityShowData();
		}
	}
	public void setUploadedVisibityShowData(){
		// Does nothing before initData creates the manager or after onDestroy clears it.
		if (uploadFileHistoryManager!=null) {
			mUploadedList = uploadFileHistoryManager.getObjects();
			// With no history, the placeholder shows only if the uploading list is also empty or
			// null. In the empty case this branch never hides the placeholder.
			if (mUploadedList==null || mUploadedList.size()==0) {
				ll_transport_uploaded.setVisibility(View.GONE);
				if (mUploadingTaskList==null || mUploadingTaskList.size()==0) {
					ll_upload_no_data.setVisibility(View.VISIBLE);
				}
			}else{
				ll_upload_no_data.setVisibility(View.GONE);
				ll_transport_uploaded.setVisibility(View.VISIBLE);
				mUploadedAdapter = new UpLoadedAdapter();
				lv_transport_upload.setAdapter(mUploadedAdapter);
				// Also redraws the uploading list, so a row removed by the finished-task branch in
				// getView is gone on screen.
				if (mUploadingAdapter!=null) {
					mUploadingAdapter.notifyDataSetChanged();
				}
				// Same format pattern use as the uploading count, with the history size as
				// argument.
				String uploaded_num = String.format(ValuesUtil.getString(R.string.transport_uploaded, mContext), mUploadedList.size());
				tv_uploaded_num.setText(uploaded_num);
			}
		}
	}
	
	/**
	 * 判断是否有正在上传或等待上传的任务
	 * @return true 有正在上传或等待上传的任务，false 没有
	 */
	public boolean checkUploading(){
		if (mUploadingTaskList!=null) {
			for(UploadTaskInfo uploadtaskinfo:mUploadingTaskList){
				// Paused, failed and finished tasks do not count.
				if (uploadtaskinfo.status==UploadTaskInfo.UPLOADING || uploadtaskinfo.status==UploadTaskInfo.WAITTING) {
					return true;
				}
			}
			return false;
		}
		return false;
	}
	/**
	 * 删除上传任务或上传记录---长按弹出的popwindow
	 */
	private void alertPopupWindowDialog(final Object info,final int deleteType){
		// This text view is the popup's only content, and tapping it performs the delete chosen by
		// deleteType.
		TextView textview = new TextView(mContext);
		textview.setText(R.string.transport_delete);
		textview.setTextSize(16);
		textview.setTextColor(mContext.getResources().getColor(R.color.BLACK_595758));
		textview.setBackgroundColor(getResources().getColor(R.color.white));
		textview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		// Padding given in dp and converted to pixels: 15 dp top and bottom, 50 dp left and right.
		int topbottom = UIUtils.dip2px(mContext, 15);
		int leftright = UIUtils.dip2px(mContext, 50);
		textview.setPadding(leftright, topbottom, leftright, topbottom);
		
		// The popup is focusable and has a background drawable, so a back press or an outside
		// touch dismisses it. That fires the dismiss listener below.
		final PopupWindow popup = new PopupWindow(textview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable());
		
		// mContext is cast to an Activity. The window alpha drops to 0.3 so the screen behind
		// fades while the popup shows. The dismiss listener sets it back to 1.
		Activity act = (Activity) mContext;
		WindowManager.LayoutParams params = act.getWindow().getAttributes();
		params.alpha = 0.3f;
		act.getWindow().setAttributes(params);
		act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			          @Override
			          public void onDismiss() {
			        	  Activity act = (Activity) mContext;
						  WindowManager.LayoutParams params = act.getWindow().getAttributes();
						  params.alpha = 1;
						  act.getWindow().setAttributes(params);
						  act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			          }
		});
		
		textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For type 0, the service deletes the task and the task is then removed from the
				// local list. Both steps are skipped when there is no service.
				if (deleteType==0) {
					if (mMainActivity.mUploadService!=null) {
						mMainActivity.mUploadService.deleteTask((UploadTaskInfo)info);
						mUploadingTaskList.remove(info);
					}
				}else if(deleteType==1){
					// For type 1, the history record is deleted by docid and removed locally. The
					// list is then reloaded from the store, which rebuilds the adapter and the
					// count, or shows the empty state.
					uploadFileHistoryManager.delete(((ANObjectItem)info).docid);
					mUploadedList.remove(info);
					mUploadedAdapter.notifyDataSetChanged();
					setUploadedVisibityShowData();
				}
				// Dismissing runs the listener that restores the window alpha, on both delete
				// paths.
				popup.dismiss();
			}
		});
		
		// The uploading list view is only the anchor for the window token; Gravity.CENTER with
		// zero offsets centers the popup on screen.
		popup.showAtLocation(lv_transport_uploading, Gravity.CENTER, 0, 0);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case  R.id.rl_download_progress:
			// The tag holds the row position set in getView. The size check guards against a tag
			// left over after the list shrank.
			int position = (Integer) v.getTag();
			if (mUploadingTaskList!=null && mUploadingTaskList.size()> position ) {
				UploadTaskInfo upLoadTaskInfo = mUploadingTaskList.get(position);
				if (mUploadingTaskList!=null && mUploadingTaskList.size()>0) {
					// netWorkIsConnect is the task's own flag. When it is false, the toast depends
					// on the current network: a mobile data connection gives the cannot-upload
					// message, and anything else gives the check-network message.
					if (upLoadTaskInfo.netWorkIsConnect) {//可上传 暂停上传开始上传 
						int state = upLoadTaskInfo.getStatus();
						// Running or waiting pauses the task, and paused or failed starts it
						// again. A finished task, or any other state, does nothing.
						if (state == UploadTaskInfo.UPLOADING || state == UploadTaskInfo.WAITTING) {//正在上传 or 等待上传 --暂停
							if (mMainActivity.mUploadService!=null) {
								mMainActivity.mUploadService.onPauseUploadTask(upLoadTaskInfo);
							}
						} else if (state == UploadTaskInfo.PAUSE || state == UploadTaskInfo.FAILURE) {//暂停上传 or 上传失败-从新上传
							if (mMainActivity.mUploadService != null) {
								mMainActivity.mUploadService.startPauseUploadTask(upLoadTaskInfo);
							}
						}
					} else if (SystemUtil.isMobileConnected(mContext)) {//移动网络联网 不可上传
						CustomToast.makeText(mContext, R.string.toast_cannot_upload, CustomToast.LENGTH_SHORT);
					} else {//无网络
						CustomToast.makeText(mContext,R.string.toast_check_network_setting , CustomToast.LENGTH_SHORT);
					}
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 正在上传     适配器 
	 */
	private class UploadingAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Reads the fragment's field at call time, so clearing or refilling the list shows up
			// on the next notify.
			return mUploadingTaskList.size();
		}

		@Override
		public UploadTaskInfo getItem(int position) {
			return mUploadingTaskList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			DownloadingViewHolder viewHolder = null;
			// A row whose tag is missing is inflated fresh with a new holder; otherwise the holder
			// stored on the tag is reused.
			if (convertView==null || convertView.getTag()==null) {
				convertView = View.inflate(mContext, R.layout.item_transport_downloading, null);
				viewHolder = new DownloadingViewHolder(convertView);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (DownloadingViewHolder) convertView.getTag();
			}
			UploadTaskInfo upLoadTaskInfo = mUploadingTaskList.get(position);
			UploadFileInfo uploadFileInfo = upLoadTaskInfo.getUploadItem();
			String imageUri = "drawable://" + SdcardFileUtil.getFileDrawable(uploadFileInfo.mFilePath);
			/*在这里展示图片*/
			mImageLoader.displayImage(imageUri,viewHolder.iv_fileicon,options,animateFirstListener);
			
			viewHolder.tv_filetitle.setText(uploadFileInfo.mTitle);

			viewHolder.tv_download_progress.setText(upLoadTaskInfo.sizeprogress);

			// Waiting text is the default, and it stays for statuses that the switch's default
			// branch leaves alone.
			String download_hint = ValuesUtil.getString(R.string.transport_waiting, mContext);
			// On a waiting or running task, a lost network overrides the status display. The hint
			// then says whether the task waits for Wi-Fi only or for any network.
			if (!upLoadTaskInfo.netWorkIsConnect && (upLoadTaskInfo.getStatus() == UploadTaskInfo.WAITTING || upLoadTaskInfo.getStatus() == UploadTaskInfo.UPLOADING)) {
					if (upLoadTaskInfo.isWIFTOnly) {
						download_hint = ValuesUtil.getString(R.string.transport_wait_wifi, mContext);
					}else {
						download_hint = ValuesUtil.getString(R.string.transport_wait_network, mContext);
					}
				    viewHolder.iv_download_state.setImageResource(R.drawable.waiting_icon);
			} else {
				switch (upLoadTaskInfo.getStatus()) {
				case UploadTaskInfo.WAITTING://正在等待上传
					download_hint = ValuesUtil.getString(R.string.transport_waiting, mContext);
					viewHolder.iv_download_state.setImageResource(R.drawable.waiting_icon);
					break;
				case UploadTaskInfo.UPLOADING://正在上传
					viewHolder.iv_download_state.setImageResource(R.drawable.stop_icon);
					download_hint = upLoadTaskInfo.speed; 
					break;
				case UploadTaskInfo.FINISH://上传完成
					// A finished task is dropped from the list once this layout pass is
					// over, so the rows after it are not drawn from a shrunk list. This row still
					// shows the task fetched above. The history reload that follows also notifies
					// this adapter again.
					final UploadTaskInfo finished = upLoadTaskInfo;
					parent.post(new Runnable() {
						@Override
						public void run() {
							if (mUploadingTaskList != null && mUploadingTaskList.remove(finished)) {
								setUploadedVisibityShowData();
							}
						}
					});
					break;
				case UploadTaskInfo.PAUSE:// 暂停上传
					viewHolder.iv_download_state.setImageResource(R.drawable.start_icon);
					download_hint = ValuesUtil.getString(R.string.transport_pause_upload, mContext);
					break;
				case UploadTaskInfo.FAILURE:// 上传失败
					download_hint = upLoadTaskInfo.msg;
					viewHolder.iv_download_state.setImageResource(R.drawable.start_icon);
					break;
				default:
					break;
				}
			}
			// All rows share the fragment as click listener. The position tag tells onClick which
			// task was tapped.
			viewHolder.rl_download.setOnClickListener(UploadFragment.this);
			viewHolder.rl_download.setTag(position);
			
			viewHolder.tv_download_hint.setText(download_hint);
			// Progress is set on every bind, because a reused row would otherwise keep the
			// previous task's ring.
			viewHolder.rp_download_progress.setProgress(upLoadTaskInfo.getProgress());
			return convertView;
		}
	}
	/**
	 * Holds the views of one uploading row, stored as the row's tag so findViewById runs once per
	 * inflated row.
	 */
	static class DownloadingViewHolder{
		private ImageView iv_fileicon;//文件图标
		private TextView tv_filetitle;//文件名称
		private ImageView iv_download_state;//开始暂停图标
		private TextView tv_download_progress;//上传进度 5.2M/7.5M
		private TextView tv_download_hint;//速度  或者提示文字 
		private RoundProgressBar rp_download_progress;//上传进度条
		private RelativeLayout rl_download;//包含 开始暂停操作和进度条
		
		public DownloadingViewHolder(View view){
			iv_fileicon = (ImageView) view.findViewById(R.id.iv_fileicon);
			tv_filetitle = (TextView) view.findViewById(R.id.tv_filetitle);
			tv_download_progress = (TextView) view.findViewById(R.id.tv_download_progress);
			tv_download_hint = (TextView) view.findViewById(R.id.tv_download_hint);
			rp_download_progress = (RoundProgressBar) view.findViewById(R.id.rp_download_progress);
			iv_download_state = (ImageView) view.findViewById(R.id.iv_download_state);
			rl_download = (RelativeLayout) view.findViewById(R.id.rl_download_progress);
		}
	}
	/**
	 * 上传完成列表 适配器
	 */
	private class UpLoadedAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Reads mUploadedList at call time, so it is valid only while the list is non-null, as
			// after a non-empty reload.
			return mUploadedList.size();
		}
		@Override
		public ANObjectItem getItem(int position) {
			return mUploadedList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DownloadedViewHolder viewHolder = null;
			if (convertView==null || convertView.getTag()==null) {
				convertView = View.inflate(mContext, R.layout.item_transport_downloaded, null);
				viewHolder = new DownloadedViewHolder(convertView);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (DownloadedViewHolder) convertView.getTag();
			}
			// Both the info line and the icon resource come from the history item itself.
			ANObjectItem objectItem = getItem(position);
			String formatInfo = objectItem.formatInfo();
			String imageUri = "drawable://" + objectItem.getDrawable();
			/*在这里展示图片*/
			mImageLoader.displayImage(imageUri,viewHolder.iv_fileicon,options,animateFirstListener);
			
			viewHolder.tv_filetitle.setText(objectItem.docname);
			viewHolder.tv_fileinfo.setText(formatInfo);
			return convertView;
		}
	}
	/**
	 * Holds the views of one finished-upload row, cached on the row's tag like the uploading
	 * holder.
	 */
	static class DownloadedViewHolder{
		private ImageView iv_fileicon;//文件图标
		private TextView tv_filetitle;//文件名称
		private TextView tv_fileinfo;//文件信息
		public DownloadedViewHolder(View view){
			iv_fileicon = (ImageView) view.findViewById(R.id.iv_fileicon);
			tv_filetitle = (TextView) view.findViewById(R.id.tv_filetitle);
			tv_fileinfo = (TextView) view.findViewById(R.id.tv_fileinfo);
		}
	}
	
}
