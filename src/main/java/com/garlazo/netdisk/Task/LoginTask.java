package com.garlazo.netdisk.Task;

import android.os.AsyncTask;
import android.util.Log;

import com.garlazo.netdisk.callbck.JsonCallback;
import com.garlazo.netdisk.net.OkUtil;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.CountDownLatch;

public class LoginTask extends AsyncTask<Void, Void, Boolean> {
    private final String mUsername;
    private final String mPassword;
    /**
     * status[0] holds the server's response code. It stays 0 until the login callback stores one,
     * and goes back to 0 when a code-200 reply lacks the token or user id.
     */
    private int status[] = new int[1];
    private LoginCallBack loginCallBack;

    public LoginTask(String username, String password) {
        mUsername = username;
        mPassword = password;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        final CountDownLatch answered = new CountDownLatch(1);
        OkUtil.postLogin(mUsername,mPassword, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                try {
                    status[0] = response.body().getInt("code");
                    // The token and user id are stored only when the server answers with code 200.
                    if(status[0] == 200){
                        OkUtil.setToken(response.body().getJSONObject("data").getString("token"));
                        OkUtil.userId = response.body().getJSONObject("data").getString("uer_id");
                    }
                    Log.e("response",String.valueOf(status[0]));
                } catch (JSONException e) {
                    e.printStackTrace();
                    status[0] = 0;
                }
                answered.countDown();
            }

            @Override
            public void onError(Response<JSONObject> response) {
                answered.countDown();
            }
        });

        try {
            // Wait until the asynchronous login request answers or fails.
            answered.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }

        // Only code 200 counts as success. A failed request leaves status[0] at 0, and the task
        // reports false.
        if (status[0] == 200) {
            Log.e("response_status", "-1");
            return true;
        }else{
            Log.e("response_status", "1");
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean b) {
        if (b) {
            loginCallBack.setBoolean(true);
        } else {
            loginCallBack.setBoolean(false);
        }
    }

    /**
     * Set this before the task finishes, because onPostExecute calls it without a null check.
     */
    public void setLoginCallBack(LoginCallBack loginCallBack) {
        this.loginCallBack = loginCallBack;
    }

    public interface LoginCallBack {
        void setBoolean(Boolean result);
    }
}
