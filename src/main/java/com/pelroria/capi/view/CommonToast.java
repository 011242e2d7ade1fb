/*
 * Builds a short toast with a custom view but does not show it. The text goes into the toast_text
 * view of the inflated common_toast layout, and the caller must call show() on the result.
 */
package com.pelroria.capi.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelroria.capi.R;

/**
 * 自定义样式的短提示。
 */
public class CommonToast {

	public static Toast makeText(Context context, CharSequence text) {
		// With a null parent, the layout params of the layout's root are ignored.
		View view = LayoutInflater.from(context).inflate(R.layout.common_toast, null);
		((TextView) view.findViewById(R.id.toast_text)).setText(text);
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		return toast;
	}
}
