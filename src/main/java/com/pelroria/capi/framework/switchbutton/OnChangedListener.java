/*
 * Defines the callback that receives a switch's new checked state.
 */
package com.pelroria.capi.framework.switchbutton;

public interface OnChangedListener {
	void OnChanged(boolean checkState);
}
