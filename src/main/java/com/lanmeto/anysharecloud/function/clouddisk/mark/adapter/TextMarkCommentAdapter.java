/*
 * Binds a list of text and audio comments on a file to reusable row views, showing each
 * commenter's avatar, truncated name, relative time and either the text or a voice-play control.
 * The comment list is held by reference, not copied, so row count and clicks always read its
 * current contents. Play, stop and delete clicks are forwarded to the hosting TextMarkActivity (or
 * its presenter) only when the adapter's context is that activity. Each comment's isPlaying flag
 * lives on the data item, so the voice animation is restored when a recycled row is rebound.
 */
package com.lanmeto.anysharecloud.function.clouddisk.mark.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.appwidght.customView.VoicePlayView;
import com.lanmeto.anysharecloud.bean.ANObjectItem;
import com.lanmeto.anysharecloud.common.AnimateFirstDisplayListener;
import com.lanmeto.anysharecloud.common.Config;
import com.lanmeto.anysharecloud.function.clouddisk.mark.bean.TextMarkInfo;
import com.lanmeto.anysharecloud.ui.clouddisk.preview.textmark.TextMarkActivity;
import com.lanmeto.anysharecloud.util.ACTimeUtil;
import com.lanmeto.anysharecloud.util.AudioCacheUtil;
import com.lanmeto.anysharecloud.util.CustomToast;
import com.lanmeto.anysharecloud.util.DisplayImageOptionsUtil;
import com.lanmeto.anysharecloud.util.SharedPreference;
import com.lanmeto.libcommon.base.BaseMyAdapter;
import com.lanmeto.libcommon.util.StringUtil;
import com.lanmeto.libcommon.util.SystemUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

public class TextMarkCommentAdapter extends BaseMyAdapter {

    private ImageLoadingListener animateFirstListener = AnimateFirstDisplayListener.getInstance();

    /**
     * Shared with the caller; getCount and both click handlers read it at call time, so the
     * handlers re-check the size before indexing.
     */
    private ArrayList<TextMarkInfo> commentDatas;


    private Context mContext;

    private ImageLoader mImageLoader;

    private AudioCacheUtil mAudioCacheUtil;

    private String userid;

    private ANObjectItem mFileInfo;

    private DisplayImageOptions optionsRound;
    /**
     * Appended to every avatar URL as a query string so that each adapter instance asks for fresh
     * images rather than reusing cached ones. The int cast keeps only the low 32 bits of the
     * millisecond time, so the value may be negative.
     */
    private int time_refresh;

    public TextMarkCommentAdapter(Context context, ArrayList<TextMarkInfo> commentData, ANObjectItem fileInfo) {
        mContext = context;
        this.commentDatas = commentData;
        mFileInfo = fileInfo;
        time_refresh = (int)(new Date().getTime());
        userid = SharedPreference.getUserId(mContext);//当前登录用户的uuid
        mImageLoader = ImageLoader.getInstance();
        optionsRound = DisplayImageOptionsUtil.getRoundedBitmapOptions(mContext,25, R.drawable.logo_circle, R.drawable.logo_circle);//默认显示的头像
        // The helper maps a comment to its local audio file; existence of that file marks a voice
        // comment as already heard.
        mAudioCacheUtil = mAudioCacheUtil == null ? new AudioCacheUtil(mContext) : mAudioCacheUtil;
    }

    @Override
    public int getCount() {
        return commentDatas.size();
    }

    @Override
    public TextMarkInfo getItem(int position) {
        return commentDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder = null;
        // A recycled view without a holder tag is treated like a new one and re-inflated.
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(mContext, R.layout.item_textmark_listview, null);
            mHolder = new ViewHolder(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        setDataForHolder(mHolder, position);
        return convertView;
    }

    @Override
    public void setDataForHolder(Object holder, int position) {
        final TextMarkInfo textMarkInfo = getItem(position);
        ViewHolder mHolder = (ViewHolder) holder;
        // Cleared first so a recycled row never shows the previous comment's text.
        mHolder.tv_markcontent.setText("");
        // 处理文字/语音标记
        if (TextMarkInfo.TYPE_TEXT.equals(textMarkInfo.type)) {
            mHolder.tv_voice_mark.setVisibility(View.GONE);
            mHolder.tv_markcontent.setVisibility(View.VISIBLE);
            mHolder.tv_markcontent.setText(textMarkInfo.content);
        } else if (TextMarkInfo.TYPE_AUDIO.equals(textMarkInfo.type)) {
            mHolder.tv_markcontent.setVisibility(View.GONE);
            mHolder.tv_voice_mark.setVisibility(View.VISIBLE);
            // An empty duration becomes 0, e.g. "" gives 0 and "15" gives 15; a non-numeric value
            // throws NumberFormatException.
            mHolder.tv_voice_mark.setVoiceTime(Integer.parseInt(TextUtils.isEmpty(textMarkInfo.audioTime) ? "0" : textMarkInfo.audioTime));
            // Resolved at bind time and captured by the click handler below, which re-checks
            // existence at click time.
            final File cacheFile = mAudioCacheUtil.getCacheFile(textMarkInfo);
            mHolder.tv_voice_mark.setRead(cacheFile.exists());
            if (textMarkInfo.isPlaying) {
                mHolder.tv_voice_mark.startVoiceAnimation();
            } else {
                mHolder.tv_voice_mark.stopVoiceAnimation();
            }
            // The position is stored on the view so the listener reads the row it belongs to when
            // clicked, not a value captured at bind time.
            mHolder.tv_voice_mark.setTag(position);
            mHolder.tv_voice_mark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    VoicePlayView tv_voice_mark = (VoicePlayView) v;
                    if (commentDatas != null && commentDatas.size() > pos) {
                        TextMarkInfo clickedInfo = getItem(pos);
                        // 点击了正在播放的语音，停止播放
                        if (clickedInfo.isPlaying) {
                            clickedInfo.isPlaying = false;
                            tv_voice_mark.stopVoiceAnimation();
                            if (mContext instanceof TextMarkActivity) {
                                ((TextMarkActivity) mContext).getTextMarkPresenter().stopPlayingVoice(false);
                            }
                        // 进行播放
                        } else {
                            // Playback starts only if the audio is cached locally or the device is
                            // online; otherwise a toast asks the user to check the network and
                            // nothing changes.
                            if (cacheFile.exists() || SystemUtil.hasInternetConnected(mContext)) {
                                tv_voice_mark.setRead(true);
                                clickedInfo.isPlaying = true;
                                tv_voice_mark.startVoiceAnimation();
                                if (mContext instanceof TextMarkActivity) {
                                    ((TextMarkActivity) mContext).getTextMarkPresenter().startPlayingVoice(clickedInfo, pos);
                                }
                            } else {
                                // 本地未缓存，网络不可用
                                CustomToast.makeText(mContext, R.string.toast_check_net_first, CustomToast.LENGTH_SHORT);
                            }
                        }
                    }
                }
            });
        }

        // Set for both types, but for audio rows the text view is hidden, so it only shows for
        // text comments.
        mHolder.tv_markcontent.setText(textMarkInfo.content);

        String username = textMarkInfo.displayName;

        // Names over 12 bytes, as counted by StringUtil.getStrBytes, are cut to 12 with
        // StringUtil.subStr and given "..."; if the encoding fails the full name is kept.
        if(StringUtil.getStrBytes(username)>12){
            try {
                username = StringUtil.subStr(username,12)+"...";
            } catch (UnsupportedEncodingException e) {
            }
        }
        mHolder.tv_name.setText(username);

        // The publish time string must parse as an int; null or non-numeric values throw before
        // the row is finished.
        mHolder.tv_time.setText(ACTimeUtil.getTimeDiff(Integer.valueOf(textMarkInfo.time), mContext));


        // Delete is offered when the file allows deleting or the comment's uuid matches the
        // logged-in user.
        if (mFileInfo.getAutorite(ANObjectItem.DELETE_ALLOW) || userid.equals(textMarkInfo.uuid)) {
            mHolder.rl_delete.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the delete area's space, so row layout stays the
            // same whether or not delete is allowed.
            mHolder.rl_delete.setVisibility(View.INVISIBLE);
        }

        mHolder.rl_delete.setTag(position);
        mHolder.rl_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                // Nothing happens if the host is not a TextMarkActivity or the list has shrunk
                // below the stored position.
                if (mContext instanceof TextMarkActivity && commentDatas != null && commentDatas.size() > pos) {
                    TextMarkInfo markInfo = getItem(pos);
                    ((TextMarkActivity) mContext).deleteMarkComment(markInfo, pos);
                }
            }
        });

        // For example uuid "abc" gives Config.mDomain + "/userface/abc_thumb.jpg?" followed by
        // time_refresh; logo_circle is shown while loading or on failure.
        mImageLoader.displayImage(Config.mDomain + "/userface/" + textMarkInfo.uuid + "_thumb.jpg?" + time_refresh, mHolder.iv_headicon, optionsRound, animateFirstListener);
    }

    /**
     * Caches one row's child views so findViewById runs only when a row is inflated.
     */
    static class ViewHolder {
        public ImageView iv_headicon;
        public RelativeLayout rl_delete;
        public TextView tv_name, tv_time, tv_markcontent;
        public VoicePlayView tv_voice_mark;

        public ViewHolder(View view) {
            iv_headicon = (ImageView) view.findViewById(R.id.iv_headicon);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            rl_delete = (RelativeLayout) view.findViewById(R.id.rl_delete);
            tv_markcontent = (TextView) view.findViewById(R.id.tv_markcontent);
            tv_voice_mark = (VoicePlayView) view.findViewById(R.id.tv_voice_mark);
        }
    }

}
