package com.garlazo.rentold.rtcplugin.common;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.garlazo.rentold.rtcplugin.VideoActivity;

import java.net.URI;

import owt.p2p.P2PClient;

/**
 * Keeps the WebSocket link to the phone while the player is bound to it.
 */
public class RtcSocketService extends Service {
    public RtcSocketdBinder rtcSocketdBinder = new RtcSocketdBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return rtcSocketdBinder;
    }

    @Override
    public void onDestroy() {
        rtcSocketdBinder.stop();
        super.onDestroy();
    }

    public class RtcSocketdBinder extends Binder {
        public LRCWebSocket cws;

        public RtcSocketService getService() {
            return RtcSocketService.this;
        }

        /**
         * Opens the link to ws://domain:port with the token; the phone's frames go to the P2P
         * client with candidate addresses replaced by rtcip and port.
         */
        public void start(VideoActivity activity, MySurfaceViewRenderer surfaceview, P2PClient p2PClient,
                          String domain, String rtcip, String port, String token) {
            stop();
            URI uri = URI.create("ws://" + domain + ":" + port + "/?token=" + token);
            cws = new LRCWebSocket(uri, new SimpleListenerNew(activity, p2PClient, rtcip, port));
            cws.connect();
        }

        public void stop() {
            if (cws != null) {
                cws.close();
            }
        }
    }
}
