/*
 * Adapts a java_websocket client to a SocketListener. Connection events and incoming frames are
 * forwarded one to one, and outgoing commands are built as space-separated text frames. Send
 * failures go to the listener instead of being thrown.
 */
package com.garlazo.rentold.rtcplugin.common;

import com.zhangke.websocket.SocketListener;
import com.zhangke.websocket.response.ErrorResponse;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;

/**
 * WebSocket link to the phone. Every frame and event goes to the listener; keys, touches and text
 * go out as "type body" frames (6 key, 2/3/4 touch, 5 text).
 */
public class LRCWebSocket extends WebSocketClient {
    private final SocketListener listener;

    public LRCWebSocket(URI uri, SocketListener listener) {
        super(uri);
        this.listener = listener;
    }

    public void sendKey(int keyCode) {
        sendFrame("6 " + keyCode);
    }

    public void sendTouchAction(int action, int x, int y, int width, int height) {
        // The action number itself is the frame type, so a touch becomes for example "2 10 20 1080
        // 1920". Callers must pass one of the touch codes.
        sendFrame(action + " " + x + " " + y + " " + width + " " + height);
    }

    public void sendText(String text) {
        sendFrame("5 " + text);
    }

    private void sendFrame(String frame) {
        try {
            send(frame);
        } catch (Exception e) {
            // The ErrorResponse carries the frame text, so the listener can tell which command was
            // lost.
            listener.onSendDataError(new ErrorResponse(frame, e));
        }
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        listener.onConnected();
    }

    @Override
    public void onMessage(String message) {
        listener.onMessage(message, null);
    }

    @Override
    public void onMessage(ByteBuffer bytes) {
        listener.onMessage(bytes, null);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        listener.onDisconnect();
    }

    @Override
    public void onError(Exception ex) {
        listener.onConnectFailed(ex);
    }
}
