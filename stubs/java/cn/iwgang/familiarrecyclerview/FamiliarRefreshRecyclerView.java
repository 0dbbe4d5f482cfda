// Stand-in for FamiliarRefreshRecyclerView of the FamiliarRecyclerView library: a SwipeRefreshLayout
// (pull to refresh, made from XML) holding a FamiliarRecyclerView, with a load-more view as the last
// row. When load-more is enabled and the list, scrolled down, shows its last row while the load-more
// view is visible and not loading, the view is put into its loading state and onLoadMore is called;
// loadMoreComplete puts it back to normal.
package cn.iwgang.familiarrecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FamiliarRefreshRecyclerView extends SwipeRefreshLayout {
    private final FamiliarRecyclerView mRecyclerView;
    private IFamiliarLoadMore mLoadMoreView;
    private boolean mLoadMoreEnabled;
    private OnLoadMoreListener mOnLoadMoreListener;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public FamiliarRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new FamiliarRecyclerView(context);
        addView(mRecyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy is 0 when the rows on screen changed through a layout (scrollToPosition);
                // a list that was never scrolled down (or fits the screen) does not load more
                if (dy >= 0 && recyclerView.canScrollVertically(-1)) {
                    checkLoadMore();
                }
            }
        });
    }

    private void checkLoadMore() {
        if (!mLoadMoreEnabled || mLoadMoreView == null || mOnLoadMoreListener == null
                || mLoadMoreView.isLoading() || mLoadMoreView.getView().getVisibility() != View.VISIBLE
                || !mRecyclerView.isLastRowVisible()) {
            return;
        }
        mLoadMoreView.showLoading();
        mOnLoadMoreListener.onLoadMore();
    }

    public FamiliarRecyclerView getFamiliarRecyclerView() {
        return mRecyclerView;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void setOnItemClickListener(FamiliarRecyclerView.OnItemClickListener listener) {
        mRecyclerView.setOnItemClickListener(listener);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    public void pullRefreshComplete() {
        setRefreshing(false);
    }

    public void setLoadMoreView(IFamiliarLoadMore loadMoreView) {
        mLoadMoreView = loadMoreView;
        showLoadMoreRow();
    }

    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
        showLoadMoreRow();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void loadMoreComplete() {
        if (mLoadMoreView != null) {
            mLoadMoreView.showNormal();
        }
    }

    private void showLoadMoreRow() {
        mRecyclerView.setLoadMoreView(mLoadMoreEnabled && mLoadMoreView != null ? mLoadMoreView.getView() : null);
    }
}
