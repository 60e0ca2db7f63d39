/*
 * Lets the user pick images from the device's media store, grouped by parent folder, and returns
 * the picks to the calling screen. initData starts a worker thread that queries MediaStore and
 * builds a folder-name-to-images map. The thread posts that map as SCAN_IMAGE_OK to the handler,
 * which builds the folder grid. Tapping a folder shows its images in a second grid, and mSelectMap
 * holds the checked state by position in mList. The next-step button sends the checked items back
 * as result 2203; back returns from the image grid to the folder grid, or closes the screen.
 */
package com.lanmeto.anysharecloud.ui.clouddisk;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.base.view.BaseActivity;
import com.lanmeto.anysharecloud.bean.upload.ANPictureInfo;
import com.lanmeto.anysharecloud.bean.upload.UploadFileInfo;
import com.lanmeto.anysharecloud.common.AnimateFirstDisplayListener;
import com.lanmeto.anysharecloud.ui.MainActivity;
import com.lanmeto.anysharecloud.util.DisplayImageOptionsUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * UploadImageActivity 上传图片
 */
public class UploadImageActivity extends BaseActivity implements
		View.OnClickListener {

	/** 标题 */
	private TextView mTextViewTitle;
	private ImageButton mImageButtonTitleBack;
	/** 主内容 */
	private GridView mImageGridView;
	/**
	 * Container of the image grid; it is visible only while a folder is open.
	 */
	private RelativeLayout mImageLayout;
	private GridView mImageFloderGirdView;
	/**
	 * Its visibility decides which screen is shown: GONE means a folder's images are showing,
	 * VISIBLE means the folder list is showing. onBackPressed relies on this.
	 */
	private RelativeLayout mImageFolderLayout;
	/** 操作 */
	private Button mBtnNextStep;

	/**
	 * Rebuilt on each folder tap, because it reads mList, which changes per folder.
	 */
	private UploadImageAdapter mUploadImageAdapter;

	/**
	 * Maps a folder name to its images. The scanning thread fills a map of its own and hands it
	 * over in the scan message, so it never touches this screen's fields.
	 */
	private HashMap<String, List<UploadFileInfo>> mImageGroupMap;
	/**
	 * One entry per folder, built from mImageGroupMap; null when the scan found no images.
	 */
	private List<UploadImageGroup> mImageList;
	private ImageGroupAdapter mImageGroupAdapter;
	/**
	 * Images of the folder now open. The integer keys of mSelectMap are positions in this list.
	 */
	private List<UploadFileInfo> mList;
	
	private ProgressDialog mprogressDialogScanImage;

	/** Handler的标识 */
	private final static int SCAN_IMAGE_OK = 126;

	/**
	 * Refilled from scratch on each next-step click.
	 */
	private List<UploadFileInfo> mSelectList;
	/**
	 * Position in mList mapped to its checked state. It is reset whenever a folder is opened.
	 */
	private HashMap<Integer, Boolean> mSelectMap;

	private LayoutInflater mLayoutInflater;
	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = AnimateFirstDisplayListener
			.getInstance();

	/**
	 * Inflates the whole screen layout with no parent view.
	 */
	@Override
	public View initView() {
		return View.inflate(mContext, R.layout.activity_uploadimage, null);
	}

	/**
	 * Creates the collections before any listener or adapter can read them, so it runs first in
	 * initData.
	 */
	@SuppressLint("UseSparseArrays")
	private void initComponents() {
		mSelectList = new ArrayList<UploadFileInfo>();
		mSelectMap = new HashMap<Integer, Boolean>();
		mImageGroupMap = new HashMap<String, List<UploadFileInfo>>();
		mImageGridView = (GridView) findViewById(R.id.upload_image_gridview);
		mImageLayout = (RelativeLayout) findViewById(R.id.image_gridview_layout);

		mTextViewTitle = (TextView) findViewById(R.id.upload_image_title_tv);
		mImageButtonTitleBack = (ImageButton) findViewById(R.id.upload_image_activity_title_back);
		mImageFloderGirdView = (GridView) findViewById(R.id.upload_image_floder_gridview);
		mImageFolderLayout = (RelativeLayout) findViewById(R.id.image_floder_gridview_layout);
		mBtnNextStep = (Button) findViewById(R.id.upload_image_btn_nextstep);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		initComponents();
		options = DisplayImageOptionsUtil.getSimpleBitmapOptions(
				R.drawable.ic_stub, R.drawable.upload_pictures_no);

		mLayoutInflater = getLayoutInflater();

		mTextViewTitle.setText(R.string.upload_choose_pictrue);
		mImageButtonTitleBack.setOnClickListener(this);
		// Nothing is selected yet, so the button starts disabled and grey.
		mBtnNextStep.setEnabled(false);
		mBtnNextStep.setTextColor(getResources().getColor(R.color.gray_919191));
		mBtnNextStep.setOnClickListener(this);
		// getImagesFromSDCard only shows the dialog and starts the worker thread. The folder grid
		// gets its adapter later, in the handler.
		try {
			getImagesFromSDCard();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mImageFloderGirdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The group's folder name is the same string used as the map key, because both
				// come from the same scan map.
				List<UploadFileInfo> childList = mImageGroupMap
						.get(mImageList.get(position).getFolderName());
				
				mTextViewTitle.setText(mImageList.get(position).getFolderName());

				mImageLayout.setVisibility(View.VISIBLE);
				mBtnNextStep.setVisibility(View.VISIBLE);
				mImageFolderLayout.setVisibility(View.GONE);

				// 选中状态只对应当前文件夹中的图片
				mSelectMap.clear();
				for (int i = 0; i < childList.size(); i++) {
					mSelectMap.put(i, false);
				}
				mBtnNextStep.setEnabled(false);
				mBtnNextStep.setTextColor(getResources().getColor(R.color.gray_919191));
				mBtnNextStep.setText(getUploadText(0));
				// mList must be assigned before the adapter is created and set, because getCount
				// and getView read it.
				mList = childList;
				mUploadImageAdapter = new UploadImageAdapter();
				mImageGridView.setAdapter(mUploadImageAdapter);
			}
		});
		
		mImageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A missing key counts as unchecked, so the first tap on any position checks it.
				if (mSelectMap.get(position) == null
						|| !mSelectMap.get(position)) {
					mSelectMap.put(position, true);
				} else {
					mSelectMap.put(position, false);
				}
				// The count is rebuilt by scanning the whole map. For example, positions 1 and 4
				// true gives counts 2, an enabled white button and the text from getUploadText(2).
				int counts = 0;
				for (int k : mSelectMap.keySet()) {
					if (mSelectMap.get(k)) {
						++counts;
					}
				}
				if (counts == 0) {
					mBtnNextStep.setEnabled(false);
					mBtnNextStep.setTextColor(getResources().getColor(
							R.color.gray_919191));
				} else {
					mBtnNextStep.setEnabled(true);
					mBtnNextStep.setTextColor(getResources().getColor(
							R.color.white));
				}
				mBtnNextStep.setText(UploadImageActivity.this
						.getUploadText(counts));
				// Rebinds the visible cells so each checkbox matches the map again; that rebind is
				// what triggers the check animation.
				mUploadImageAdapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * Returns the checked positions in the HashMap's iteration order, with no explicit sorting.
	 */
	public List<Integer> getSelectedItmsPosition() {
		List<Integer> integerList = new ArrayList<Integer>();
		Iterator<Map.Entry<Integer, Boolean>> iterator = mSelectMap.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, Boolean> entry = iterator.next();
			if (entry.getValue()) {
				integerList.add(entry.getKey());
			}
		}
		return integerList;
	}

	/**
	 * 组装分组界面GridView的数据源，因为我们扫描手机的时候将图片信息放在HashMap中 所以需要遍历HashMap将数据组装成List
	 * 
	 * @param mGruopMap
	 * @return
	 */
	private List<UploadImageGroup> subGroupOfImage(
			HashMap<String, List<UploadFileInfo>> mGruopMap) {
		// An empty map gives null rather than an empty list; ImageGroupAdapter.getCount turns null
		// into 0.
		if (mGruopMap.size() == 0) {
			return null;
		}
		List<UploadImageGroup> list = new ArrayList<UploadImageGroup>();

		Iterator<Map.Entry<String, List<UploadFileInfo>>> it = mGruopMap.entrySet()
				.iterator();
		while (it.hasNext()) {
			Map.Entry<String, List<UploadFileInfo>> entry = it.next();
			UploadImageGroup mImageGroup = new UploadImageGroup();

			String key = entry.getKey();
			List<UploadFileInfo> value = entry.getValue();

			mImageGroup.setFolderName(key);
			mImageGroup.setImageCounts(value.size());
			// Each list holds at least one image, since the scan creates a list only when it adds
			// to it, so get(0) always has an element to return.
			mImageGroup.setTopImagePath(value.get(0).mFilePath);

			list.add(mImageGroup);
		}

		return list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upload_image_activity_title_back: {
			onBackPressed();
			break;
		}
		case R.id.upload_image_btn_nextstep: {
			mSelectList.clear();
			// Each checked position is mapped back to its item in mList, so the returned order
			// follows the map's key iteration.
			for (int k : mSelectMap.keySet()) {
				if (mSelectMap.get(k)) {
					UploadFileInfo item = mList.get(k);
					mSelectList.add(item);
				}
			}
			Intent intent = new Intent(this, MainActivity.class);
			intent.putParcelableArrayListExtra("selectdata",
					(ArrayList) mSelectList);
			// Passes the selected items under the extra key "selectdata", with result code 2203.
			setResult(2203, intent);
			finish();
			break;
		}
		}
	}

	/**
	 * Handler 扫描图片成功后，更新UI
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		// Runs on the thread that created the handler. It swaps in the worker's map, derives the
		// folder list, closes the loading dialog and sets a new folder adapter.
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SCAN_IMAGE_OK:
				mImageGroupMap = (HashMap<String, List<UploadFileInfo>>) msg.obj;
				mImageList = subGroupOfImage(mImageGroupMap);
				// 更新界面
				mprogressDialogScanImage.dismiss();
				mImageGroupAdapter = new ImageGroupAdapter();
				mImageFloderGirdView.setAdapter(mImageGroupAdapter);
			}
		}
	};

	private void getImagesFromSDCard() throws Exception {
		// The dialog stays up until the handler receives SCAN_IMAGE_OK; onDestroy also dismisses
		// it.
		mprogressDialogScanImage = ProgressDialog.show(this, null, "加载中");

		new Thread(new Runnable() {

			@Override
			public void run() {
				// The worker fills a local map and shares it only through the message, so no
				// activity field is written off the UI thread.
				HashMap<String, List<UploadFileInfo>> imageGroupMap = new HashMap<String, List<UploadFileInfo>>();
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = UploadImageActivity.this
						.getContentResolver();
				String[] projection = { MediaStore.Images.Media._ID,
						MediaStore.Images.Media.DISPLAY_NAME,
						MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.SIZE };
				// No selection and no sort order are passed, so every external image is returned
				// in the provider's default order.
				Cursor cursor = mContentResolver.query(mImageUri, projection,
						null, null,
						null);
				// A null cursor still sends the empty map, so the dialog closes and the folder
				// grid shows zero items.
				if (null == cursor) {
					handler.obtainMessage(SCAN_IMAGE_OK, imageGroupMap).sendToTarget();
					return;
				}

				// 遍历游标，将图片信息保存在HashMap<String,List<UploadFileInfo>>中，
				// 以父文件夹名称为Key,对应文件夹下的图片信息为一个List<UploadFileInfo>
				while (cursor.moveToNext()) {

					// Added to List<UploadFileInfo> below, so ANPictureInfo must be a subtype of
					// UploadFileInfo.
					ANPictureInfo mImageInfo = new ANPictureInfo();
					String path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					mImageInfo.mFilePath = path;
					mImageInfo.mTitle = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
					mImageInfo.mSize = cursor
							.getLong(cursor
									.getColumnIndex(MediaStore.Images.Media.SIZE));
					// Only the last directory name is the key. For example, /a/Camera/x.jpg and
					// /b/Camera/y.jpg both land in group "Camera".
					File mParentFile = new File(path).getParentFile();
					String mKey = mParentFile.getName();

					// The first image of a folder creates its list; later images append to it.
					if (!imageGroupMap.containsKey(mKey)) {
						List<UploadFileInfo> mImageInfos = new ArrayList<UploadFileInfo>();
						mImageInfos.add(mImageInfo);
						imageGroupMap.put(mKey, mImageInfos);
					} else {
						imageGroupMap.get(mKey).add(mImageInfo);
					}
				}
				// The message goes out before the cursor is closed; closing still happens on this
				// worker thread.
				handler.obtainMessage(SCAN_IMAGE_OK, imageGroupMap).sendToTarget();
				cursor.close();
			}
		}).start();
	}

	/**
	 * ViewHolder 用于缓存文件夹的控件
	 */
	private class ImageGroupViewHolder {
		/**
		 * The cover image, folder name and image count of one folder cell, cached in the cell's
		 * tag.
		 */
		public ImageView mImageView;
		public TextView mTextViewTitle;
		public TextView mTextViewCounts;
	}

	/**
	 * 主要作用是扫描图片结束后，显示图片目录的GridView的Adapter，不是我们要上传图片的GridView的Adapter 数据源也是List<UploadImageGroup>
	 */
	private class ImageGroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// 没有扫描到图片时数据源为 null
			return mImageList == null ? 0 : mImageList.size();
		}

		@Override
		public Object getItem(int position) {
			// Reads mImageList directly; the grid calls this only for positions below getCount.
			return mImageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			UploadImageGroup mImageGroup = mImageList.get(position);

			String path = mImageGroup.getTopImagePath();

			ImageGroupViewHolder mImageGroupViewHolder = null;

			// A cell is inflated only when the grid supplies no recycled view; a recycled view
			// reuses the holder stored in its tag.
			if (convertView == null) {
				mImageGroupViewHolder = new ImageGroupViewHolder();
				convertView = mLayoutInflater.inflate(
						R.layout.activity_upload_image_folder_gridview_item,
						null);
				mImageGroupViewHolder.mImageView = (ImageView) convertView
						.findViewById(R.id.upload_image_group_image);
				mImageGroupViewHolder.mTextViewTitle = (TextView) convertView
						.findViewById(R.id.upload_image_group_title);
				mImageGroupViewHolder.mTextViewCounts = (TextView) convertView
						.findViewById(R.id.upload_image_group_count);

				convertView.setTag(mImageGroupViewHolder);

			} else {
				mImageGroupViewHolder = (ImageGroupViewHolder) convertView
						.getTag();
			}

			mImageGroupViewHolder.mTextViewTitle.setText(mImageGroup
					.getFolderName());
			mImageGroupViewHolder.mTextViewCounts.setText(Integer
					.toString(mImageGroup.getImageCounts()));

			String pathPrefixes = "file://" + path;

			mImageLoader.displayImage(pathPrefixes,
					mImageGroupViewHolder.mImageView, options,
					animateFirstListener);
			return convertView;
		}

	}

	/**
	 * 保存文件夹信息的类
	 */
	private class UploadImageGroup {
		/** 文件夹中的一张图片路径，用来显示文件夹封面图片 */
		private String topImagePath;
		/** 文件夹名称 */
		private String folderName;
		/** 图片的数量 */
		private int imageCounts;

		public String getTopImagePath() {
			return topImagePath;
		}

		public void setTopImagePath(String topImagePath) {
			this.topImagePath = topImagePath;
		}

		public String getFolderName() {
			return folderName;
		}

		public void setFolderName(String folderName) {
			this.folderName = folderName;
		}

		public int getImageCounts() {
			return imageCounts;
		}

		public void setImageCounts(int imageCounts) {
			this.imageCounts = imageCounts;
		}
	}

	/**
	 * UploadImageAdapter 的 ViewHolder
	 */
	private static class ViewHolder {

		/**
		 * Cached in each image cell's tag so recycled cells skip findViewById.
		 */
		public CheckBox mCheckBox;
		public ImageView mImageView;
	}

	/**
	 * UploadImageAdapter
	 */
	@SuppressLint("InflateParams")
	private class UploadImageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public UploadImageAdapter() {
			mInflater = LayoutInflater.from(UploadImageActivity.this);
		}

		@Override
		public int getCount() {
			// mList is set just before this adapter is created, so it is not null while the
			// adapter is in use.
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UploadFileInfo item = mList.get(position);
			String path = item.mFilePath;
			final ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.activity_upload_image_gridview_item, null);
				holder = new ViewHolder();
				holder.mCheckBox = (CheckBox) convertView
						.findViewById(R.id.upload_image_gv_item_checkbox);
				holder.mImageView = (ImageView) convertView
						.findViewById(R.id.upload_image_gv_item_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Not clickable, so taps reach the grid's item listener, and the checked state comes
			// only from mSelectMap.
			holder.mCheckBox.setClickable(false);
			// Set before setChecked on every bind. CompoundButton calls the listener only when the
			// state actually changes, so the animation plays just when a bind flips the box.
			holder.mCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							addAnimation(holder.mCheckBox);
						}

					});
			// A position missing from the map binds as unchecked.
			holder.mCheckBox
					.setChecked(mSelectMap.containsKey(position) ? mSelectMap
							.get(position) : false);
			// Same local-file URI form as the folder cover images.
			String pathPrefixes = "file://" + path;
			mImageLoader.displayImage(pathPrefixes, holder.mImageView,
					options, animateFirstListener);
			return convertView;

		}

	}

	/** 返回上传文件按钮的文字 */
	private String getUploadText(int count) {
		// 0 gives the plain upload label. For example, 3 formats upload_nextstep_num with 3.
		if (count == 0) {
			return getString(R.string.upload);
		} else {
			return String.format(getString(R.string.upload_nextstep_num),
					count);
		}
	}

	/**
	 * 选中动画
	 * @param checkBox
	 */
	private void addAnimation(View checkBox) {
		// 14 keyframes, shared by X and Y, scale the box from half size up to 1.3 and settle back
		// at 1 within 150 ms.
		float[] vaules = new float[] { 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1f, 1.1f,
				1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1f };
		AnimatorSet set = new AnimatorSet();
		ObjectAnimator s_ObjectAnimatorX = ObjectAnimator.ofFloat(checkBox,
				"scaleX", vaules);
		ObjectAnimator s_ObjectAnimatorY = ObjectAnimator.ofFloat(checkBox,
				"scaleY", vaules);
		set.playTogether(s_ObjectAnimatorX, s_ObjectAnimatorY);
		set.setDuration(150);
		set.start();
	}

	@Override
	public void onBackPressed() {
		// GONE means a folder's image grid is open, so back returns to the folder list instead of
		// leaving. mSelectMap is left as is until the next folder tap resets it.
		if (mImageFolderLayout.getVisibility() == View.GONE) {
			mImageLoader.clearMemoryCache();
			mImageFolderLayout.setVisibility(View.VISIBLE);
			mImageLayout.setVisibility(View.GONE);
			mBtnNextStep.setVisibility(View.GONE);
			mTextViewTitle.setText(R.string.upload_choose_pictrue);
		}else if (mImageFolderLayout.getVisibility() == View.VISIBLE) {
			// The screen finishes first, then backActivityAnimation is called.
			finish();
			backActivityAnimation();
		}
	}

	@Override
	protected void onDestroy() {
		// Frees cached bitmaps, then empties and drops each collection so the lists it held are
		// released.
		mImageLoader.clearMemoryCache();
		if (mImageGroupMap != null) {
			mImageGroupMap.clear();
			mImageGroupMap = null;
		}
		if (mImageList != null) {
			mImageList.clear();
			mImageList = null;
		}
		if (mList != null) {
			mList.clear();
			mList = null;
		}
		// This drops a queued SCAN_IMAGE_OK so it is not handled after the fields above have been
		// cleared. A scan still running sends its message later; the dialog is closed here with
		// the window it belongs to.
		handler.removeCallbacksAndMessages(null);
		if (mprogressDialogScanImage != null) {
			mprogressDialogScanImage.dismiss();
		}
		super.onDestroy();
	}
}
