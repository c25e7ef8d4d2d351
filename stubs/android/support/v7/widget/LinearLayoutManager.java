// Stand-in for the support library's LinearLayoutManager: lays a RecyclerView's item views in a scrollable
// line, or (with a span, for GridLayoutManager) in lines of `span` cells.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.List;

public class LinearLayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final int orientation;
    private final int span;
    private final boolean reverse;

    public LinearLayoutManager(Context context) {
        this(VERTICAL, 1, false);
    }

    LinearLayoutManager(int orientation, int span, boolean reverse) {
        this.orientation = orientation;
        // A span below 1 becomes 1 here; the real GridLayoutManager throws
        // IllegalArgumentException.
        this.span = Math.max(1, span);
        this.reverse = reverse;
    }

    /**
     * A scroll view along the orientation holding all item views: each line across it has `span` equal cells
     * (rows of a vertical grid, columns of a horizontal one); with span 1 the items keep their own size.
     * params holds each item's own layout params, parallel to items.
     */
    ViewGroup arrange(Context context, List<View> items, List<ViewGroup.LayoutParams> params) {
        // Every item view is built and kept at once, unlike the real manager, which lays out only
        // visible items and recycles the rest.
        boolean vertical = orientation == VERTICAL;
        int match = ViewGroup.LayoutParams.MATCH_PARENT;
        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        FrameLayout scroller = vertical ? new ScrollView(context) : new HorizontalScrollView(context);
        LinearLayout lines = new LinearLayout(context);
        lines.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        scroller.addView(lines, vertical ? new FrameLayout.LayoutParams(match, wrap)
                : new FrameLayout.LayoutParams(wrap, match));
        LinearLayout line = null;
        for (int slot = 0; slot < items.size(); slot++) {
            int index = reverse ? items.size() - 1 - slot : slot;
            View item = items.get(index);
            if (item.getParent() instanceof ViewGroup parent) {
                parent.removeView(item);
            }
            LinearLayout.LayoutParams cell = cellParams(params.get(index));
            if (span == 1) {
                lines.addView(item, cell);
                continue;
            }
            if (slot % span == 0) {
                line = new LinearLayout(context);
                line.setOrientation(vertical ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
                line.setWeightSum(span);
                lines.addView(line, vertical ? new LinearLayout.LayoutParams(match, wrap)
                        : new LinearLayout.LayoutParams(wrap, match));
            }
            if (vertical) {
                cell.width = 0;
            } else {
                cell.height = 0;
            }
            cell.weight = 1;
            line.addView(item, cell);
        }
        return scroller;
    }

    private static LinearLayout.LayoutParams cellParams(ViewGroup.LayoutParams params) {
        if (params instanceof ViewGroup.MarginLayoutParams margins) {
            return new LinearLayout.LayoutParams(margins);
        }
        if (params != null) {
            return new LinearLayout.LayoutParams(params);
        }
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
