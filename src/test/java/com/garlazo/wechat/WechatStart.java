/*
 * Runs the WeChat Cordova plug-in by hand on a plain AppCompatActivity host with an app id
 * preference. It executes the action named by the action property with one empty JSON object as
 * arguments, printing every plug-in result. It then passes a successful auth answer with the code
 * property to a fresh WXEntryActivity, whose onResp reports to the callback the plug-in stored, so
 * a second result line follows.
 */
package com.garlazo.wechat;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Start of the WeChat plug-in: mvn -q test -Dtest=WechatStart [-Daction=sendAuthRequest] [-Dcode=CODE]
 */
@RunWith(RobolectricTestRunner.class)
public class WechatStart {
    @Test
    public void start() throws Exception {
        // Cordova's part: the plug-in with its preferences, and a callback context that prints.
        CordovaPreferences preferences = new CordovaPreferences();
        preferences.set(Wechat.WXAPPID_PROPERTY_KEY, "wx0123456789");
        Wechat plugin = new Wechat();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // No web view is given, only the Cordova interface on the host activity and the
        // preferences.
        plugin.privateInitialize("Wechat", new CordovaInterfaceImpl(host), null, preferences);
        CallbackContext callback = new CallbackContext("1", null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                System.out.println("callback: status " + result.getStatus() + " " + result.getMessage());
            }
        };
        // execute returns whether the action was handled, printed before any result it reports.
        System.out.println("execute: " + plugin.execute(System.getProperty("action", "sendAuthRequest"), new JSONArray("[{}]"), callback));

        // WeChat's answer, as the SDK's handleIntent hands it on.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = System.getProperty("code", "code-1");
        // The state is fixed, while the code comes from the code property.
        resp.state = "wechat";
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
    }
}
