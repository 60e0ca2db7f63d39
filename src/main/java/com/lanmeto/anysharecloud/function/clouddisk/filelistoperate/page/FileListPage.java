/*
 * Android page that shows one cloud-disk folder as a pull-to-refresh list and forwards user
 * actions to CloudFileOperatePresenter, which calls back through the ICloudFileOperateView methods
 * to fill the list, set the title and switch the loading or error overlay. bindPresenter must run
 * before initData, because initData, the click handlers and the reload listener all use
 * cloudFilePresenter. Screens outside the page (upload pickers, previews, settings, transport
 * list) are reached through the IContextCommucationToPageListenr the host sets. Results from the
 * upload pickers arrive through getActivityResultData, pass a network check, and become
 * UploadTaskInfo entries queued on MainActivity's upload service.
 */
package com.lanmeto.anysharecloud.function.clouddisk.filelistoperate.page;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.appwidght.CustomDialog;
import com.lanmeto.anysharecloud.appwidght.listview.XSwipeRefreshListView;
import com.lanmeto.anysharecloud.base.presenter.BasePresenter;
import com.lanmeto.anysharecloud.base.view.BaseFragment;
import com.lanmeto.anysharecloud.base.view.BasePage;
import com.lanmeto.anysharecloud.base.view.BaseView;
import com.lanmeto.anysharecloud.bean.ANObjectItem;
import com.lanmeto.anysharecloud.bean.upload.UploadFileInfo;
import com.lanmeto.anysharecloud.function.clouddisk.filelistoperate.adapter.CloudFileListAdapter;
import com.lanmeto.anysharecloud.function.clouddisk.filelistoperate.dialog.FileOperateDialogManager;
import com.lanmeto.anysharecloud.function.clouddisk.filelistoperate.presenter.CloudFileOperatePresenter;
import com.lanmeto.anysharecloud.function.clouddisk.filelistoperate.view.ICloudFileOperateView;
import com.lanmeto.anysharecloud.page.LoadingPage;
import com.lanmeto.anysharecloud.service.UploadTaskInfo;
import com.lanmeto.anysharecloud.ui.MainActivity;
import com.lanmeto.anysharecloud.ui.clouddisk.FileDownloadActivity;
import com.lanmeto.anysharecloud.ui.clouddisk.UploadCameraActivity;
import com.lanmeto.anysharecloud.ui.clouddisk.UploadFileActivity;
import com.lanmeto.anysharecloud.ui.clouddisk.UploadImageActivity;
import com.lanmeto.anysharecloud.ui.clouddisk.UploadMusicActivity;
import com.lanmeto.anysharecloud.ui.clouddisk.UploadVideoActivity;
import com.lanmeto.anysharecloud.ui.clouddisk.preview.AudioPlayActivity;
import com.lanmeto.anysharecloud.ui.clouddisk.preview.PicturePreviewActivity;
import com.lanmeto.anysharecloud.ui.clouddisk.preview.TextPreviewActivity;
import com.lanmeto.anysharecloud.ui.clouddisk.preview.VideoPlayActivity;
import com.lanmeto.anysharecloud.util.SdcardFileUtil;
import com.lanmeto.anysharecloud.util.SharedPreference;
import com.lanmeto.libcommon.util.SystemUtil;
import com.lanmeto.libcommon.util.UUIDUtils;
import com.lanmeto.libcommon.util.ValuesUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileListPage extends BasePage<BasePresenter<BaseView>, BaseView>
		implements ICloudFileOperateView, View.OnClickListener {

	private RelativeLayout rl_title_transport;
	private RelativeLayout rb_title_more;
	private LoadingPage mLoadingPage;
	private FrameLayout fl_content;
	private TextView tv_title;
	private XSwipeRefreshListView mListView;
	private LinearLayout ll_list_back, ll_title_more;
	private CloudFileListAdapter fileAdapter;
	private FileOperateDialogManager fileOperateDialogManager;
	private CloudFileOperatePresenter cloudFilePresenter;
	private String fileType;
	/**
	 * Host callback; it must be set before any click that navigates, since the handlers call it
	 * without a null check.
	 */
	public IContextCommucationToPageListenr contextCommucationToPageListenr;
	
	public void setContextCommucationToPageListenr(
			IContextCommucationToPageListenr contextCommucationToPageListenr) {
		this.contextCommucationToPageListenr = contextCommucationToPageListenr;
	}

	/**
	 * Callbacks the host implements so the page can open other screens without starting them
	 * itself.
	 */
	public interface IContextCommucationToPageListenr {

		void isRootForder(boolean isRoot);
		
		void goToUploadAct(Intent intent);

		/**
		 * fileType receives the drawable id chosen for the file in itemClick, not the fileType
		 * field of this page.
		 */
		void goToPreviewView(Intent intent,int fileType);
		
		void goToSettingView();
		
		void showTransportPage();

	}

	public FileListPage(Activity activity) {
		super(activity);
	}
	
	public FileListPage(Activity activity, BaseFragment<BasePresenter<BaseView>, BaseView> fragment) {
		super(activity, fragment);
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	
	@Override
	public void onClick(View view) {
		// The back button asks the presenter to go up a folder; the "more" button opens the popup
		// anchored on rb_title_more, which must already exist from initData.
		switch (view.getId()) {
		case R.id.ll_anFileList_back:
			cloudFilePresenter.backPressed();
			break;
		case R.id.rl_title_transport:			
			contextCommucationToPageListenr.showTransportPage();
			break;
		case R.id.rb_title_more:
			fileOperateDialogManager.showPopupWindow(rb_title_more);
			break;

		default:
			break;
		}
	}

	// 初始化view
	@Override
	public View initView() {
		View view = View.inflate(mContext, R.layout.page_an_file_list, null);

		ll_list_back = (LinearLayout) view.findViewById(R.id.ll_anFileList_back);
		ll_title_more = (LinearLayout) view.findViewById(R.id.ll_title_more);
		rl_title_transport = (RelativeLayout) view.findViewById(R.id.rl_title_transport);
		rb_title_more = (RelativeLayout) view.findViewById(R.id.rb_title_more);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		fl_content = (FrameLayout) view.findViewById(R.id.fl_content);
		mListView = (XSwipeRefreshListView) view.findViewById(R.id.lv_anyshare_file);
		// Paging is off; only pull-to-refresh is used, and onLoadMore is left empty to match.
		mListView.setFooterViewEnable(false);
		// Must run after fl_content is found, because the loading overlay is added into it.
		initLoadingPage();
		// 单击监听
		ll_list_back.setOnClickListener(this);
		ll_title_more.setOnClickListener(this);
		rb_title_more.setOnClickListener(this);
		rl_title_transport.setOnClickListener(this);

		return view;
	}

	// 初始化数据
	@Override
	public void initData() {
		// The dialog manager must exist before setDialogManagerClickListener below, which
		// registers on it.
		fileOperateDialogManager = new FileOperateDialogManager(mContext);
		// The file type is handed to the presenter before initData so the first fetch uses it.
		cloudFilePresenter.setFileType(fileType);
		cloudFilePresenter.initData();// 获取列表数据
		// Clearing the adapter makes the next setListViewData build a new adapter and attach item
		// listeners again.
		fileAdapter = null;
		setListViewClickListener();
		setDialogManagerClickListener();
	}
	
	private void initLoadingPage(){
		// The cast requires the page to be hosted in MainActivity; any other Activity throws
		// ClassCastException here.
		MainActivity act=(MainActivity) mContext;
		mLoadingPage = new LoadingPage(act);
		fl_content.addView(mLoadingPage.mRootView);
		mLoadingPage.initData();
		mLoadingPage.setBackGroundColor(mContext.getResources().getColor(R.color.white));
		// The overlay starts hidden and is shown only when the presenter calls showLoadingPage or
		// showErrorPage.
		mLoadingPage.closeLoadingPage();
		// Tapping the error overlay retries by refreshing the current folder through the
		// presenter.
		mLoadingPage.setOnReloadingListner(new LoadingPage.OnReloadingClickListner() {			
			@Override
			public void onReloadingClick(View view) {
				cloudFilePresenter.refreshListData();
			}
		});
	}
	
	@Override
	public CloudFileOperatePresenter bindPresenter() {
		// The presenter is kept in a field as well as returned, so the rest of the page can call
		// it directly.
		cloudFilePresenter = new CloudFileOperatePresenter(mContext);
		return cloudFilePresenter;
	}

	@Override
	public ICloudFileOperateView bindView() {
		return this;
	}

	@Override
	public void showPlusIcon(boolean isShow) {
		rb_title_more.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	@Override
	public void showFileListPage(boolean isShowPage) {
		if (isShowPage) {
			mRootView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE hides the page but keeps its layout space, unlike GONE.
			mRootView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void showLoadingPage(String  text) {
		// A null text falls back to the generic loading string.
		String s = text == null ? ValuesUtil.getString(R.string.toast_is_loading, mContext) : text;
		mLoadingPage.setLoadingText(s);
		mLoadingPage.showLoadingPage();
	}

	@Override
	public void showErrorPage(String error) {
		// With a null error the earlier error text stays and only the overlay is shown; otherwise
		// a tap-to-refresh hint is appended on a new line.
		if(error!=null){
			mLoadingPage.setErrorText(error+"\n"+ValuesUtil.getString(R.string.clouddisk_file_ope_click_refresh, mContext));
		}
		mLoadingPage.showErrorPage(true);
	}

	@Override
	public void closeLoadingPage() {
		mLoadingPage.closeLoadingPage();
	}

	public Boolean getFileListPageVisible() {

		return mRootView.getVisibility()==View.VISIBLE;
	}

	// backPressed()返回前一个页面
	public void backPressed() {
		cloudFilePresenter.backPressed();
	}

	// 获取上传页面选择文件的信息
	public void getActivityResultData(int requestCode, int resultCode, Intent data) {
		// The five request codes 2201 to 2205 share one handling path; any other code is ignored.
		switch (requestCode) {
		case 2201:
		case 2202:
		case 2203:
		case 2204:
		case 2205:
			if (data != null) {
				// The network check runs before the extras are read, so a failed check drops the
				// whole selection.
				if(getNetWorkConnectStateAndsetDialog()){
					ArrayList<UploadFileInfo> mSelectList = data.getParcelableArrayListExtra("selectdata");
					// Every selected file becomes its own task, and the toast shows once per
					// batch, only when at least one file was selected.
					if(mSelectList != null && mSelectList.size() > 0){
						for (UploadFileInfo info : mSelectList) {
							addUploadTaskToService(info);//添加上传任务到上传服务
						}
						//显示已添加到传输列表提示
						Toast.makeText(mContext, R.string.toast_file_add_transport, Toast.LENGTH_SHORT).show();
					}					
				}
			}
			break;
		default:
			break;
		}
	}
	
	// 判断当前网络状态，并设置是否可以使用当前网络进行上传
	 private boolean getNetWorkConnectStateAndsetDialog(){		 
		boolean canUpload;
		// wifi_only defaults to true when the preference was never saved, so mobile uploads start
		// blocked.
		boolean wifi_only=SharedPreference.getBoolean("wifi_only",true, mContext);
		 
		 if (!SystemUtil.hasInternetConnected(mContext)) {
			 Toast.makeText(mContext, R.string.toast_check_network1,Toast.LENGTH_SHORT).show();
			 canUpload=false;
		 }else if (!SystemUtil.isWifiConnected(mContext)) {
			 
			 if (wifi_only) {
					CustomDialog.Builder builder = new CustomDialog.Builder(mContext,-1,-1,- 1, -1, null);
					builder.setMessage(ValuesUtil.getString(R.string.dialog_message_setnetwork_wifi, mContext));
					builder.setTitle(ValuesUtil.getString(R.string.dialog_title_operationtips, mContext));
					builder.setSureButton(ValuesUtil.getString(R.string.dialog_btn_set, mContext), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							contextCommucationToPageListenr.goToSettingView();
						}
					});
					builder.setCancelButton(ValuesUtil.getString(R.string.dialog_btn_cancel, mContext), new DialogInterface.OnClickListener() {						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					 // The dialog is non-blocking, so false is returned at once; opening settings
					 // does not resume this upload.
					 builder.create().show();
					 canUpload=false;
			}else {
				// Reached when connected but not on wifi and mobile uploads are allowed; the
				// mobile check is repeated before allowing it.
				if (SystemUtil.isMobileConnected(mContext)) {
					//可以使用移动网络上传
					canUpload=true;
				}else {
					//当前无可用网络
					Toast.makeText(mContext, R.string.toast_check_network1,Toast.LENGTH_SHORT).show();
					canUpload=false;
				}
			}
		 }else {
			 //当前是WIFI网络，可以上传
			canUpload=true;
		}
		 
		 return canUpload;
	 }

	// 给上传服务添加任务
	private void addUploadTaskToService(UploadFileInfo info) {
		UploadTaskInfo uploadTask = new UploadTaskInfo();
		// The target folder is the one open when the picker result arrives, not when the picker
		// was opened.
		uploadTask.setParentItem(cloudFilePresenter.getCurrentParentItem());
		// Each new task starts waiting, with progress 0.
		uploadTask.setProgress(0);
		uploadTask.setStatus(UploadTaskInfo.WAITTING);
		// The generated id is turned into a String by concatenation with an empty string.
		uploadTask.setTaskId(UUIDUtils.getUploadTaskId() + "");
		uploadTask.setUploadItem(info);
		uploadTask.time = new Date().getTime();
		// When MainActivity has no upload service bound, the task is built but not queued, while
		// the caller still shows the "added" toast.
		if (((MainActivity) mActivity).mUploadService != null) {
			((MainActivity) mActivity).mUploadService.addTaskInQueue(uploadTask);
		}
	}

	@Override
	public void setFileTitle(String title) {
		// A null title shows the cloud-disk root name.
		String s = title == null ? ValuesUtil.getString(R.string.main_clouddisk, mContext) : title;
		tv_title.setText(s);
	}

	@Override
	public void setListViewData(List<ANObjectItem> lists) {
		// A null list becomes an empty one so the adapter never gets null.
		if(lists == null){
			lists = new ArrayList<ANObjectItem>();
		}
		// When an adapter already exists only a redraw is triggered, so the presenter must update
		// the list that adapter already holds.
		if (fileAdapter != null) {
			fileAdapter.notifyDataSetChanged();		
			refreshComplete();
		} else {
			// The first load builds the adapter and attaches item listeners before it is set on
			// the list view.
			fileAdapter = new CloudFileListAdapter(mContext, lists);
			setAdapterViewClickListner();
			mListView.setAdapter(fileAdapter);
			refreshComplete();
		}
	}
	
	@Override
	public void refreshComplete() {
		// Both the swipe spinner and the loading overlay are stopped.
		mListView.onRefreshAndLoadComplete();
		closeLoadingPage();
	}

	@Override
	public void listViewNotifyDataSetChanged() {
		if (fileAdapter != null) {
			fileAdapter.notifyDataSetChanged();
		}
	}

	public void refreshListviewUploadSuccess(ANObjectItem parentItem, ANObjectItem item) {
		// Does nothing before the first list load, without a parent item, or when the presenter
		// has no current folder; otherwise the presenter decides how to update the list.
		if (fileAdapter == null || parentItem == null || cloudFilePresenter.getCurrentParentItem() == null) {
			return;
		}
		cloudFilePresenter.refreshListViewUploadSuccess(parentItem, item);
	}

	@Override
	public void alertDeleteDialog(final ANObjectItem info) {

	}

	@Override
	public void listViewNotifyDataSetChangedForIndex(int pos) {
		if (fileAdapter != null) {
			// Redraws only the row at pos, using the inner list view to find it.
			fileAdapter.notifyDataSetChangedForIndex(pos,mListView.getListView());
		}
	}

	@Override
	public void reName(ANObjectItem info, int pos) {
		fileOperateDialogManager.alertRenameFileDialog(info, pos);
	}

	private void setListViewClickListener() {				
		
		mListView.setOnRefreshAndLoadListener(new XSwipeRefreshListView.OnRefreshAndLoadmoreListener() {
			
			@Override
			public void onRefresh() {
				cloudFilePresenter.refreshListData();				
			}
			
			@Override
			public void onLoadMore() {
				
			}
		});
	
	}

	private void setAdapterViewClickListner() {

		// Item and operate listeners go on the adapter, so they are set only when it is created in
		// setListViewData.
		fileAdapter.setItemClickLitner(new CloudFileListAdapter.IItemClickListner() {

			@Override
			public void itemClick(int position) {
				final ANObjectItem info = fileAdapter.getItem(position);
				// size -1 marks a folder; opening it asks the presenter to load that folder's
				// contents.
				if (info.size == -1) {// 文件夹
					cloudFilePresenter.setListViewData(info);
				} else { // 文件
					// The icon resource picked from the file name decides the viewer; for example
					// a name that maps to picture_normal opens PicturePreviewActivity.
					int drawable=SdcardFileUtil.getFileDrawable(info.docname);
					Intent intent;
					
					if (drawable==R.drawable.picture_normal) {//图片
						intent=new Intent(mContext,PicturePreviewActivity.class);
					} else if (drawable==R.drawable.music_normal) {//音频
						intent=new Intent(mContext,AudioPlayActivity.class);
					} else if (drawable==R.drawable.video_normal) {//视频
						intent=new Intent(mContext,VideoPlayActivity.class);
					} else if (drawable==R.drawable.word_normal||drawable==R.drawable.txt_normal||drawable==R.drawable.pdf_normal||drawable==R.drawable.ppt_normal||drawable==R.drawable.excel_normal) {//文本文件
						intent=new Intent(mContext,TextPreviewActivity.class);
					} else {//其他没有预览功能的文件
						intent=new Intent(mContext,FileDownloadActivity.class);
					}
					
					Bundle bundle=new Bundle();
					// The item goes through the intent as a Serializable under the key "file".
					bundle.putSerializable("file", info);
					intent.putExtras(bundle);
					
					// The drawable id is sent as the file type; starting the activity is left to
					// the host.
					contextCommucationToPageListenr.goToPreviewView(intent,drawable);
				}
			}
		});

		fileAdapter.setOperateClickListner(new CloudFileListAdapter.IOperateClickListner() {
			
			@Override
			public void deletOnClick(int position, ANObjectItem info) {
				fileOperateDialogManager.alertdeleteDialog(info, position);
			}
			
			@Override
			public void renameOnClick(int position, ANObjectItem info) {
				fileOperateDialogManager.alertRenameFileDialog(info, position);
			}
			
			@Override
			public void downloadOnClick(int position, ANObjectItem info) {
				cloudFilePresenter.downloadFile(info);
			}
			
			@Override
			public void shareOnClick(int position, ANObjectItem info,View v) {
				cloudFilePresenter.getShareUrl(info,v);
			}
		});
		
	}

	private void setDialogManagerClickListener() {
	
		fileOperateDialogManager.setFileOperateClickListner(new FileOperateDialogManager.IFileOperateClickListner() {
						
			@Override
			public void renameClick(String newName, ANObjectItem info, int pos) {
				// 重命名
				cloudFilePresenter.renameFile(info, newName, pos);
			}
			
			@Override
			public void createDirClick(String newDir) {
				// 新建文件夹				
				if (cloudFilePresenter.getItemUploadAuto()) {
					cloudFilePresenter.createForder(newDir);
				}else {
					Toast.makeText(mContext, R.string.toast_file_cannot_newfolder, Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void deleteFileClick(ANObjectItem info, int pos) {
				// 删除文件
				cloudFilePresenter.deleteFile(pos, info);
			}
			
			@Override
			public void uploadImage() {
				// 点击上传图片
				goToUploadAct(UploadImageActivity.class);
				

			}
			
			@Override
			public void uploadVideo() {				
				// 点击上传视频
				goToUploadAct(UploadVideoActivity.class);
				
			}
			
			@Override
			public void uploadFile() {
				// 点击上传文件
				goToUploadAct(UploadFileActivity.class);
				
			}

			@Override
			public void uoloadCameraPic() {
				
				goToUploadAct(UploadCameraActivity.class);
				
			}

			@Override
			public void uoloadAudio() {
				goToUploadAct(UploadMusicActivity.class);
				
			}


		});
		
	}
	
	/**
	 * Starts the intent directly from the page context, while the list's item clicks go through
	 * the host listener instead.
	 */
	@Override
	public void goToPreviewView(Intent intent,int fileType){		
		mContext.startActivity(intent);
	}
	
	public void goToUploadAct(Class<?> cls){
		// Like folder creation, opening an upload picker depends on the presenter's upload
		// permission for the current folder.
		if (cloudFilePresenter.getItemUploadAuto()) {
			Intent intentFile = new Intent(mActivity,cls);
			contextCommucationToPageListenr.goToUploadAct(intentFile);
		}else {
			Toast.makeText(mContext, R.string.toast_file_cannot_update, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Call when the host is destroyed so pending presenter requests are cancelled and stop
	 * delivering results to this page.
	 */
	public void doSomethingForDestroy(){
		cloudFilePresenter.cancelRequest();
	}

}
