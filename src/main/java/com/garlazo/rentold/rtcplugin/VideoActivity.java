/*
 * Full-screen activity that shows a remote video stream through an OWT P2P client and forwards
 * touches and key presses to the remote side through a bound RtcSocketService. onCreate wires the
 * floating buttons and the drag handler, then startVideo builds the P2P client and renderer, reads
 * the connection extras, and binds and starts the service; once the bind completes, the binder's
 * start receives the renderer, client and connection values. A loading text animates until
 * onStreamAdded attaches the stream or ten seconds pass. The operator mode and the static keyboard
 * flag in SoftKeyboardListener are shared state that the buttons, the touch handler and the
 * keyboard listener keep in step. exitActivity releases the service, stream, renderer and client,
 * then finishes with a result.
 */
package com.garlazo.rentold.rtcplugin;

import static com.garlazo.rentold.rtcplugin.common.OperatorMode.keybord;
import static com.garlazo.rentold.rtcplugin.common.OperatorMode.normal;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlazo.rent.R;
import com.garlazo.rent.rtcplugin.VideoDialogFragment;
import com.garlazo.rentold.rtcplugin.common.CustomTextWatcher;
import com.garlazo.rentold.rtcplugin.common.MySurfaceViewRenderer;
import com.garlazo.rentold.rtcplugin.common.OperatorMode;
import com.garlazo.rentold.rtcplugin.common.RtcSocketService;
import com.garlazo.rentold.rtcplugin.common.SoftKeyboardListener;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.VideoTrack;

import owt.base.ContextInitialization;
import owt.base.MediaCodecs;
import owt.base.VideoEncodingParameters;
import owt.p2p.P2PClient;
import owt.p2p.P2PClientConfiguration;
import owt.p2p.RemoteStream;

/**
 * Registered as the P2P client's observer in startVideo, so stream and server events arrive
 * through onStreamAdded, onServerDisconnected and onDataReceived.
 */
public class VideoActivity extends Activity implements P2PClient.P2PClientObserver {
    static Context context;
    private static boolean contextHasInitialized;
    /**
     * Used by exitActivity to stop the service that startVideo started.
     */
    private Intent rtcSocketIntent;
    /**
     * Created in bindRtcSocketService; exitActivity unbinds only when it is non-null, that is,
     * once binding was requested.
     */
    private ServiceConnection serviceConnection;
    /**
     * Set in onServiceConnected and cleared on disconnect or in exitActivity; code that sends keys
     * or touches must check it, or run only after the bind completes.
     */
    public RtcSocketService rtcSocketService;
    public String rtcip;
    /**
     * Last mode passed to setOperatorMode; the soft keyboard listener compares against it to skip
     * redundant switches.
     */
    private OperatorMode currentOperatorMode;
    private View fab;
    private View fab_keybord;
    private Activity actcontext;
    /**
     * Raw screen coordinates of the previous drag event on the floating popup, used to compute the
     * offset of each move.
     */
    private int lastMoveX, lastMoveY;
    private LinearLayout footerBarLayout_main;
    private LinearLayout footerBarLayout_buttons;
    private LinearLayout footerBarLayout_keyboard;
    private Button cancelButton;
    /**
     * Time of the last forwarded delete key in milliseconds, for the throttle in the unhandled key
     * listener.
     */
    private long lastTimeMillis = 0;
    Point size;
    /**
     * Status text shown while the stream loads; package-private so HideVideoTextRunnable can hide
     * it.
     */
    TextView videoTextView;
    private String port;
    /**
     * Derived in startVideo from port by replacing its last character with '3'.
     */
    public String taskport;
    public String token;
    public String domain;
    private static final String LOG = "VideoActivity";


    /**
     * onCreate calls this on recreation to restore the renderer's vertical video flag.
     */
    public int ScreenOrient() {
        //得到当前屏幕的显示角度：0为横屏状态，1为竖屏状态
        int rotation = VideoActivity.this.getRequestedOrientation();
        int orientation = 0;
        // 0 and 1 are ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE and SCREEN_ORIENTATION_PORTRAIT.
        // Any other requested value, such as unspecified, falls through to the display-size check,
        // where a display narrower than tall gives 1 and otherwise 0.
        if (rotation == 0 || rotation == 1) {
            orientation = rotation;
        } else {
            //未指定横竖屏时按屏幕宽高判断
            Display display = getWindowManager().getDefaultDisplay();
            if (display.getWidth() < display.getHeight()) {
                orientation = 1;
            } else {
                orientation = 0;
            }
        }
        return orientation;
    }

    @Override
    protected void onPause() {
        // Marks the video as not initialized; only startVideo sets it back to true, and onResume
        // does not call startVideo.
        isInited = false;
        super.onPause();
        Log.d("ddd", "onPause");
    }

    protected void onResume() {
        super.onResume();
        Log.d("ddd", "onResume");
    }

    protected void onStop() {
        isInited = false;
        super.onStop();
        Log.d("ddd", "onStop");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d("ddd", "onCreate");
        super.onCreate(savedInstanceState);
        // The layout must be set first, because every findViewById below, including those in
        // startVideo, reads from it.
        setContentView(R.layout.activity_video_old);

        // The same icon typeface is passed to the dialog fragment, so its icons match these two
        // buttons.
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");
        Button btnBoard = findViewById(R.id.btnBoard);
        Button btnDlg = findViewById(R.id.btnDlg);
        btnBoard.setTypeface(iconfont);
        btnDlg.setTypeface(iconfont);

        // Toggles the soft keyboard for editText and switches the operator mode to match; the
        // static flag in SoftKeyboardListener is set here as well, so isKeyboardShowing sees the
        // new state on the next click.
        btnBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editText = findViewById(R.id.editText);
                // Focus is requested first because showSoftInput opens the keyboard only for the
                // focused view.
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (isKeyboardShowing()) {
                    imm.toggleSoftInputFromWindow(editText.getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);
                    setOperatorMode(normal);
                    SoftKeyboardListener.isKeyboardShowing = false;
                } else {
                    imm.showSoftInput(editText, 0);
                    setOperatorMode(keybord);
                    SoftKeyboardListener.isKeyboardShowing = true;
                }
            }
        });

        btnDlg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A new popup is built on each click and anchored at the bottom right of
                // btnBoard's window; on dismiss both floating buttons are made visible again.
                VideoDialogFragment videoDialogFragment = new VideoDialogFragment(VideoActivity.this, iconfont);
                videoDialogFragment.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        btnBoard.setVisibility(View.VISIBLE);
                        btnDlg.setVisibility(View.VISIBLE);
                    }
                });

                // Forces full window opacity before the popup is shown.
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.alpha = 1f;
                getWindow().setAttributes(layoutParams);
                videoDialogFragment.showAtLocation((View) findViewById(R.id.btnBoard), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
                videoDialogFragment.update();
            }


        });

        actcontext = this;
        // Sets FLAG_FULLSCREEN before the video starts, which hides the status bar.
        setFullscreen(this, true);
        // A non-null bundle means this is a recreation, so the renderer's vertical flag is reset
        // from ScreenOrient before startVideo builds the renderer.
        if (savedInstanceState != null) {
            if (ScreenOrient() == 0) {
                MySurfaceViewRenderer.isVerticalVideoMode = false;
            }
            if (ScreenOrient() == 1) {
                MySurfaceViewRenderer.isVerticalVideoMode = true;
            }
            Log.d("111", "onCreate(Bundle savedInstanceState) ");
        }
        // Builds the P2P client and renderer, wires the footer buttons and binds the socket
        // service; it must run after setContentView.
        startVideo();

        //按钮定位
        LinearLayout LLPopup = findViewById(R.id.LLPopup);
        // Lets the user drag the floating button container; each move is clamped to the screen,
        // and the final position is pinned with margins so that a later layout pass keeps it.
        LLPopup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The return value is isIntercept, which only ACTION_UP updates, so DOWN and MOVE
                // return the value left by the previous gesture.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // 记录开始
                        startDownX = (int) event.getRawX();
                        startDownY = (int) event.getRawY();
                        lastMoveX = startDownX;
                        lastMoveY = startDownY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 移动中,使用Margin
                        // 计算移动的距离
                        int offX = (int) event.getRawX() - lastMoveX;
                        int offY = (int) event.getRawY() - lastMoveY;
                        // Edges shift by the finger's movement since the last event, not since the
                        // down, because lastMoveX and lastMoveY are updated after every move.
                        int l = v.getLeft() + offX;
                        int t = v.getTop() + offY;
                        int r = v.getRight() + offX;
                        int b = v.getBottom() + offY;
                        // 处理左右异常
                        if (l < 0) {
                            // Clamping one edge recomputes the other from the view size, so the
                            // view never shrinks; for example left 10, width 100 and offX -30 give
                            // l -20, which is clamped to l 0 and r 100.
                            l = 0;
                            r = l + v.getWidth();
                        }
                        //注意，getWindowManager().getDefaultDisplay(); displayMetrics.heightPixels不包括虚拟按键的高度，
                        // 所以这儿减去自定义的虚拟按键区域的高度，如果没有虚拟按键或者不是通过虚拟按键返回，这儿也预留至少50像素区域。
                        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                        int targetRight = displayMetrics.widthPixels;
                        // With heightPixels of 1920 the view's bottom stops at 1870.
                        int targetBottom = displayMetrics.heightPixels - 50;
                        if (r > targetRight) {
                            r = targetRight;
                            l = r - v.getWidth();
                        }
                        if (t < 0) {
                            t = 0;
                            b = t + v.getHeight();
                        }
                        if (b > targetBottom) {
                            b = targetBottom;
                            t = b - v.getHeight();
                        }
                        // Moves the view directly for smooth dragging; this position lasts only
                        // until ACTION_UP sets layout params.
                        v.layout(l, t, r, b);
                        lastMoveX = (int) event.getRawX();
                        lastMoveY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // 移动结束
                        int endDownX = (int) event.getRawX();
                        int endDownY = (int) event.getRawY();
                        // 计算横，纵坐标偏移量
                        int absMoveX = Math.abs(endDownX - startDownX);
                        int absMoveY = Math.abs(endDownY - startDownY);
                        if ((absMoveX == 0) && (absMoveY == 0)) {  //偏移量都为0，则是一个点击事件，不拦截。
                            isIntercept = false;
                        } else {
                            isIntercept = true; //只要移动都拦截
                        }
                        // 最后用Margin固定当前位置
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                        // The current left and top become the margins, pinning the view where the
                        // drag ended; right and bottom margins are zero.
                        lp.leftMargin = v.getLeft();
                        lp.topMargin = v.getTop();
                        lp.setMargins(v.getLeft(), v.getTop(), 0, 0);
                        v.setLayoutParams(lp);
                        break;
                }
                return isIntercept;
            }
        });
    }

    /**
     * Binds with BIND_AUTO_CREATE; startVideo also starts the service, so it keeps running after
     * an unbind until exitActivity stops it.
     */
    private void bindRtcSocketService() {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast requires RtcSocketService to return its RtcSocketdBinder from onBind.
                RtcSocketService.RtcSocketdBinder rtcSocketdBinder = (RtcSocketService.RtcSocketdBinder) service;
                rtcSocketService = rtcSocketdBinder.getService();
                // This runs later on the main thread, once the bind completes. Until then
                // rtcSocketService is null, and the click handlers that dereference it must
                // not fire.
                rtcSocketdBinder.start(VideoActivity.this, surfaceview, p2PClient, domain, rtcip, port, token);
                Log.i("VideoActivity", "onServiceConnected");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Called when the connection to the service is lost; the binder is stopped before
                // the reference is dropped.
                Log.i("VideoActivity", "onServiceDisconnected");
                rtcSocketService.rtcSocketdBinder.stop();
                rtcSocketService = null;
            }
        };
        Intent iStart = new Intent(VideoActivity.this, RtcSocketService.class);
        //bindService启动服务
        bindService(iStart, serviceConnection, BIND_AUTO_CREATE);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sets or clears FLAG_FULLSCREEN with a bitwise OR or AND-NOT, so other window flags are kept,
     * then writes the attributes back so the window applies them.
     */
    private static void setFullscreen(Activity activity, boolean fullscreen) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        if (fullscreen) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        window.setAttributes(attrs);
    }

    /**
     * Called with 1 for portrait video and 0 for landscape; a rotation is requested only when the
     * current configuration differs, for example 1 while landscape requests portrait, resizes the
     * surface and resets the operator mode.
     */
    public void setOrient(int i) {
        // The flag follows i even when no rotation is needed: only 0 clears it.
        MySurfaceViewRenderer.isVerticalVideoMode = i != 0;
        if (i == 1 && actcontext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            actcontext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//立即切换到竖屏
            MySurfaceViewRenderer.isVerticalVideoMode = true;
            surfaceview.updateSurfaceSize();
            setOperatorMode(normal);

        } else if (i == 0 && actcontext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            actcontext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//立即切换到横屏
            MySurfaceViewRenderer.isVerticalVideoMode = false;
            surfaceview.updateSurfaceSize();
            setOperatorMode(normal);
        }
    }

    private static final int RC_CALL = 111;
    private static final String TAG = "VideoActivity";
    /**
     * Drives the loading text: message 1 animates the dots every second, and message 0, ten
     * seconds after start, resets the text and cancels both.
     */
    private Handler videoTimeOuthandler;
    private String dots;
    /**
     * A single worker thread, so the attach work from onStreamAdded runs off the caller's thread
     * and in arrival order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private P2PClient p2PClient;


    private VideoTrack videoTrackFromCamera;
    private PeerConnectionFactory factory;
    private PeerConnection peerConnection;
    private boolean isInitiator;
    private boolean isChannelReady;
    private boolean isStarted;
    private EglBase rootEglBase;
    /**
     * Static, so all instances share it; each call to startVideo replaces it with a new
     * initialization.
     */
    private static ContextInitialization ctx;
    private RemoteStream remoteStream;
    private RemoteStream glRemoteStream;
    private boolean isInited = false;

    /**
     * Renderer for the remote video; set in startVideo, passed to the binder on connect and used
     * by onStreamAdded.
     */
    MySurfaceViewRenderer surfaceview = null;

    /**
     * Raw coordinates where the popup drag began; ACTION_UP compares against them to tell a tap
     * from a drag.
     */
    private int startDownX, startDownY;
    private boolean isIntercept = false;

    private int MSG_ROTATE_ACTION = 1;
    /**
     * Action codes sent with sendTouchAction for down, up and move.
     */
    private int MSG_TOUCHACT_DOWN = 2;
    private int MSG_TOUCHACT_UP = 3;
    private int MSG_TOUCHACT_MOVE = 4;

    /**
     * The EGL base created here is shared by the OWT context and the renderer, and onDestroy
     * releases it.
     */
    protected void startVideo() {
        isInited = true;

        Log.e(LOG, "VideoActivity onStart");
        rootEglBase = EglBase.create();
        ctx = ContextInitialization.create();
        ctx.setApplicationContext(this);
        // Hardware acceleration gets null in the first slot and the EGL context in the second,
        // then initialize runs before the P2PClient below is created.
        if (ctx != null) {
            ctx
                    .setVideoHardwareAccelerationOptions(null, rootEglBase.getEglBaseContext())
                    .initialize();

        }

        VideoEncodingParameters h264 = new VideoEncodingParameters(
                MediaCodecs.VideoCodec.H264);
        VideoEncodingParameters h265 = new VideoEncodingParameters(
                MediaCodecs.VideoCodec.H265);
        VideoEncodingParameters vp8 = new VideoEncodingParameters(
                MediaCodecs.VideoCodec.VP8);

        // Codecs are added in the order H.264, VP8, H.265.
        P2PClientConfiguration p2PClientConfiguration = P2PClientConfiguration.builder()
                .addVideoParameters(h264)
                .addVideoParameters(vp8)
                .addVideoParameters(h265)
                .build();

        p2PClient = new P2PClient(p2PClientConfiguration);
        p2PClient.iniOnePeerConnection(null);

        // Registers this activity so that onStreamAdded and the other observer callbacks fire.
        p2PClient.addObserver(VideoActivity.this);

        fab = findViewById(R.id.floatingActionButton);
        footerBarLayout_main = findViewById(R.id.footer_main_layout);
        footerBarLayout_buttons = findViewById(R.id.footer_buttons_layout);
        footerBarLayout_keyboard = findViewById(R.id.footer_keyboard_layout);
        ImageView btnExit = findViewById(R.id.btnExit);
        ImageView btnBack = findViewById(R.id.btnBack);
        ImageView btnHome = findViewById(R.id.btnHome);
        ImageView btnMenu = findViewById(R.id.btnMenu);


        // Shared click handler for the footer image buttons: exit finishes the activity, back,
        // home and menu send their key codes, and any click other than the keyboard button resets
        // the operator mode.
        View.OnClickListener listener_cw_view = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks from btnKeyboard do nothing here.
                if (v.getId() != R.id.btnKeyboard) {
                    if (v.getId() == R.id.btnExit) {
                        exitActivity();
                    } else if (v.getId() == R.id.btnBack) {
                        // The keys go to the remote device. These calls require the bound
                        // service to be present.
                        rtcSocketService.rtcSocketdBinder.cws.sendKey(KeyEvent.KEYCODE_BACK);
                    } else if (v.getId() == R.id.btnHome) {
                        rtcSocketService.rtcSocketdBinder.cws.sendKey(KeyEvent.KEYCODE_HOME);
                    } else if (v.getId() == R.id.btnMenu) {
                        rtcSocketService.rtcSocketdBinder.cws.sendKey(KeyEvent.KEYCODE_MENU);
                    }
                    setOperatorMode(normal);
                }
            }
        };
        btnExit.setOnClickListener(listener_cw_view);
        btnBack.setOnClickListener(listener_cw_view);
        btnHome.setOnClickListener(listener_cw_view);
        btnMenu.setOnClickListener(listener_cw_view);
        // Initialized with the shared EGL context; onStreamAdded later attaches the remote stream
        // to it.
        surfaceview = findViewById(R.id.surface_view2);
        surfaceview.init(rootEglBase.getEglBaseContext(), null);
        surfaceview.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
        surfaceview.setEnableHardwareScaler(true);
        // The surface lifecycle callbacks only log.
        surfaceview.getHolder().addCallback(new SurfaceHolder.Callback() {

                                                public void surfaceCreated(SurfaceHolder holder) {
                                                    Log.d("ddd", "surfaceCreated");

                                                }

                                                @Override
                                                public void surfaceChanged(SurfaceHolder holder, int i, int i1, int i2) {
                                                    Log.d("ddd", "surfaceChanged");
                                                }

                                                @Override
                                                public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                                                    Log.d("ddd", "surfaceDestroyed");
                                                }
                                            }

        );
        final LinearLayout footerbar_l = findViewById(R.id.vertical_layout);
        // Forwards touches on the video as down, up or move actions, with the local coordinates
        // and the view's width and height.
        surfaceview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // Touches are consumed but dropped until the service, its binder and its socket
                // object all exist.
                if (rtcSocketService != null && rtcSocketService.rtcSocketdBinder != null && rtcSocketService.rtcSocketdBinder.cws != null) {
                    int width = surfaceview.getWidth();
                    int height = surfaceview.getHeight();

                    setOperatorMode(normal);
                    // While the keyboard is up, a touch only hides the keyboard and is not
                    // forwarded.
                    if (isKeyboardShowing()) {
                        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInputFromWindow(view.getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);
                        setOperatorMode(normal);
                        SoftKeyboardListener.isKeyboardShowing = false;
                        return true;
                    }
                    if (!surfaceview.isVerticalVideoMode) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            rtcSocketService.rtcSocketdBinder.cws.sendTouchAction(MSG_TOUCHACT_DOWN, (int) event.getX(), (int) event.getY(), width, height);
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            rtcSocketService.rtcSocketdBinder.cws.sendTouchAction(MSG_TOUCHACT_UP, (int) event.getX(), (int) event.getY(), width, height);
                        }
                        if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            rtcSocketService.rtcSocketdBinder.cws.sendTouchAction(MSG_TOUCHACT_MOVE, (int) event.getX(), (int) event.getY(), width, height);
                        }
                    } else {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            rtcSocketService.rtcSocketdBinder.cws.sendTouchAction(MSG_TOUCHACT_DOWN, (int) event.getX(), (int) event.getY(), width, height);
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            rtcSocketService.rtcSocketdBinder.cws.sendTouchAction(MSG_TOUCHACT_UP, (int) event.getX(), (int) event.getY(), width, height);
                        }
                        if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            rtcSocketService.rtcSocketdBinder.cws.sendTouchAction(MSG_TOUCHACT_MOVE, (int) event.getX(), (int) event.getY(), width, height);
                        }
                    }

                }
                // Always true, so the view keeps receiving the rest of each gesture even when
                // nothing is sent.
                return true;

            }
        });
        // The connection extras are read before binding because onServiceConnected passes domain,
        // rtcip, port and token to the binder.
        domain = getIntent().getStringExtra("domain");
        rtcip = getIntent().getStringExtra("rtcip");
        port = getIntent().getStringExtra("port");

        // Replaces the last character of port with '3', so "8001" becomes "8003"; port must be a
        // non-empty extra, because a null or empty value throws here.
        taskport = port.substring(0, port.length() - 1) + '3';
        token = getIntent().getStringExtra("token");
        bindRtcSocketService();
        rtcSocketIntent = new Intent(VideoActivity.this, RtcSocketService.class);
        startService(rtcSocketIntent);


        videoTextView = findViewById(R.id.textView);
        videoTextView.setText("正在加载中");
        dots = "";
        // Created on the main thread, so handleMessage runs there and may update videoTextView
        // directly.
        videoTimeOuthandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    videoTextView.setText("正在加载中");
                    videoTimeOuthandler.removeMessages(1);
                    videoTimeOuthandler.removeMessages(0);
                } else if (msg.what == 1) {
                    // The dots cycle through one, two and none: after "..", the next append
                    // reaches length 3 and resets to empty, so the text never shows three dots.
                    dots += ".";
                    if (dots.length() == 3) {
                        dots = "";
                    }
                    videoTextView.setText("正在加载中" + dots);
                    // Message 1 re-posts itself every second until message 0 or onStreamAdded
                    // removes it.
                    videoTimeOuthandler.sendEmptyMessageDelayed(1, 1000);


                }

            }
        };
        // After ten seconds message 0 stops the animation and resets the text, even if no stream
        // has arrived.
        videoTimeOuthandler.sendEmptyMessageDelayed(0, 10000);
        videoTimeOuthandler.sendEmptyMessageDelayed(1, 1000);

        final EditText editText = findViewById(R.id.editText);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // ORs in IME_FLAG_NO_EXTRACT_UI and keeps the send action set above, so a landscape
        // keyboard does not open the full-screen extract editor.
        editText.setImeOptions(editText.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editText.addTextChangedListener(new CustomTextWatcher(editText, this));
        // Keeps currentOperatorMode in step with keyboard visibility when it changes outside
        // btnBoard, skipping the update when the mode already matches.
        SoftKeyboardListener.setListener(this, new SoftKeyboardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                if (currentOperatorMode != keybord) {
                    setOperatorMode(keybord);
                }
            }

            @Override
            public void keyBoardHide(int height) {
                if (currentOperatorMode != normal) {
                    setOperatorMode(normal);
                }
            }
        });

        // Unhandled key event listeners need API level 28 or later.
        editText.addOnUnhandledKeyEventListener(new View.OnUnhandledKeyEventListener() {
            @Override
            public boolean onUnhandledKeyEvent(View v, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    // Sends at most one delete every 100 ms, so a held key does not flood the
                    // socket, and none while the service is not bound. Returning false leaves the
                    // event unhandled for other listeners.
                    if (System.currentTimeMillis() - lastTimeMillis > 100 && rtcSocketService != null) {
                        lastTimeMillis = System.currentTimeMillis();
                        rtcSocketService.rtcSocketdBinder.cws.sendKey(KeyEvent.KEYCODE_DEL);
                    }

                }
                return false;
            }
        });
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter hides the soft keyboard and is consumed; onKey fires for both key down and
                // key up, so both are consumed. Other keys are only logged and left unhandled.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    Log.d("111", editText.getText().toString());
                    //隐藏软键盘
                    InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    return true;
                } else {
                    Log.d("111", String.valueOf(keyCode));
                }
                return false;
            }
        });
        // Starts in normal mode; the keyboard listener compares against this value.
        setOperatorMode(normal);
    }

    /**
     * Only records the mode; it does not show or hide anything itself.
     */
    public void setOperatorMode(OperatorMode mode) {
        currentOperatorMode = mode;
    }

    /**
     * Rebuilds the OWT context and the P2P client as startVideo does, but passes the EGL context
     * to both acceleration slots, skips iniOnePeerConnection, and overwrites rootEglBase, ctx and
     * p2PClient.
     */
    private void initP2PClient() {
        rootEglBase = EglBase.create();
        ctx = ContextInitialization.create();
        ctx.setApplicationContext(this);
        if (ctx != null) {
            ctx
                    .setVideoHardwareAccelerationOptions(rootEglBase.getEglBaseContext(), rootEglBase.getEglBaseContext())
                    .initialize();

        }

        VideoEncodingParameters h264 = new VideoEncodingParameters(
                MediaCodecs.VideoCodec.H264);
        VideoEncodingParameters h265 = new VideoEncodingParameters(
                MediaCodecs.VideoCodec.H265);
        VideoEncodingParameters vp8 = new VideoEncodingParameters(
                MediaCodecs.VideoCodec.VP8);

        P2PClientConfiguration p2PClientConfiguration = P2PClientConfiguration.builder()
                .addVideoParameters(h264)
                .addVideoParameters(vp8)
                .addVideoParameters(h265)
                .build();

        p2PClient = new P2PClient(p2PClientConfiguration);
        p2PClient.addObserver(VideoActivity.this);
    }

    @Override
    protected void onDestroy() {
        // exitActivity has already unbound and cleared rtcSocketService. Any other destroy, such
        // as a recreation, releases the binding, the peer client, the renderers and the executor
        // here; the started service keeps running for the next instance to bind.
        if (rtcSocketService != null) {
            unbindService(serviceConnection);
        }
        // Stops the P2P client, then releases the renderer before the EGL base it was initialized
        // with.
        p2PClient.stop();
        surfaceview.release();
        rootEglBase.release();
        // shutdown lets an already queued attach task finish but accepts no new tasks.
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Unbinds and stops the service, detaches the stream, releases the renderer, stops the P2P
     * client and finishes with RESULT_OK and a "result" extra; clearing rtcSocketService here
     * stops onDestroy from unbinding a second time.
     */
    public void exitActivity() {
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            rtcSocketService = null;
            stopService(rtcSocketIntent);
        }

        // The stream is detached before the renderer is released, and only if one has arrived.
        if (remoteStream != null) {
            remoteStream.detach(surfaceview);
        }
        surfaceview.release();
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", "end video");
        p2PClient.stop();
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // exitActivity sets the result and finishes; the superclass call then runs the default
        // back handling.
        exitActivity();
        super.onBackPressed();
    }

    /**
     * No state is saved, and because super is not called, the views' state is not saved either.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    private void initializeSurfaceViews() {
    }

    private void initializePeerConnectionFactory() {
    }

    private void createVideoTrackFromCameraAndShowIt() {
    }

    private PeerConnection createPeerConnection(PeerConnectionFactory factory) {
        ArrayList<PeerConnection.IceServer> iceServers = new ArrayList<>();
        String URL = "stun:stun.l.google.com:19302";
        iceServers.add(new PeerConnection.IceServer(URL));

        PeerConnection.RTCConfiguration rtcConfig =
                new PeerConnection.RTCConfiguration(iceServers);

        MediaConstraints pcConstraints = new MediaConstraints();

        return null;

    }

    private void initializePeerConnections() {
        peerConnection = createPeerConnection(factory);
    }


    /**
     * Reads the static flag in SoftKeyboardListener, which btnBoard and the video touch handler
     * update; all instances share it.
     */
    public boolean isKeyboardShowing() {
        return SoftKeyboardListener.isKeyboardShowing;
    }

    /**
     * Only logs; the activity stays open and no reconnect is attempted here.
     */
    @Override
    public void onServerDisconnected() {
        Log.d("ddd", "onServerDisconnected..");
    }

    @Override
    public void onStreamAdded(RemoteStream stream) {

        Logging.d("111111", "onStreamAdded");

        // Kept so that exitActivity can detach it from the renderer.
        remoteStream = stream;

        // The stream observer only logs end and update events.
        remoteStream.addObserver(new owt.base.RemoteStream.StreamObserver() {
            @Override
            public void onEnded() {
                Log.d("ddd", "onEnded..");
            }

            @Override
            public void onUpdated() {
                Log.d("ddd", "onUpdated..");
            }
        });


        // Runs on the single worker thread: the status text is hidden through the UI thread, both
        // loading messages are cancelled, since Handler.removeMessages may be called from this
        // thread, and the stream is attached to the renderer if it exists.
        executor.execute(() -> {

            runOnUiThread(new HideVideoTextRunnable(VideoActivity.this));
            videoTimeOuthandler.removeMessages(0);
            videoTimeOuthandler.removeMessages(1);
            if (surfaceview != null) {
                stream.attach(surfaceview);
                // glRemoteStream records the stream that was actually attached, while remoteStream
                // is set even when attaching is skipped.
                glRemoteStream = stream;
            }
        });
    }


    /**
     * Data messages from peers are ignored.
     */
    @Override
    public void onDataReceived(String peerId, String message) {
    }

}
