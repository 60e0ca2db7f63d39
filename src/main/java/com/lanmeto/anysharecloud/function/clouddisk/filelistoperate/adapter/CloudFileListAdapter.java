/*
 * A list adapter that binds cloud file and directory entries to reusable ANListItem rows. getView
 * creates or recycles a row and hands it to setDataForHolder, which picks the icon or thumbnail,
 * fills the text, shows a downloaded marker and enables each operation by the item's permissions.
 * A tap on a row's content goes to IItemClickListner. The four operation buttons carry their
 * position as a view tag and go through this adapter's own onClick to IOperateClickListner. Each
 * row's expanded or collapsed state is kept on the data item, not on the row, so a recycled row
 * shows the state of the item it now holds.
 */
package com.lanmeto.anysharecloud.function.clouddisk.filelistoperate.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.bumptech.glide.Glide;
import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.bean.ANObjectItem;
import com.lanmeto.anysharecloud.db.DownloadFileHistoryManager;
import com.lanmeto.anysharecloud.function.clouddisk.filelistoperate.bean.ANListItem;
import com.lanmeto.anysharecloud.util.CacheUtil;
import com.lanmeto.anysharecloud.util.SharedPreference;
import com.lanmeto.libcommon.base.BaseMyAdapter;

import java.util.ArrayList;
import java.util.List;

public class CloudFileListAdapter extends BaseMyAdapter implements OnClickListener{
	
	/**
	 * Receives row content taps; setDataForHolder calls itemClick on it without a null check, so
	 * it has to be set before rows can be tapped.
	 */
	private IItemClickListner itemClickLitner;
	private IOperateClickListner operateClickListner;
	/**
	 * Checks whether a downloaded copy of an item's file is present in the local cache.
	 */
	private CacheUtil mCacheUtil = null;
	/**
	 * Holds the caller's list object itself, not a copy.
	 */
	private List<ANObjectItem> mList = null; // 文件列表数据
	private Context mContext = null;
	private DownloadFileHistoryManager mDownloadFileManager = null;

	public CloudFileListAdapter(Context context, List<ANObjectItem> list) {
		mContext = context;
		mList = list;
		mCacheUtil = new CacheUtil(context);
		mDownloadFileManager = new DownloadFileHistoryManager(mContext);
		// A null list becomes an empty list, so getCount returns 0 instead of throwing.
		if (null == mList) {
			mList = new ArrayList<ANObjectItem>();
		}
	}

	public void setItemClickLitner(IItemClickListner itemClickLitner){
		this.itemClickLitner = itemClickLitner;
	}
	public void setOperateClickListner(IOperateClickListner operateClickListner){
		this.operateClickListner = operateClickListner;
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ANObjectItem getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an id is not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ANListItem item = null;
		if (null == convertView) {
			item = new ANListItem(mContext);
			item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		} else {
			// The cast holds because every row this adapter creates is an ANListItem.
			item = (ANListItem) convertView;
		}
		
		setDataForHolder(item, position);
		return item;
	}
	
	@Override
	public void setDataForHolder(final Object holder, final int position) {
		
		final ANObjectItem  info = mList.get(position);
		final ANListItem item = (ANListItem)holder;
		
		// Directories hide the info text and the download button and get a fixed folder icon. A
		// file row sets both back to visible, because a recycled row may have been a directory.
		if( info.mIsDirectory ){
			item.mIsDirectory = true;
			item.mFileInfo.setVisibility(View.GONE);
			item.mFileDownload.setVisibility(View.GONE);
			Glide.with(mContext).load(R.drawable.directory_normal).into(item.mImgView);
		}
		else{
			item.mIsDirectory = false;
			item.mFileInfo.setVisibility(View.VISIBLE);
			item.mFileDownload.setVisibility(View.VISIBLE);
			String url = "drawable://" + info.getDrawable();
			item.mDocType = info.doctype;
			if( info.getDrawable() == R.drawable.picture_normal ){
				// Picture items load a thumbnail URL built from the stored token id and user id
				// plus fixed numeric arguments. A placeholder shows while it loads, and the item's
				// own type icon is used if loading fails.
				url = info.getImageUrl(SharedPreference.getTokenId(mContext),
											SharedPreference.getUserId(mContext),
											150,
											150,
											50);
				Glide.with(mContext).load(url)//
						.asBitmap().fitCenter()
						.placeholder(R.drawable.upload_pictures_no)//
						.error(info.getDrawable())
						.into(item.mImgView);
			}else if (info.getDrawable() == R.drawable.video_normal) {
				// Video items load an image from a URL built from the same token id and user id,
				// with the same placeholder and fallback.
				url = info.getVideoImageUrl(SharedPreference.getTokenId(mContext), SharedPreference.getUserId(mContext));
				Glide.with(mContext).load(url)//
						.asBitmap().fitCenter()
						.placeholder(R.drawable.upload_pictures_no)//
						.error(info.getDrawable())
						.into(item.mImgView);
			}else{
				Glide.with(mContext).load(info.getDrawable()).into(item.mImgView);
			}
		}
		// Sets the operation area at once, without animation, so a recycled row matches this
		// item's stored state.
		if(info.isShowOperation){
			item.hideOperationContent(false);
		}else{
			item.hideOperationContent(true);
		}
		item.mFiletitle.setText(info.docname);
		// Directories get an empty string, which also clears text left over from the row's
		// previous item.
		String string = "";
		if( !info.mIsDirectory ){
			string = info.formatInfo();
		}
		item.mFileInfo.setText(string);
		// 查找是否在数据库,添加状态图标
		boolean isInDatabase = mDownloadFileManager.isFileExist(info.getDocid());
		if (isInDatabase) {
			info.isCache = mCacheUtil.isCacheFileExist(info);
			if (info.isCache) {
				item.mDownloaded.setVisibility(View.VISIBLE);
			} else {
				item.mDownloaded.setVisibility(View.GONE);
			}
		} else {
			item.mDownloaded.setVisibility(View.GONE);
		}
		// Delete, rename and download are each enabled from a separate permission flag on the
		// item.
		item.setDeleteItemState(info.getAutorite(ANObjectItem.DELETE_ALLOW));
		item.setRenameItemState(info.getAutorite(ANObjectItem.MODIFIED_ALLOW));
		item.setDownLoadItemState(info.getAutorite(ANObjectItem.DOWNLOAD_ALLOW));
		// Listeners are set again on every bind and capture this position, so a recycled row
		// reports its current position.
		item.mFileContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				itemClickLitner.itemClick(position);
			}
		});
		item.mSecletView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the flag on the data item first, so a later rebind keeps the new state,
				// then animates the row.
				info.isShowOperation = !info.isShowOperation;
				item.showOperation(info.isShowOperation);
			}
		});
		// The position goes into the tag so the shared onClick below can find the item.
		item.mFileDelete.setTag(position);
		item.mFileDelete.setOnClickListener(this);
		item.mFileRename.setTag(position);
		item.mFileRename.setOnClickListener(this);
		item.mFileDownload.setTag(position);
		item.mFileDownload.setOnClickListener(this);
		item.mFileShare.setTag(position);
		item.mFileShare.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		// Reads the Integer position that setDataForHolder stored as this view's tag.
		int position = (int)(v.getTag());
		ANObjectItem itemInfo = mList.get(position);
		// Operation clicks are ignored while no operate listener is set. Ids that match none of
		// the four buttons fall to default.
		if(operateClickListner != null){
			switch (viewID) {
			case R.id.rl_file_rename:
				operateClickListner.renameOnClick(position, itemInfo);
				break;
			case R.id.rl_file_delete:
				operateClickListner.deletOnClick(position, itemInfo);
				break;
			case R.id.rl_file_download:
				operateClickListner.downloadOnClick(position, itemInfo);
				break;
			case R.id.rl_file_share:
				operateClickListner.shareOnClick(position, itemInfo, v);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Callback for a tap on a row's content area, given the row position.
	 */
	public interface IItemClickListner{
		void itemClick(int position);
	}
	/**
	 * Callbacks for the four operation buttons, given the position and the item. Share also gets
	 * the tapped view.
	 */
	public interface IOperateClickListner{
		void renameOnClick(int position, ANObjectItem info);
		void deletOnClick(int position, ANObjectItem info);
		void downloadOnClick(int position, ANObjectItem info);
		void shareOnClick(int position, ANObjectItem info, View view);
	}
	
}
