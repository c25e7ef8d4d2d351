// Stand-in for the design library's NavigationView: a FrameLayout listing the menu named by its `menu` attribute
// as tappable rows (icon and title), reporting the tapped item and marking the checked row.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

public class NavigationView extends FrameLayout {

    /** Told which item was tapped; returning true marks a checkable item as checked. */
    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private static final int CHECKED_BACKGROUND = 0x22000000;

    private final LinearLayout rows;
    private OnNavigationItemSelectedListener listener;
    /** When some item has an icon, rows without one keep an empty space so titles line up. */
    private boolean iconSpace;

    public NavigationView(Context context) {
        this(context, null);
    }

    /**
     * Only the attribute named "menu" is read here. headerLayout, item colours and tints are
     * ignored, so no header view appears, unlike the library.
     */
    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroller = new ScrollView(context);
        scroller.addView(rows, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(scroller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int menuRes = menuAttribute(attrs);
        if (menuRes != 0) {
            Menu menu = new PopupMenu(context, this).getMenu();
            new MenuInflater(context).inflate(menuRes, menu);
            iconSpace = hasIcon(menu);
            addRows(menu);
        }
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Checks the item with this id and highlights its row; the other rows lose the mark. */
    public void setCheckedItem(int id) {
        // Unlike the library, the previously checked MenuItem keeps its checked flag here. Only
        // its row loses the highlight.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row.getTag() instanceof MenuItem item) {
                boolean checked = item.getItemId() == id;
                if (checked) {
                    item.setChecked(true);
                }
                mark((TextView) row, checked);
            }
        }
    }

    private static void mark(TextView row, boolean checked) {
        row.setActivated(checked);
        row.setBackgroundColor(checked ? CHECKED_BACKGROUND : Color.TRANSPARENT);
        row.setTypeface(null, checked ? Typeface.BOLD : Typeface.NORMAL);
    }

    /** The menu resource from the attribute named "menu" (the stub cannot see the app's R.styleable). */
    private static int menuAttribute(AttributeSet attrs) {
        if (attrs == null) {
            return 0;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("menu".equals(attrs.getAttributeName(i))) {
                return attrs.getAttributeResourceValue(i, 0);
            }
        }
        return 0;
    }

    /** One row per visible item; a sub-menu gives a header row followed by its items. */
    private void addRows(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            // No dividers are drawn between groups or before sub-menu headers, unlike the library.
            if (item.hasSubMenu()) {
                rows.addView(header(item.getTitle()));
                addRows(item.getSubMenu());
            } else {
                rows.addView(row(item));
            }
        }
    }

    private static boolean hasIcon(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getIcon() != null || item.hasSubMenu() && hasIcon(item.getSubMenu())) {
                return true;
            }
        }
        return false;
    }

    private TextView row(final MenuItem item) {
        TextView row = text(item.getTitle(), 0xDE000000);
        row.setTag(item);
        Drawable icon = item.getIcon() != null ? item.getIcon().mutate()
                : iconSpace ? new ColorDrawable(Color.TRANSPARENT) : null;
        if (icon != null) {
            int size = dp(24);
            icon.setBounds(0, 0, size, size);
            row.setCompoundDrawablesRelative(icon, null, null, null);
            row.setCompoundDrawablePadding(dp(32));
        }
        mark(row, item.isChecked());
        row.setEnabled(item.isEnabled());
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && listener.onNavigationItemSelected(item) && item.isCheckable()) {
                    setCheckedItem(item.getItemId());
                }
            }
        });
        return row;
    }

    private TextView header(CharSequence title) {
        TextView header = text(title, 0x8A000000);
        header.setPadding(dp(16), dp(16), dp(16), dp(4));
        header.setMinHeight(0);
        return header;
    }

    private TextView text(CharSequence title, int color) {
        TextView text = new TextView(getContext());
        text.setText(title);
        text.setTextColor(color);
        text.setTextSize(14);
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setMinHeight(dp(48));
        text.setPadding(dp(16), 0, dp(16), 0);
        text.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return text;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
