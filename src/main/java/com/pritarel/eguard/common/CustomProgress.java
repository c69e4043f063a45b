/*
 * Shows one modal progress dialog at a time through the static field dialog. showDialog first
 * dismisses whatever the field holds, then builds a new dialog's layout in code, stores the dialog
 * in the field and shows it. dismissDialog closes that dialog and clears the field. Because the
 * field is static, the context passed to showDialog stays referenced until dismissDialog runs.
 */
package com.pritarel.eguard.common;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A progress dialog: a spinning ProgressBar beside a message, built in code. The dialog being
 * shown is kept in {@link #dialog}.
 */
public class CustomProgress extends Dialog {

    /**
     * The dialog last shown by showDialog; dismissDialog dismisses it and clears the field.
     */
    public static CustomProgress dialog;

    /**
     * The constructor is private, so dialogs are only made through showDialog and always end up in
     * the field.
     */
    private CustomProgress(Context context) {
        super(context);
    }

    /**
     * Shows a new dialog with the message (none when empty) and replaces any dialog still shown.
     * cancelable lets the back key close it.
     */
    public static CustomProgress showDialog(Context context, String message, boolean cancelable) {
        // Dismissing first keeps at most one dialog on screen: a second call with a new message
        // replaces the first dialog rather than stacking on it.
        dismissDialog();
        CustomProgress progress = new CustomProgress(context);
        // This must come before setContentView, because Android rejects window features that are
        // requested after content is set.
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Converts 16dp to pixels for this screen; for example, 48px at density 3.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar);

        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setPadding(padding, 0, 0, 0);
        if (TextUtils.isEmpty(message)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(message);
        }
        layout.addView(textView);

        progress.setContentView(layout);
        progress.setCancelable(cancelable);
        // Touches outside the dialog never close it, even when cancelable is true; only the back
        // key can.
        progress.setCanceledOnTouchOutside(false);
        dialog = progress;
        progress.show();
        return progress;
    }

    /**
     * Dismisses the dialog if it is showing and drops the reference to it.
     */
    public static void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // The field is cleared even when the dialog was no longer showing, for example after
            // the back key cancelled it, so a closed dialog is not kept.
            dialog = null;
        }
    }
}
