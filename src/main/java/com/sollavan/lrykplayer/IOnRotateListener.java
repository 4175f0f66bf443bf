/*
 * Callback through which the player passes a rotation value to the app.
 */
package com.sollavan.lrykplayer;

public interface IOnRotateListener {
	public void onRotate(int rotate);
}
