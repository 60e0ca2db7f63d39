/*
 * Takes one photo with the system camera into a time-named JPEG under the external DCIM directory,
 * shows it, and returns it for upload. onCreate prepares the directory path and starts the
 * capture. onActivityResult decodes a reduced bitmap, rewrites the file from it and fills an
 * ANPictureInfo from that file. Tapping the upload button returns the info in a one-item list
 * under "selectdata" with result code 2201. Cancelling the camera closes the activity.
 */
package com.lanmeto.anysharecloud.ui.clouddisk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.rennorix.any_exception.AnyShareException;
import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.bean.upload.ANPictureInfo;
import com.lanmeto.anysharecloud.bean.upload.UploadFileInfo;
import com.lanmeto.anysharecloud.ui.MainActivity;
import com.lanmeto.anysharecloud.util.SdcardFileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 拍照界面
 */
public class UploadCameraActivity extends Activity {

	private Uri mFileUri;
	private ANPictureInfo mPictureInfo;
	private ImageView mImageView;
	private ImageButton mBtnUpload;
	/**
	 * Holds the directory path after initialize; startCamera then appends the file name to it.
	 */
	private static String mImagePath; // 相片路径
	private File mPicFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// When the SD card is unavailable, no camera starts and the activity stays open with no
		// content.
		try {
			initialize();
		} catch (AnyShareException e) {
			// SD卡不可用时不启动相机
			return;
		}
		startCamera();

	}

	/**
	 * 初始化
	 * 
	 * @throws AnyShareException
	 */
	private void initialize() throws AnyShareException {
		if (!SdcardFileUtil.isSDCardAvailable()) {
			throw new AnyShareException(50000);
		}
		File dir = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		mImagePath = dir.getAbsolutePath() + "/";

	}

	@SuppressLint("SimpleDateFormat")
	private void startCamera() {

		// The name comes from the capture time down to the second.
		mImagePath += new SimpleDateFormat("yyyy-MM-dd HHmmss").format(new Date()) + ".jpg";
		mPicFile = new File(mImagePath);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Because of EXTRA_OUTPUT, the camera writes the full image to this file, which the result
		// handler reads back.
		mFileUri = Uri.fromFile(mPicFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mFileUri);
		intent.putExtra("orientation", 0);
		startActivityForResult(intent, 1);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked; this activity sends only request 1.
		switch (resultCode) {
		case RESULT_OK:
			mPictureInfo = new ANPictureInfo();
			Bitmap photo = null;
			FileOutputStream out = null;
			try {
				// A camera that wrote the shot into mPicFile (EXTRA_OUTPUT) may still hand back an
				// intent, with or without a thumbnail in it; the shot file is read then too.
				if (data == null || mPicFile.length() > 0) {
					if (SdcardFileUtil.isSDCardAvailable()) {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// The first decode reads only the dimensions; the second decodes with an
						// inSampleSize chosen from the height.
						opts.inJustDecodeBounds = true;
						photo = BitmapFactory.decodeFile(mPicFile.getAbsolutePath(), opts);
						// The sample size is the height divided by 300, rounded to nearest. For
						// example, 950 gives 3 with remainder 50 and stays 3, while 1050 gives 3
						// with remainder 150 and becomes 4. Heights under 150 give 0, which is
						// raised to 1.
						int be = (int) (opts.outHeight / (float) 300);
						int ys = opts.outHeight % 300;
						float fe = ys / (float) 300;
						if (fe >= 0.5) {
							be = be + 1;
						}
						if (be <= 0)
							be = 1;
						opts.inSampleSize = be;
						opts.inJustDecodeBounds = false;
						photo = BitmapFactory.decodeFile(mPicFile.getAbsolutePath(), opts);
					} else {
						Bundle extras = data.getExtras();
						photo = (Bitmap) extras.get("data");
					}
				} else {
					Bundle extras = data.getExtras();
					photo = (Bitmap) extras.get("data");
				}

				// The decoded bitmap, reduced or thumbnail, overwrites the shot file at JPEG
				// quality 100. The recorded size is therefore that of the rewritten file.
				out = new FileOutputStream(mPicFile);
				photo.compress(Bitmap.CompressFormat.JPEG, 100, out);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					if (out != null) {
						out.flush();
					}
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// The info is read from the file after the stream has been closed.
			mPictureInfo.mFilePath = mPicFile.getAbsolutePath();
			mPictureInfo.mSize = mPicFile.length();
			mPictureInfo.mTitle = mPicFile.getName();

			// 显示该图片
			setContentView(R.layout.activity_uploadcamera);
			mImageView = (ImageView) findViewById(R.id.camera_imageview);
			mImageView.setImageBitmap(photo);
			mBtnUpload = (ImageButton) findViewById(R.id.camera_btn);
			mBtnUpload.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					ArrayList<UploadFileInfo> mSelectedFileList = new ArrayList<UploadFileInfo>();
					mSelectedFileList.add(mPictureInfo);
					Intent intent = new Intent(UploadCameraActivity.this, MainActivity.class);
					intent.putParcelableArrayListExtra("selectdata", mSelectedFileList);
					UploadCameraActivity.this.setResult(2201, intent);
					UploadCameraActivity.this.finish();

				}
			});
			break;
		case RESULT_CANCELED:
			finish();
			break;
		}

	}

}
