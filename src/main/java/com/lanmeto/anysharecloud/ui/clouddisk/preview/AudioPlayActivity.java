/*
 * Plays one cloud-disk audio file with a spinning record, a swinging pointer arm and a play/pause
 * button. initData sets up the views and animations, registers a connectivity receiver, and then
 * start() picks a source. That source is either a local copy found through
 * DownloadFileHistoryManager or an online stream whose URL is built once PreviewClient answers.
 * AudioPlayManager reports start, pause, resume, error and completion through a listener, and each
 * event calls setPlayControl and setMagnetictapeControl so the icon and animations follow the real
 * player state. The isOnlinePlay and isPlayError flags are shared with the network receiver, which
 * replays the stream when connectivity returns after an online error.
 */
package com.lanmeto.anysharecloud.ui.clouddisk.preview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.appwidght.customView.PlayerControlView;
import com.lanmeto.anysharecloud.base.view.BaseActivity;
import com.lanmeto.anysharecloud.bean.ANObjectItem;
import com.lanmeto.anysharecloud.client.opencloud.PreviewClient;
import com.lanmeto.anysharecloud.common.Config;
import com.lanmeto.anysharecloud.db.DownloadFileHistoryManager;
import com.lanmeto.anysharecloud.manager.AudioPlayManager;
import com.lanmeto.anysharecloud.util.CacheUtil;
import com.lanmeto.anysharecloud.util.SharedPreference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioPlayActivity extends BaseActivity {
    //----------------传递参数---------------/
    private static final String KEY_FILE = "file";
    /*------------------播放相关------------------*/
    private String mAudioUrl;// 播放的地址

    //---------------服务类，已下载文件数据库操作-----------------
    private DownloadFileHistoryManager mDownloadFileHistoryManager;
    //---------------服务类，获取本地缓存目录-----------------
    private CacheUtil mCacheUtil;
    /**
     * Created only in start(), so it stays null when no file was supplied; that is why every later
     * use is null-checked.
     */
    private AudioPlayManager mAudioPlayer;//播放管理类
    //---------------播放器相关动画 begin-----------------
    @ViewInject(R.id.iv_pointer)
    private ImageView iv_pointer;
    /**
     * Swings the pointer arm from 30 back to 0 degrees when playback stops.
     */
    private RotateAnimation animRotateminus;
    /**
     * Swings the pointer arm from 0 to 30 degrees when playback starts or resumes.
     */
    private RotateAnimation animRotatepluses;
    /**
     * True while the arm is in its playing position; setMagnetictapeControl reads it so a swing
     * only runs on a real change, not on repeated pause or resume events.
     */
    private Boolean magnetictapePlaying = false;
    @ViewInject(R.id.iv_play_control)
    private ImageView iv_play_control;
    /**
     * Pulse played on every press of the play button; it is built lazily on the first press and
     * then reused.
     */
    private AnimatorSet set;//播放暂停动画
    @ViewInject(R.id.iv_play_prepare)
    private ImageView iv_play_prepare;//播放准备动画
    @ViewInject(R.id.iv_backgrounp)
    private ImageView iv_backgrounp;//播放器背景
    @ViewInject(R.id.iv_record)
    private ImageView iv_record;//唱片封面
    /**
     * Turns the record endlessly, one full turn every 9000 ms.
     */
    private ObjectAnimator oanim;//唱片旋转动画

    //---------------播放器相关动画 end-----------------


    //---------------播放器-----------------
    @ViewInject(R.id.pcl_progressbar)
    private PlayerControlView pcl_progressbar;
    //---------------播放文件名字控件-----------------

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    //---------------文件实体-----------------
    private ANObjectItem mFileInfo;

    @Override
    public View initView() {
        return View.inflate(mContext, R.layout.activity_audioplay, null);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        ViewUtils.inject(this);
        initAnim();
        registerNetworkChangeReceiver();
        // Gives the button its Boolean tag before any click can arrive; onClickView unboxes that
        // tag, so it must never be null.
        setPlayControl(false);
        Glide.with(this).load(R.drawable.music_bg_colour).into(iv_backgrounp);
        Glide.with(this).load(R.drawable.music_record).into(iv_record);
        Intent intent = getIntent();
        // A launch intent is preferred over saved state; newIntent and onSaveInstanceState both
        // store the file under KEY_FILE, so either branch reads the same object.
        if (intent != null) {
            mFileInfo = (ANObjectItem) intent.getExtras().getSerializable(KEY_FILE);
            start();
        } else if (savedInstanceState != null) {
            mFileInfo = (ANObjectItem) savedInstanceState.getSerializable(KEY_FILE);
            start();
        } else {
            // With neither source there is no file, so start() is skipped and no player is
            // created.
            Toast.makeText(mContext, R.string.preview_music_notplay, Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick({R.id.ll_back, R.id.iv_play_control})
    public void onClickView(View view) {
        switch (view.getId()) {

            case R.id.ll_back:

                onBackPressed();

                break;
            case R.id.iv_play_control:

                // The tag records whether audio was playing when the button was pressed; the pulse
                // then pauses or resumes the player once it ends.
                setPlayControlAnimation((boolean) view.getTag());

                break;

            default:
                break;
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
        // Pausing here stops sound as the screen closes; the player is fully released later in
        // onDestroy.
        if (mAudioPlayer != null) {
            mAudioPlayer.pasue();

        }
        finish();
        backActivityAnimation();
    }

    @Override
    protected void onDestroy() {
        //停止网络请求
        unregisterNetworkChangeReceiver();
        // The pending online request is stopped first, then the player is released, then every
        // animation is cancelled so none keeps running against destroyed views.
        if (mPreviewClient != null) {
            mPreviewClient.stopOnLinePlayer();
            mPreviewClient = null;
        }
        mDownloadFileHistoryManager = null;
        mFileInfo = null;
        mCacheUtil = null;
        if (mAudioPlayer != null) {
            mAudioPlayer.pasue();
            mAudioPlayer.releaseMemory();
        }
        if (animRotateminus != null) {
            animRotateminus.cancel();
            animRotateminus = null;
        }
        if (animRotatepluses != null) {
            animRotatepluses.cancel();
            animRotatepluses = null;
        }
        if (oanim != null) {
            oanim.cancel();
            oanim = null;
        }
        if (set != null) {
            set.cancel();
            set = null;
        }
        super.onDestroy();
    }

    /**
     * Builds the launch intent; the ANObjectItem travels as a Serializable under KEY_FILE, which
     * initData reads back.
     */
    public static Intent newIntent(Context context, ANObjectItem file) {
        Intent intent = new Intent(context, AudioPlayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_FILE, file);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Needs ViewUtils.inject to have run and mFileInfo to be set, since it reads mFileInfo.docname
     * and writes to injected views.
     */
    public void start() {
        tv_title.setText(mFileInfo.docname);
        mDownloadFileHistoryManager = new DownloadFileHistoryManager(getApplicationContext());
        mPreviewClient = new PreviewClient(mContext);
        // The player is bound to the progress control, which it drives during playback.
        mAudioPlayer = new AudioPlayManager(pcl_progressbar);

        //正在读取的动画
        showPlayPerpare(true);

        // A row in the download history means a local copy exists; it is played from the cache
        // path and no network request is made.
        ANObjectItem cachefile = mDownloadFileHistoryManager.getFileById(mFileInfo.docid);
        boolean isDownloaded = cachefile == null ? false : true;
        if (isDownloaded) {
            //播放已经下载的音频
            isOnlinePlay = false;
            if (mCacheUtil == null) {
                mCacheUtil = new CacheUtil(mContext);
            }
            String path = mCacheUtil.getCacheFilePath(mFileInfo);
            mAudioPlayer.play(path);
        } else {
            // Online playback first asks PreviewClient about the file; the stream URL is only
            // built in the success callback.
            isOnlinePlay = true;
            //安卓  网络播放
            onLinePlay(mFileInfo.docid);
        }
        mAudioPlayer.setAudioPlayManagerListener(new AudioPlayManager.OnAudioPlayManagerListener() {
            @Override
            public void onPlayStart() {


                // Ends the loading spinner and starts the record from its first turn (firstTime
                // true).
                showPlayPerpare(false);
                setPlayControl(true);
                setMagnetictapeControl(true, false);
            }

            @Override
            public void onPlayPasue() {
                setPlayControl(false);
                setMagnetictapeControl(false, true);

            }

            @Override
            public void onPlayContinue() {
                // Passes firstTime false so the record continues from its paused angle where pause
                // and resume are available.
                setPlayControl(true);
                setMagnetictapeControl(false, false);

            }

            @Override
            public void onPlayError() {
                // Read by the network receiver so the stream is retried once connectivity is back.
                isPlayError = true;
                showPlayPerpare(false);
                setPlayControl(false);
                setMagnetictapeControl(false, true);

                // Online errors show no toast here and wait for the reconnect retry instead.
                if (!isOnlinePlay) {
                    Toast.makeText(mContext, R.string.preview_play_fail, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onPlayComplete() {


                // Completion resets the button to its play icon and stops the record the same way
                // a pause does.
                setPlayControl(false);
                setMagnetictapeControl(false, true);

            }
        });
    }

    //------------------播放预请求相关------------------
    private PreviewClient mPreviewClient;

    /**
     * Set by start() to record which source was chosen; only online playback is retried on
     * reconnect.
     */
    private Boolean isOnlinePlay = false;
    private boolean isPlayError = false;// 在线播放出错（如断网），网络恢复后重新播放

    /**
     * Passes docid to PreviewClient with null for its other two arguments; the callback runs later
     * and its result goes to mAudioPlayer.
     */
    private void onLinePlay(String docid) {

        mPreviewClient.onLinePlayerDeal(docid, null, null, new PreviewClient.OnLinePlayerDealCallBack() {


            @Override
            public void onLinePlayerSuccess(String previewUrl, String definition) {
                try {
                    // The success payload is JSON text, and only its docid field is used to build
                    // the play URL.
                    JSONObject json = new JSONObject(previewUrl);
                    String docidOrigin = json.getString("docid");

                    StringBuilder sb = new StringBuilder();
                    // Built from the configured domain, the stored user id and token id, and the
                    // docid inside a JSON query that ends with .m3u8; the URL is kept in mAudioUrl
                    // for reconnect retries.
                    sb.append("http://").append(Config.mAnyShareDomainIp).append(":1680")
                            .append("/api/efshttp/file?method=play&userid=")
                            .append(SharedPreference.getUserId(mContext))
                            .append("&tokenid=").append(SharedPreference.getTokenId(mContext))
                            .append("&q={\"docid\":\"")
                            .append(docidOrigin)
                            .append("\"}.m3u8");
                    mAudioUrl = sb.toString();
                    mAudioPlayer.play(mAudioUrl);

                } catch (JSONException e) {
                    Toast.makeText(mContext, R.string.toast_play_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLinePlayerFailure(Exception e, String previewProgressUrl) {
                // The failure is cast to HttpException to read its status. A 404 tells the user
                // the file is missing and closes the screen, while any other code only shows a
                // toast.
                HttpException ex = (HttpException) e;
                int code = ex.getExceptionCode();
                if (code == 404) {
                    Toast.makeText(mContext, R.string.toast_notfind_music, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(mContext, R.string.toast_play_fail, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void OnLineTranscoding(boolean isTranscoding) {

            }
        });
    }

    private void initAnim() {


        // The pivot is the horizontal center and top edge of the arm, so it swings around its top
        // point; setFillAfter keeps the final angle after the 500 ms run.
        animRotatepluses = new RotateAnimation(
                0, 30,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0f);
        animRotatepluses.setDuration(500);
        animRotatepluses.setInterpolator(new LinearInterpolator());
        animRotatepluses.setFillAfter(true);


        animRotateminus = new RotateAnimation(
                30, 0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0f);
        animRotateminus.setDuration(500);
        animRotateminus.setInterpolator(new LinearInterpolator());
        animRotateminus.setFillAfter(true);

        // Driven by setMagnetictapeControl; RESTART with INFINITE repeat loops from 0 to 360
        // degrees without reversing.
        oanim = ObjectAnimator.ofFloat(iv_record, "rotation", 0f, 360.0f);
        oanim.setDuration(9000);
        oanim.setRepeatCount(ValueAnimator.INFINITE);
        oanim.setInterpolator(new LinearInterpolator());
        oanim.setRepeatMode(ValueAnimator.RESTART);

    }

    /**
     * 设置播放按钮样式
     *
     * @param isPlaying
     */
    public void setPlayControl(boolean isPlaying) {
        // The tag mirrors the icon: true shows the stop icon and means the next press should
        // pause.
        iv_play_control.setTag(isPlaying);
        if (isPlaying) {
            iv_play_control.setImageResource(R.drawable.music_stop);
        } else {
            iv_play_control.setImageResource(R.drawable.music_start);
        }
    }

    /**
     * 设置播放缓存样式
     *
     * @param isShow
     */
    public void showPlayPerpare(boolean isShow) {

        if (isShow) {
            // Hides the button while loading; the spinner's drawable must be an AnimationDrawable,
            // as the cast requires.
            iv_play_control.setVisibility(View.INVISIBLE);
            iv_play_prepare.setVisibility(View.VISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) iv_play_prepare.getDrawable();
            animationDrawable.start();
        } else {
            AnimationDrawable animationDrawable = (AnimationDrawable) iv_play_prepare.getDrawable();
            animationDrawable.stop();
            iv_play_prepare.setVisibility(View.INVISIBLE);
            iv_play_control.setVisibility(View.VISIBLE);

        }
    }

    /**
     * 设置播放唱片样式
     *
     * @param firstTime   是否是第一次
     * @param isStopPlay true 停止播放  false 继续播放
     */
    @SuppressLint("NewApi")
    private void setMagnetictapeControl(boolean firstTime, boolean isStopPlay) {
        if (isStopPlay) {
            if (oanim != null) {
                // Before KitKat there is no pause, so cancel is used, and a later start begins
                // again from 0 degrees instead of the paused angle.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    oanim.pause();
                } else {
                    oanim.cancel();
                }

            }
            // The arm swings back only if it was in the playing position; for example, onPlayError
            // after onPlayPasue finds the flag false and leaves the arm alone.
            if (magnetictapePlaying) {
                iv_pointer.clearAnimation();
                iv_pointer.startAnimation(animRotateminus);
            }
        } else {
            if (firstTime) {
                oanim.start();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    oanim.resume();
                } else {
                    oanim.start();
                }
            }

            // Likewise, the arm swings in only if it was out, so a resume right after start does
            // not replay the swing.
            if (!magnetictapePlaying) {
                iv_pointer.clearAnimation();
                iv_pointer.startAnimation(animRotatepluses);
            }
        }

        // Written last, after both branches, so the checks above compare against the previous
        // state.
        magnetictapePlaying = !isStopPlay;
    }

    public void setPlayControlAnimation(final boolean isPalying) {
        // Scale keys 1.0, 0.9, 1.0, 1.1, 1.0 over 500 ms give a quick shrink, then an overshoot
        // back to normal size.
        float[] vaules = new float[]{1.0f, 0.9f, 1.0f, 1.1f, 1.0f};
        if (set == null) {
            set = new AnimatorSet();
            set.playTogether(ObjectAnimator.ofFloat(iv_play_control, "scaleX", vaules),
                    ObjectAnimator.ofFloat(iv_play_control, "scaleY", vaules));
            set.setDuration(500);

        }
        set.start();
        // 只保留本次点击的监听，避免旧的监听重复触发
        set.removeAllListeners();
        // isPalying captures the state at press time. When the pulse ends, true pauses and false
        // resumes, and the player's callbacks then update the icon.
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAudioPlayer != null) {
                    if (isPalying) {
                        mAudioPlayer.pasue();
                    } else {
                        mAudioPlayer.continuePaly();
                    }

                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * 注册网络广播监听器
     */
    private void registerNetworkChangeReceiver() {
        // Listens for connectivity changes for the activity's lifetime; onDestroy undoes this
        // through unregisterNetworkChangeReceiver.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkChangeReceiver, mFilter);
    }

    private BroadcastReceiver mNetworkChangeReceiver = new

            BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
                        if (netInfo != null && netInfo.isAvailable()) {
                            if (mAudioPlayer != null) {
                                // Retries only when the player is idle, the source is online and
                                // an error was reported. Clearing isPlayError first means repeated
                                // connectivity broadcasts cause one retry per error, not one per
                                // broadcast.
                                if (!mAudioPlayer.isPlaying() && isOnlinePlay && isPlayError) {
                                    isPlayError = false;
                                    mAudioPlayer.play(mAudioUrl);
                                }
                            }

                        }
                    }
                }

            };

    /**
     * 取消注册
     */
    private void unregisterNetworkChangeReceiver() {
        if (mNetworkChangeReceiver != null) {
            unregisterReceiver(mNetworkChangeReceiver);
        }
    }
}
