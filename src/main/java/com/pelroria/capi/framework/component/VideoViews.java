/*
 * VideoView subclass that adds no behavior. Each constructor only forwards to the matching
 * VideoView constructor, so the view can also be inflated from XML.
 */
package com.pelroria.capi.framework.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class VideoViews extends VideoView {

	public VideoViews(Context context) {
		super(context);
	}

	public VideoViews(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoViews(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
