/*
 * Lets the user browse the device's primary storage one directory at a time and pick files to
 * upload. showDocFile reads a directory through getDocFileMap into lists keyed by document kind,
 * then flattens them into mUploadFileList, which the inner adapter draws. onItemClick either opens
 * a directory or toggles that row in mSelectMap, and the next-step button turns the selected rows
 * into a list returned as the activity result. Back navigation moves up to the parent directory
 * until it reaches the storage root, then closes. Selection is keyed by list position, so it only
 * has meaning for the listing it was made in.
 */
package com.lanmeto.anysharecloud.ui.clouddisk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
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
import com.lanmeto.anysharecloud.bean.upload.ANDocInfo;
import com.lanmeto.anysharecloud.bean.upload.UploadFileInfo;
import com.lanmeto.anysharecloud.common.AnimateFirstDisplayListener;
import com.lanmeto.anysharecloud.common.UploadListItem;
import com.lanmeto.anysharecloud.ui.MainActivity;
import com.lanmeto.anysharecloud.util.DisplayImageOptionsUtil;
import com.lanmeto.anysharecloud.util.SdcardFileUtil;
import com.lanmeto.libcommon.util.StorageUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * @Description: 选择上传文件
 */
public class UploadFileActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private ListView mListView;
	private Button mBtnNextStep;
	private RelativeLayout mBackLayout;
	private TextView mTitle;
	/**
	 * Maps a list position to its selected flag; an entry set to false counts the same as a
	 * missing one.
	 */
	private Map<Integer, Boolean> mSelectMap;
	private List<UploadFileInfo> mSelectedFileList;
	/**
	 * Flattened listing of the current directory; categories follow HashMap iteration order, so
	 * rows are grouped by kind but not sorted.
	 */
	private List<UploadFileInfo> mUploadFileList;
	private UploadDocFileAdapter mUploadDocFileAdapter;
	private Map<String, List<UploadFileInfo>> mUploadFileMap;
	/**
	 * Directory currently shown; back navigation reads and rewrites only its mFilePath.
	 */
	private ANDocInfo mCurrentFile;
	/**
	 * The Animate first listener.
	 */
	private ImageLoadingListener animateFirstListener = AnimateFirstDisplayListener.getInstance();
	DisplayImageOptions options;
	
	@Override
	public View initView() {
		return View.inflate(mContext, R.layout.activity_upload, null);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		initComponents();
		mTitle.setText(R.string.upload_choose_file);
		mListView.setOnItemClickListener(this);
		mBackLayout.setOnClickListener(this);
		mBtnNextStep.setOnClickListener(this);
		mBtnNextStep.setEnabled(false);
		mBtnNextStep.setTextColor(this.getResources().getColor(R.color.gray_919191));
		options = DisplayImageOptionsUtil.getSimpleBitmapOptions(R.drawable.ic_stub, R.drawable.ic_empty);
	};
	
	@SuppressLint("UseSparseArrays")
	private void initComponents() {
		mSelectMap = new HashMap<Integer, Boolean>();
		mUploadDocFileAdapter = new UploadDocFileAdapter();
		mSelectedFileList = new ArrayList<UploadFileInfo>();
		mBtnNextStep = (Button)this.findViewById(R.id.upload_btn_nextstep);
		mListView = (ListView)this.findViewById(R.id.upload_listview);
		mTitle = (TextView)this.findViewById(R.id.upload_activity_title_tv);
		mBackLayout = (RelativeLayout)this.findViewById(R.id.upload_activity_title_back);
		mCurrentFile = new ANDocInfo();
		// Browsing starts here, and onBackPressed compares against the same path to decide when to
		// close instead of going up.
		mCurrentFile.mFilePath = StorageUtil.getPrimaryStoragePath(mContext);
		mCurrentFile.mIsDirectory = true;
		showDocFile(mCurrentFile.mFilePath);
	}
	
	private void showDocFile(String filePath){
		// The selection belonged to the directory listed before: a new listing starts with none.
		mSelectMap.clear();
		mBtnNextStep.setEnabled(false);
		mBtnNextStep.setTextColor(getResources().getColor(R.color.gray_919191));
		mBtnNextStep.setText(getUploadText(0));
		// If reading the directory throws, the method returns with the previous mUploadFileList
		// still in place, though the selection is already cleared.
		try {
			mUploadFileMap = getDocFileMap(filePath);
		} catch (Exception e) {
			return ;
		}
		mUploadFileList=getFileListFromMap(mUploadFileMap, "all");
		// For an empty directory only a toast is shown and setAdapter is skipped.
		if(mUploadFileList.size()>0){
			mListView.setAdapter(mUploadDocFileAdapter);
		}else{
			Toast.makeText(this, getString(R.string.toast_dir_empty), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * With "all", every category list is concatenated into a new list; any other key returns the
	 * map's own list, or null for a key that is not present.
	 */
	private List<UploadFileInfo> getFileListFromMap(Map<String, List<UploadFileInfo>> uploadFileMap, String category) {
		List<UploadFileInfo> docFiles = new ArrayList<UploadFileInfo>();
		if (category.equals("all")) {
			for (Iterator<Map.Entry<String, List<UploadFileInfo>>> it = uploadFileMap.entrySet().iterator(); it.hasNext();) {  
		        Map.Entry<String, List<UploadFileInfo>> entry = it.next();
		        docFiles.addAll(entry.getValue());
			}
		} else {
			docFiles = uploadFileMap.get(category);
		}
		return docFiles;
	}
	
	/**
	 * Sorts each entry of one directory into a list by case-insensitive extension, for example
	 * "Report.DOCX" goes to "word". Directories are sorted by the extension of their name as well,
	 * so a folder named "a.pdf" lands in "pdf".
	 */
	private Map<String, List<UploadFileInfo>> getDocFileMap(String filePath) throws Exception {
		Map<String, List<UploadFileInfo>> docFileMap = new HashMap<String, List<UploadFileInfo>>();
		List<UploadFileInfo> otherFiles = new ArrayList<UploadFileInfo>();
		List<UploadFileInfo> wordFiles = new ArrayList<UploadFileInfo>();
		List<UploadFileInfo> pptFiles = new ArrayList<UploadFileInfo>();
		List<UploadFileInfo> excelFiles = new ArrayList<UploadFileInfo>();
		List<UploadFileInfo> pdfFiles = new ArrayList<UploadFileInfo>();
		List<UploadFileInfo> txtFiles = new ArrayList<UploadFileInfo>();
		File root = new File(filePath);
		// listFiles is null when the path is not a readable directory; the empty map then flattens
		// to an empty list.
		if (root.listFiles() == null)
			return docFileMap;
		for (File file : root.listFiles()) {
			ANDocInfo info = new ANDocInfo();
			info.mFilePath = file.getAbsolutePath();
			info.mTitle = file.getName();
			// Taken for directories too, but the adapter does not show a size for them.
			info.mSize = file.length();
			
			if (file.isDirectory()) {
				info.mResourceId = R.drawable.directory_normal;
				info.mIsDirectory = true;
			} else {
				info.mResourceId = SdcardFileUtil.getFileDrawable(info.mTitle);
				info.mIsDirectory = false;
			}
			String str = SdcardFileUtil.getExtensionName(info.mTitle);
			if (null == str) {
				otherFiles.add(info);
			} else {
				if (str.compareToIgnoreCase("doc") == 0 || str.compareToIgnoreCase("docx") == 0) {
					wordFiles.add(info);
				} else if (str.compareToIgnoreCase("xls") == 0 || str.compareToIgnoreCase("xlsx") == 0) {
					excelFiles.add(info);
				} else if (str.compareToIgnoreCase("ppt") == 0 || str.compareToIgnoreCase("pptx") == 0) {
					pptFiles.add(info);
				} else if (str.compareToIgnoreCase("pdf") == 0) {
					pdfFiles.add(info);
				} else if (str.compareToIgnoreCase("txt") == 0) {
					txtFiles.add(info);
				} else {
					otherFiles.add(info);
				}
			}
		}
		docFileMap.put("word", wordFiles);
		docFileMap.put("excel", excelFiles);
		docFileMap.put("ppt", pptFiles);
		docFileMap.put("pdf", pdfFiles);
		docFileMap.put("txt", txtFiles);
		docFileMap.put("other", otherFiles);
		return docFileMap;
	}
	
	/**
	 * A null mFilePath makes the comparison throw, and the catch then closes the activity like the
	 * root case.
	 */
	@Override
	public void onBackPressed() {
		try {
			if(mCurrentFile.mFilePath.compareTo(StorageUtil.getPrimaryStoragePath(mContext)) == 0){
				super.onBackPressed();
				finish();
				backActivityAnimation();
			}else{
				File file = new File(mCurrentFile.mFilePath);
				mCurrentFile.mFilePath=file.getParent();
				showDocFile(mCurrentFile.mFilePath);
			}
		} catch (Exception e) {
			finish();
			backActivityAnimation();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if((null == mUploadFileList) || (0 == mUploadFileList.size()))
		{
			return;
		}
		// The cast holds because getDocFileMap only stores ANDocInfo objects; position indexes the
		// same list the adapter draws.
		ANDocInfo docFile = (ANDocInfo) mUploadFileList.get(position);
		if("".equals(docFile.mFilePath))
			return;
		if(docFile.mIsDirectory){
			mCurrentFile = docFile;
			mSelectMap.clear();
			showDocFile(docFile.mFilePath);
			// Redraws the rows even when the new directory was empty and setAdapter was skipped.
			mUploadDocFileAdapter.notifyDataSetChanged();
		}else{
			// Toggles the row: a missing or false entry becomes true, and true becomes false. For
			// example, two clicks on position 3 leave it false, and the count below, taken over
			// all values, ignores it.
			if (mSelectMap.get(position) == null || mSelectMap.get(position) == false) {
				mSelectMap.put(position, true);
			} else {
				mSelectMap.put(position, false);
			}
			int count = 0;
			for (boolean value : mSelectMap.values()) {
				if(value){
					count++;
				}
			}
			if(count == 0){
				mBtnNextStep.setEnabled(false);
				mBtnNextStep.setTextColor(getResources().getColor(R.color.gray_919191));
			}else{
				mBtnNextStep.setEnabled(true);
				mBtnNextStep.setTextColor(getResources().getColor(R.color.white));
			}
			mBtnNextStep.setText(getUploadText(count));
			mUploadDocFileAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upload_activity_title_back:
			onBackPressed();
			break;
		case R.id.upload_btn_nextstep:
			// Collects the rows whose flag is true, in HashMap key order, and returns them with
			// result code 2202 before finishing.
			for (int key : mSelectMap.keySet()) {
				if(mSelectMap.get(key)){
					UploadFileInfo info = (UploadFileInfo) mUploadDocFileAdapter.getItem(key);
					mSelectedFileList.add(info);
				}
			}
			Intent intent = new Intent(UploadFileActivity.this,MainActivity.class);
			intent.putParcelableArrayListExtra("selectdata", (ArrayList)mSelectedFileList);
			setResult(2202, intent);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * A count of 0 gives the plain upload label; a count of 2 fills upload_nextstep_num with 2.
	 */
	private String getUploadText(int count) {
		String text;
		if (0 == count) {
			text = getString(R.string.upload);
		}else{
			text = String.format(getString(R.string.upload_nextstep_num),count);
		}
		return text;
	}
	
	/**
	 * Reads the activity's mUploadFileList and mSelectMap each time a row is drawn, so changes to
	 * them appear after notifyDataSetChanged.
	 */
	class UploadDocFileAdapter extends BaseAdapter {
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
			UploadListItem item;
            // A recycled row is reused, so every field set below must be set on each call to clear
            // values left from the row it last showed.
            if (convertView == null) {
            	item = new UploadListItem(mContext);
            	item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,AbsListView.LayoutParams.FILL_PARENT));
            } else {
            	item = (UploadListItem) convertView;
            }
            ANDocInfo info = (ANDocInfo)mUploadFileList.get(position);
            item.mFiletitle.setText(info.mTitle);
			item.setItemPath(info.mFilePath);
			item.mIsDirectory = info.mIsDirectory;
			// Directories show no size and no checkbox; clicking them opens them instead of
			// selecting them.
			if(item.mIsDirectory){
				item.mFileInfo.setText("");
				item.mCheckBox.setVisibility(View.GONE);
			}else{
				item.mFileInfo.setText(SdcardFileUtil.FormetFileSize(info.mSize));
				item.mCheckBox.setVisibility(View.VISIBLE);
			}
			String uri = "drawable://"+info.mResourceId;    
			mImageLoader.displayImage(uri, item.mImgView,options, animateFirstListener);
			item.mNeedCheckDirectory = true;
			item.mCheckBox.setFocusable(false);
			// The checkbox cannot take focus or input, so taps reach the row and selection changes
			// only in onItemClick.
			item.mCheckBox.setEnabled(false);
			// Positions with no entry in the map are drawn unchecked.
			item.setChecked((mSelectMap.get(position) != null ? mSelectMap.get(position) : false));
			return item;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Clears the image loader's memory cache and empties the activity's collections before the
		// base class finishes teardown.
		mImageLoader.clearMemoryCache();
		if (mSelectMap != null) {
			mSelectMap.clear();
			mSelectMap = null;
		}
		if (mUploadFileMap != null) {
			mUploadFileMap.clear();
			mUploadFileMap = null;
		}
		if (mUploadFileList != null) {
			mUploadFileList.clear();
			mUploadFileList = null;
		}
		super.onDestroy();
	}
}
