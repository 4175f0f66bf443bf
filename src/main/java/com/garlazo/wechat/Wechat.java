/*
 * Turns Cordova actions into WeChat SDK requests, using the app id read from the preferences at
 * initialize. Payment goes through WXPay with its own result callback. The other three actions
 * build an SDK request here and report only send failures. Each call replaces the static callback
 * context.
 */
package com.garlazo.wechat;

import android.content.Context;

import com.garlazo.wechat.weixin.WXPay;
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Cordova plug-in that sends requests to WeChat. WXPayEntryActivity reports WeChat's answers to
 * the callback context kept here.
 */
public class Wechat extends CordovaPlugin {
    public static final String WXAPPID_PROPERTY_KEY = "wechatappid";

    private static String appId;
    /**
     * Every execute call overwrites this, so when calls overlap only the latest one can be
     * answered through it.
     */
    private static CallbackContext currentCallbackContext;

    /**
     * Returns null until pluginInitialize has found an app id. Otherwise it builds a new API
     * object and registers the app id on every call.
     */
    public static IWXAPI getWxAPI(Context ctx) {
        if (appId == null) {
            return null;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(ctx, appId, true);
        api.registerApp(appId);
        return api;
    }

    public static CallbackContext getCurrentCallbackContext() {
        return currentCallbackContext;
    }

    @Override
    protected void pluginInitialize() {
        appId = preferences.getString(WXAPPID_PROPERTY_KEY, null);
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // This is stored before the action is checked, so even an unknown action replaces the
        // context.
        currentCallbackContext = callbackContext;
        Context ctx = cordova.getActivity();
        if (action.equals("sendPaymentRequest")) {
            WXPay.init(ctx, appId);
            WXPay.getInstance().doPay(args.getJSONObject(0), new WXPay.WXPayResultCallBack() {
                @Override
                public void onSuccess() {
                    callbackContext.success();
                }

                @Override
                public void onError(int errorCode) {
                    // NO_OR_LOW_WX maps to the not-installed message, and every other error code
                    // gets the generic payment failure text.
                    callbackContext.error(errorCode == WXPay.NO_OR_LOW_WX ? "未安装微信" : "支付失败");
                }

                @Override
                public void onCancel() {
                    callbackContext.error("用户点击取消并返回");
                }
            });
            return true;
        }

        // Unknown actions return false, which Cordova reports back as an invalid action.
        if (!Arrays.asList("sendAuthRequest", "chooseInvoiceFromWX", "openMiniProgram").contains(action)) {
            return false;
        }
        IWXAPI api = getWxAPI(ctx);
        if (api == null || !api.isWXAppInstalled()) {
            callbackContext.error("未安装微信");
            return true;
        }
        // A missing or non-object first argument becomes an empty object, so each field falls back
        // to its default, an empty string where none is given.
        JSONObject params = args.optJSONObject(0);
        if (params == null) {
            params = new JSONObject();
        }
        boolean sent;
        if (action.equals("sendAuthRequest")) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = params.optString("scope", "snsapi_userinfo");
            req.state = params.optString("state", "wechat");
            sent = api.sendReq(req);
        } else if (action.equals("chooseInvoiceFromWX")) {
            ChooseCardFromWXCardPackage.Req req = new ChooseCardFromWXCardPackage.Req();
            req.appId = appId;
            req.cardType = "INVOICE";
            req.signType = params.optString("signType");
            req.cardSign = params.optString("cardSign");
            req.timeStamp = params.optString("timeStamp");
            req.nonceStr = params.optString("nonceStr");
            sent = api.sendReq(req);
        } else {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = params.optString("userName");
            req.path = params.optString("path");
            req.miniprogramType = params.optInt("miniprogramType", WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE);
            sent = api.sendReq(req);
        }
        // Success is not reported here. Only a failed send gets an error, and otherwise the
        // callback context is left open.
        if (!sent) {
            callbackContext.error("发送请求失败");
        }
        return true;
    }
}
