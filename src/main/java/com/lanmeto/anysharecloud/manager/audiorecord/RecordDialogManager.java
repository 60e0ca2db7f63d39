/*
 * Shows the recording dialog and switches it between the recording panel and the cancel panel. It
 * also sets the hint text and picks a volume icon. showRecordingDialog must run first, because it
 * builds the dialog and looks up every view. recording and wantToCancel do nothing unless the
 * dialog is showing. setCommitText and updateVoiceIcon use the views directly, so they need a
 * prior show.
 */
package com.lanmeto.anysharecloud.manager.audiorecord;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.libcommon.util.ValuesUtil;

/**
 * 通过控制dialog管理视图
 */

public class RecordDialogManager {

    private Context mContext;
    private Dialog mDialog;
    /**
     * 显示音量大小的图标
     */
    private ImageView mVoice;
    private TextView mCommit;
    private RelativeLayout rl_cancel_record, rl_record;

    public RecordDialogManager(Context context) {
        this.mContext = context;
    }

    // 录制的时候，弹出的自定义dialog
    public void showRecordingDialog() {
        // Each call builds a new dialog and replaces the view references with ones from it.
        mDialog = new Dialog(mContext, R.style.Theme_audioDialog);
        // Outside touches cannot close it, so the dialog stays up until dimissDialog.
        mDialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_record_manager, null);
        mDialog.setContentView(view);

        rl_cancel_record = (RelativeLayout) mDialog.findViewById(R.id.rl_cancel_record);
        rl_record = (RelativeLayout) mDialog.findViewById(R.id.rl_record);
        mVoice = (ImageView) mDialog.findViewById(R.id.iv_voice);
        mCommit = (TextView) mDialog.findViewById(R.id.recorder_dialogtext);
        mDialog.show();
    }

    // 声音正在记录
    public void recording() {
        if (mDialog != null && mDialog.isShowing()) {
            rl_cancel_record.setVisibility(View.GONE);
            rl_record.setVisibility(View.VISIBLE);
        }
    }

    // 松手取消录制
    public void wantToCancel() {
        if (mDialog != null && mDialog.isShowing()) {
            rl_cancel_record.setVisibility(View.VISIBLE);
            rl_record.setVisibility(View.GONE);
        }
    }

    public void setCommitText(String text) {
        String toastString = "";
        // A null or empty text falls back to the default cancel hint from resources.
        if (TextUtils.isEmpty(text)) {
            toastString = ValuesUtil.getString(R.string.clouddisk_record_cancel_send_for_upmove,mContext);
        } else {
            toastString = text;
        }
        mCommit.setText(toastString);
    }

    // 正常结束
    public void dimissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            // Clearing mDialog turns later recording and wantToCancel calls into no-ops; the view
            // references stay set.
            mDialog = null;
        }
    }

    // 更改 图片
    public void updateVoiceIcon(int volume) {
        // 按每200一级划分音量等级
        int vInt = volume / 200;

        int resId;
        // Each level spans 200: volume 0–399 gives voice_1, 400–799 voice_2, 800–1199 voice_3,
        // 1200–1599 voice_4 and 1600 or more voice_5. For example, 1000/200 = 5 selects voice_3,
        // and a negative volume gives voice_1.
        if (vInt < 2) {
            resId = R.drawable.voice_1;
        } else if (vInt < 4 && vInt > 1) {
            resId = R.drawable.voice_2;
        } else if (vInt < 6 && vInt > 3) {
            resId = R.drawable.voice_3;
        } else if (vInt < 8 && vInt > 5) {
            resId = R.drawable.voice_4;
        } else {
            resId = R.drawable.voice_5;
        }
        mVoice.setImageResource(resId);
    }
}
