/*
 * Wraps a RecyclerView so that one callback, switched on a numeric type, supplies view types, item
 * count, binding and clicks. setViewLayout installs a grid layout manager whose span per item
 * comes from the layout table. It also installs an adapter that inflates the table's layout for
 * each view type into a MyHolder. MyHolder gathers numbered text and image views by resource-name
 * lookup, so binding code can reach them by index.
 */
package m.jcclouds.com.mg_utillibrary.customview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * RecyclerView driven by one callback. Callback types: 0 holder created (position = view type),
 * 1 bind, 2 view type of position (returned), 3 click on a view given this as listener
 * (holder = its row or null), 4 last item bound, 5 item count (returned).
 */
public class JcRecyclerview extends RecyclerView implements View.OnClickListener {
    public interface CallbackRcy {
        int onCallback(int type, JcRecyclerview rcy, MyHolder holder, View view, int position);
    }

    /** tv[k] is the view with id tv_(k+1), iv[k] the one with id iv_(k+1); null when absent. */
    public static class MyHolder extends RecyclerView.ViewHolder {
        public TextView[] tv;
        public ImageView[] iv;

        public MyHolder(View itemView) {
            super(itemView);
            ArrayList<View> views = find(itemView, "tv_");
            tv = new TextView[views.size()];
            for (int k = 0; k < tv.length; k++) {
                tv[k] = (TextView) views.get(k);
            }
            views = find(itemView, "iv_");
            iv = new ImageView[views.size()];
            for (int k = 0; k < iv.length; k++) {
                iv[k] = (ImageView) views.get(k);
            }
        }

        private static ArrayList<View> find(View root, String prefix) {
            Context context = root.getContext();
            ArrayList<View> views = new ArrayList<>();
            int id;
            // Looks up tv_1, tv_2 and so on in order and stops at the first name without an id, so
            // a gap ends the list: with tv_1 and tv_3 only tv_1 is found.
            for (int k = 1; (id = context.getResources().getIdentifier(prefix + k, "id", context.getPackageName())) != 0; k++) {
                views.add(root.findViewById(id));
            }
            return views;
        }
    }

    private CallbackRcy callback;

    public JcRecyclerview(Context context) {
        super(context);
    }

    public JcRecyclerview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * lays[i] = {layout of view type i, its span}; spanCount columns.
     */
    public void setViewLayout(CallbackRcy cb, final int[][] lays, int spanCount) {
        callback = cb;
        GridLayoutManager manager = new GridLayoutManager(getContext(), spanCount);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The view type from callback type 2 indexes lays, so types must run from 0 to
                // lays.length - 1. Example: spanCount 2 with lays {{a, 2}, {b, 1}} makes type 0
                // rows fill the width and type 1 rows sit two across.
                return lays[getAdapter().getItemViewType(position)][1];
            }
        });
        setLayoutManager(manager);
        setAdapter(new Adapter<MyHolder>() {
            @Override
            public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                MyHolder holder = new MyHolder(LayoutInflater.from(getContext()).inflate(lays[viewType][0], parent, false));
                // Type 0 runs once per new holder, where per-row listeners can be set; the
                // position argument carries the view type here.
                callback.onCallback(0, JcRecyclerview.this, holder, holder.itemView, viewType);
                return holder;
            }

            @Override
            public void onBindViewHolder(MyHolder holder, int position) {
                callback.onCallback(1, JcRecyclerview.this, holder, holder.itemView, position);
                // After its normal bind, the last position also gets type 4.
                if (position == getItemCount() - 1) {
                    callback.onCallback(4, JcRecyclerview.this, holder, holder.itemView, position);
                }
            }

            @Override
            public int getItemViewType(int position) {
                return callback.onCallback(2, JcRecyclerview.this, null, null, position);
            }

            @Override
            public int getItemCount() {
                // For type 5 the position argument has no meaning and is passed as 0.
                return callback.onCallback(5, JcRecyclerview.this, null, null, 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        MyHolder holder = (MyHolder) findContainingViewHolder(v);
        // getAdapterPosition can also be NO_POSITION for a row that is being removed, not only for
        // a view outside any row.
        callback.onCallback(3, this, holder, v, holder == null ? NO_POSITION : holder.getAdapterPosition());
    }
}
