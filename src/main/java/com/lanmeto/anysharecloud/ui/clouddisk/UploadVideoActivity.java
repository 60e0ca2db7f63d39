/*
 * Lists each row of the external video media store, with a small thumbnail, in a checkable list
 * and returns the chosen entries as an activity result. initComponents starts getVideoList, which
 * queries the store and builds thumbnails on a worker thread, stores the rows in videoLists and
 * posts a success or failure message to handler. On the main thread, handler closes the loading
 * popup, sets videoListLoaded and calls showAllVideos, which attaches the adapter only if rows
 * exist; until then onWindowFocusChanged keeps showing the popup. Taps toggle mSelectMap entries
 * keyed by position, and the next-step button returns the checked items under "selectdata" with
 * result code 2205.
 */
package com.lanmeto.anysharecloud.ui.clouddisk;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.base.view.BaseActivity;
import com.lanmeto.anysharecloud.bean.upload.ANVideoInfo;
import com.lanmeto.anysharecloud.bean.upload.UploadFileInfo;
import com.lanmeto.anysharecloud.common.UploadListItem;
import com.lanmeto.anysharecloud.ui.MainActivity;
import com.lanmeto.anysharecloud.util.SdcardFileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述 选择视频
 */
@SuppressLint("UseSparseArrays")
public class UploadVideoActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Message codes from the loader thread; handler treats both the same, so a failure simply ends
	 * in the empty-list toast.
	 */
	public static final int GET_VIDEO_LIST_SUCCESS = 1001;
	public static final int GET_VIDEO_LIST_FAILURE = 1002;

	/**
	 * Set only on the main thread by handler; until then every focus change shows the loading
	 * popup again.
	 */
	private boolean videoListLoaded = false;

	private ListView mListView;
	private List<UploadFileInfo> mSelectedFileList;
	private List<UploadFileInfo> mUploadFileList;
	private UploadVideoAdapter mUploadVideoAdapter;
	private Map<Integer, Boolean> mSelectMap;
	private Button mBtnNextStep;
	private TextView mTitle;
	private RelativeLayout mBackLayout;
	/**
	 * Written by the loader thread only when rows were found; it starts as an empty list, so the
	 * failure path reaches showAllVideos with nothing to show.
	 */
	private ArrayList<UploadFileInfo> videoLists = new ArrayList<UploadFileInfo>();

	/**
	 * Built during activity construction on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_VIDEO_LIST_SUCCESS:
			case GET_VIDEO_LIST_FAILURE:
				closeLoadingPopupWindow();
				videoListLoaded = true;
				showAllVideos();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public View initView() {
		return View.inflate(mContext, R.layout.activity_upload, null);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		initComponents();
		mTitle.setText(R.string.upload_choose_video);
		mBtnNextStep.setEnabled(false);
		mBtnNextStep.setOnClickListener(this);
		mBtnNextStep.setTextColor(getResources().getColor(R.color.gray_919191));
		mListView.setOnItemClickListener(this);
		mBackLayout.setOnClickListener(this);
	}

	private void initComponents() {
		mSelectMap = new HashMap<Integer, Boolean>();
		mUploadVideoAdapter = new UploadVideoAdapter();
		mSelectedFileList = new ArrayList<UploadFileInfo>();
		mListView = (ListView) findViewById(R.id.upload_listview);
		mBtnNextStep = (Button) findViewById(R.id.upload_btn_nextstep);
		mTitle = (TextView) findViewById(R.id.upload_activity_title_tv);
		mBackLayout = (RelativeLayout) findViewById(R.id.upload_activity_title_back);
		getVideoList();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on both gaining and losing focus; the popup is anchored to the next-step button.
		if (!videoListLoaded) {
			setLoadingPopupWindow(mBtnNextStep, "", 1);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/*
	 * 显示全部视频
	 */
	private void showAllVideos() {
		// On failure this is still the initial empty list, which leads to the toast below.
		mUploadFileList = videoLists;
		if (mUploadFileList.size() > 0) {
			mListView.setAdapter(mUploadVideoAdapter);
		} else {
			Toast.makeText(UploadVideoActivity.this,
					getString(R.string.toast_video_empty), Toast.LENGTH_SHORT)
					.show();
		}
	}

	// 在子线程中通过 cursor 读取本地媒体库
	private void getVideoList() {
		// The query and the thumbnail decoding run off the main thread; the results reach the UI
		// only through handler.
		new Thread() {
			@Override
			public void run() {
				String[] mMediaListQueryArgs = new String[] {
						MediaStore.Video.Media.DATA,
						MediaStore.Video.Media._ID,
						MediaStore.Video.Media.ALBUM,
						MediaStore.Video.Media.ARTIST,
						MediaStore.Video.Media.DISPLAY_NAME,
						MediaStore.Video.Media.MIME_TYPE,
						MediaStore.Video.Media.SIZE,
						MediaStore.Video.Media.TAGS,
						MediaStore.Video.Media.DURATION, };
				ContentResolver cr = mContext.getContentResolver();
				Cursor cursor = cr.query(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						mMediaListQueryArgs, null, null, null);
				ArrayList<UploadFileInfo> mediaFileLists = new ArrayList<UploadFileInfo>();
				// An empty cursor goes straight to the failure message.
				if (cursor.moveToFirst()) {
					do {
						ANVideoInfo mediaInfo = new ANVideoInfo();
						mediaInfo.mFilePath = cursor.getString(cursor
								.getColumnIndexOrThrow("_data"));
						mediaInfo.mMimeType = cursor.getString(cursor
								.getColumnIndexOrThrow("mime_type"));
						mediaInfo.mTitle = cursor.getString(cursor
								.getColumnIndexOrThrow("_display_name"));
						long size = cursor.getLong(cursor
								.getColumnIndexOrThrow("_size"));
						mediaInfo.mSize = size;
						// 创建缩略图
						int id = cursor.getInt(cursor
								.getColumnIndexOrThrow("_id"));
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inDither = false;
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						mediaInfo.mThumbBitmap = MediaStore.Video.Thumbnails
								.getThumbnail(getContentResolver(), id,
										MediaStore.Video.Thumbnails.MICRO_KIND,
										options);
						mediaFileLists.add(mediaInfo);
					} while (cursor.moveToNext());
					if (mediaFileLists != null) {
						if (mediaFileLists.size() > 0) {
							// Assigned before the message is sent so that showAllVideos, called
							// from handleMessage, reads the new list.
							videoLists = mediaFileLists;
							handler.sendEmptyMessage(GET_VIDEO_LIST_SUCCESS);

						} else {
							handler.sendEmptyMessage(GET_VIDEO_LIST_FAILURE);
						}
					}
				} else {
					handler.sendEmptyMessage(GET_VIDEO_LIST_FAILURE);
				}
				cursor.close();
				super.run();
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upload_activity_title_back:
			finish();
			backActivityAnimation(); // 跳转动画
			break;
		case R.id.upload_btn_nextstep:

			// Only positions whose stored value is true are added; iteration order follows the
			// HashMap, not the list.
			for (int key : mSelectMap.keySet()) {
				if (mSelectMap.get(key)) {
					UploadFileInfo item = (UploadFileInfo) mUploadVideoAdapter
							.getItem(key);
					mSelectedFileList.add(item);
				}
			}

			Intent intent = new Intent(UploadVideoActivity.this,
					MainActivity.class);
			intent.putParcelableArrayListExtra("selectdata",
					(ArrayList<? extends Parcelable>) mSelectedFileList);
			// The caller must match result code 2205 and the "selectdata" key to read the chosen
			// files.
			setResult(2205, intent);
			finish();
			backActivityAnimation(); // 跳转动画
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A never-tapped position has no entry and counts as unchecked, so the first tap stores
		// true and the next stores false.
		if ((mSelectMap.get(position) == null) || !mSelectMap.get(position)) {
			mSelectMap.put(position, true);
		} else {
			mSelectMap.put(position, false);
		}

		// Recounted from every map value on each tap; this count drives the button's enabled
		// state, colour and label.
		int SelectNum = 0;
		for (boolean flag : mSelectMap.values()) {
			if (flag) {
				SelectNum++;
			}
		}

		if (SelectNum == 0) {
			mBtnNextStep.setEnabled(false);
			mBtnNextStep.setTextColor(getResources().getColor(
					R.color.gray_919191));
		} else {
			mBtnNextStep.setEnabled(true);
			mBtnNextStep.setTextColor(getResources().getColor(R.color.white));
		}
		mBtnNextStep.setText(getUploadText(SelectNum));
		// Redraws the rows so getView re-reads mSelectMap for the checkbox state.
		mUploadVideoAdapter.notifyDataSetChanged();
	}

	/**
	 * Zero gives the plain upload label; any other count is formatted into upload_nextstep_num, so
	 * 3 checked rows show that string with 3.
	 */
	private String getUploadText(int SelectedNum) {
		return (SelectedNum == 0) ? getString(R.string.upload) : String.format(
				getString(R.string.upload_nextstep_num), SelectedNum);
	}

	@Override
	protected void onDestroy() {
		// Closes the popup in case the activity ends before loading finishes.
		closeLoadingPopupWindow();
		if (mUploadFileList != null) {
			mUploadFileList.clear();
			mUploadFileList = null;
		}
		if (mSelectMap != null) {
			mSelectMap.clear();
			mSelectMap = null;
		}
		if(handler!=null){
			// Drops messages already queued so that a result still pending does not call
			// showAllVideos during teardown.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	/**
	 * Positions serve as item ids and mSelectMap keys, so mUploadFileList must keep its order
	 * while selections exist.
	 */
	class UploadVideoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mUploadFileList.size();
		}

		@Override
		public Object getItem(int position) {
			return mUploadFileList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UploadListItem itemView;
			// Reuses a recycled UploadListItem when one is supplied; every field below is set
			// again for the new position.
			if (convertView == null) {
				itemView = new UploadListItem(mContext);
				itemView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.MATCH_PARENT));
			} else {
				itemView = (UploadListItem) convertView;
			}
			ANVideoInfo item = (ANVideoInfo) mUploadFileList.get(position);
			itemView.mFiletitle.setText(item.mTitle);
			itemView.mFileInfo.setText(SdcardFileUtil
					.FormetFileSize(item.mSize));
			itemView.setItemPath(item.mFilePath);
			itemView.mIsDirectory = false;

			// getThumbnail can yield null, in which case the fixed video icon is used; both
			// branches set the image, so a recycled row never keeps an old thumbnail.
			if (item.mThumbBitmap == null) {
				itemView.mImgView.setImageResource(R.drawable.upload_select_video);
			} else {
				itemView.mImgView.setImageBitmap(item.mThumbBitmap);
			}

			// The checkbox cannot take focus or clicks, so row taps reach onItemClick, which owns
			// the selection state.
			itemView.mCheckBox.setFocusable(false);
			itemView.mCheckBox.setClickable(false);
			itemView.setChecked((mSelectMap.get(position)) != null ? mSelectMap
					.get(position) : false);
			return itemView;
		}

	}
}
