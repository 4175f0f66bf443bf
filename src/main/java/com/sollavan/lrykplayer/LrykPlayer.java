/*
 * Plays a remote H.264 video stream through a native library and Android's MediaCodec. start tears
 * down any earlier session, asks the native side to connect, and arms a main-thread timeout that
 * reports onConnectFailed unless the first decoded output format arrives first. Static entry
 * points (mediacodec_open, mediacodec_decode, setOnNotifyRotate) reach the instance through a
 * static weak reference that each constructor overwrites. mediacodec_open configures a decoder
 * that draws onto a Surface built from the SurfaceTexture stored by setFrameAvaListener and starts
 * a thread that renders only the newest frame. Each new texture frame triggers native_update. stop
 * undoes a session, and release frees the native object for good.
 */
package com.sollavan.lrykplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class LrykPlayer {
	/**
	 * Completion callback for requestRender, always invoked on the main thread.
	 */
	public static interface IOnRenderResult {
		public void OnRenderComplete();
	}
	/**
	 * Native handle from native_init; while it is 0, start returns false and release does nothing.
	 */
	private long nativeCamera = 0;
	/**
	 * Set only by setFrameAvaListenerImp; start fails while it is null, and the decoder's output
	 * Surface wraps it.
	 */
	private SurfaceTexture mTex = null;
	private SurfaceTexture mFrontTex = null;
	private Handler mHandler=null;
	private Runnable mTimerTask;
	private MediaFormat media_fmt=null;
	private MediaCodec media_codec=null;
	private ByteBuffer[] inputVBuffers=null;
	private Thread renderThread=null;
	private Context mContext=null;
	/**
	 * Set by stop and cleared by mediacodec_open_imp; the render thread checks it on every pass.
	 */
	private boolean quitVideoRenderer=false;
	private IPlayerStatusListener mStatusListener=null;
	private boolean bConnectSuccess = false;
	private Surface mSurface = null;
	public static final int MSG_ROTATE_ACTION	= 1;
	public static final int MSG_TOUCHACT_DOWN	= 2;
	public static final int MSG_TOUCHACT_UP 	= 3;
	public static final int MSG_TOUCHACT_MOVE	= 4;
	public static final int MSG_SETTEXT 		= 5;
	public static final int MSG_SENDKEY			= 6;
	
	public static final int KEYCODE_HOME	= 3;  // HOME
	public static final int KEYCODE_BACK	= 4;  // BACK
	public static final int KEYCODE_VOL_UP	= 24;   // 音量加
	public static final int KEYCODE_VOL_DOWN	= 25;   // 音量减
	public static final int KEYCODE_MENU = 82;  // Menu
	
	private IOnRotateListener mRotateEvent = null;
	
	private static final String TAG = LrykPlayer.class.toString();
    /**
     * Set before the load attempt, so the load is tried at most once per process even when it
     * fails.
     */
    private static boolean isLoadLibrary = false;
	
	public static void loadLibrary() {
		if(isLoadLibrary)
			return ;
		
		isLoadLibrary = true;
		try {
			System.loadLibrary("lrykplayer");
		} catch (Exception e) {
		}
	}
	
	public LrykPlayer(Context context) {
		loadLibrary();
		// Main-looper handler, so the timeout, rotation and render-complete callbacks run on the
		// main thread whichever thread triggers them.
		this.mHandler=new Handler(Looper.getMainLooper());
		// 连接超时回调
		mTimerTask=new Runnable() {
			public void run() {
				if(mStatusListener!=null) {
					mStatusListener.onConnectFailed();
				}
			}
		};
		// Each new player replaces the static reference, so the static entry points always address
		// the most recently constructed player.
		mPlayer=new WeakReference<LrykPlayer>(this);
		mContext=context;
		nativeCamera = native_init(this);
	}
	
	public void setOnRotateListener(IOnRotateListener listener) {
		mRotateEvent = listener;
	}
	private synchronized void stopTimer() {
		try {
			mHandler.removeCallbacks(mTimerTask);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns true only when native_start returns and a texture is already registered; example:
	 * with timer_tms 5000, onConnectFailed runs 5 s later unless renderLoop cancels the timer
	 * first.
	 */
	public boolean start(String host,int port,String username,String password,long timer_tms) {
		if(nativeCamera!=0) {
			// Ends any previous session, including the render thread and decoder, before
			// reconnecting.
			stop();
			bConnectSuccess=false;
			try {
				native_start(nativeCamera, host, port, username, password);
				if(mTex==null)
					return false;
				Log.i(TAG, "start("+host+":"+port+")");
				mHandler.postDelayed(mTimerTask, timer_tms);
				return true;
			} catch (Exception e) {
				Log.i(TAG,e.toString());
				stop();
				return false;
			}
		}else {
			return false;
		}
	}
	
	protected void setPlayerStatusListener(IPlayerStatusListener listener) {
		mStatusListener=listener;
	}
	
	/**
	 * The 100 ms dequeue timeout (100*1000 µs) means quitVideoRenderer and the interrupt are
	 * checked at least every 100 ms. An exception, such as from a codec in its error state, ends
	 * the loop.
	 */
	private void renderLoop() {
		long lastfps_tms=System.currentTimeMillis();
		MediaCodec.BufferInfo bufinfo=new MediaCodec.BufferInfo();
		
		while (!Thread.interrupted()) {
			if(quitVideoRenderer)
				break;
			try {
				// Blocks for up to 100 ms waiting for a decoded frame.
				int outidx = media_codec.dequeueOutputBuffer(bufinfo, 100*1000);
				if(outidx>=0) {
					// 只渲染最新的一帧，丢弃积压的输出
					int _outidx=-1;
					// Drains the backlog without waiting: with buffers 2, 3 and 5 ready, 2 and 3
					// are released without drawing and only 5 is drawn.
					while((_outidx = media_codec.dequeueOutputBuffer(bufinfo, 0))>=0) {
						media_codec.releaseOutputBuffer(outidx, false);
						outidx=_outidx;
					}
					// true sends this buffer to the output Surface.
					media_codec.releaseOutputBuffer(outidx, true);
				}else if(outidx==MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					// start resets bConnectSuccess, so onConnectOk fires once per start.
					if(!bConnectSuccess) {
						bConnectSuccess=true;
						
						stopTimer(); //关闭定时器
						
						mHandler.post(new Runnable() {
							public void run() {
								if(mStatusListener!=null) {
									mStatusListener.onConnectOk();
								}
							}
						});
					}
				}
			} catch (Exception e) {
				break;
			}
		}
	}
	
	private int mediacodec_open_imp(int w, int h, byte[] csd0, byte[] csd1) {
		// Only one decoder session at a time; another open before stop returns -1.
		if(renderThread!=null)
			return -1;
		try {
			ByteBuffer csd_0=ByteBuffer.wrap(csd0);
			ByteBuffer csd_1=ByteBuffer.wrap(csd1);
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics outMetrics = new DisplayMetrics();
			Display display = wm.getDefaultDisplay();
			display.getMetrics(outMetrics);
			int screenWidth = outMetrics.widthPixels;
			int screenHeight = outMetrics.heightPixels;
			
			MediaFormat fmt=MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, w, h);
			if (fmt != null) {
				fmt.setByteBuffer("csd-0", csd_0);
				fmt.setByteBuffer("csd-1", csd_1);
				// The input buffer limit is the screen's pixel count, e.g. 1080×2340 gives
				// 2,527,200 bytes per encoded frame.
				fmt.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, screenWidth*screenHeight);
				
				media_codec=MediaCodec.createDecoderByType(fmt.getString(MediaFormat.KEY_MIME));
				// Needs mTex to be set already; the Surface is released in stop.
				mSurface = new Surface(mTex);
				media_codec.configure(fmt, mSurface, null, 0);
				media_codec.start();
				inputVBuffers=media_codec.getInputBuffers();
			} else {
				Log.i(TAG, "format is null");
				return -1;
			}
		} catch (Exception e) {
			Log.i(TAG, e.toString());
			return -1;
		}
		
		// Cleared before the thread starts, otherwise a flag left set by an earlier stop would end
		// the new loop at once.
		quitVideoRenderer=false;
		renderThread=new Thread(new Runnable() {
			public void run() {
				renderLoop();
			}
		});
		renderThread.start();
		
		return 0;
	}
	
	protected int mediacodec_decode_imp(byte[]data, int size) {
		int idx=0;
		try {
			// Waits up to 1 s for a free input buffer; when none frees up, the frame is silently
			// dropped.
			idx=media_codec.dequeueInputBuffer(1000*1000);
			if(idx>=0) {
				ByteBuffer inpb=inputVBuffers[idx];
				inpb.clear();
				// The whole array is copied, and size tells the codec how many bytes are valid;
				// the timestamp and flags are both 0.
				inpb.put(data);
				media_codec.queueInputBuffer(idx, 0, size, 0, 0);
			}
		} catch (Exception e) {
			Log.i(TAG, "write err:"+e.toString()+";"+size+";"+idx);
			e.printStackTrace();
		}
		
		// Always 0, because failures are only logged.
		return 0;
	}
	
	protected int setOnNotifyRotateImp(final int rot) {
		// The listener is read when the posted task runs, not when it is posted.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(mRotateEvent != null) {
					mRotateEvent.onRotate(rot);
				}
			}
		});
		return 0;
	}
	
	protected static int setOnNotifyRotate(int rot) {
		// Returns -1 when no player exists or it has been garbage-collected.
		if(mPlayer == null || mPlayer.get() == null)
			return -1;
		
		try {
			return mPlayer.get().setOnNotifyRotateImp(rot);
		} catch (Exception e) {
			return -1;
		}
	}
	
	protected static int mediacodec_open(int w,int h,byte[] csd0,byte[] csd1) {
		if(mPlayer==null||mPlayer.get()==null)
			return -1;
		
		try {
			return mPlayer.get().mediacodec_open_imp(w, h, csd0, csd1);
		} catch (Exception e) {
			return -1;
		}
	}
	
	static protected int mediacodec_decode(byte[]data, int size) {
		if(mPlayer==null||mPlayer.get()==null)
			return -1;
		
		try {
			return mPlayer.get().mediacodec_decode_imp(data, size);
		} catch (Exception e) {
			return -1;
		}
	}
	
	/**
	 * The order matters: cancel the timeout, stop the native feed, then stop and join the render
	 * thread so the loop has stopped using the codec before it is stopped and released. Each step
	 * catches its own exceptions so later cleanup still runs, and repeated calls skip the codec
	 * and Surface because those fields are already null.
	 */
	public void stop() {
		try {
			stopTimer();
			native_stop(nativeCamera);
			quitVideoRenderer=true;
			if(renderThread!=null) {
				if(renderThread.isAlive()) {
					// The interrupt plus the flag end the loop within about one 100 ms dequeue
					// timeout.
					renderThread.interrupt();
					try {
						renderThread.join();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Cleared so the next mediacodec_open_imp can start a new thread.
				renderThread=null;
			}
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
		
		if(media_codec!=null) {
			try {
				media_codec.stop();
			} catch (Exception e) {
				Log.i(TAG, e.toString());
			}
			try {
				media_codec.release();
			} catch (Exception e) {
				Log.i(TAG, e.toString());
			}
			media_codec=null;
		}
		if (mSurface != null) {
			try {
				mSurface.release();
				Log.i(TAG, "release surface");
				mSurface = null;
			} catch (Exception e) {
				Log.i(TAG, e.toString());
			}
		}
	}
	
	public void release() {
		if(nativeCamera!=0) {
			// After this the handle is 0, so start returns false from now on.
			native_release(nativeCamera);
			nativeCamera=0;
		}
	}
	
	private static native long native_init(Object obj);
	private static native void native_release(long native_cam_impl);
	private static native void native_start(long native_cam_impl,String host,int port,String user,String password);
	private static native void native_stop(long native_cam_impl);
	private static native void native_update(long native_cam_impl);
	private static native void native_setRotate(long native_cam_impl,int degress);
	///** 交互控制函数集合 begin */
	public static native  int touchAction(int flag, int x, int y, int scrw, int scrh);
	public static native  int sendKey(int keyCode);
	public static native  int sendText(String str);
	///** 交互控制函数集合 end */
	private static native void addTarget(long native_cam_impl,Surface surface,int w,int h);
	private static native void removeTarget(long native_cam_impl,Surface surface);
	private static native void requestRender(long native_cam_impl,Surface surface,Object complete_cb,boolean repeat);
	private static native void stopRepeatRender(long native_cam_impl);
	
	/**
	 * Weak, so this static reference alone does not keep a player alive.
	 */
	private static WeakReference<LrykPlayer> mPlayer=null;
	
	public void addSurface(Surface surface) {
		addTarget(nativeCamera,surface, 0, 0);
	}
	
	public void removeSurface(Surface surface) {
		removeTarget(nativeCamera,surface);
	}
	
	public void setRepeatRender(Surface surface,IOnRenderResult complete_cb) {
		// true asks for repeated renders to this surface, while setOnceRender passes false for a
		// single render.
		requestRender(nativeCamera,surface, complete_cb,true);
	}
	public void setOnceRender(Surface surface,IOnRenderResult complete_cb) {
		requestRender(nativeCamera,surface, complete_cb,false);
	}
	public void setRotate(int degress) {
		native_setRotate(nativeCamera,degress);
	}
	
	protected static void setFrameAvaListener(Object cam_obj,SurfaceTexture texture) {
		// cam_obj must be a LrykPlayer, or the cast throws.
		if(cam_obj==null)
			return;
		
		((LrykPlayer)cam_obj).setFrameAvaListenerImp(texture);
	}
	private void setFrameAvaListenerImp(SurfaceTexture tex) {
		mTex=tex;
		// Every new frame on the texture triggers native_update with the current native handle.
		mTex.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
			@Override
			public void onFrameAvailable(SurfaceTexture surfaceTexture) {
				LrykPlayer.native_update(LrykPlayer.this.nativeCamera);
			}
		});
	}
	
	protected static void notfiyRenderComplete(Object cam_obj,Object callback) {
		if(cam_obj!=null&&callback!=null)
			((LrykPlayer)cam_obj).notfiyRenderCompleteImp(callback);
	}
	private void notfiyRenderCompleteImp(Object callback) {
		mHandler.post(new Runnable() {
			public void run() {
				// Exceptions from the callback are swallowed, so the main thread keeps running.
				if(callback!=null) {
					try {
						((IOnRenderResult)callback).OnRenderComplete();
					} catch (Exception e) {
					}
				}
			}
		});
	}
}
