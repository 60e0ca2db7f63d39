/*
 * Supplies a ViewPager's pages from a caller-supplied list of BaseFragment instances, one page per
 * entry in list order.
 */
package com.lanmeto.anysharecloud.adapter.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanmeto.anysharecloud.base.view.BaseFragment;

import java.util.ArrayList;

public class TransportAdapter extends FragmentPagerAdapter {

    /**
     * The list is kept by reference, not copied, so later changes to it change the page count and
     * the pages.
     */
    private ArrayList<BaseFragment> mTransportFragments;

    public TransportAdapter(FragmentManager fm,  ArrayList<BaseFragment> transportFragments) {
        super(fm);
        this.mTransportFragments =transportFragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mTransportFragments.get(position);
    }

    @Override
    public int getCount() {
        return mTransportFragments.size();
    }
}
