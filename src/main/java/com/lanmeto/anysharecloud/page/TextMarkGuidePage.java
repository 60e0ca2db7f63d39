/*
 * Guide overlay of four stacked images, loaded from the server for the current language, with
 * bundled drawables used when a download fails. Each tap hides the tapped image and shows the
 * next, in the order iv_guide4, iv_guide3, iv_guide2, iv_guide1; a tap on iv_guide1 hides the
 * whole page. initData chooses the image folder and binds the images and click listeners, or hides
 * the page when the language has no folder.
 */
package com.lanmeto.anysharecloud.page;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.base.view.BaseFragment;
import com.lanmeto.anysharecloud.base.view.BasePage;
import com.lanmeto.anysharecloud.common.AnyContentEnum;
import com.lanmeto.anysharecloud.common.Config;
import com.lanmeto.anysharecloud.util.ACLanguageUtil;

/**
 * com.lanmeto.anysharecloud.page
 * 功能：引导界面
 */
public class TextMarkGuidePage extends BasePage implements View.OnClickListener {
    private ImageView iv_guide4;
    private ImageView iv_guide3;
    private ImageView iv_guide2;
    private ImageView iv_guide1;

    /**
     * Built from Config.mDomain when the page object is created.
     */
    private String imagePath = Config.mDomain + "/android/image/";
    /**
     * Stays null unless initImageUrl finds a supported language; initImageUrl only assigns it and
     * never clears it.
     */
    private String imageUrl = null;

    public TextMarkGuidePage(Activity activity, BaseFragment
            baseFragment) {
        super(activity, baseFragment);
    }

    public void showTextMarkGuidePage(boolean isShowPage) {
        if(isShowPage){
            mRootView.setVisibility(View.VISIBLE);
        }else{
            mRootView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_guide1:
                showTextMarkGuidePage(false);
                break;
            case R.id.iv_guide2:
                iv_guide2.setVisibility(View.INVISIBLE);
                iv_guide1.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_guide3:
                iv_guide3.setVisibility(View.INVISIBLE);
                iv_guide2.setVisibility(View.VISIBLE);

                break;
            case R.id.iv_guide4:
                iv_guide4.setVisibility(View.INVISIBLE);
                iv_guide3.setVisibility(View.VISIBLE);

                break;
        }
    }

    @Override
    public View initView() {
        View view = View.inflate(mContext, R.layout.page_textmarkguide, null);
        iv_guide4 = (ImageView) view.findViewById(R.id.iv_guide4);
        iv_guide3 = (ImageView) view.findViewById(R.id.iv_guide3);
        iv_guide2 = (ImageView) view.findViewById(R.id.iv_guide2);
        iv_guide1 = (ImageView) view.findViewById(R.id.iv_guide1);
        return view;
    }

    /**
     * Both Chinese language values use the china folder and English uses english; any other value
     * leaves imageUrl as it was.
     */
    public void initImageUrl() {
        int languageTyoe = ACLanguageUtil.getLanguageEnv();
        if (AnyContentEnum.LANGUAGE_CHINA == languageTyoe || AnyContentEnum.LANGUAGE_CHINA_ZW == languageTyoe) {
            imageUrl = imagePath + "china/";
        } else if (AnyContentEnum.LANGUAGE_ENGLISH == languageTyoe) {
            imageUrl = imagePath + "english/";
        }
    }

    @Override
    public void initData() {
        initImageUrl();
        // With no supported language the page is hidden and no click listeners are set, so nothing
        // can be tapped through.
        if (null == imageUrl) {
            showTextMarkGuidePage(false);
        } else {
            // Image numbers run opposite to view numbers: guide1 goes into iv_guide4, the first
            // view tapped, and guide4 into iv_guide1, the last. Each load falls back to the
            // bundled drawable with the same number if the download fails.
            Glide.with(mActivity).load(imageUrl+"img_textmark_guide1.png").error(R.drawable.img_textmark_guide1).dontAnimate().into(iv_guide4);
            Glide.with(mActivity).load(imageUrl+"img_textmark_guide2.png").error(R.drawable.img_textmark_guide2).dontAnimate().into(iv_guide3);
            Glide.with(mActivity).load(imageUrl+"img_textmark_guide3.png").error(R.drawable.img_textmark_guide3).dontAnimate().into(iv_guide2);
            Glide.with(mActivity).load(imageUrl+"img_textmark_guide4.png").error(R.drawable.img_textmark_guide4).dontAnimate().into(iv_guide1);
            iv_guide4.setOnClickListener(this);
            iv_guide3.setOnClickListener(this);
            iv_guide2.setOnClickListener(this);
            iv_guide1.setOnClickListener(this);
        }
    }
}
