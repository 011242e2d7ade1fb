/*
 * A loading dialog that shows one text message in a custom layout. The message is stored in a
 * field before the view exists and copied into the TextView once onCreate inflates the layout. The
 * static show factories create and display the dialog in one call.
 */
package com.pelroria.capi.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelroria.capi.R;
import com.pelroria.capi.utils.StringUtil;

public class TaskProgressDialog extends Dialog {
    private String message = "加载中...";
    private TextView message_textview = null;

    /**
     * Unlike the String constructor, this one leaves the dialog cancelable.
     */
    public TaskProgressDialog(Context context, int resid) {
        super(context, R.style.task_progress_dialog);
        this.message = context.getString(resid);
    }

    public TaskProgressDialog(Context context, String message) {
        super(context, R.style.task_progress_dialog);
        this.message = message;
        this.setCancelable(false);
    }

    /**
     * Uses the default dialog theme instead of the loading style. setMessage here only stores the
     * text, because the view has not been created yet.
     */
    public TaskProgressDialog(Context context, String titleStr, String messageStr) {
        super(context);
        setTitle(titleStr);
        setMessage(messageStr);
        this.message = messageStr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this window from interacting with the soft input method.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setContentView(R.layout.common_loading_progress);
        message_textview = (TextView) findViewById(R.id.task_progress_dialog_message);
        if (StringUtil.isNotBlank(message)) {
            message_textview.setText(message);
        }
    }

    /**
     * Blank text never replaces the stored message; a blank argument resets the view to the
     * previous message. Before onCreate, the text is only stored.
     */
    public void setMessage(String message) {
        if (StringUtil.isNotBlank(message)) this.message = message;
        if (message_textview != null && StringUtil.isNotBlank(message)) {
            message_textview.setText(message);
        } else if (message_textview != null) {
            message_textview.setText(this.message);
        }
    }

    public static TaskProgressDialog show(Context context, String message) {
        TaskProgressDialog dialog = new TaskProgressDialog(context, message);
        dialog.show();
        return dialog;
    }

    /**
     * Resolves the resource and uses the String constructor, so unlike the resid constructor the
     * resulting dialog cannot be cancelled.
     */
    public static TaskProgressDialog show(Context context, int resid) {
        TaskProgressDialog dialog = new TaskProgressDialog(context, context.getString(resid));
        dialog.show();
        return dialog;
    }

    public static TaskProgressDialog show(Context context, String titleStr, String message) {
        TaskProgressDialog dialog = new TaskProgressDialog(context, titleStr, message);
        dialog.show();
        return dialog;
    }

}
