// Stand-in for the support library's RecyclerView: a FrameLayout that
// creates one holder per adapter item, binds them all and lets its layout manager lay them out in a scroll view.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends FrameLayout {

    /** Creates and binds holders; notifyDataSetChanged rebinds every item in the views showing it. */
    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<RecyclerView> views = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            for (RecyclerView view : new ArrayList<>(views)) {
                view.refresh();
            }
        }
    }

    /** Holds one item's view. */
    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    /** Passes a notify gets before a later one is posted instead of run at once (a bind that always notifies). */
    private static final int MAX_PASSES = 16;

    private LinearLayoutManager layoutManager;
    private Adapter<?> adapter;
    private final List<ViewHolder> holders = new ArrayList<>();
    /** Each holder's item layout params as created, before any arrangement changed them. */
    private final List<ViewGroup.LayoutParams> itemParams = new ArrayList<>();
    /** Item count of the arrangement shown, -1 when it must be laid out again. */
    private int laidOut = -1;
    private boolean refreshing;
    private boolean again;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        laidOut = -1;
        refresh();
    }

    public void setAdapter(Adapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.views.remove(this);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.views.add(this);
        }
        holders.clear();
        itemParams.clear();
        laidOut = -1;
        refresh();
    }

    /** Like the real view, a layout pass shows the adapter's items as they are then, even without a notify. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adapter != null && adapter.getItemCount() != holders.size()) {
            refresh();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Brings the shown items up to date with the adapter. A notify that arrives while items are being bound
     * (say from a listener that a bind triggers) is not run inside the bind but as one more pass afterwards.
     */
    private void refresh() {
        if (refreshing) {
            again = true;
            return;
        }
        refreshing = true;
        try {
            int passes = 0;
            do {
                again = false;
                populate();
            } while (again && ++passes < MAX_PASSES);
        } finally {
            refreshing = false;
        }
        if (again) {
            again = false;
            post(this::refresh);
        }
    }

    @SuppressWarnings("unchecked")
    private void populate() {
        if (adapter == null || layoutManager == null) {
            removeAllViews();
            return;
        }
        Adapter<ViewHolder> items = (Adapter<ViewHolder>) adapter;
        int count = items.getItemCount();
        while (holders.size() < count) {
            // Always view type 0, as this adapter has no getItemViewType; the real one asks it per
            // position.
            ViewHolder holder = items.onCreateViewHolder(this, 0);
            holders.add(holder);
            itemParams.add(holder.itemView.getLayoutParams());
        }
        while (holders.size() > count) {
            holders.remove(holders.size() - 1);
            itemParams.remove(itemParams.size() - 1);
        }
        if (count != laidOut) {
            List<View> views = new ArrayList<>();
            for (ViewHolder holder : holders) {
                views.add(holder.itemView);
            }
            removeAllViews();
            addView(layoutManager.arrange(getContext(), views, itemParams),
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            laidOut = count;
        }
        // Every item is bound on each pass, not just the visible ones as in the real view.
        for (int position = 0; position < count; position++) {
            items.onBindViewHolder(holders.get(position), position);
        }
    }
}
