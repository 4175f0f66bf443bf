/*
 * SurfaceView that owns one LrykPlayer, gives it the surface while that surface exists, and
 * forwards touches and keys to the phone. Keys and touches go through static LrykPlayer calls
 * rather than through the owned instance. release stops and frees the player.
 */
package com.sollavan.lrykplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the stream of one LrykPlayer and sends its touches and keys to the phone.
 */
public class LrykPlayerView extends SurfaceView implements SurfaceHolder.Callback {
	private final LrykPlayer mPlayer;
	
	public LrykPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The player is created with the view, so each inflated view gets its own.
		mPlayer = new LrykPlayer(context);
		getHolder().addCallback(this);
	}
	
	public boolean start(String host, int port, String username, String password, long timer_tms) {
		return mPlayer.start(host, port, username, password, timer_tms);
	}
	
	public void setOnRotateListener(IOnRotateListener listener) {
		mPlayer.setOnRotateListener(listener);
	}
	
	public void setPlayerStatusListener(IPlayerStatusListener listener) {
		mPlayer.setPlayerStatusListener(listener);
	}
	
	public void sendKey(int keyCode) {
		LrykPlayer.sendKey(keyCode);
	}
	
	public void back() {
		sendKey(LrykPlayer.KEYCODE_BACK);
	}
	
	public void home() {
		sendKey(LrykPlayer.KEYCODE_HOME);
	}
	
	public void menu() {
		sendKey(LrykPlayer.KEYCODE_MENU);
	}
	
	public void volup() {
		sendKey(LrykPlayer.KEYCODE_VOL_UP);
	}
	
	public void voldown() {
		sendKey(LrykPlayer.KEYCODE_VOL_DOWN);
	}
	
	public void release() {
		mPlayer.stop();
		mPlayer.release();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int flag;
		// Only down, move and up are forwarded. Other actions, including extra pointers going down
		// or up, return false, so the view does not consume them.
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				flag = LrykPlayer.MSG_TOUCHACT_DOWN;
				break;
			case MotionEvent.ACTION_MOVE:
				flag = LrykPlayer.MSG_TOUCHACT_MOVE;
				break;
			case MotionEvent.ACTION_UP:
				flag = LrykPlayer.MSG_TOUCHACT_UP;
				break;
			default:
				return false;
		}
		// The view's width and height go with every point. For example, a tap in the middle of a
		// 1080 by 1920 view sends 540, 960, 1080, 1920.
		LrykPlayer.touchAction(flag, (int) event.getX(), (int) event.getY(), getWidth(), getHeight());
		return true;
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mPlayer.addSurface(holder.getSurface());
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mPlayer.removeSurface(holder.getSurface());
	}
}
