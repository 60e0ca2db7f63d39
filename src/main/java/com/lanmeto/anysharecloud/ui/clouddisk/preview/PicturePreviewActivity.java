/*
 * Shows one cloud-disk image full screen in a zoomable PhotoView. initData takes the ANObjectItem
 * from the launch intent or saved state, and start() loads it with Glide. It loads from the local
 * cache path when the download history has the file, or otherwise from a remote image URL whose
 * requested quality drops as the file grows. Names ending in gif load as animated GIFs. Both
 * request listeners only hide the progress bar that start() shows, whether the load succeeds or
 * fails.
 */
package com.lanmeto.anysharecloud.ui.clouddisk.preview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.base.view.BaseActivity;
import com.lanmeto.anysharecloud.bean.ANObjectItem;
import com.lanmeto.anysharecloud.db.DownloadFileHistoryManager;
import com.lanmeto.anysharecloud.util.CacheUtil;
import com.lanmeto.anysharecloud.util.SdcardFileUtil;
import com.lanmeto.anysharecloud.util.SharedPreference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import uk.co.senab.photoview.PhotoView;

public class PicturePreviewActivity extends BaseActivity {
    //----------------传递参数---------------/
    private static final String KEY_FILE = "file";
    //---------------文件实体-----------------
    private ANObjectItem mFileInfo;
    //---------------服务类，已下载文件数据库操作-----------------
    private DownloadFileHistoryManager mDownloadFileHistoryManager;
    //---------------服务类，获取本地缓存目录-----------------
    private CacheUtil mCacheUtil;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.pb_progressBar)
    private ProgressBar pb_progressBar;

    @ViewInject(R.id.iv_photo)
    private PhotoView iv_photo;

    @OnClick(R.id.ll_back)
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
            default:
                break;
        }

    }

    @Override
    public View initView() {
        return View.inflate(mContext, R.layout.activity_picturepreview, null);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        ViewUtils.inject(this);
        Intent intent = getIntent();

        // A launch intent is preferred over saved state; both keep the file under KEY_FILE.
        if (intent != null) {
            mFileInfo = (ANObjectItem) intent.getExtras().getSerializable(KEY_FILE);
            start();
        } else if (savedInstanceState != null) {
            mFileInfo = (ANObjectItem) savedInstanceState.getSerializable(KEY_FILE);
            start();
        } else {
            // With no file, the error image is shown directly and start() never runs.
            Glide.with(this)
                    .load(R.drawable.img_preview_error)
                    .dontAnimate()
                    .into(iv_photo);
            Toast.makeText(mContext, R.string.toast_picture_notpreview, Toast.LENGTH_SHORT).show();
        }
    }

    //把当前类的对象保存进行，而不是活的基本类型数据，就需要实现序列化接口。
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 将需要保存的数据添加到outState中
        outState.putSerializable(KEY_FILE, mFileInfo);
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        backActivityAnimation();
    }

    @Override
    protected void onDestroy() {
        mDownloadFileHistoryManager = null;
        mFileInfo = null;
        mCacheUtil = null;
        super.onDestroy();
    }


    /**
     * Pairs with initData: the file travels as a Serializable under KEY_FILE.
     */
    public static Intent newIntent(Context context, ANObjectItem file) {
        Intent intent = new Intent(context, PicturePreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_FILE, file);
        intent.putExtras(bundle);
        return intent;
    }


    private void start() {

        // Needs mFileInfo set and views injected, which initData ensures before calling this.
        tv_title.setText(mFileInfo.docname);


        // Shown before any load starts; only the request listeners hide it again.
        pb_progressBar.setVisibility(View.VISIBLE);
        mDownloadFileHistoryManager = new DownloadFileHistoryManager(getApplicationContext());
        // A download history row means the file is cached locally, so its path is loaded instead
        // of a network URL.
        ANObjectItem cachefile = mDownloadFileHistoryManager.getFileById(mFileInfo.docid);
        boolean isDownloaded = cachefile == null ? false : true;
        if (isDownloaded) {
            if (mCacheUtil == null) {
                mCacheUtil = new CacheUtil(mContext);
            }
            String path = mCacheUtil.getCacheFilePath(mFileInfo);
            // GIF is detected by extension only, ignoring case, so GIF and gif both take the
            // animated path. SOURCE caching keeps the original bytes on disk so the frames can be
            // decoded again.
            if (SdcardFileUtil.getExtensionName(mFileInfo.docname).compareToIgnoreCase("gif") == 0) {
                Glide.with(this)
                        .load(path)
                        .asGif()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.drawable.img_preview_placeholder)
                        .error(R.drawable.img_preview_error)
                        .dontAnimate()
                        .listener(mGifRequestListener)
                        .into(iv_photo);
            } else {
                Glide.with(this)
                        .load(path)
                        .placeholder(R.drawable.img_preview_placeholder)
                        .error(R.drawable.img_preview_error)
                        .dontAnimate()
                        .listener(mRequestListener)
                        .into(iv_photo);
            }
        } else {
            // 文件越大，请求的图片质量越低
            String imageUrl;
            // Sizes are in bytes. Above 2 MB up to 5 MB asks for quality 90, above 5 MB for 80,
            // and anything else for 100, with every call passing 5000, 5000. A 3 MB file (3145728
            // bytes) gets 90, while exactly 2097152 bytes fails the first test and gets 100.
            if (mFileInfo.size > 2 * 1024 * 1024 && mFileInfo.size <= 5 * 1024 * 1024) {
                imageUrl = mFileInfo.getImageUrl(SharedPreference.getTokenId(mContext),
                        SharedPreference.getUserId(mContext),
                        5000, 5000, 90);
            } else if (mFileInfo.size > 5 * 1024 * 1024) {
                imageUrl = mFileInfo.getImageUrl(SharedPreference.getTokenId(mContext),
                        SharedPreference.getUserId(mContext),
                        5000, 5000, 80);
            } else {
                imageUrl = mFileInfo.getImageUrl(SharedPreference.getTokenId(mContext),
                        SharedPreference.getUserId(mContext),
                        5000, 5000, 100);
            }


            // The same GIF check as the cached branch, applied to the remote URL.
            if (SdcardFileUtil.getExtensionName(mFileInfo.docname).compareToIgnoreCase("gif") == 0) {
                Glide.with(this)
                        .load(imageUrl)
                        .asGif()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.drawable.img_preview_placeholder)
                        .error(R.drawable.img_preview_error)
                        .dontAnimate()
                        .listener(mGifRequestListener)
                        .into(iv_photo);
            } else {
                Glide.with(this)
                        .load(imageUrl)
                        .placeholder(R.drawable.img_preview_placeholder)
                        .error(R.drawable.img_preview_error)
                        .dontAnimate()
                        .listener(mRequestListener)
                        .into(iv_photo);
            }

        }


    }

    /**
     * Returns false in both cases so Glide still places the result or the error drawable in the
     * view; the listener only hides the progress bar.
     */
    private RequestListener<String, GlideDrawable> mRequestListener = new RequestListener<String, GlideDrawable>() {

        @Override
        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
            pb_progressBar.setVisibility(View.INVISIBLE);
            return false;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
            pb_progressBar.setVisibility(View.INVISIBLE);
            return false;
        }
    };
    /**
     * Same role as mRequestListener for the GIF requests, which Glide types with GifDrawable.
     */
    private RequestListener<String, GifDrawable> mGifRequestListener = new RequestListener<String, GifDrawable>() {

        @Override
        public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
            pb_progressBar.setVisibility(View.INVISIBLE);
            return false;
        }

        @Override
        public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
            pb_progressBar.setVisibility(View.INVISIBLE);
            return false;
        }
    };


}
