/*
 * Adds no behaviour of its own: the fragment manager and page list go straight to
 * TransportAdapter, so paging works exactly as it does there.
 */
package com.lanmeto.anysharecloud.adapter.viewpager;

import android.support.v4.app.FragmentManager;

import com.lanmeto.anysharecloud.base.view.BaseFragment;

import java.util.ArrayList;

/**
 * 主界面各页的adapter，与TransportAdapter相同
 */
public class MainAdapter extends TransportAdapter {

	public MainAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
		super(fm, fragments);
	}
}
