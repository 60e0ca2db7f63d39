/*
 * A horizontal row view for choosing files to upload. The constructor pads the row by 12 dp and
 * inflates the icon, title, info and check box children into it. The list then drives the row
 * through the Checkable methods, and all of them read or write the check box.
 */
package com.lanmeto.anysharecloud.common;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmeto.anysharecloud.R;

/**
 * 上传文件选择列表的一行：图标、文件名、大小和勾选框。
 * 选中状态由列表的Activity保存，勾选框只负责显示；需要区分目录时（mNeedCheckDirectory）目录不显示为选中。
 */
public class UploadListItem extends LinearLayout implements Checkable {
	public CheckBox mCheckBox;
	public ImageView mImgView;
	public TextView mFiletitle;
	public TextView mFileInfo;
	public boolean mIsDirectory;
	public boolean mNeedCheckDirectory;
	private String mPath;

	public UploadListItem(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		LayoutInflater.from(context).inflate(R.layout.item_upload_list, this);
		mImgView = (ImageView) findViewById(R.id.iv_upload_item_icon);
		mFiletitle = (TextView) findViewById(R.id.tv_upload_item_title);
		mFileInfo = (TextView) findViewById(R.id.tv_upload_item_info);
		mCheckBox = (CheckBox) findViewById(R.id.cb_upload_item_check);
	}

	/** 这一行对应的文件路径 */
	public void setItemPath(String path) {
		mPath = path;
	}

	@Override
	public void setChecked(boolean checked) {
		// When mNeedCheckDirectory and mIsDirectory are both true, the box is forced unchecked
		// whatever is passed, so both public flags must be set before the list calls setChecked.
		mCheckBox.setChecked(checked && !(mNeedCheckDirectory && mIsDirectory));
	}

	@Override
	public boolean isChecked() {
		return mCheckBox.isChecked();
	}

	@Override
	public void toggle() {
		// Flips the box through setChecked, so a directory row under those flags stays unchecked.
		setChecked(!isChecked());
	}
}
