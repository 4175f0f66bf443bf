/*
 * Runnable that hides the activity's status text view, keeping its layout space, when run on the
 * UI thread.
 */
package com.garlazo.rentold.rtcplugin;

import android.view.View;

class HideVideoTextRunnable implements Runnable {

    final VideoActivity activity;

    HideVideoTextRunnable(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.videoTextView.setVisibility(View.INVISIBLE);
    }
}
