/*
 * Observes SDP operations: it logs set success and both failure kinds under the "LRCWebSocket"
 * tag, and ignores the description handed to onCreateSuccess.
 */
package com.garlazo.rentold.rtcplugin.common;

import android.util.Log;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

class SimpleSdpObserver implements SdpObserver {
    @Override
    public void onCreateSuccess(SessionDescription sdp) {

    }

    @Override
    public void onSetSuccess() {
        Log.d("LRCWebSocket", "sdp onSetSuccess");
    }

    @Override
    public void onCreateFailure(String error) {
        Log.d("LRCWebSocket", "sdp onCreateFailure");
    }

    @Override
    public void onSetFailure(String error) {
        Log.d("LRCWebSocket", "sdp onSetFailure");
    }
}
