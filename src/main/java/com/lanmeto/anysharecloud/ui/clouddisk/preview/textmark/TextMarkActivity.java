/*
 * Shows one text annotation with its comment list and lets the user add text or voice comments or
 * delete them. Callers build the launch intent with newIntent. initData reads the file, annotation
 * id and annotation text, wires up the input panel and list header, and asks TextMarkPresenter for
 * the first load. The presenter calls back through the ITextMarkView methods here to fill the
 * list, redraw single rows, toggle the loading and error pages and control the keyboard. On back,
 * the comment count and annotation id are returned to the caller with result code 8888.
 */
package com.lanmeto.anysharecloud.ui.clouddisk.preview.textmark;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.appwidght.CustomDialog;
import com.lanmeto.anysharecloud.appwidght.audiotextinput.base.AbsAudioRecord;
import com.lanmeto.anysharecloud.appwidght.audiotextinput.view.AudioRecordView;
import com.lanmeto.anysharecloud.appwidght.audiotextinput.view.TextInputView;
import com.lanmeto.anysharecloud.appwidght.listview.XSwipeRefreshListView;
import com.lanmeto.anysharecloud.appwidght.mark.CustomTextAudioInputView;
import com.lanmeto.anysharecloud.base.presenter.BasePresenter;
import com.lanmeto.anysharecloud.base.view.BaseActivity;
import com.lanmeto.anysharecloud.base.view.BaseView;
import com.lanmeto.anysharecloud.bean.ANObjectItem;
import com.lanmeto.anysharecloud.common.AnyContentEnum;
import com.lanmeto.anysharecloud.function.clouddisk.mark.adapter.TextMarkCommentAdapter;
import com.lanmeto.anysharecloud.function.clouddisk.mark.bean.TextMarkInfo;
import com.lanmeto.anysharecloud.function.clouddisk.mark.presenter.TextMarkPresenter;
import com.lanmeto.anysharecloud.function.clouddisk.mark.view.ITextMarkView;
import com.lanmeto.anysharecloud.page.LoadingPage;
import com.lanmeto.anysharecloud.ui.clouddisk.preview.TextPreviewActivity;
import com.lanmeto.libcommon.util.ValuesUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;

/**
 * @ depict 文本批注评论界面
 */
public class TextMarkActivity extends BaseActivity<BasePresenter<BaseView>, BaseView> implements ITextMarkView {

    /**
     * These keys are shared by newIntent, initData and onSaveInstanceState. TAGID holds an int in
     * the launch intent but a String in saved state.
     */
    private static final String FILE_OBJECT = "fileObject";
    private static final String TAGID = "tagId";
    private static final String MARKINFO = "markinfo";
    // 文档信息
    private ANObjectItem mFileInfo;
    // 批注id
    private String markid;
    // 批注评论适配器
    private TextMarkCommentAdapter mAdapter;
    // 刷新加载更多控件
    @ViewInject(R.id.lv_mark)
    private XSwipeRefreshListView lv_mark;
    //批注评论数据集合
    private ArrayList<TextMarkInfo> commentDatas;
    // 逻辑处理类
    private TextMarkPresenter mTextMarkPresenter;
    //(头部控件)批注内容
    private TextView tv_content;
    // 评论布局
    @ViewInject(R.id.view_mark_input)
    private CustomTextAudioInputView view_mark_input;
    //批注内容字符串
    private String markContent;
    @ViewInject(R.id.fl_content)
    private FrameLayout fl_content;
    private LoadingPage mLoadingPage;

    public TextMarkPresenter getTextMarkPresenter() {
        return mTextMarkPresenter;
    }

    /**
     * The tag id is stored as an int and becomes the String markid in initData.
     */
    public static Intent newIntent(Context context, ANObjectItem fileInfo, int tagId, String markinfo) {
        Intent intent = new Intent(context, TextMarkActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(FILE_OBJECT, fileInfo);
        bundle.putInt(TAGID, tagId);
        bundle.putString(MARKINFO, markinfo);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public BasePresenter<BaseView> bindPresenter() {
        // The presenter is kept in a typed field as well as returned, because the rest of the
        // activity calls its TextMarkPresenter methods directly.
        mTextMarkPresenter = new TextMarkPresenter(mContext);
        return mTextMarkPresenter;
    }

    @Override
    public BaseView bindView() {
        return this;
    }

    @OnClick({R.id.ll_back, R.id.tv_save})
    /**
     * 点击事件
     * @param v
     */
    public void onClickView(View v) {

        switch (v.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
            default:
                break;
        }

    }


    @Override
    public View initView() {
        return View.inflate(mContext, R.layout.activity_textmark, null);
    }

    private void initLoadingPage() {

        mLoadingPage = new LoadingPage(this);
        mLoadingPage.initData();
        mLoadingPage.setErrorText(ValuesUtil.getString(R.string.textmark_listload_fail, mContext));
        // The loading page is layered into fl_content, so fl_content must already be injected when
        // this runs.
        fl_content.addView(mLoadingPage.mRootView);
    }

    private void initInputView() {
        view_mark_input.addTextInputView(new TextInputView(mContext));
        view_mark_input.addAudioInputView(new AudioRecordView(mContext));
        view_mark_input.showTextInputView(false);

        // Saved text goes to the presenter as a text comment. A recording goes as a file with its
        // duration turned into a String. Both are tied to markid.
        view_mark_input.setSaveMarkListner(new CustomTextAudioInputView.ISavetMarkListner() {
            @Override
            public void saveTextMark(String content) {
                mTextMarkPresenter.saveMarkTextComment(content, markid);
            }

            @Override
            public void saveAudioMark(File path, int duration, String txtFromAudio) {
                if (!TextUtils.isEmpty(txtFromAudio)) {
                }

                mTextMarkPresenter.saveMarkAudioComment(path, markid, String.valueOf(duration));
            }
        });

        // Starting a new recording stops any comment voice currently playing.
        view_mark_input.setRecordingStartListner(new AbsAudioRecord.IAudioRecordingStartListener() {
            @Override
            public void start() {

                mTextMarkPresenter.stopPlayingVoice(true);
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Injection fills the @ViewInject fields, so it must come before initLoadingPage and
        // initInputView, which use fl_content and view_mark_input.
        ViewUtils.inject(this);
        initLoadingPage();

        initInputView();

        // 获取Intent数据
        Intent intent = getIntent();
        // Intent extras take precedence. Saved state is read only when there is no intent, and
        // there markid is already a String.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            mFileInfo = (ANObjectItem) (bundle.getSerializable(FILE_OBJECT));
            markid = String.valueOf(bundle.getInt(TAGID));
            markContent = bundle.getString(MARKINFO);
        } else if (savedInstanceState != null) {
            mFileInfo = (ANObjectItem) savedInstanceState.getSerializable(FILE_OBJECT);
            markid = savedInstanceState.getString(TAGID);
            markContent = savedInstanceState.getString(MARKINFO);
        }

        // Relies on bindPresenter having assigned mTextMarkPresenter beforehand.
        mTextMarkPresenter.start();

        // 添加listview头部的布局
        View headerView = View.inflate(mContext, R.layout.header_textmark_comment, null);

        tv_content = (TextView) headerView.findViewById(R.id.tv_content);

        tv_content.setText(markContent);

        // The header shows the annotation text above the comments. Load-more is off, so only
        // pull-to-refresh triggers another fetch, using REFRESH instead of the initial LOAD_BEGIN.
        lv_mark.addHeaderView(headerView);
        //停用加载更多
        lv_mark.setFooterViewEnable(false);
        //刷新加载监听器
        lv_mark.setOnRefreshAndLoadListener(new XSwipeRefreshListView.OnRefreshAndLoadmoreListener() {
            @Override
            public void onRefresh() {
                mTextMarkPresenter.getTextMarkComment(markid, AnyContentEnum.REFRESH);
            }

            @Override
            public void onLoadMore() {
            }
        });
        //获取批注评论
        mTextMarkPresenter.getTextMarkComment(markid, AnyContentEnum.LOAD_BEGIN);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {

        outState.putSerializable(FILE_OBJECT, mFileInfo);
        outState.putString(TAGID, markid);
        outState.putString(MARKINFO, markContent);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        setResultIntent(); // 结果须在 finish 之前设置，之后设置的不会送回
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Releases the adapter and list, clears the presenter's data and stops voice playback,
        // passing false where the recording listener passes true.
        mAdapter = null;
        if (commentDatas != null) {
            commentDatas.clear();
            commentDatas = null;
        }
        if (mTextMarkPresenter!=null)
            mTextMarkPresenter.clearData();

        mTextMarkPresenter.stopPlayingVoice(false);

        super.onDestroy();
    }

    @Override
    public void setResultIntent() {
        // The count is the loaded list size, or 1 when no list was ever delivered; for example,
        // three loaded comments send 3 along with markId. finish and the back animation also run
        // here.
        Intent intent = new Intent(mContext, TextPreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("markCommentCount", commentDatas != null ? commentDatas.size() : 1);
        bundle.putString("markId", markid);
        intent.putExtras(bundle);
        setResult(8888, intent);
        finish();
        backActivityAnimation();
    }

    @Override
    public void setListViewData(ArrayList<TextMarkInfo> lists) {

        // A null list is treated as empty, so commentDatas is never null after a delivery. The
        // first call builds the adapter around the given list; later calls replace commentDatas
        // and ask the existing adapter to redraw.
        if (lists == null) {
            lists = new ArrayList<>();
        }

        commentDatas = lists;
        if (mAdapter != null) {
            //刷新数据
            mAdapter.notifyDataSetChanged();
        } else {
            //创建适配器
            mAdapter = new TextMarkCommentAdapter(mContext, lists, mFileInfo);
            lv_mark.setAdapter(mAdapter);
        }
    }

    @Override
    public void refreshComplete() {
        // Ends the pull-to-refresh state after a fetch finishes.
        lv_mark.onRefreshAndLoadComplete();
    }

    @Override
    public void showLoadingPage(boolean show) {
        // This and the next two methods only forward the presenter's request to mLoadingPage.
        if (show)
            mLoadingPage.showLoadingPage();
        else
            mLoadingPage.closeLoadingPage();

    }

    @Override
    public void showLoadingText(boolean show) {
        mLoadingPage.showLoadingText(show);

    }

    @Override
    public void showErrorPage(boolean show) {
        mLoadingPage.showErrorPage(show);
    }

    @Override
    public void listViewPartialRefresh(int positioni) {

        if (mAdapter != null) {

            // Only an index inside the loaded list is redrawn: with three comments, 0 to 2 pass,
            // while 3 or -1 return early. A non-null adapter means setListViewData has already
            // stored commentDatas, so the size check always has a list.
            if (positioni >= 0) {
                if (commentDatas.isEmpty() || commentDatas.size() <= positioni)
                    return;
            } else
                return;


            mAdapter.notifyDataSetChangedForIndex(positioni, lv_mark.getListView());
        }
    }

    @Override
    public void setEditText(String text) {

        // Lets the presenter replace the text in the input panel's text field.
        view_mark_input.getTextInputView().setInputText(text);

    }

    @Override
    public void showInputManager(boolean isShow) {
        // Shows or hides the keyboard through the input panel, passing null in both cases.
        if (isShow) {
            view_mark_input.showInputManager(null);
        } else {

            view_mark_input.hideInputManager(null);
        }
    }

    /**
     * 删除评论
     */
    public void deleteMarkComment(final TextMarkInfo textMarkInfo, final int position) {
        // Deletion goes through a confirm dialog. Only the confirm button closes the dialog and
        // then asks the presenter to delete the comment at the given position; cancel just closes
        // it.
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext, -1, -1, -1, -1, null);
        builder.setMessage(R.string.dialog_message_deletemark);
        builder.setTitle(R.string.dialog_title_operationtips);
        builder.setSureButton(ValuesUtil.getString(R.string.dialog_btn_confirm, mContext), new DialogInterface
                .OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 删除批注
                mTextMarkPresenter.deleteMarkComment(textMarkInfo, position);
            }
        });

        builder.setCancelButton(ValuesUtil.getString(R.string.dialog_btn_cancel, mContext), new DialogInterface
                .OnClickListener

                () {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
