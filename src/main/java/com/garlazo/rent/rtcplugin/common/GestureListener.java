package com.garlazo.rent.rtcplugin.common;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A long press in the top-left corner of the player hides the operation panel, or shows it again.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {
    private static final int CORNER_SIZE = 200;
    private final LinearLayout llpopup;

    public GestureListener(Context context, LinearLayout llpopup) {
        this.llpopup = llpopup;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (e.getX() < CORNER_SIZE && e.getY() < CORNER_SIZE) {
            llpopup.setVisibility(llpopup.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }
}
