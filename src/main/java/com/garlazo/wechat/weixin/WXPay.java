/*
 * Wraps the WeChat open SDK so an app can start a payment and receive its outcome through one
 * callback. init creates the single shared instance and registers the app id, and getInstance
 * returns null until init has run. doPay stores the callback, checks that WeChat is installed and
 * new enough, builds a PayReq from the JSON fields and sends it. The result code later reaches
 * onResp, which maps it to a callback method and then drops the callback.
 */
package com.garlazo.wechat.weixin;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXPay {
    public static final int NO_OR_LOW_WX = 1;        // 未安装微信或微信版本过低
    public static final int ERROR_PAY_PARAM = 2;    // 支付参数有误
    public static final int ERROR_PAY = 3;        // 支付失败

    /**
     * Shared instance, null until init runs.
     */
    private static WXPay mWXPay;
    private WXPayResultCallBack mCallback;
    private IWXAPI mWXApi;
    private JSONObject mPayParam;

    /**
     * 初始化
     *
     * @param appId 微信的APPID
     */
    public static void init(Context context, String appId) {
        // Only the first call creates the instance, so later calls with another context or app id
        // keep the first registration.
        if (mWXPay == null) {
            mWXPay = new WXPay(context, appId);
        }
    }

    public static WXPay getInstance() {
        return mWXPay;
    }

    public WXPay(Context context, String appId) {
        mWXApi = WXAPIFactory.createWXAPI(context, null);
        mWXApi.registerApp(appId);
    }

    public IWXAPI getWXApi() {
        return mWXApi;
    }


    public void doPay(JSONObject wxPayParam, WXPayResultCallBack callback) {
        // A new doPay replaces any callback still waiting for onResp, so the earlier caller gets
        // no result.
        mPayParam = wxPayParam;
        mCallback = callback;
        // The install and version check runs before any field is read, so a device without a
        // usable WeChat reports NO_OR_LOW_WX even when the parameters are also bad.
        if (!check()) {
            if (null != mCallback) {
                mCallback.onError(NO_OR_LOW_WX);
            }
            return;
        }
        PayReq req = new PayReq();
        try {
            // Either key spelling is accepted, and "appid" wins when both are present; getString
            // throws on any missing field, which the catch reports as ERROR_PAY_PARAM without
            // sending.
            req.appId = wxPayParam.getString(wxPayParam.has("appid")?"appid":"app_id");
            req.partnerId = wxPayParam.getString("partnerid");
            req.prepayId = wxPayParam.getString("prepayid");
            req.nonceStr = wxPayParam.getString("noncestr");
            req.timeStamp = wxPayParam.getString("timestamp");
            req.signType = wxPayParam.getString("signtype");
            req.sign = wxPayParam.getString("sign");
            // The package value is fixed here and is never read from the JSON.
            req.packageValue = "Sign=WXPay";
        } catch (Exception e) {
            Log.e("555", e.getMessage());
            if (null != mCallback) {
                mCallback.onError(ERROR_PAY_PARAM);
            }
            return;
        }
        //唤起微信APP
        mWXApi.sendReq(req);
    }

    public void onResp(int errCode) {
        // Without a pending callback the response is ignored.
        if (mCallback == null) {
            return;
        }
        // Other codes trigger no callback. The callback is still cleared, so
        // each doPay gets at most one result.
        if (errCode == BaseResp.ErrCode.ERR_OK) {
            mCallback.onSuccess();
        } else if (errCode == BaseResp.ErrCode.ERR_COMM) {
            mCallback.onError(ERROR_PAY);
        } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            mCallback.onCancel();
        }
        // 清空引用
        mCallback = null;
    }

    // 微信已安装且支持支付接口
    private boolean check() {
        // Both conditions must hold: the app is present and its reported API level is at least the
        // SDK's payment level.
        return mWXApi.isWXAppInstalled() && mWXApi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
    }


    public interface WXPayResultCallBack {
        /**
         * 支付成功
         */
        void onSuccess();

        /**
         * 支付错误
         *
         * @param errorCode 支付返回错误码
         *                  NO_OR_LOW_WX  			未安装微信或微信版本过低
         *                  ERROR_PAY_PARAM  		支付参数错误
         *                  ERROR_PAY				支付失败
         */
        void onError(int errorCode);

        /**
         * 支付取消
         */
        void onCancel();
    }

}
