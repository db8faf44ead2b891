/*
 * Working replacement for the support library's android.support.v7.widget.RecyclerView, which no
 * registry here serves. It holds only what the app calls: one item view per adapter position,
 * created by onCreateViewHolder and bound by onBindViewHolder, in one horizontally scrolling row.
 * notifyItemChanged rebinds that row on a posted task, not at once.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends HorizontalScrollView {
    private final LinearLayout row;
    private Adapter<ViewHolder> adapter;
    private final List<ViewHolder> holders = new ArrayList<>();

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(Adapter<? extends ViewHolder> adapter) {
        this.adapter = (Adapter<ViewHolder>) adapter;
        this.adapter.recyclerView = this;
        row.removeAllViews();
        holders.clear();
        // This creates and binds a holder for every position at once, unlike RecyclerView, which
        // creates only those its layout manager lays out.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ViewHolder holder = this.adapter.onCreateViewHolder(row, 0);
            this.adapter.onBindViewHolder(holder, i);
            holders.add(holder);
            row.addView(holder.itemView);
        }
    }

    private void rebindLater(final int position) {
        if (position < 0 || position >= holders.size()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                adapter.onBindViewHolder(holders.get(position), position);
            }
        });
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyItemChanged(int position) {
            if (recyclerView != null) {
                recyclerView.rebindLater(position);
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
