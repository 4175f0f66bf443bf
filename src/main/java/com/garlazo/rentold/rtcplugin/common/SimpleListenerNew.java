/*
 * Receives WebSocket frames and routes binary ones into the P2P signaling channel or into the
 * activity's orientation setter. Binary frames are decoded as UTF-8, and the first character picks
 * the kind: '1' is signaling JSON passed on unchanged, '0' is ICE candidates whose address and
 * port are rewritten to the configured rtcip and rtcport, and '5' is an integer orientation. Text
 * frames, connection events and send errors are only logged.
 */
package com.garlazo.rentold.rtcplugin.common;

import android.util.Log;

import com.garlazo.rentold.rtcplugin.VideoActivity;
import com.zhangke.websocket.SocketListener;
import com.zhangke.websocket.response.ErrorResponse;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

import org.java_websocket.framing.Framedata;
import org.json.JSONException;
import org.json.JSONObject;

import owt.p2p.P2PClient;

class SimpleListenerNew implements SocketListener {
    private static final String TAG = "LRCWebSocket";
    private final P2PClient p2pClient;
    private final VideoActivity activity;
    private String rtcip;         //替换ice候选地址时使用的ip
    private String rtcport; //替换ice候选地址时使用的端口号

    public SimpleListenerNew(VideoActivity activity, P2PClient p2pClient, String rtcip, String rtcport) {
        this.p2pClient = p2pClient;
        this.activity = activity;
        this.rtcip = rtcip;
        this.rtcport = rtcport;
    }

    //传递byte，转成String
    public String getString(ByteBuffer message) {
        String text = "";
        try {
            final Charset charset = Charset.forName("UTF-8");
            final CharsetDecoder decoder = charset.newDecoder();
            // Decoding a read-only view moves that view's position instead of the caller's
            // buffer's position. If decoding fails, the empty string set above is returned.
            final CharBuffer buffer = decoder.decode(message.asReadOnlyBuffer());
            text = buffer.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return text;
    }

    @Override
    public void onConnected() {
        Log.d(TAG, "onConnected");
    }

    @Override
    public void onConnectFailed(Throwable e) {
        if (e != null) {
            Log.d(TAG, "onConnectFailed:" + e.toString());
        } else {
            Log.d(TAG, "onConnectFailed:null");
        }
    }

    @Override
    public void onDisconnect() {
        Log.d(TAG, "onDisconnect");
    }

    @Override
    public <T> void onMessage(String message, T payload) {
        //本方法接受string信息，仅打印日志
        Log.d(TAG, "onMessage(String, T):" + message);
    }

    //本方法会接受bytebuffer信息。首字符为消息类型，第2个字符后为内容
    @Override
    public <T> void onMessage(ByteBuffer bytes, T payload) {
        String message = getString(bytes);
        Log.d(TAG, message);
        // One character after the type character is skipped before the content starts, so a frame
        // "5:90" gives the orientation 90.
        if (message.charAt(0) == '1') {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(message.substring(2));     //substring(int beginIndex)      第2个字符后的
                p2pClient.onePcChannel.processSignalingMessage(jsonObject);
                // Blocks the thread that delivered the frame for one second after each '1' frame,
                // so later frames handled on that thread wait.
                Thread.sleep(1000);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (message.charAt(0) == '0') {
            JSONObject jsonObject = null;
            try {
                //替换ice候选中的地址和端口
                jsonObject = new JSONObject(replaceIce(message.substring(2), rtcip, rtcport));
                // Sets or overwrites the type field so the channel handles the rewritten content
                // as candidates.
                jsonObject.put("type", "candidates");

                p2pClient.onePcChannel.processSignalingMessage(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (message.charAt(0) == '5') {
            // A non-numeric payload makes parseInt throw NumberFormatException, which is not
            // caught here.
            int orient = Integer.parseInt(message.substring(2));
            Log.d("setOrient", message);
            activity.setOrient(orient);
        }
    }

    public String replaceIce(String message, String rtcip, String rtcport) {
        message = message.replaceAll(" ([0-9]+.[0-9]+.[0-9]+.[0-9]+) ([0-9]+) ", " " + rtcip + " " + rtcport + " ");
        Log.d(TAG, "replaceIce = " + message);
        return message;
    }

    @Override
    public void onSendDataError(ErrorResponse errorResponse) {
        Log.d(TAG, "onSendDataError:" + errorResponse.toString());
        // Releases the response once it has been logged.
        errorResponse.release();
    }

    public void onPong(Framedata pong) {
    }

    public void onPing(Framedata ping) {
    }


}
