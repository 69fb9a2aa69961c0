/*
 * Wraps a ListView in a SwipeRefreshLayout inflated from one layout and adds end-of-list paging.
 * The scroll listener set in the constructor calls the OnMoreListener once the unseen rows fall to
 * the threshold given to setupMoreListener, and it shows a progress view. A request stays open
 * until hideMoreProgress is called, so each load must end with that call or no further page is
 * asked for.
 */
package com.raltaren.superlistview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.raltaren.superlistview.superlistview.R;

public class SuperListview extends FrameLayout
{
	ListView mList;
	SwipeRefreshLayout mPtrLayout;
	View mMoreProgress;

	OnMoreListener mOnMoreListener;
	/**
	 * Threshold from setupMoreListener: paging starts when this many rows or fewer lie below the
	 * visible ones.
	 */
	int mItemLeftToLoadMore;
	boolean isLoadingMore = false;

	public SuperListview(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.view_progress_listview, this);

		mPtrLayout = (SwipeRefreshLayout) findViewById(R.id.ptr_layout);
		mList = (ListView) findViewById(android.R.id.list);
		mMoreProgress = findViewById(R.id.more_progress);

		mList.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// One past the last visible index. With 20 rows, first 12 and 5 visible, this is
				// 17, leaving 3 unseen, which triggers paging when the threshold is 3 or more.
				int lastVisibleItem = firstVisibleItem + visibleItemCount;

				//nothing loaded yet: there is no end to reach
				if(mOnMoreListener != null && !isLoadingMore && totalItemCount > 0 && totalItemCount - lastVisibleItem <= mItemLeftToLoadMore)
				{
					// Set before the callback so further scroll events during the load don't ask
					// again.
					isLoadingMore = true;
					mMoreProgress.setVisibility(View.VISIBLE);
					mOnMoreListener.onMoreAsked(totalItemCount, mItemLeftToLoadMore, lastVisibleItem);
				}
			}
		});
	}

	public void setAdapter(ListAdapter adapter)
	{
		mList.setAdapter(adapter);
	}

	public ListAdapter getAdapter()
	{
		return mList.getAdapter();
	}

	public ListView getList()
	{
		return mList;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
	{
		mList.setOnItemClickListener(listener);
	}

	public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener)
	{
		mPtrLayout.setOnRefreshListener(listener);
	}

	public SwipeRefreshLayout getSwipeToRefresh()
	{
		return mPtrLayout;
	}

	public void setupMoreListener(OnMoreListener onMoreListener, int max)
	{
		mOnMoreListener = onMoreListener;
		mItemLeftToLoadMore = max;
	}

	public void hideMoreProgress()
	{
		isLoadingMore = false;
		mMoreProgress.setVisibility(View.GONE);
	}
}
