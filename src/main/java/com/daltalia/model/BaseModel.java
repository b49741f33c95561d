/*
 * Serializable base for models; mTag lets callers attach any object.
 */
package com.daltalia.model;

import java.io.Serializable;

public abstract class BaseModel implements Serializable {

	public Object mTag ;
}
