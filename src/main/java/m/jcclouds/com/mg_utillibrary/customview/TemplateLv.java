package m.jcclouds.com.mg_utillibrary.customview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A JcRecyclerview inside a pull-to-refresh layout, with a no-content view shown instead of the
 * list when the data says so.
 */
public class TemplateLv extends FrameLayout {
    public interface CallbackData {
        /** Asks for the data starting at item index. */
        void refreshData(int index);

        void clearData();

        /** True when the list should give way to the no-content view. */
        boolean bHideLv();

        /** True while a refresh request is in flight. */
        boolean bRefreshing();
    }

    private final SwipeRefreshLayout refreshLayout;
    private final JcRecyclerview rcy;
    private View noContent;
    private CallbackData callback;
    private boolean loadMore;
    private int pageSize;

    public TemplateLv(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshLayout = new SwipeRefreshLayout(context);
        rcy = new JcRecyclerview(context);
        refreshLayout.addView(rcy, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(refreshLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData(0);
            }
        });
    }

    /** The layout shown when bHideLv() is true. */
    public void setNoContentResource(int layout) {
        noContent = LayoutInflater.from(getContext()).inflate(layout, this, false);
        noContent.setVisibility(GONE);
        addView(noContent);
    }

    /**
     * See JcRecyclerview.setViewLayout for cb, lays and spanCount. With loadMore, refreshData
     * asks for more whenever the item index is a multiple of pageSize.
     */
    public void setViewLayout(JcRecyclerview.CallbackRcy cb, int[][] lays, int spanCount, int unused1, int unused2,
                              boolean loadMore, int pageSize, CallbackData data) {
        rcy.setViewLayout(cb, lays, spanCount);
        this.loadMore = loadMore;
        this.pageSize = pageSize;
        callback = data;
    }

    /** Clears the data and asks for it from index 0. */
    public void load() {
        callback.clearData();
        notifyDataSetChanged();
        callback.refreshData(0);
    }

    /** Asks for data from index, unless a refresh is in flight or there is no more to ask for. */
    public void refreshData(int index) {
        if (callback.bRefreshing()) {
            return;
        }
        if (index == 0 || (loadMore && index % pageSize == 0)) {
            callback.refreshData(index);
        }
    }

    /** Ends the refresh and shows the list, or the no-content view when bHideLv(). */
    public void refreshState(String error) {
        refreshLayout.setRefreshing(false);
        boolean hide = noContent != null && callback.bHideLv();
        refreshLayout.setVisibility(hide ? GONE : VISIBLE);
        if (noContent != null) {
            noContent.setVisibility(hide ? VISIBLE : GONE);
        }
    }

    public void notifyDataSetChanged() {
        rcy.getAdapter().notifyDataSetChanged();
    }
}
