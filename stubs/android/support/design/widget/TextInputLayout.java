// Stand-in for the design library's TextInputLayout: a vertical LinearLayout whose error shows on its EditText.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

public class TextInputLayout extends LinearLayout {

    public TextInputLayout(Context context) {
        this(context, null);
    }

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Shows the error on the EditText inside (null clears it). */
    public void setError(CharSequence error) {
        EditText editText = findEditText(this);
        if (editText != null) {
            editText.setError(error);
        }
    }

    private static EditText findEditText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText editText) {
                return editText;
            }
            if (child instanceof ViewGroup inner) {
                EditText found = findEditText(inner);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
