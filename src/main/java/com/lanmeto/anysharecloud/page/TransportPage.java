/*
 * Shows an overlay page with two tabs, download records and upload records, backed by a ViewPager.
 * initView inflates the layout and wires the back button and both tab labels to onClick. initData
 * uses those views, so it must run after initView: it builds the two fragments once, attaches the
 * adapter through the owning CloudDiskFragment's child fragment manager, and keeps the tab
 * highlight in step with the selected page. Index 0 is downloads and index 1 is uploads; onClick,
 * onPageSelected, setTextColorAndBackgroup and both getters rely on that order. releaseMemory
 * drops the fragment list, so the next initData rebuilds it.
 */
package com.lanmeto.anysharecloud.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.adapter.viewpager.TransportAdapter;
import com.lanmeto.anysharecloud.base.view.BaseFragment;
import com.lanmeto.anysharecloud.base.view.BasePage;
import com.lanmeto.anysharecloud.fragment.main.CloudDiskFragment;
import com.lanmeto.anysharecloud.fragment.main.clouddisk.DownloadFragment;
import com.lanmeto.anysharecloud.fragment.main.clouddisk.UploadFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 传输记录页面
 */
public class TransportPage extends BasePage implements View.OnClickListener {

    public TransportPage(Activity mContext, BaseFragment mFragment) {
        super(mContext, mFragment);
    }

    private LinearLayout ll_transport_back;     // 返回
    private TextView tv_transport_download;     // 下载信息
    private TextView tv_transport_upload;       // 上传信息
    private ViewPager vp_clouddisk_transport;   // 滚动页面

    public ArrayList<BaseFragment> mTransportFragments;     // Viewpager对应Fragment集合

    /**
     * INVISIBLE hides the page but keeps its layout space; the back button calls this with false.
     */
    public void showTransportPage(boolean isShowPage) {
        if (isShowPage) {
            mRootView.setVisibility(View.VISIBLE);
        } else {
            mRootView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * True only when the root view is VISIBLE; INVISIBLE and GONE both give false.
     */
    public Boolean getTransportPageVisible() {
        return mRootView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.ll_transport_back:
                showTransportPage(false);
                break;
            // 下载信息
            case R.id.tv_transport_download:
                // Passing false switches tab without the smooth-scroll animation; the pager's
                // onPageSelected callback then recolours the tabs.
                vp_clouddisk_transport.setCurrentItem(0, false);
                break;
            // 上传信息
            case R.id.tv_transport_upload:
                vp_clouddisk_transport.setCurrentItem(1, false);
                break;
            default:
                break;
        }
    }

    @Override
    public View initView() {
        View view = View.inflate(mContext, R.layout.page_transport, null);
        ll_transport_back = (LinearLayout) view.findViewById(R.id.ll_transport_back);
        tv_transport_download = (TextView) view.findViewById(R.id.tv_transport_download);
        tv_transport_upload = (TextView) view.findViewById(R.id.tv_transport_upload);
        vp_clouddisk_transport = (ViewPager) view.findViewById(R.id.vp_clouddisk_transport);

        ll_transport_back.setOnClickListener(this);
        tv_transport_download.setOnClickListener(this);
        tv_transport_upload.setOnClickListener(this);

        return view;
    }

    @Override
    public void initData() {
        // The null check makes repeated initData calls reuse the existing fragments and adapter;
        // once releaseMemory has set the list to null, a fresh pair is built.
        if (mTransportFragments == null) {
            mTransportFragments = new ArrayList<>();
            // Insertion order fixes the tab index: position 0 is DownloadFragment and position 1
            // is UploadFragment.
            mTransportFragments.add(new DownloadFragment());
            mTransportFragments.add(new UploadFragment());

            // 设置适配器
            TransportAdapter transportAdapter = new TransportAdapter(((CloudDiskFragment) mFragment).getChildFragmentManager(), mTransportFragments);
            // The adapter built above uses CloudDiskFragment's child fragment manager, so
            // mFragment must be a CloudDiskFragment or the cast throws ClassCastException.
            vp_clouddisk_transport.setAdapter(transportAdapter);
        }
        // Starts with the download tab highlighted, matching the pager's first page.
        setTextColorAndBackgroup(0);

        // The listener is set again on every initData call, replacing the previous one; only
        // positions 0 and 1 exist, and any other value leaves the colours unchanged.
        vp_clouddisk_transport.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        setTextColorAndBackgroup(0);
                        break;
                    case 1:
                        setTextColorAndBackgroup(1);
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Returning true consumes every touch on the page root, so taps do not fall through to
        // views behind it.
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * 页面销毁
     */
    public void releaseMemory() {
        // After this, the getters' fallback to mTransportFragments cannot be used until initData
        // builds the list again.
        if (mTransportFragments != null) {
            mTransportFragments.clear();
            mTransportFragments = null;
        }
    }

    /**
     * 设置Text颜色和背景颜色
     */
    public void setTextColorAndBackgroup(int currentItem) {
        // Example: currentItem 1 gives the download tab the normal left shape and grey text, and
        // the upload tab the checked right shape and main_red text; any value other than 0 or 1
        // leaves both tabs unhighlighted.
        tv_transport_download.setBackgroundResource(currentItem == 0 ? R.drawable.shape_transport_left_checked : R.drawable.shape_transport_left_nomarl);
        tv_transport_upload.setBackgroundResource(currentItem == 1 ? R.drawable.shape_transport_right_checked : R.drawable.shape_transport_right_nomarl);
        tv_transport_download.setTextColor(currentItem == 0 ? mContext.getResources().getColor(R.color.main_red) : mContext.getResources().getColor(R.color.gray_888886));
        tv_transport_upload.setTextColor(currentItem == 1 ? mContext.getResources().getColor(R.color.main_red) : mContext.getResources().getColor(R.color.gray_888886));
    }

    /**
     * 获取DownloadFragment对象
     */
    public DownloadFragment getDownloadFragment() {
        // The instance the child fragment manager holds is returned first; only if none is
        // attached does the method fall back to the list entry at index 0.
        List<Fragment> fragments = ((CloudDiskFragment) mFragment).getChildFragmentManager().getFragments();
        for (Fragment fm : fragments) {
            if (fm instanceof DownloadFragment) {
                return (DownloadFragment) fm;
            }
        }
        return (DownloadFragment) mTransportFragments.get(0);
    }

    /**
     * 获取UploadFragment对象
     */
    public UploadFragment getUploadFragment() {
        // Same lookup as getDownloadFragment, with the fallback taken from index 1.
        List<Fragment> fragments = ((CloudDiskFragment) mFragment).getChildFragmentManager().getFragments();
        for (Fragment fm : fragments) {
            if (fm instanceof UploadFragment) {
                return (UploadFragment) fm;
            }
        }
        return (UploadFragment) mTransportFragments.get(1);
    }
}
