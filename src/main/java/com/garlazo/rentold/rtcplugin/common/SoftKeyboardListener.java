/*
 * Detects the soft keyboard by comparing the screen height with the visible window frame on every
 * global layout of the activity's decor view. Each show or hide transition is reported to a
 * registered callback. setListener builds an instance and attaches the callback, and the layout
 * listener registered in the constructor keeps that instance reachable. The current state is also
 * published in a static flag.
 */
package com.garlazo.rentold.rtcplugin.common;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyboardListener {
    public static interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    private int displayHeight = 0;
    private boolean isLastVertical = true;

    private long lastTimeMillis = 0;
    private boolean lastshowing = false;
    private View rootView;
    /**
     * Static, so every instance writes to the same flag and the most recent layout pass wins.
     */
    public static boolean isKeyboardShowing;
    int rootViewVisibleHeight ;
    int rootViewVisibleWidth ;

    private OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener;

    public SoftKeyboardListener(final Activity activity) {
        rootView = activity.getWindow().getDecorView();
        //获取屏幕的高度
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Read again on every layout so rotation is picked up.
        displayHeight = metrics.heightPixels;

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                isLastVertical = MySurfaceViewRenderer.isVerticalVideoMode;
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                displayHeight = metrics.heightPixels;

                //计算出可见屏幕的高度
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);

                // A gap over 200 pixels counts as showing: a 1920 display with a 1100 visible
                // frame gives 820. A gap of exactly 200 leaves the flag unchanged.
                if (displayHeight - rect.height() > 200) {
                    isKeyboardShowing = true;
                }
                if (displayHeight - rect.height() < 200) {
                    isKeyboardShowing = false;
                }
                // Fires only on a transition and always passes 0 rather than a measured height.
                // The callback must already be set when the first change happens, or the call has
                // no target.
                if (lastshowing != isKeyboardShowing) {
                    if (isKeyboardShowing) {
                        onSoftKeyBoardChangeListener.keyBoardShow(0);
                    } else {
                        onSoftKeyBoardChangeListener.keyBoardHide(0);
                    }
                }
                lastshowing = isKeyboardShowing;
            }

        });
    }

    /**
     * Private, so callers attach a callback through setListener.
     */
    private void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
        this.onSoftKeyBoardChangeListener = onSoftKeyBoardChangeListener;
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
        SoftKeyboardListener softKeyboardListener = new SoftKeyboardListener(activity);
        softKeyboardListener.setOnSoftKeyBoardChangeListener(onSoftKeyBoardChangeListener);
    }
}
