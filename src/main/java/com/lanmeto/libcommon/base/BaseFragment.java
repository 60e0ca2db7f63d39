/*
 * Base fragment that, once attached, exposes its hosting Activity to subclasses through public
 * fields.
 */
package com.lanmeto.libcommon.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Fragment基类，持有宿主Activity，与BasePage的字段一致
 */
public abstract class BaseFragment extends Fragment {

	/** Set in onAttach, so it is null before the fragment is attached. */
	public Activity mActivity;
	/** The hosting Activity, not the application context. */
	public Context mContext;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// After super.onAttach returns, getActivity gives the host, so both fields refer to the
		// same object.
		mActivity = getActivity();
		mContext = mActivity;
	}
}
