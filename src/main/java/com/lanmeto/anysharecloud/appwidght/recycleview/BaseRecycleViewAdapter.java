/*
 * Maps every outer position to a header, an inner item or a footer using arithmetic on the list
 * sizes. Header and footer view types encode their list index in reserved negative ranges, so
 * onCreateViewHolder can recover the exact View to wrap. Inner view types and binding pass through
 * with the position shifted. Header and footer lists are kept by reference, and this class sends
 * no change notification when they change.
 */
package com.lanmeto.anysharecloud.appwidght.recycleview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 包装适配器：依次显示头部View、内部适配器的条目、底部View。
 * 头部/底部使用保留的viewType，其余全部交给内部适配器；网格布局时头部和底部占满一行。
 */
@SuppressWarnings("unchecked")
public class BaseRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Header i gets type -20000 + i and footer j gets -10000 + j. Inner view types must avoid
	 * these ranges, and the two ranges stay apart only with fewer than 10000 headers.
	 */
	private static final int TYPE_HEADER = -20000;
	private static final int TYPE_FOOTER = -10000;

	private final ArrayList<View> mHeaderViews;
	private final ArrayList<View> mFootViews;
	private final RecyclerView.Adapter mAdapter;

	/**
	 * @param headerViews 头部View，可为null
	 * @param footViews   底部View，可为null
	 * @param adapter     内部适配器
	 */
	public BaseRecycleViewAdapter(ArrayList<View> headerViews, ArrayList<View> footViews, RecyclerView.Adapter adapter) {
		mHeaderViews = headerViews == null ? new ArrayList<View>() : headerViews;
		mFootViews = footViews == null ? new ArrayList<View>() : footViews;
		mAdapter = adapter;
	}

	/** position 在内部适配器中的位置，不属于内部条目时返回-1 */
	private int innerPosition(int position) {
		int p = position - mHeaderViews.size();
		// For example, with 2 headers and 5 items, position 2 maps to 0 and position 6 to 4, while
		// positions 1 and 7 map to -1.
		return p >= 0 && p < mAdapter.getItemCount() ? p : -1;
	}

	@Override
	public int getItemCount() {
		return mHeaderViews.size() + mAdapter.getItemCount() + mFootViews.size();
	}

	@Override
	public int getItemViewType(int position) {
		if (position < mHeaderViews.size()) {
			return TYPE_HEADER + position;
		}
		int p = innerPosition(position);
		// With 2 headers and 5 items, position 8 is footer 1, with type -10000 + 8 - 2 - 5 =
		// -9999.
		return p >= 0 ? mAdapter.getItemViewType(p) : TYPE_FOOTER + position - mHeaderViews.size() - mAdapter.getItemCount();
	}

	@Override
	public long getItemId(int position) {
		int p = innerPosition(position);
		// Headers and footers report NO_ID.
		return p >= 0 ? mAdapter.getItemId(p) : RecyclerView.NO_ID;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View fixed = null;
		if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + mHeaderViews.size()) {
			fixed = mHeaderViews.get(viewType - TYPE_HEADER);
		} else if (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + mFootViews.size()) {
			fixed = mFootViews.get(viewType - TYPE_FOOTER);
		}
		if (fixed == null) {
			return mAdapter.onCreateViewHolder(parent, viewType);
		}
		// The same View object is wrapped every time, so it can back only one holder at once.
		return new RecyclerView.ViewHolder(fixed) {
		};
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int p = innerPosition(position);
		if (p >= 0) {
			// Headers and footers are never bound; they show whatever their View already holds.
			mAdapter.onBindViewHolder(holder, p);
		}
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		// Only a GridLayoutManager already set when the adapter attaches is handled here.
		if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
			final GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
			// Replaces any span lookup set earlier.
			manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// Inner items take one span, and headers and footers take the full row.
					return innerPosition(position) >= 0 ? 1 : manager.getSpanCount();
				}
			});
		}
	}
}
