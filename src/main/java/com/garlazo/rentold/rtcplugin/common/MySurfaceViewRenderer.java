package com.garlazo.rentold.rtcplugin.common;

import android.content.Context;
import android.util.AttributeSet;

import org.webrtc.SurfaceViewRenderer;

/**
 * Renderer of the phone's stream; isVerticalVideoMode tells whether the phone is upright.
 */
public class MySurfaceViewRenderer extends SurfaceViewRenderer {
    public static boolean isVerticalVideoMode = false;

    public MySurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lays the surface out again after the orientation changed; callable from any thread.
     */
    public void updateSurfaceSize() {
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }
}
