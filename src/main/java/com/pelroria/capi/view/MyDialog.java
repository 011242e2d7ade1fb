/*
 * Builds a themed dialog from the my_dialog layout through a fluent Builder. The setters only
 * record the title, message, button texts and listeners, and create() applies them all in one
 * pass. A click on either button first dismisses the dialog and then reports to its listener with
 * the standard negative or positive code, so listeners need not dismiss it themselves. create()
 * returns the dialog without showing it.
 */
package com.pelroria.capi.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelroria.capi.R;

/**
 * 提示对话框：标题、内容、返回按钮（总是显示）和确认按钮（文字为空时隐藏）。
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Fields stay null until they are set, and create() reads them only when it is called, so
	 * every setter must come before create().
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String backText;
		private String confirmText;
		private DialogInterface.OnClickListener backListener;
		private DialogInterface.OnClickListener confirmListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setBackButton(String text, DialogInterface.OnClickListener listener) {
			this.backText = text;
			this.backListener = listener;
			return this;
		}

		public Builder setConfirmButton(String text, DialogInterface.OnClickListener listener) {
			this.confirmText = text;
			this.confirmListener = listener;
			return this;
		}

		public MyDialog create() {
			// A child activity of an ActivityGroup has no window token of its own: show from its parent.
			Context ctx = context;
			if (ctx instanceof Activity && ((Activity) ctx).getParent() != null) {
				ctx = ((Activity) ctx).getParent();
			}
			// The dialog and the inflater both use ctx, which is the parent activity whenever
			// there is one.
			final MyDialog dialog = new MyDialog(ctx, R.style.MyDialog);
			View layout = LayoutInflater.from(ctx).inflate(R.layout.my_dialog, null);
			dialog.setContentView(layout);
			((TextView) layout.findViewById(R.id.dialog_title)).setText(title);
			((TextView) layout.findViewById(R.id.dialog_message)).setText(message);
			Button backBtn = (Button) layout.findViewById(R.id.dialog_back_btn);
			// Only a null back text falls back to "返回"; an empty string is kept and gives a blank
			// button.
			backBtn.setText(backText == null ? "返回" : backText);
			backBtn.setOnClickListener(dismissThen(dialog, backListener, DialogInterface.BUTTON_NEGATIVE));
			Button confirmBtn = (Button) layout.findViewById(R.id.dialog_confirm_btn);
			// The confirm button is hidden only when its text is null, and then its listener is
			// never attached, even if one was set.
			if (confirmText == null) {
				confirmBtn.setVisibility(View.GONE);
			} else {
				confirmBtn.setText(confirmText);
				confirmBtn.setOnClickListener(dismissThen(dialog, confirmListener, DialogInterface.BUTTON_POSITIVE));
			}
			return dialog;
		}

		/** closes the dialog, then tells the listener (if any) which button it was */
		private static View.OnClickListener dismissThen(final MyDialog dialog, final DialogInterface.OnClickListener listener,
				final int which) {
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is already closed when the listener runs, though the listener
					// still receives it as an argument.
					dialog.dismiss();
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			};
		}
	}
}
