package com.garlazo.netdisk.callbck;

import com.lzy.okgo.callback.AbsCallback;

import org.json.JSONObject;

/**
 * Turns the response body into a JSONObject; the caller reads it in onSuccess.
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {
    @Override
    @SuppressWarnings("unchecked")
    public T convertResponse(okhttp3.Response response) throws Throwable {
        return (T) new JSONObject(response.body().string());
    }
}
