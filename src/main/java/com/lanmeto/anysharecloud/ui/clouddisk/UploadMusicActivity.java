/*
 * Lists each row of the device's external audio media store in a checkable list and returns the
 * chosen entries to the caller as an activity result. initData calls initComponents, which reads
 * the store on the main thread through getAudioList and attaches UploadAudioAdapter only when rows
 * were found. Row taps toggle entries in mSelectMap, keyed by list position, and both getView
 * (checkbox state) and the next-step button read that map. The button sends the checked
 * UploadFileInfo items under the "selectdata" extra with result code 2204.
 */
package com.lanmeto.anysharecloud.ui.clouddisk;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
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
import com.lanmeto.anysharecloud.bean.upload.ANAudioInfo;
import com.lanmeto.anysharecloud.bean.upload.UploadFileInfo;
import com.lanmeto.anysharecloud.common.AnimateFirstDisplayListener;
import com.lanmeto.anysharecloud.common.UploadListItem;
import com.lanmeto.anysharecloud.ui.MainActivity;
import com.lanmeto.anysharecloud.util.DisplayImageOptionsUtil;
import com.lanmeto.anysharecloud.util.SdcardFileUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述 选择音频
 */
public class UploadMusicActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView mListView;
	/**
	 * Filled only when the next-step button is pressed, then sent as the result.
	 */
	private List<UploadFileInfo> mSelectedFileList;
	/**
	 * Rows read from the media store; stays null if the query threw.
	 */
	private List<UploadFileInfo> mUploadFileList;
	private UploadAudioAdapter mUploadAudioAdapter;
	/**
	 * Selection state keyed by list position; a missing key and false both mean unchecked, so
	 * counting must look at the values, not the map's size.
	 */
	private Map<Integer, Boolean> mSelectMap;
	private Button mBtnNextStep;
	private TextView mTitle;
	private RelativeLayout mBackLayout;
	private ImageLoadingListener animateFirstListener = AnimateFirstDisplayListener
			.getInstance();
	/**
	 * Assigned once in initData and handed to the image loader for each row's icon.
	 */
	DisplayImageOptions options;

	@Override
	public View initView() {
		return View.inflate(mContext, R.layout.activity_upload, null);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Must run first because it looks up the views configured below.
		initComponents();
		mTitle.setText(R.string.upload_choose_music);
		mBtnNextStep.setOnClickListener(this);
		// The button starts disabled and grey until at least one row is checked; onItemClick keeps
		// it in step.
		mBtnNextStep.setEnabled(false);
		mBtnNextStep.setTextColor(getResources().getColor(R.color.gray_919191));
		mListView.setOnItemClickListener(this);
		mBackLayout.setOnClickListener(this);
		options = DisplayImageOptionsUtil.getSimpleBitmapOptions(
				R.drawable.ic_stub, R.drawable.ic_empty);
	}

	@SuppressLint("UseSparseArrays")
	private void initComponents() {
		mSelectMap = new HashMap<Integer, Boolean>();
		mUploadAudioAdapter = new UploadAudioAdapter();
		mSelectedFileList = new ArrayList<UploadFileInfo>();
		mListView = (ListView) findViewById(R.id.upload_listview);
		mBtnNextStep = (Button) findViewById(R.id.upload_btn_nextstep);
		mTitle = (TextView) findViewById(R.id.upload_activity_title_tv);
		mBackLayout = (RelativeLayout) findViewById(R.id.upload_activity_title_back);
		showAllAudio();
	}

	private void showAllAudio() {
		// Any failure while reading the media store ends here quietly: no adapter is set and no
		// toast is shown.
		try {
			mUploadFileList = getAudioList();
		} catch (Exception e) {
			return;
		}
		if (mUploadFileList.size() > 0) {
			// 全部音频
			mListView.setAdapter(mUploadAudioAdapter);
			
		} else {
			Toast.makeText(UploadMusicActivity.this,
					getString(R.string.toast_music_empty), Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Reads path, MIME type, display name and size from each cursor row, in cursor order, into
	 * ANAudioInfo objects.
	 */
	private ArrayList<UploadFileInfo> getAudioList() throws Exception {
		String[] mMusicListQueryArgs = new String[] {
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.MIME_TYPE,
				MediaStore.Audio.Media.SIZE
				};

		ContentResolver cr = mContext.getContentResolver();
		Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				mMusicListQueryArgs, null, null, null);
		ArrayList<UploadFileInfo> musicFileLists = new ArrayList<UploadFileInfo>();
		// An empty cursor makes moveToFirst return false, so the result is an empty list rather
		// than an exception.
		if (cursor.moveToFirst()) {
			do {
				ANAudioInfo mediaInfo = new ANAudioInfo();
				mediaInfo.mFilePath = cursor.getString(cursor
						.getColumnIndexOrThrow("_data"));
				mediaInfo.mMimeType = cursor.getString(cursor
						.getColumnIndexOrThrow("mime_type"));
				mediaInfo.mTitle = cursor.getString(cursor
						.getColumnIndexOrThrow("_display_name"));
				int size = (int) cursor.getLong(cursor
						.getColumnIndexOrThrow("_size"));
				mediaInfo.mSize = size;
				musicFileLists.add(mediaInfo);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return musicFileLists;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upload_activity_title_back:
			finish();
			backActivityAnimation(); /* 跳转动画 */
			break;
		case R.id.upload_btn_nextstep:
			// Walks only positions that were tapped at least once, skipping those toggled back to
			// false; HashMap order means the result need not follow list order.
			for (int key : mSelectMap.keySet()) {
				if (mSelectMap.get(key)) {
					UploadFileInfo item = (UploadFileInfo) mUploadAudioAdapter
							.getItem(key);
					mSelectedFileList.add(item);
				}
			}
			Intent intent = new Intent(UploadMusicActivity.this,
					MainActivity.class);
			// The cast relies on mSelectedFileList being the ArrayList created in initComponents.
			intent.putParcelableArrayListExtra("selectdata",
					(ArrayList<? extends Parcelable>) mSelectedFileList);
			// The caller must match result code 2204 and the "selectdata" key to read the chosen
			// files.
			setResult(2204, intent);
			finish();
			backActivityAnimation(); /* 跳转动画 */
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// A null entry means the row was never tapped, so it counts as unchecked; for example, the
		// first tap on position 3 stores true and a second tap stores false.
		if ((mSelectMap.get(position) == null) || !mSelectMap.get(position)) {
			mSelectMap.put(position, true);
		} else {
			mSelectMap.put(position, false);
		}

		// Recounted from all map values on every tap rather than kept as a running total.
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
		mUploadAudioAdapter.notifyDataSetChanged();
	}

	/**
	 * Zero selections give the plain upload label; otherwise the count is formatted into
	 * upload_nextstep_num, so two checked rows put 2 into that string.
	 */
	private String getUploadText(int SelectedNum) {
		return (SelectedNum == 0) ? getString(R.string.upload) : String.format(
				getString(R.string.upload_nextstep_num), SelectedNum);
	}

	@Override
	protected void onDestroy() {
		// Drops cached bitmaps from the image loader before releasing the list and the selection
		// map.
		mImageLoader.clearMemoryCache();
		if (mUploadFileList != null) {
			mUploadFileList.clear();
			mUploadFileList = null;
		}
		if (mSelectMap != null) {
			mSelectMap.clear();
			mSelectMap = null;
		}

		super.onDestroy();
	}

	/**
	 * Positions double as item ids and as mSelectMap keys, so the list must not be reordered while
	 * selections exist.
	 */
	class UploadAudioAdapter extends BaseAdapter {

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
			// Reuses a recycled UploadListItem when the ListView supplies one; every field is
			// rebound below so nothing from an earlier row remains.
			if (convertView == null) {
				itemView = new UploadListItem(mContext);
				itemView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.MATCH_PARENT));
			} else {
				itemView = (UploadListItem) convertView;
			}
			// The cast requires each element to be an ANAudioInfo, as built by getAudioList.
			ANAudioInfo item = (ANAudioInfo) mUploadFileList.get(position);
			itemView.mFiletitle.setText(item.mTitle);
			itemView.mFileInfo.setText(SdcardFileUtil.FormetFileSize(item.mSize));
			itemView.setItemPath(item.mFilePath);
			itemView.mIsDirectory = false;
			// 音频图标（资源 id 写死在 URI 中）
			String imageUri = "drawable://2130837763";
			mImageLoader.displayImage(imageUri, itemView.mImgView, options,
					animateFirstListener);
			// The checkbox cannot take focus or clicks, so taps reach the ListView and go through
			// onItemClick.
			itemView.mCheckBox.setFocusable(false);
			itemView.mCheckBox.setClickable(false);
			itemView.setChecked((mSelectMap.get(position)) != null ? mSelectMap
					.get(position) : false);
			return itemView;
		}

	}
}
