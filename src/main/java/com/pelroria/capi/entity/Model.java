/*
 * Empty abstract base that makes its subclasses Serializable.
 */
package com.pelroria.capi.entity;

import java.io.Serializable;

public abstract class Model implements Serializable {

}
