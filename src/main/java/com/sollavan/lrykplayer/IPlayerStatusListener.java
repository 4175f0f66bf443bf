/*
 * Callback telling the app whether the player's connection succeeded or failed.
 */
package com.sollavan.lrykplayer;

public interface IPlayerStatusListener {
	public void onConnectOk();
	public void onConnectFailed();
}
