/*
 * A list row view that inflates the file item layout and exposes its child views as public fields
 * for an adapter to fill. The operation area holds rename, delete, download and share. It is
 * collapsed by setting its height to 0 and expanded to its measured natural height.
 * hideOperationContent does this at once and showOperation animates it over 300 ms; both set the
 * dropdown or dropup arrow. The three set...ItemState methods enable or disable a button together
 * with its label and icon.
 */
package com.lanmeto.anysharecloud.function.clouddisk.filelistoperate.bean;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmeto.anysharecloud.R;

public class ANListItem extends RelativeLayout {
	
	/**
	 * Set only through setItemPath.
	 */
	public String mItemPath;
	/**
	 * Written by the adapter on each bind from the item's directory flag.
	 */
	public boolean mIsDirectory = false;
	public boolean mNeedCheckDirectory = false;
	public ImageView mImgView;
	public ImageView mDownloaded;
	public TextView mFiletitle;
	public TextView mFileInfo;
	public RelativeLayout mFileContent;
	/**
	 * The tap target that toggles the operation area. It is made unclickable while the animation
	 * runs.
	 */
	public RelativeLayout mSecletView;
	public ImageView iv_select;
	/**
	 * A height of 0 means collapsed; any other height means expanded.
	 */
	public LinearLayout mOperationContent;
	public RelativeLayout mFileRename; // 重命名
	public RelativeLayout mFileDelete;// 删除
	public RelativeLayout mFileDownload;// 下载到本地
	public RelativeLayout mFileShare; // 分享
	public String mDocType;
	private Context mContext;
	private TextView tv_filerename;
	private TextView tv_filedelete;
	private TextView tv_filedownload;
	private TextView tv_fileShare;
	
	private ImageView iv_filerename;
	private ImageView iv_filedelete;
	private ImageView iv_filedownload;
	private ImageView iv_fileShare;
	
	public ANListItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public ANListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		// Inflating with this view as root attaches the layout's children to this RelativeLayout,
		// so the findViewById calls below find them.
		LayoutInflater.from(mContext).inflate(R.layout.as_file_data_list_item,this);
		
		mFileContent= (RelativeLayout)findViewById(R.id.rl_file_content);
		mImgView = (ImageView)findViewById(R.id.img);
		mDownloaded = (ImageView)findViewById(R.id.img_downloaded);
		mFiletitle = (TextView)findViewById(R.id.titlefile);
		mFileInfo = (TextView)findViewById(R.id.info);
		mSecletView=(RelativeLayout)findViewById(R.id.rl_select);
		iv_select=(ImageView)findViewById(R.id.iv_select);
		mOperationContent=(LinearLayout)findViewById(R.id.ll_operation_content);
		mFileRename=(RelativeLayout)findViewById(R.id.rl_file_rename);
		mFileDelete=(RelativeLayout)findViewById(R.id.rl_file_delete);
		mFileDownload=(RelativeLayout)findViewById(R.id.rl_file_download);
		mFileShare=(RelativeLayout)findViewById(R.id.rl_file_share);
		
		tv_filerename=(TextView)findViewById(R.id.tv_filerename);
		tv_filedelete=(TextView)findViewById(R.id.tv_filedelete);
		tv_filedownload=(TextView)findViewById(R.id.tv_filedownload);
		tv_fileShare=(TextView)findViewById(R.id.tv_fileshare);
		
		iv_filerename=(ImageView)findViewById(R.id.iv_filerename);
		iv_filedelete=(ImageView)findViewById(R.id.iv_filedelete);
		iv_filedownload=(ImageView)findViewById(R.id.iv_filedownload);
		iv_fileShare=(ImageView)findViewById(R.id.iv_fileshare);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public ANListItem(Context context) {
		this(context, null, 0);
	}

	public void hideOperationContent(boolean isHide){
		
		// The height is changed in place on the existing layout params and then set again so the
		// new height takes effect.
		ViewGroup.LayoutParams params = mOperationContent.getLayoutParams();
		if(isHide){
			params.height = 0;
			mOperationContent.setLayoutParams(params);
			iv_select.setImageResource(R.drawable.dropdown_icon);
		}else{
			// measureContentHeight sets the height to WRAP_CONTENT while measuring; it is then
			// replaced here by the exact measured pixel value.
			params.height = measureContentHeight(mOperationContent);
			mOperationContent.setLayoutParams(params);
			iv_select.setImageResource(R.drawable.dropup_icon);
		}
	}
	
	public void showOperation(final boolean isShow){
		final ViewGroup.LayoutParams params = mOperationContent.getLayoutParams();
		// Starts from the height measured at the last layout, so the animation begins at the size
		// now on screen.
		final int height = mOperationContent.getMeasuredHeight();
		int targetHeight = 0;
		if(isShow){
			// Measuring switches params.height to WRAP_CONTENT, but the update listener sets an
			// exact height on every frame.
			targetHeight = measureContentHeight(mOperationContent);
		}else{
			targetHeight = 0;
		}
		// Example: expanding from 0 to a measured 120 px over 300 ms sets the height to each value
		// between 0 and 120 as frames run.
		final ValueAnimator va = ValueAnimator.ofInt(height,targetHeight);
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

	        @Override
	        public void onAnimationUpdate(ValueAnimator animation) {

	            params.height = (int) va.getAnimatedValue();
	            mOperationContent.setLayoutParams(params);
	        }
	    });
	    va.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				// Blocks taps during the animation, so no second animator can start changing the
				// same params at the same time.
				mSecletView.setClickable(false);
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// Taps are allowed again, and the arrow changes only when the animation ends.
				mSecletView.setClickable(true);
				if(isShow){
					iv_select.setImageResource(R.drawable.dropup_icon);
				}else{
					iv_select.setImageResource(R.drawable.dropdown_icon);
				}
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	    va.setDuration(300);
	    va.start();
	}
	
	/**
	 * The container, label and icon switch together. A disabled container also stops its click
	 * listener from firing.
	 */
	public void setDeleteItemState(boolean deleteEnable){
		if(deleteEnable){
			mFileDelete.setEnabled(true);
			tv_filedelete.setEnabled(true);
			iv_filedelete.setEnabled(true);
		}else{
			mFileDelete.setEnabled(false);
			tv_filedelete.setEnabled(false);
			iv_filedelete.setEnabled(false);
		}
	}
	public void setRenameItemState(boolean updateNameEnable){
		if(updateNameEnable){
			mFileRename.setEnabled(true);
			tv_filerename.setEnabled(true);
			iv_filerename.setEnabled(true);
		}
		else{
			mFileRename.setEnabled(false);
			tv_filerename.setEnabled(false);
			iv_filerename.setEnabled(false);
		}
	}
	public void setDownLoadItemState(boolean downloadEnable){
		if(downloadEnable){
			mFileDownload.setEnabled(true);
			tv_filedownload.setEnabled(true);
			iv_filedownload.setEnabled(true);
		}
		else{
			mFileDownload.setEnabled(false);
			tv_filedownload.setEnabled(false);
			iv_filedownload.setEnabled(false);
		}
	}
	/**
	 * 设置路径
	 * 
	 * @param path
	 */
	public void setItemPath(String path) {
		mItemPath = path;
	}

	/**
	 * 设置文件名和文件信息
	 * 
	 * @param fileTitle
	 * @param fileInfo
	 */
	public void setTextView(String fileTitle ,String fileInfo) {
		
		mFiletitle.setText(fileTitle);
		mFileInfo.setText(fileInfo);
	}
	/**
	 * 测量操作区域内容高度
	 * @param mOperationContent
	 */
	public int measureContentHeight(LinearLayout mOperationContent){
		int width = mOperationContent.getMeasuredWidth();
		ViewGroup.LayoutParams params = mOperationContent.getLayoutParams();
		// Side effect: the caller's layout params are left at WRAP_CONTENT until the caller sets a
		// new height.
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST);
		mOperationContent.measure(widthMeasureSpec, heightMeasureSpec);
		return mOperationContent.getMeasuredHeight();
	}
}
