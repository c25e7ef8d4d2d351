// Stand-in for Material Dialogs' MaterialDialog: a real dialog on android.app.AlertDialog.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Wraps a framework AlertDialog (a ProgressDialog when progress is asked for). The buttons get
 * their own click handlers, so callbacks run first and the dialog closes only when autoDismiss
 * is on.
 */
public class MaterialDialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text);
    }

    /** Returning false refuses the choice and keeps the dialog open. */
    public interface ListCallbackSingleChoice {
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    /** Returning false refuses the choice and keeps the dialog open. */
    public interface ListCallbackMultiChoice {
        boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text);
    }

    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }

    private final Builder builder;
    /**
     * Unlike the library's MaterialDialog, which is itself a Dialog, this stub only holds one, so
     * Dialog methods reach it only through the few methods here.
     */
    private final AlertDialog dialog;
    private View customView;
    private EditText input;
    private CheckBox checkBox;

    protected MaterialDialog(Builder builder) {
        this.builder = builder;
        if (builder.progress) {
            ProgressDialog pd = new ProgressDialog(builder.context);
            pd.setIndeterminate(builder.indeterminate);
            pd.setProgressStyle(builder.indeterminate ? ProgressDialog.STYLE_SPINNER : ProgressDialog.STYLE_HORIZONTAL);
            if (!builder.indeterminate) pd.setMax(builder.max);
            if (!builder.showMinMax) pd.setProgressNumberFormat(null);
            dialog = pd;
        } else {
            AlertDialog.Builder ab = new AlertDialog.Builder(builder.context);
            CharSequence[] items = builder.items;
            if (items != null) {
                if (builder.multiChoiceCallback != null) {
                    // The listener is empty, but with one the framework keeps its checked array in step with taps.
                    ab.setMultiChoiceItems(items, preselected(), (d, which, isChecked) -> { });
                } else if (builder.singleChoiceCallback != null) {
                    ab.setSingleChoiceItems(items, builder.selectedIndex, null);
                } else {
                    ab.setItems(items, null);
                }
            }
            dialog = ab.create();
        }
        if (builder.title != null) dialog.setTitle(builder.title);
        // The framework AlertDialog puts a message in place of its list, so content set together
        // with items hides the items here, while the library shows both.
        if (builder.content != null) dialog.setMessage(builder.content);
        for (DialogAction action : DialogAction.values()) {
            CharSequence text = buttonText(action);
            if (text != null) dialog.setButton(which(action), text, (DialogInterface.OnClickListener) null);
        }
        dialog.setCancelable(builder.cancelable);
        View body = makeBody(dialog.getContext());
        if (body != null) dialog.setView(body);

        dialog.create();
        for (DialogAction action : DialogAction.values()) {
            Button button = dialog.getButton(which(action));
            if (button != null) button.setOnClickListener(v -> onButton(action));
        }
        ListView list = dialog.getListView();
        if (list != null) {
            if (builder.multiChoiceCallback != null) {
                boolean[] checked = preselected();
                for (int i = 0; i < checked.length; i++) list.setItemChecked(i, checked[i]);
            } else {
                list.setOnItemClickListener((parent, view, position, id) -> onItem(view, position));
            }
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /** Whether the check-box prompt is ticked. */
    public boolean isPromptCheckBoxChecked() {
        return checkBox != null && checkBox.isChecked();
    }

    /** The view inflated from customView(...), or null. */
    public View getCustomView() {
        return customView;
    }

    public void setProgress(int progress) {
        if (dialog instanceof ProgressDialog) ((ProgressDialog) dialog).setProgress(progress);
    }

    public void setMaxProgress(int max) {
        if (dialog instanceof ProgressDialog) ((ProgressDialog) dialog).setMax(max);
    }

    private View makeBody(Context context) {
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        if (builder.customViewRes != 0) {
            LayoutInflater inflater = LayoutInflater.from(context);
            ViewGroup parent = body;
            if (builder.wrapInScroll) {
                parent = new ScrollView(context);
                body.addView(parent);
            }
            customView = inflater.inflate(builder.customViewRes, parent, false);
            parent.addView(customView);
        }
        int margin = (int) (20 * context.getResources().getDisplayMetrics().density);
        if (builder.inputCallback != null) {
            input = new EditText(context);
            if (builder.inputType != -1) input.setInputType(builder.inputType);
            input.setHint(builder.inputHint);
            input.setText(builder.inputPrefill);
            body.addView(input, padded(margin));
        }
        if (builder.checkBoxPrompt != null) {
            checkBox = new CheckBox(context);
            checkBox.setText(builder.checkBoxPrompt);
            checkBox.setChecked(builder.checkBoxChecked);
            checkBox.setOnCheckedChangeListener(builder.checkBoxListener);
            body.addView(checkBox, padded(margin));
        }
        return body.getChildCount() > 0 ? body : null;
    }

    private static LinearLayout.LayoutParams padded(int margin) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(margin, margin / 2, margin, 0);
        return lp;
    }

    private boolean[] preselected() {
        boolean[] checked = new boolean[builder.items.length];
        if (builder.selectedIndices != null) {
            for (Integer i : builder.selectedIndices) {
                if (i != null && i >= 0 && i < checked.length) checked[i] = true;
            }
        }
        return checked;
    }

    private CharSequence buttonText(DialogAction action) {
        switch (action) {
            case POSITIVE: return builder.positiveText;
            case NEUTRAL: return builder.neutralText;
            default: return builder.negativeText;
        }
    }

    private static int which(DialogAction action) {
        switch (action) {
            case POSITIVE: return DialogInterface.BUTTON_POSITIVE;
            case NEUTRAL: return DialogInterface.BUTTON_NEUTRAL;
            default: return DialogInterface.BUTTON_NEGATIVE;
        }
    }

    private void onItem(View view, int position) {
        CharSequence text = builder.items[position];
        if (builder.singleChoiceCallback != null) {
            // With a positive button the tap only marks the row; the choice is sent on that button.
            if (builder.positiveText != null) return;
            if (builder.singleChoiceCallback.onSelection(this, view, position, text) && builder.autoDismiss) dismiss();
        } else {
            if (builder.listCallback != null) builder.listCallback.onSelection(this, view, position, text);
            if (builder.autoDismiss) dismiss();
        }
    }

    private void onButton(DialogAction action) {
        if (action == DialogAction.POSITIVE && !sendChoice()) return;
        SingleButtonCallback callback;
        switch (action) {
            case POSITIVE: callback = builder.onPositive; break;
            case NEUTRAL: callback = builder.onNeutral; break;
            default: callback = builder.onNegative;
        }
        if (callback != null) callback.onClick(this, action);
        if (builder.onAny != null) builder.onAny.onClick(this, action);
        if (builder.autoDismiss) dismiss();
    }

    /** Hands the list choice or the input to its callback; false when the callback refuses it. */
    private boolean sendChoice() {
        ListView list = dialog.getListView();
        if (builder.singleChoiceCallback != null) {
            int position = list.getCheckedItemPosition();
            CharSequence text = position >= 0 ? builder.items[position] : null;
            View row = position >= 0 ? list.getChildAt(position - list.getFirstVisiblePosition()) : null;
            return builder.singleChoiceCallback.onSelection(this, row, position, text);
        }
        if (builder.multiChoiceCallback != null) {
            SparseBooleanArray checked = list.getCheckedItemPositions();
            List<Integer> which = new ArrayList<>();
            List<CharSequence> texts = new ArrayList<>();
            for (int i = 0; i < builder.items.length; i++) {
                if (checked != null && checked.get(i)) {
                    which.add(i);
                    texts.add(builder.items[i]);
                }
            }
            return builder.multiChoiceCallback.onSelection(this,
                    which.toArray(new Integer[0]), texts.toArray(new CharSequence[0]));
        }
        if (builder.inputCallback != null) builder.inputCallback.onInput(this, input.getText());
        return true;
    }

    /** Collects the settings. */
    public static class Builder {
        final Context context;
        CharSequence title, content, positiveText, negativeText, neutralText;
        SingleButtonCallback onPositive, onNegative, onNeutral, onAny;
        boolean cancelable = true, autoDismiss = true;
        CharSequence[] items;
        ListCallback listCallback;
        int selectedIndex = -1;
        ListCallbackSingleChoice singleChoiceCallback;
        Integer[] selectedIndices;
        ListCallbackMultiChoice multiChoiceCallback;
        int customViewRes;
        boolean wrapInScroll;
        int inputType = -1;
        CharSequence inputHint, inputPrefill;
        InputCallback inputCallback;
        CharSequence checkBoxPrompt;
        boolean checkBoxChecked;
        CompoundButton.OnCheckedChangeListener checkBoxListener;
        boolean progress, indeterminate, showMinMax;
        int max;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int res) {
            return title(context.getText(res));
        }

        public Builder title(CharSequence text) {
            title = text;
            return this;
        }

        public Builder content(int res) {
            return content(context.getText(res));
        }

        public Builder content(CharSequence text) {
            content = text;
            return this;
        }

        public Builder positiveText(int res) {
            return positiveText(context.getText(res));
        }

        public Builder positiveText(CharSequence text) {
            positiveText = text;
            return this;
        }

        public Builder negativeText(int res) {
            return negativeText(context.getText(res));
        }

        public Builder negativeText(CharSequence text) {
            negativeText = text;
            return this;
        }

        public Builder neutralText(int res) {
            neutralText = context.getText(res);
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        public Builder onNeutral(SingleButtonCallback callback) {
            onNeutral = callback;
            return this;
        }

        /** Called after any button's own callback. */
        public Builder onAny(SingleButtonCallback callback) {
            onAny = callback;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** When false, button presses run their callbacks but leave the dialog open. */
        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder items(CharSequence... items) {
            this.items = items;
            return this;
        }

        public Builder items(Collection<? extends CharSequence> items) {
            return items(items.toArray(new CharSequence[0]));
        }

        /** Called on tap. */
        public Builder itemsCallback(ListCallback callback) {
            listCallback = callback;
            return this;
        }

        /** Called on the positive button, or on tap when there is no positive button. -1 preselects nothing. */
        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
            this.selectedIndex = selectedIndex;
            singleChoiceCallback = callback;
            return this;
        }

        /** Called on the positive button with the checked indices and their texts. */
        public Builder itemsCallbackMultiChoice(Integer[] selectedIndices, ListCallbackMultiChoice callback) {
            this.selectedIndices = selectedIndices;
            multiChoiceCallback = callback;
            return this;
        }

        public Builder customView(int layoutRes, boolean wrapInScroll) {
            customViewRes = layoutRes;
            this.wrapInScroll = wrapInScroll;
            return this;
        }

        /** Called on the positive button with the typed text. */
        public Builder input(int hintRes, int prefillRes, InputCallback callback) {
            // A hint or prefill id of 0 throws from getText here, while the library takes 0 as no
            // text.
            inputHint = context.getText(hintRes);
            inputPrefill = context.getText(prefillRes);
            inputCallback = callback;
            return this;
        }

        /** Read back with MaterialDialog.isPromptCheckBoxChecked(). */
        public Builder checkBoxPromptRes(int res, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
            checkBoxPrompt = context.getText(res);
            checkBoxChecked = checked;
            checkBoxListener = listener;
            return this;
        }

        public Builder progress(boolean indeterminate, int max) {
            progress = true;
            this.indeterminate = indeterminate;
            this.max = max;
            return this;
        }

        /** Progress; the third flag shows the "progress/max" numbers under the bar. */
        public Builder progress(boolean indeterminate, int max, boolean showMinMax) {
            this.showMinMax = showMinMax;
            return progress(indeterminate, max);
        }

        /** Input type of the text field, an android.text.InputType value. */
        public Builder inputType(int inputType) {
            this.inputType = inputType;
            return this;
        }

        public MaterialDialog build() {
            // An input dialog needs a positive button to send its text.
            if (inputCallback != null && positiveText == null) positiveText = context.getText(android.R.string.ok);
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }

        /**
         * No-op: only ConfiguratorFragment's auto-boot dialogs call b(), and nothing there shows what
         * it sets, so it just returns the builder.
         */
        public Builder b() {
            return this;
        }
    }
}
