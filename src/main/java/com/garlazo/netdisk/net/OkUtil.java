/*
 * Wraps the net-disk HTTP calls in OkGo and hands each JSON reply to the given callback. Login
 * posts the credentials with no token, and uploads send the token stored by setToken as a header.
 */
package com.garlazo.netdisk.net;

import com.garlazo.netdisk.callbck.JsonCallback;
import com.garlazo.netdisk.util.Urls;
import com.lzy.okgo.OkGo;

import org.json.JSONObject;

import java.io.File;

/**
 * Net-disk requests. The token from the login is sent with every later request.
 */
public class OkUtil {
    public static String userId;
    private static String token;

    public static void setToken(String token) {
        OkUtil.token = token;
    }

    public static void postLogin(String username, String password, JsonCallback<JSONObject> callback) {
        OkGo.<JSONObject>post(Urls.URL_LOGIN)
                .params("username", username)
                .params("password", password)
                .execute(callback);
    }

    /**
     * The token is read when this is called, so a later setToken has no effect on uploads already
     * sent. The tag lets cancel abort every request that shares it.
     */
    public static void postFile(Object tag, File file, JsonCallback<JSONObject> callback) {
        OkGo.<JSONObject>post(Urls.URL_FORM_UPLOAD)
                .tag(tag)
                .headers("token", token)
                .params("file", file)
                .execute(callback);
    }

    public static void cancel(Object tag) {
        OkGo.getInstance().cancelTag(tag);
    }
}
