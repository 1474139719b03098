/*
 * Receives each wrapped request that the dispatcher forwards.
 */
package net.ixvatro.sqmk.android.lib.core;

public interface WrapperListener {
	void onWrapped(RequestWrapper wrapper);
}
