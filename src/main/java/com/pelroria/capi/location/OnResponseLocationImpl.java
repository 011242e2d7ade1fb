/*
 * Callback through which Location delivers each accepted fix as a ResponseLocationItem.
 */
package com.pelroria.capi.location;

import com.pelroria.capi.entity.ResponseLocationItem;

public interface OnResponseLocationImpl {

    public abstract void setLocationData(ResponseLocationItem item);

}
