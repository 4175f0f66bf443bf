// Stand-in for com.zhangke.websocket.response.ErrorResponse: a frame that could not be sent and
// why.
package com.zhangke.websocket.response;

public class ErrorResponse {
    private String data;
    private Throwable cause;

    public ErrorResponse(String data, Throwable cause) {
        this.data = data;
        this.cause = cause;
    }

    public void release() {
        data = null;
        cause = null;
    }

    @Override
    public String toString() {
        return "ErrorResponse{data=" + data + ", cause=" + cause + "}";
    }
}
