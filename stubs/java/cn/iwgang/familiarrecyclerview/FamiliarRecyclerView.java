// Stand-in for FamiliarRecyclerView of the FamiliarRecyclerView library: a RecyclerView (vertical
// LinearLayoutManager unless one is given) with header and footer views around the adapter's rows and
// a click listener whose positions count the adapter's rows only (headers excluded). It wraps the
// adapter it is given in one that adds the header rows, the footer rows and, last, the load-more
// view of a FamiliarRefreshRecyclerView.
package cn.iwgang.familiarrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Once an adapter is set, adding a header or footer, setting the click listener or changing the
 * load-more view refreshes the whole wrapped list, and the inner adapter's notifications reach it
 * only through onChanged, also as a full refresh. Header, footer and load-more rows get view types
 * counted up from fixed bases near Integer.MIN_VALUE, so any type from the header base to the
 * load-more base marks a fixed row. Their holders are empty FrameLayouts, and the current view is
 * moved into one when it is bound. While a listener exists, the click handler is set on inner rows
 * as they are bound, and a click whose position minus the header count falls outside the inner
 * rows is dropped.
 */
public class FamiliarRecyclerView extends RecyclerView {
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1000;
    private static final int TYPE_LOAD_MORE = Integer.MIN_VALUE + 2000;

    private final List<View> mHeaderViews = new ArrayList<>();
    private final List<View> mFooterViews = new ArrayList<>();
    private View mLoadMoreView;
    private OnItemClickListener mOnItemClickListener;
    private WrapAdapter mWrapAdapter;

    public interface OnItemClickListener {
        void onItemClick(FamiliarRecyclerView familiarRecyclerView, View view, int position);
    }

    public FamiliarRecyclerView(Context context) {
        this(context, null);
    }

    public FamiliarRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FamiliarRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        }
    }

    /**
     * Wraps the adapter so the header and footer rows come before and after its rows.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        mWrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
    }

    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        changed();
    }

    public void addFooterView(View view) {
        mFooterViews.add(view);
        changed();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        changed();
    }

    /**
     * The load-more row after the footers; null removes it.
     */
    void setLoadMoreView(View view) {
        if (mLoadMoreView != view) {
            mLoadMoreView = view;
            changed();
        }
    }

    /**
     * Whether the last row (the load-more row when there is one) is on screen.
     */
    boolean isLastRowVisible() {
        if (mWrapAdapter == null || mWrapAdapter.getItemCount() == 0
                || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return false;
        }
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        return last == mWrapAdapter.getItemCount() - 1;
    }

    private void changed() {
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    private final View.OnClickListener mItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewHolder holder = getChildViewHolder(v);
            if (holder == null || mOnItemClickListener == null || mWrapAdapter == null) {
                return;
            }
            int position = holder.getAdapterPosition() - mHeaderViews.size();
            if (position >= 0 && position < mWrapAdapter.mInner.getItemCount()) {
                mOnItemClickListener.onItemClick(FamiliarRecyclerView.this, v, position);
            }
        }
    };

    /** A header, footer or load-more row: a fresh holder whose frame takes the view on bind. */
    private static class FixedViewHolder extends ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Rows: headers, then the inner adapter's rows, then footers, then the load-more view.
     */
    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter mInner;
        private final AdapterDataObserver mObserver = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        };

        WrapAdapter(Adapter inner) {
            mInner = inner;
        }

        private int innerCount() {
            return mInner.getItemCount();
        }

        @Override
        public int getItemCount() {
            return mHeaderViews.size() + innerCount() + mFooterViews.size() + (mLoadMoreView != null ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            int headers = mHeaderViews.size();
            if (position < headers) {
                return TYPE_HEADER + position;
            }
            position -= headers;
            if (position < innerCount()) {
                return mInner.getItemViewType(position);
            }
            position -= innerCount();
            if (position < mFooterViews.size()) {
                return TYPE_FOOTER + position;
            }
            return TYPE_LOAD_MORE;
        }

        private View fixedView(int viewType) {
            if (viewType == TYPE_LOAD_MORE) {
                return mLoadMoreView;
            }
            if (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + mFooterViews.size()) {
                return mFooterViews.get(viewType - TYPE_FOOTER);
            }
            if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + mHeaderViews.size()) {
                return mHeaderViews.get(viewType - TYPE_HEADER);
            }
            return null;
        }

        private boolean isFixedType(int viewType) {
            return viewType >= TYPE_HEADER && viewType <= TYPE_LOAD_MORE;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (isFixedType(viewType)) {
                FrameLayout frame = new FrameLayout(parent.getContext());
                frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                return new FixedViewHolder(frame);
            }
            return mInner.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (holder instanceof FixedViewHolder) {
                // the view may still sit in the frame of an earlier holder of the same row
                View view = fixedView(holder.getItemViewType());
                FrameLayout frame = (FrameLayout) holder.itemView;
                if (view != null && view.getParent() != frame) {
                    if (view.getParent() instanceof ViewGroup) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    frame.removeAllViews();
                    if (view.getLayoutParams() == null) {
                        frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                    } else {
                        frame.addView(view);
                    }
                }
                return;
            }
            mInner.onBindViewHolder(holder, position - mHeaderViews.size());
            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(mItemClick);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            mInner.registerAdapterDataObserver(mObserver);
            mInner.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            mInner.unregisterAdapterDataObserver(mObserver);
            mInner.onDetachedFromRecyclerView(recyclerView);
        }
    }
}
