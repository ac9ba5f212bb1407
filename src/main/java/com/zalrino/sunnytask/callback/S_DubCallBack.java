/*
 * Declares a single no-argument callback, find, that implementers supply.
 */
package com.zalrino.sunnytask.callback;

public interface S_DubCallBack {
	public void find();
}
