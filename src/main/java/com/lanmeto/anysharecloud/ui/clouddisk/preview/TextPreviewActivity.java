/*
 * Shows a cloud-disk text document in a web view and lets the user attach text or audio marks to
 * selected passages. initData builds a preview URL from the server domain, token, user id,
 * document id, revision and file type, then loads it. Selecting text reveals a mark-type chooser,
 * and picking a type asks the page for a temporary tag. Messages posted to the public handler
 * carry the selection, which the input view then saves through setMark, the content or audio
 * upload, and saveMarkSuccess; that last step makes the page tag formal. markType is state shared
 * by the click handler, the save listener and the server callbacks.
 */
package com.lanmeto.anysharecloud.ui.clouddisk.preview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.appwidght.CustomWebView;
import com.lanmeto.anysharecloud.appwidght.LoadingAnimsview;
import com.lanmeto.anysharecloud.appwidght.audiotextinput.view.AudioRecordView;
import com.lanmeto.anysharecloud.appwidght.audiotextinput.view.TextInputView;
import com.lanmeto.anysharecloud.appwidght.mark.CustomTextAudioInputView;
import com.lanmeto.anysharecloud.base.view.BaseActivity;
import com.lanmeto.anysharecloud.bean.ANObjectItem;
import com.lanmeto.anysharecloud.client.opencloud.TextMarkClient;
import com.lanmeto.anysharecloud.common.Config;
import com.lanmeto.anysharecloud.error.code.HttpErrorCode;
import com.lanmeto.anysharecloud.error.bean.ErrorInfo;
import com.lanmeto.anysharecloud.page.TextMarkGuidePage;
import com.lanmeto.anysharecloud.ui.clouddisk.preview.textmark.TextMarkActivity;
import com.lanmeto.anysharecloud.util.ResourceIdGetUtil;
import com.lanmeto.anysharecloud.util.SdcardFileUtil;
import com.lanmeto.anysharecloud.util.SharedPreference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;

/**
 * 文本预览
 */
public class TextPreviewActivity extends BaseActivity {
    @ViewInject(R.id.fl_webview_parent) private FrameLayout fl_webview_parent;
    @ViewInject(R.id.fl_content) private FrameLayout fl_content;

    /**
     * 文件信息
     */
    private ANObjectItem mFileInfo;
    /**
     * Set to null once its animation ends or the activity is destroyed, which is why every use
     * checks for null first.
     */
    private LoadingAnimsview laodingView;

    /**
     * 网页链接
     */
    private String mTextHtmlUrl;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.wv_textcontent)
    private CustomWebView wv_textcontent;

    @ViewInject(R.id.ll_webview_parent)
    private LinearLayout ll_webview_parent;

    // 私有token号
    private String tokenid;
    private String userid, pageStart, pageEnd, markInfo, markPos, dId;
    @ViewInject(R.id.mark_edit_view1)
    private CustomTextAudioInputView markEditView;

    /**
     * The what codes that handleMessage switches on; a message with any other code is ignored.
     */
    private static final int FILE_CONVERT_SUCCESS_OR_FAILURE = 200001;//转换成功或者失败反馈
    private static final int START_FILE_MARK = 10001;//选择文字
    private static final int ALERT_MARKINFO_DIALOG = 10003;//标注详情
    private static final int WEBVIEW_IS_CLICK = 10004;//webview点击

    /**
     * Shown by the web view's action-mode listener when a text selection begins, and hidden again
     * by a type choice or a WEBVIEW_IS_CLICK message.
     */
    @ViewInject(R.id.view_choose_mark_type)
    private View view_choose_mark_type;

    // 102: 文字标注, 103: 语音标注
    private int markType = 102;

    @ViewInject(R.id.fm_text_mark)
    private FrameLayout fm_text_mark;

    @ViewInject(R.id.fm_audio_mark)
    private FrameLayout fm_audio_mark;

    private TextMarkGuidePage mTextMarkGuidePage;

    /**
     * Created in initData only when an intent exists; onDestroy stops its requests and then drops
     * it.
     */
    private TextMarkClient tMarkClient;

    /**
     * Both mark buttons run the same page script, addTempTag_mobile, to place a temporary tag.
     * They differ only in markType, which the handler reads later to decide whether to open the
     * text input or the audio input.
     */
    @OnClick({ R.id.ll_back, R.id.fm_text_mark, R.id.fm_audio_mark })
    public void onClickView(View v) {
        switch (v.getId()) {
            case R.id.ll_back://返回
                onBackPressed();
                break;
            case R.id.fm_text_mark:
                view_choose_mark_type.setVisibility(View.GONE);
                wv_textcontent.loadUrl("javascript:addTempTag_mobile()");
                markType = 102;
                break;
            case R.id.fm_audio_mark:
                wv_textcontent.loadUrl("javascript:addTempTag_mobile()");
                view_choose_mark_type.setVisibility(View.GONE);
                markType = 103;
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 2206 is the request code used when the handler opens TextMarkActivity. If the
            // returned mark has zero comments, the page drops that formal tag, so a mark that ends
            // up with no content disappears from the view.
            case 2206:
                if (null != data) {
                    Bundle buddle = data.getExtras();
                    int markCommentCount = buddle.getInt("markCommentCount");
                    if (0 == markCommentCount) {
                        String markId = buddle.getString("markId");
                        wv_textcontent.loadUrl("javascript:removeFormal('" + markId + "')");
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    public View initView() {
        return View.inflate(mContext, R.layout.activity_textpreview, null);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void initData(Bundle savedInstanceState) {
        // Must run first, because every following line dereferences injected views.
        ViewUtils.inject(this);
        // 加载动画布局
        laodingView = new LoadingAnimsview(this);
        fl_webview_parent.addView(laodingView);
        markEditView.addTextInputView(new TextInputView(mContext));
        markEditView.addAudioInputView(new AudioRecordView(mContext));

        // When the loading animation finishes, the view removes itself and the field is nulled, so
        // later stopRotate or stopAnim calls are skipped.
        laodingView.setOnAnimatorEndListner(new LoadingAnimsview.OnAnimatorEndListner() {
            @Override
            public void animEnd() {
                // 动画完成
                fl_webview_parent.removeView(laodingView);
                laodingView = null;
            }
        });

        // 获取上一个页面传递的文件信息
        Intent intent = getIntent();

        // 获取到文件列表的item
        if (intent != null) {
            // The guide page appears only on the first preview. The flag defaults to true and is
            // written false right after the guide is shown.
            if (SharedPreference.getBoolean("first_textpreview", true, mContext)) {
                initTextMarkGuidePage();
                SharedPreference.putBoolean("first_textpreview", false, mContext);
            }
            tMarkClient = new TextMarkClient(this);
            tokenid = SharedPreference.getTokenId(mContext);
            userid = SharedPreference.getUserId(mContext);
            mFileInfo = (ANObjectItem) intent.getExtras().getSerializable("file");
            // 1.设置主界面Title字样为传递过来的文件名称
            tv_title.setText(mFileInfo.docname);

            dId = mFileInfo.docid.split("gns://")[1];
            /** 设置生成网页链接 */
            StringBuilder sb = new StringBuilder();
            // For example, a file "notes.TXT" with token T, user U and revision R gives domain +
            // "/#cloudDisk/preview?token=T&uuid=U&docid=ABC/DEF&rev=R&doctype=" followed by the
            // lowercased extension returned by getExtensionName.
            sb.append(Config.mDomain + "/#cloudDisk/preview?").append("token=").append(tokenid).append("&uuid=").append(userid).append("&docid=")
                    .append(dId).append("&rev=").append(mFileInfo.otag).append("&doctype=")
                    .append(SdcardFileUtil.getExtensionName(mFileInfo.docname).toLowerCase());
            mTextHtmlUrl = sb.toString();
            // Loads the page first, then registers the save callbacks that the input view fires.
            setWebView(mTextHtmlUrl);
            setMarkEditListener();
        } else {
            Toast.makeText(mContext, R.string.toast_filepreview_fail, Toast.LENGTH_SHORT).show();
        }
    }

    private void initTextMarkGuidePage() {
        mTextMarkGuidePage = new TextMarkGuidePage(TextPreviewActivity.this, null);
        fl_content.addView(mTextMarkGuidePage.mRootView);
        mTextMarkGuidePage.initData();//初始化布局
    }

    /**
     * 配置wv_textcontent并加载网页
     */
    private void setWebView(String url) {
        wv_textcontent.setConv(false);
        wv_textcontent.requestFocus();
        wv_textcontent.loadUrl(url);
        // Network images are blocked. A wide viewport with overview mode fits the page to the
        // screen width, and built-in zoom lets the user enlarge it.
        wv_textcontent.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // 阻止网络图片资源加载
        wv_textcontent.getSettings().setBlockNetworkImage(true);

        wv_textcontent.getSettings().setUseWideViewPort(true);
        wv_textcontent.getSettings().setLoadWithOverviewMode(true);
        wv_textcontent.getSettings().setBuiltInZoomControls(true);
        wv_textcontent.getSettings().setSupportZoom(true);

        // Starting a text selection in the page makes the text/audio chooser visible.
        wv_textcontent.setCreateActionModeListener(new CustomWebView.ICraeteActionModeListner() {
            @Override
            public void createAction() {
                view_choose_mark_type.setVisibility(View.VISIBLE);
            }
        });
        wv_textcontent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    private void setMarkEditListener() {
        // Each save path sets markType before calling setMark, because setMark's success callback
        // switches on markType when the server answers. The input view is hidden right after the
        // save is sent.
        markEditView.setSaveMarkListner(new CustomTextAudioInputView.ISavetMarkListner() {

            @Override
            public void saveTextMark(String content) {
                markType = 102;
                setMark(content, null, 0);
                markEditView.showThisView(false);
            }

            @Override
            public void saveAudioMark(File file, int time, String inputText) {
                markType = 103;
                setMark(inputText, file, time);
                markEditView.showThisView(false);
            }
        });
    }

    // 强制关闭界面
    @Override
    public void onBackPressed() {
        // Finishes explicitly and then plays the exit transition from BaseActivity.
        super.onBackPressed();
        finish();
        backActivityAnimation();
    }

    @Override
    protected void onDestroy() {
        if (laodingView != null) {
            laodingView.stopAnim();
            laodingView = null;
        }
        // Stops pending mark requests so their callbacks do not run against views that are being
        // torn down.
        if (tMarkClient != null) {
            tMarkClient.stopSaveMark();
            tMarkClient.stopSaveAudioMark();
            tMarkClient.stopSaveTextMark();
        }
        mFileInfo = null;
        wv_textcontent.clearCache(true);
        wv_textcontent.clearHistory();
        // The web view is detached from its parent and emptied before destroy is called.
        ll_webview_parent.removeView(wv_textcontent);
        wv_textcontent.removeAllViews();
        wv_textcontent.destroy();
        mTextHtmlUrl = null;
        // Passing null removes every pending message and callback, so no queued message reaches
        // the destroyed views.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        tMarkClient = null;
        super.onDestroy();
    }

    /**
     * handler统一派发Message
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FILE_CONVERT_SUCCESS_OR_FAILURE://转换成功或者失败
                    if (laodingView != null) {
                        laodingView.stopRotate();
                    }
                    break;
                // Stores the selected text, its position and page range for the next setMark, then
                // opens the text input or the audio recorder depending on markType.
                case START_FILE_MARK://选择文字弹出框
                    Bundle b = msg.getData();
                    markInfo = b.getString("content");
                    markPos = b.getString("markPos");
                    pageStart = b.getString("pageStart");
                    pageEnd = b.getString("pageEnd");
                    if (markType == 102) {
                        markEditView.setVisibility(View.VISIBLE);
                        markEditView.showTextInputView(true);
                    } else {
                        markEditView.setVisibility(View.VISIBLE);
                        markEditView.showAudioInputView();
                    }
                    break;
                // arg1 carries the tag id and the bundle carries the mark text. The detail screen
                // is opened with request code 2206, so onActivityResult can remove the tag when it
                // comes back with no comments.
                case ALERT_MARKINFO_DIALOG:
                    // 标注详情
                    int tagid = msg.arg1;
                    Bundle b1 = msg.getData();
                    markInfo = b1.getString("markInfo");
                    Intent intent = TextMarkActivity.newIntent(TextPreviewActivity.this, mFileInfo, tagid, markInfo);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(intent, 2206);
                    openActivityAnimation();
                    break;
                // A tap on the page cancels an unfinished mark: the temporary tag is removed, the
                // chooser and input are hidden and the keyboard is closed. Taps while neither view
                // is visible do nothing.
                case WEBVIEW_IS_CLICK:
                    if (view_choose_mark_type.getVisibility() == View.VISIBLE || markEditView.getVisibility() == View.VISIBLE) {
                        wv_textcontent.loadUrl("javascript:removeTemp()");
                        view_choose_mark_type.setVisibility(View.GONE);
                        markEditView.setVisibility(View.GONE);
                        markEditView.hideInputManager(null);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * 发送标注
     * @param text
     * @param file
     * @param time
     */
    private void setMark(final String text, final File file, final int time) {
        // Two stages: this call saves the mark's position data, and its success returns the mark
        // id that the content upload needs. markType is read when the callback arrives, not when
        // setMark is called.
        tMarkClient.saveMark(dId, markInfo, markPos, pageStart, pageEnd, new TextMarkClient.SAVEMarkCallBack() {

            @Override
            public void saveMarkInfoSuccess(final String id) {//发送标注基本信息成功
                switch (markType) {
                    case 102:
                        // 发送文字内容
                        sendTextContent(text, id);
                        break;
                    case 103:
                        // 发送语音内容
                        sendAudioMark(file, id, time, text);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void saveMarkInfoFailure(ErrorInfo errInfo) {//发送标注基本信息失败
                // Error 100001 shows the string resource named "NRJ_ERROR_CODE_100001", looked up
                // through ResourceIdGetUtil; every other code shows the generic mark-failure text.
                // The same mapping repeats in the later callbacks.
                switch (errInfo.errorCode) {
                    case HttpErrorCode.ERROR_CODE_100001:
                        Toast.makeText(mContext, ResourceIdGetUtil.getStringId(mContext, "NRJ_ERROR_CODE_" + errInfo.errorCode), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(mContext, R.string.toast_filepreview_markfail, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * 发送文字标注内容
     * @param text  标注内容
     * @param id    文字标注id（发送标注基本信息后返回的）
     */
    public void sendTextContent(final String text, final String id) {
        tMarkClient.saveMarkTextContent(text, id, new TextMarkClient.SAVEContentTextCallback() {
            @Override
            public void saveMarkContentSuccess(String msg, long time) {
                // Only after the text content is stored does the page tag become formal.
                saveMarkSuccess(id);
            }

            @Override
            public void saveMarkContentFailure(ErrorInfo errInfo) {
                switch (errInfo.errorCode) {
                    case HttpErrorCode.ERROR_CODE_100001:
                        Toast.makeText(mContext, ResourceIdGetUtil.getStringId(mContext, "NRJ_ERROR_CODE_" + errInfo.errorCode), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(mContext, R.string.toast_filepreview_markfail, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * 发送语音标注内容
     * @param file      语音内容文件
     * @param id        文字标注id（发送标注基本信息后返回的）
     * @param time      语音时长
     * @param text      标注内容
     */
    public void sendAudioMark(File file, final String id, int time, final String text) {
        //上传录音文件
        tMarkClient.uploadAudioMark(file, id, String.valueOf(time), new TextMarkClient.RecoederFileUploadCallBack() {
            @Override
            public void uploadRdFileSuccess(long markid, String fileUrl, long time) {//上传成功
                // Once the audio is uploaded, the tag becomes formal right away. Typed text, if
                // there is any, is sent afterwards, and its own callback shows the final message.
                saveMarkSuccess(id);
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(mContext, "标注成功!", Toast.LENGTH_SHORT).show();
                } else {
                    //标注文字内容
                    sendTextContentAndAudio(text, id, false);
                }
            }

            @Override
            public void uploadRdFileFailure(ErrorInfo errInfo) {//上传录音文件失败
                switch (errInfo.errorCode) {
                    case HttpErrorCode.ERROR_CODE_100001:
                        Toast.makeText(mContext, ResourceIdGetUtil.getStringId(mContext, "NRJ_ERROR_CODE_" + errInfo.errorCode), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(mContext, "语音发送失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        break;
                }
                // When upload fails, typed text is still sent, and isAudioSaveFailure=true makes
                // the final message a failure even if the text is saved.
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(mContext, "标注失败!", Toast.LENGTH_SHORT).show();
                } else {
                    //即使语音文件上传失败 继续上传文字内容
                    sendTextContentAndAudio(text, id, true);
                }
            }
        });
    }

    /**
     * isAudioSaveFailure decides the outcome shown after the text is sent. If the audio failed and
     * the text failed, the user sees the mark-failure toast. If the audio succeeded and the text
     * failed, the user still sees "标注成功!" because the audio part stands.
     */
    public void sendTextContentAndAudio(final String text, final String id, final boolean isAudioSaveFailure) {
        tMarkClient.saveMarkTextContent(text, id, new TextMarkClient.SAVEContentTextCallback() {
            @Override
            public void saveMarkContentSuccess(String msg, long time) {
                saveMarkSuccess(id);
                Toast.makeText(mContext, "标注成功!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void saveMarkContentFailure(ErrorInfo errInfo) {
                switch (errInfo.errorCode) {
                    case HttpErrorCode.ERROR_CODE_100001:
                        Toast.makeText(mContext, ResourceIdGetUtil.getStringId(mContext, "NRJ_ERROR_CODE_" + errInfo.errorCode), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(mContext, "文字标注发送失败", Toast.LENGTH_SHORT).show();
                        break;
                }
                if (isAudioSaveFailure) {
                    Toast.makeText(mContext, R.string.toast_filepreview_markfail, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "标注成功!", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * 标注成功
     * @param id
     */
    private void saveMarkSuccess(String id) {
        // Closes the keyboard, then calls tempToFormal with the server id so the page turns its
        // temporary tag into a saved one.
        markEditView.hideInputManager(null);
        String urlstr = "javascript:tempToFormal('" + id + "')";
        wv_textcontent.loadUrl(urlstr);
    }
}
