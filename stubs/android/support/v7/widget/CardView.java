// Stand-in for the support library's CardView: a FrameLayout with a rounded, raised background.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setCardBackgroundColor(Color.WHITE);
        }
        if (getElevation() == 0) {
            setElevation(2 * getResources().getDisplayMetrics().density);
        }
    }

    public void setCardBackgroundColor(int color) {
        GradientDrawable card = new GradientDrawable();
        card.setColor(color);
        // The radius is always 4dp here; this stub ignores cardCornerRadius, which the real
        // CardView reads.
        card.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        setBackground(card);
    }
}
