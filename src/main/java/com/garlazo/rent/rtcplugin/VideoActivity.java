/*
 * Hosts a full-screen remote video session in an LrykPlayerView, started from connection values
 * passed in the launching intent. A failed connection opens a dialog that either reconnects with
 * the same fields or finishes the activity. A floating panel and its two buttons share one touch
 * handler, processTouch, which tells a quick tap from a drag. A tap on the keyboard button toggles
 * the soft keyboard using the static flag in SoftKeyboardListener, and a tap on the other button
 * opens an OperationDialog. System bars are hidden again through ImmersionBar after the keyboard
 * closes or a dialog shows or closes, and finish releases the player.
 */
package com.garlazo.rent.rtcplugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.OnKeyboardListener;
import com.garlazo.rent.R;
import com.garlazo.rent.rtcplugin.common.CustomTextWatcher;
import com.garlazo.rent.rtcplugin.common.GestureListener;
import com.garlazo.rentold.rtcplugin.common.OperatorMode;
import com.garlazo.rentold.rtcplugin.common.SoftKeyboardListener;
import com.sollavan.lrykplayer.IOnRotateListener;
import com.sollavan.lrykplayer.IPlayerStatusListener;
import com.sollavan.lrykplayer.LrykPlayerView;

public class VideoActivity extends AppCompatActivity implements OnKeyboardListener {

    private static String TAG = VideoActivity.class.toString();

    public  LrykPlayerView mVideoView;

    private Typeface iconfont;
    /**
     * Set on ACTION_DOWN and compared with currentTime on ACTION_UP to time a press against
     * MIN_CLICK_DELAY_TIME.
     */
    private long lastTime;
    private long currentTime;
    private GestureDetector mGestureDetector;
    private WindowManager.LayoutParams oldLayoutParams;
    private LinearLayout llpopup;
    private View dialog;
    /**
     * The last-move pair is updated on every ACTION_MOVE, so each move shifts the panel only by
     * the step since the previous event. The start-down pair keeps the press origin for the
     * total-distance tap test on ACTION_UP.
     */
    private int lastMoveX;
    private int lastMoveY;
    private int startDownX;
    private int startDownY;
    private int viewLeft;
    private int viewTop;
    /**
     * Returned by processTouch for every event, but written only when a press ends as a non-tap.
     * DOWN and MOVE therefore return whatever the previous gesture left, so after a drag the next
     * DOWN already reports consumed.
     */
    private boolean isIntercept = false;
    private OperatorMode currentOperatorMode;
    private long lastTimeMillis=0;

    /**
     * Filled from intent extras in onCreate and read again by the reconnect button.
     */
    public String domain;
    private String port;
    public String taskport;
    public String token;

    private int swidth;
    private int sheight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setTheme(R.style.AppTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).setOnKeyboardListener(this).init();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels - 50;
        //设置窗口位置
        final ConstraintLayout mainLayOut = findViewById(R.id.mainLayOut);
        mainLayOut.layout(0, 0, width, height);

        mVideoView = findViewById(R.id.playerview);

        mVideoView.setOnRotateListener(new IOnRotateListener() {
            @Override
            public void onRotate(int rotate) {
                // Only the value 1 selects landscape; any other value selects portrait.
                if (rotate==1){
                    VideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }else {
                    VideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });

        llpopup = findViewById(R.id.LLPopup);
        // Touches on the video view go only to this detector, and its result decides whether the
        // event counts as handled.
        mGestureDetector = new GestureDetector(this, new GestureListener(VideoActivity.this,llpopup));
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
        mVideoView.setPlayerStatusListener(new IPlayerStatusListener() {
            @Override
            public void onConnectOk() {
                Toast.makeText(VideoActivity.this, "连接成功，长按左上角隐藏操作面板", Toast.LENGTH_LONG).show();

            }

            @Override
            public void onConnectFailed() {

                AlertDialog.Builder builder = new AlertDialog.Builder(VideoActivity.this);
                builder.setTitle("提示");
                builder.setMessage("连接失败");
                builder.setPositiveButton("重连", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reconnects with the port already rewritten in onCreate, not the raw
                        // intent value.
                        mVideoView.start(domain, Integer.parseInt(port), "123456", token, 5000);
                    }
                });
                builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.create().show();
            }
        });

        domain = getIntent().getStringExtra("domain");
        getIntent().getStringExtra("rtcip");
        port = getIntent().getStringExtra("port");
        // Replaces the last character of the port extra, so the extra must be present and
        // non-empty. For example, "8001" becomes "8006", and taskport is then "8003".
        port=port.substring(0,port.length()-1)+"6";
        taskport=port.substring(0,port.length()-1)+"3";
        token = getIntent().getStringExtra("token");
        getIntent().getStringExtra("userid");

        // Runs after the fields are assigned, because the reconnect handler reads them later with
        // the same arguments.
        mVideoView.start(domain,Integer.parseInt(port),"123456",token,5000);

        iconfont = Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");
        //将文字设置为iconfont字体
        Button btnBoard = findViewById(R.id.btnBoard);
        Button btnMore = findViewById(R.id.btnDlg);
        btnBoard .setTypeface(iconfont);
        btnMore .setTypeface(iconfont);

        final EditText editText = findViewById(R.id.editText);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // ORs the flag onto the send action set just before; a plain second set call would drop
        // IME_ACTION_SEND.
        editText.setImeOptions(editText.getImeOptions() | EditorInfo.IME_FLAG_NO_FULLSCREEN);

        editText.addTextChangedListener(new CustomTextWatcher(editText, this));

        SoftKeyboardListener.setListener(this, new SoftKeyboardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {

            }

            @Override
            public void keyBoardHide(int height) {
                Log.d(TAG, "键盘关闭");
                // Reapplies the same bar setup as onCreate so the bars are hidden again once the
                // keyboard closes.
                ImmersionBar.with(VideoActivity.this).hideBar(BarHide.FLAG_HIDE_BAR).setOnKeyboardListener(VideoActivity.this).init();
            }
        });

        editText.addOnUnhandledKeyEventListener(new View.OnUnhandledKeyEventListener() {
            @Override
            public boolean onUnhandledKeyEvent(View v, KeyEvent event) {
                // Delete is forwarded to the player at most once per 100 ms. For example, presses
                // at 0, 50 and 120 ms send only the first and the third. Returning false leaves
                // the event unconsumed.
                if (event.getKeyCode()==KeyEvent.KEYCODE_DEL){
                    if (System.currentTimeMillis()-lastTimeMillis>100){
                        lastTimeMillis=System.currentTimeMillis();
                        mVideoView.sendKey(KeyEvent.KEYCODE_DEL);
                    }

                }
                return false;
            }
        });

        editText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter only logs the text and hides the keyboard, then consumes the key. Other
                // keys are logged and passed on.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    Log.d(TAG, editText.getText().toString());

                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                    return true;
                }
                Log.d(TAG, String.valueOf(keyCode));
                return false;
            }
        });

        // Uses raw screen coordinates so drag deltas do not depend on the view being moved. The
        // panel and both buttons share this listener, so dragging a button also drags the panel.
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return processTouch(v,event.getAction(),(int)event.getRawX(),(int)event.getRawY());
            }
        };
        llpopup.setOnTouchListener(onTouchListener);
        btnMore.setOnTouchListener(onTouchListener);
        btnBoard.setOnTouchListener(onTouchListener);

    }

    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {

    }

    private void btnMoreButtonClick(View v){

        OperationDialog dlgDialog = new OperationDialog(VideoActivity.this,iconfont);
        // Bars are hidden right after show and again on dismiss, keeping them hidden across both
        // changes.
        dlgDialog.setProperty(0,0,600,400);
        dlgDialog.setCanceledOnTouchOutside(true);
        dlgDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ImmersionBar.with(VideoActivity.this).hideBar(BarHide.FLAG_HIDE_BAR).setOnKeyboardListener(VideoActivity.this).init();
            }
        });

        dlgDialog.show();
        ImmersionBar.with(VideoActivity.this).hideBar(BarHide.FLAG_HIDE_BAR).setOnKeyboardListener(VideoActivity.this).init();
    }

    private void btnKeyboardButtonClick(View v){

        // Bounds are saved before the keyboard toggles and reapplied below, so the panel keeps its
        // place while the keyboard opens or closes.
        int left = this.findViewById(R.id.LLPopup).getLeft();
        int top = this.findViewById(R.id.LLPopup).getTop();
        int right = this.findViewById(R.id.LLPopup).getRight();
        int bottom = this.findViewById(R.id.LLPopup).getBottom();
        final EditText editText = findViewById(R.id.editText);
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Reads the shared static flag instead of asking the input method. The flag is flipped
        // here so the next tap takes the other branch.
        if(this.isKeyboardShowing()){
            inputMethodManager.toggleSoftInputFromWindow(editText.getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);
            SoftKeyboardListener.isKeyboardShowing=false;
        }
        else{
            inputMethodManager.showSoftInput(editText, 0);
            SoftKeyboardListener.isKeyboardShowing=true;
        }
        this.findViewById(R.id.LLPopup).layout(left,top,right,bottom);
    }

    public boolean isKeyboardShowing()  {
        return SoftKeyboardListener.isKeyboardShowing;
    }

    /**
     * Handles one touch step for the panel or a button. DOWN records time and position. MOVE
     * shifts the panel by the delta, clamped to the screen. UP either runs the tapped button's
     * action or pins the panel where the drag left it.
     */
    private boolean processTouch(View v, int action, int x, int y){

        switch (action){
            case MotionEvent.ACTION_DOWN:
                lastTime=  System.currentTimeMillis();
                lastMoveX = x;
                startDownX = x;
                lastMoveY = y;
                startDownY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = x-lastMoveX;
                int dy = y-lastMoveY;
                // 按偏移移动面板，并限制在屏幕范围内
                int left = findViewById(R.id.LLPopup).getLeft()+dx;
                int top = findViewById(R.id.LLPopup).getTop()+dy;
                int right = findViewById(R.id.LLPopup).getRight()+dx;
                int bottom = findViewById(R.id.LLPopup).getBottom()+dy;
                // Each clamp keeps the panel's size by moving the opposite edge. For example, with
                // a panel 200 px wide, a left edge of -15 becomes 0 and right becomes 200. Bounds
                // come from the display's real metrics, with 10 px taken off the height.
                if(left<0){
                    left =0;
                    right =findViewById(R.id.LLPopup).getWidth();
                }
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
                int width = metrics.widthPixels;
                int height = metrics.heightPixels-10;
                if(right>width){
                    right =width;
                    left =width-findViewById(R.id.LLPopup).getWidth();
                }
                if(top<0){
                    top =0;
                    bottom =findViewById(R.id.LLPopup).getHeight();
                }
                if(bottom>height){
                    bottom =height;
                    top =height-findViewById(R.id.LLPopup).getHeight();
                }
                findViewById(R.id.LLPopup).layout(left, top, right, bottom);
                // The reference point is updated only after the move is applied, so the next delta
                // is relative to this event.
                lastMoveX = x;
                lastMoveY = y;
                break;
            case MotionEvent.ACTION_UP:
                int lastdx = Math.abs(x - startDownX);
                int lastdy= Math.abs(y - startDownY);
                currentTime = System.currentTimeMillis();
                // A tap needs under 500 ms and less than 30 px of travel on each axis. For
                // example, a press at (100,100) released at (110,95) after 200 ms is a tap. A tap
                // on the panel itself matches neither id and does nothing.
                if((currentTime - lastTime) < MIN_CLICK_DELAY_TIME && lastdx<30 && lastdy<30 ) {
                    //快速按下抬起，判断为单击
                    if (v.getId() == R.id.btnBoard)
                        btnKeyboardButtonClick(v);
                    else if (v.getId() == R.id.btnDlg)
                        btnMoreButtonClick(v);
                }
                else{
                    // A long press with no movement is left unconsumed, while any drag is
                    // consumed.
                    if (lastdx ==0 && lastdy==0 ){
                        isIntercept= false;
                    }else {
                        isIntercept= true;
                    }
                    // layout() alone lasts only until the next layout pass. Copying the position
                    // into margins anchored to the parent's top-left keeps the panel where it was
                    // dropped.
                    ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                            ConstraintLayout.LayoutParams.WRAP_CONTENT );
                    viewLeft = this.findViewById(R.id.LLPopup).getLeft();
                    viewTop = this.findViewById(R.id.LLPopup).getTop();
                    layoutParams.leftMargin = this.findViewById(R.id.LLPopup).getLeft();
                    layoutParams.topMargin = this.findViewById(R.id.LLPopup).getTop();
                    layoutParams.setMargins(this.findViewById(R.id.LLPopup).getLeft(), this.findViewById(R.id.LLPopup).getTop(), 0, 0);
                    layoutParams.leftToLeft = layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                    this.findViewById(R.id.LLPopup).setLayoutParams(layoutParams);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                break;
        }
        return isIntercept;
    }

    @Override
    public void finish() {
        // Releases the player before the activity closes, including when the close button of the
        // failure dialog calls finish.
        mVideoView.release();
        super.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }



    // 隐藏系统状态栏
    private void hideSystemUI() {
        View v =  this.getWindow().getDecorView();
        v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    private void showSystemUI() {
        View v =  this.getWindow().getDecorView();
        v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Press-duration limit, in milliseconds, for the tap test in processTouch.
     */
    private final int MIN_CLICK_DELAY_TIME=500;
    private long lastClickTime = 0;
    private int clickCount=0;

}
