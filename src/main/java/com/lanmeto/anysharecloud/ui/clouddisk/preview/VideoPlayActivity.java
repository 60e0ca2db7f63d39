/*
 * Plays a cloud file's video either from the local download cache or from two streaming addresses
 * requested from the server. initView sets up fullscreen mode, the orientation sensor and the
 * player's button callbacks. initData then checks the file's download history and chooses between
 * a delayed local start and onLinePlay. onLinePlay sends two requests whose callbacks share
 * requestCount and the two URL fields, and only the second reply calls setVideoPlay to pick a
 * stream. The fullscreen button and the orientation listener share mIsLand, mClick, mClickLand and
 * mClickPort, so a manual switch is not undone at once by the sensor.
 */
package com.lanmeto.anysharecloud.ui.clouddisk.preview;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.appwidght.videoplay.CustomVideoView;
import com.lanmeto.anysharecloud.base.view.BaseActivity;
import com.lanmeto.anysharecloud.bean.ANObjectItem;
import com.lanmeto.anysharecloud.bean.preview.VideoPlayInfo;
import com.lanmeto.anysharecloud.client.opencloud.PreviewClient;
import com.lanmeto.anysharecloud.common.Config;
import com.lanmeto.anysharecloud.db.DownloadFileHistoryManager;
import com.lanmeto.anysharecloud.util.CacheUtil;
import com.lanmeto.anysharecloud.util.SharedPreference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ depict 视频播放界面
 */
public class VideoPlayActivity extends BaseActivity {

    // 自定义视频控制器
    private CustomVideoView ctVideoView;
    private OrientationEventListener mOrientationListener; // 屏幕方向改变监听器


    private ANObjectItem mFileInfo;
    public boolean IS_OUT_PAUSE = false;//是否是跳出页面的暂停
    private int requestCount = 0;//请求次数

    private String standardVideoUrl = null;//标清视频地址
    private String HDVideoUrl = null;//高清视频地址
    private PreviewClient mPreviewClient;

    private DownloadFileHistoryManager mDownloadFileHistoryManager;
    private CacheUtil mCacheUtil;


    /**
     * True while the activity has requested landscape; both the fullscreen button and the
     * orientation listener toggle it.
     */
    private boolean mIsLand = false;
    /**
     * mClick is set by a fullscreen tap and cleared once the device is physically turned to match;
     * while it is set, the listener does not force an orientation. mClickLand and mClickPort
     * become false right after a tap to landscape or portrait respectively, and true again when
     * the device reaches that orientation.
     */
    private boolean mClick = false;
    private boolean mClickLand = true;
    private boolean mClickPort = true;


    @Override
    public View initView() {
        View view = View.inflate(mContext, R.layout.activity_videoplay, null);
        isSetTitleColor = false;
        ctVideoView = (CustomVideoView) view.findViewById(R.id.custom_videoView); // 视频控制器

        // 隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        startOrientationListener();

        // Tapping flips between forced landscape and portrait and records the tap. For example, a
        // tap while the phone is upright sets mIsLand true and mClickLand false, and the listener
        // then leaves the screen in landscape until the phone is turned sideways.
        ctVideoView.setFullScreenClickListener(new CustomVideoView.IFullScreenClickListner() {
            @Override
            public void click() {
                mClick = true;
                if (!mIsLand) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    if (ctVideoView != null) {
                        ctVideoView.setFullScreenIcon(true);
                    }
                    mIsLand = true;
                    mClickLand = false;
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    if (ctVideoView != null) {
                        ctVideoView.setFullScreenIcon(false);
                    }
                    mIsLand = false;
                    mClickPort = false;
                }


            }
        });

        ctVideoView.setBackPressListner(new CustomVideoView.IBackPressListner() {
            @Override
            public void click() {
                onBackPressed();
            }
        });


        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            mFileInfo = (ANObjectItem) intent.getExtras().getSerializable("file");

            ctVideoView.setTitle(mFileInfo.docname);

            mDownloadFileHistoryManager = new DownloadFileHistoryManager(getApplicationContext());
            mPreviewClient = new PreviewClient(mContext);
            // A history entry for this docid is taken to mean a local copy exists; without an
            // entry, playback goes online.
            ANObjectItem cachefile = mDownloadFileHistoryManager.getFileById(mFileInfo.docid);
            boolean isDownloaded = cachefile == null ? false : true;

            //这里用来判断视频文件是否以及下载到了本地
            if (isDownloaded) {

                if (mCacheUtil == null) {
                    mCacheUtil = new CacheUtil(mContext);
                }
                final String path = mCacheUtil.getCacheFilePath(mFileInfo);
                // Local playback starts after a one-second delay and is dropped if onDestroy has
                // already cleared the player. onLinePlay never runs in this branch, so both URL
                // fields are still null in the info given to the player.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ctVideoView == null) {
                            return; // 视频播放器已处于销毁状态
                        }
                        VideoPlayInfo videoPlayInfo = new VideoPlayInfo();
                        videoPlayInfo.standardUrl = standardVideoUrl;
                        videoPlayInfo.HDUrl = HDVideoUrl;
                        videoPlayInfo.currentPlayType = VideoPlayInfo.SD;
                        ctVideoView.setInfo(videoPlayInfo);
                        ctVideoView.startPlay(path, 0);   //播本地缓存文件
                    }
                }, 1000);
            } else {
                onLinePlay(mFileInfo.docid);
            }
        }

    }

    /**
     * 在线播放
     *
     * @param docId
     */
    private void onLinePlay(String docId) {
        // 0 - 标清
        // 1 - 高清
        for (int i = 0; i < 2; i++) {
            // Two requests go out, the first with "sd" and the second with "od". Each callback
            // gets its definition back: "sd" fills standardVideoUrl, and any other value fills
            // HDVideoUrl.
            String definition = "sd";
            if (i == 1) {
                definition = "od";
            }
            mPreviewClient.onLinePlayerDeal(docId, null, definition, new PreviewClient.OnLinePlayerDealCallBack() {

                @Override
                public void onLinePlayerSuccess(String responseStr, String definition) {
                    try {
                        // The stream URL is built from the returned docid plus the stored user and
                        // token ids, with a query ending in .m3u8. A missing docid throws
                        // JSONException and leaves that URL null.
                        JSONObject response = new JSONObject(responseStr);
                        String docid_origin = response.getString("docid");
                        StringBuilder builder = new StringBuilder();
                        builder.append("http://").append(Config.mAnyShareDomainIp).append(":")
                                .append("1680")
                                .append("/api/efshttp/file?method=play&userid=")
                                .append(SharedPreference.getUserId(mContext))
                                .append("&tokenid=")
                                .append(SharedPreference.getTokenId(mContext))
                                .append("&q={\"docid\":\"")
                                .append(docid_origin)
                                .append("\"}.m3u8");
                        if (definition.equals("sd")) {
                            standardVideoUrl = builder.toString();
                        } else {
                            HDVideoUrl = builder.toString();
                        }
                        // Both callbacks share requestCount. Success, parse failure and request
                        // failure each add one, so setVideoPlay runs once, on whichever reply
                        // arrives second.
                        requestCount++;
                        if (requestCount == 2) {
                            setVideoPlay();
                        }

                    } catch (JSONException e) {
                        requestCount++;
                        if (requestCount == 2) {
                            setVideoPlay();
                        }
                    }
                }

                @Override
                public void onLinePlayerFailure(Exception ex, String descrip) {
                    requestCount++;
                    if (requestCount == 2) {
                        setVideoPlay();
                    }
                }

                @Override
                public void OnLineTranscoding(boolean isShow) {

                }
            });
        }
    }

    /**
     * 设置在线播放视频地址
     */
    private void setVideoPlay() {
        // Reached when a reply arrives after onDestroy has nulled the player; the activity closes
        // instead of playing.
        if (ctVideoView == null) {
            // 视频播放器已处于销毁状态
            Toast.makeText(mContext, R.string.toast_appstart_error_tryagain, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Reset so that a later pair of requests would count from zero again.
            requestCount = 0;
            VideoPlayInfo videoPlayInfo = new VideoPlayInfo();
            videoPlayInfo.standardUrl = standardVideoUrl;
            videoPlayInfo.HDUrl = HDVideoUrl;
            videoPlayInfo.currentPlayType = VideoPlayInfo.SD;
            ctVideoView.setInfo(videoPlayInfo);

            // Standard definition is preferred. If only the HD request produced a URL, for example
            // the sd reply failed and the od reply succeeded, the HD stream plays and the button
            // state is set for it. With neither URL, the activity shows a toast and closes.
            if (standardVideoUrl == null && HDVideoUrl == null) {
                // 未获取到播放地址 toast
                Toast.makeText(mContext, R.string.toast_notfind_video, Toast.LENGTH_SHORT).show();
                finish();
            } else if (standardVideoUrl == null) {
                ctVideoView.setVideoQingxiduBtnState(true);
                ctVideoView.startPlay(HDVideoUrl, 0);
                videoPlayInfo.currentPlayType = VideoPlayInfo.HD;
            } else {
                ctVideoView.setVideoQingxiduBtnState(false);
                ctVideoView.startPlay(standardVideoUrl, 0);
            }
        }
    }

    /**
     * 根据设备旋转角度设置横竖屏
     */
    private final void startOrientationListener() {
        mOrientationListener = new OrientationEventListener(
                VideoPlayActivity.this) {

            @Override
            public void onOrientationChanged(int rotation) {
                // Rotation is in degrees. 0 to 30 and 330 and above count as upright, 230 to 310
                // as sideways. Every other angle changes nothing, including the unknown value -1
                // reported when the device lies flat. When no tap is pending, entering a band
                // forces the matching orientation if it is not already set.
                if (((rotation >= 0) && (rotation <= 30)) || (rotation >= 330)) {
                    if (mClick) {
                        // After a tap to portrait (mIsLand false), reaching upright just ends the
                        // tap. After a tap to landscape, mIsLand is true and mClickLand is false,
                        // so upright is ignored; the sideways band then clears mClick.
                        if (!mIsLand || mClickLand) {
                            mClickPort = true;
                            mClick = false;
                            mIsLand = false;
                        }
                    } else {
                        if (mIsLand) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            if (ctVideoView != null) {
                                ctVideoView.setFullScreenIcon(false);
                            }
                            mIsLand = false;
                            mClick = false;
                        }
                    }

                } else if (((rotation >= 230) && (rotation <= 310))) {
                    if (mClick) {
                        // Mirrors the portrait case. After a tap to portrait, mClickPort is false,
                        // so this band is ignored and portrait stays while the phone is held
                        // sideways, until upright is reached again.
                        if (mIsLand || mClickPort) {
                            mClickLand = true;
                            mClick = false;
                            mIsLand = true;
                        }
                    } else {
                        if (!mIsLand) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            if (ctVideoView != null) {
                                ctVideoView.setFullScreenIcon(true);
                            }
                            mIsLand = true;
                            mClick = false;
                        }
                    }
                }
            }
        };
        // The listener stays enabled for the activity's whole life and is disabled only in
        // onDestroy.
        mOrientationListener.enable();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (ctVideoView != null) {
            ctVideoView.pause();
        }
        finish();
        backActivityAnimation();
    }

    @Override
    protected void onPause() {
        // Playback pauses whenever the activity leaves the foreground.
        if (ctVideoView != null) {
            ctVideoView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Playback resumes only if the player reports it was paused by leaving the page.
        if (ctVideoView.IS_OUT_PAUSE)
            ctVideoView.playVideoContinue();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Pending play-address requests are stopped and references released. Nulling ctVideoView
        // is what makes the delayed local start and setVideoPlay bail out if they run later.
        if (mPreviewClient != null) {
            mPreviewClient.stopOnLinePlayer();
            mPreviewClient = null;
        }
        mDownloadFileHistoryManager = null;
        mFileInfo = null;
        mCacheUtil = null;
        mOrientationListener.disable();
        if (ctVideoView != null) {
            ctVideoView.stop();
            ctVideoView = null;
        }
        super.onDestroy();
    }
}
