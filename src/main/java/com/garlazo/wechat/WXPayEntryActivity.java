/*
 * Receives results from the WeChat SDK. On creation or a new intent, the intent goes to the API
 * obtained from Wechat, and the app's launch activity is started when no API is available. onResp
 * turns the error code, and on success the command type, into a result on the current Cordova
 * callback context, then finishes. Incoming requests just close the activity. Helpers build the
 * JSON for auth, card and mini-program responses.
 */
package com.garlazo.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        IWXAPI api = Wechat.getWxAPI(this);
        if (api == null) {
            startMainActivity();
        } else {
    	    api.handleIntent(getIntent(), this);
        }
	}

    
    @Override
	protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        // Replaces the stored intent so later getIntent calls see this one.
        setIntent(intent);
        IWXAPI api = Wechat.getWxAPI(this);
        if (api == null) {
        	startMainActivity();
        } else {
        	api.handleIntent(intent, this);
        }
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests from WeChat are not handled; the activity closes at once.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("Cordova.Plugin.Wechat", resp.toString());

        CallbackContext ctx = Wechat.getCurrentCallbackContext();
        // 没有回调上下文时回到主页
        if (ctx == null) {
            startMainActivity();
            return;
        }
		// Each failure code maps to a fixed message through ctx.error, and unlisted codes get the
		// generic one. Only ERR_OK branches further, by command type.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_UNSUPPORT:
			ctx.error("微信不支持");
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			ctx.error("授权失败");
			break;
        case BaseResp.ErrCode.ERR_SENT_FAILED:
            ctx.error("发送失败");
            break;
		case BaseResp.ErrCode.ERR_OK:
            switch (resp.getType()) {
                // 授权
                case ConstantsAPI.COMMAND_SENDAUTH:
                    auth(resp);
                    break;
                // 微信名片
                case ConstantsAPI.COMMAND_CHOOSE_CARD_FROM_EX_CARD_PACKAGE:
                	plunckInvoiceData(resp);
                	break;
                // 打开小程序
                case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM:
                    Log.d("Cordova.Plugin.Wechat", "miniprogram back;");
                    // The cast relies on this type always arriving as a WXLaunchMiniProgram.Resp.
                    launchMiniProResp((WXLaunchMiniProgram.Resp) resp);
                    break;
                default:
                    // Any other successful command type reports the number 10000.
                    ctx.success(10000);
                    break;
            }
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			ctx.error("用户点击取消并返回");
			break;
		case BaseResp.ErrCode.ERR_COMM:
			ctx.error("普通错误");
			break;
		default:
			ctx.error("未知错误");
			break;
		}
		// Runs for every error code, but not on the early return above, where the activity stays
		// open.
		finish();
	}

    /**
     * 切换到主页
     */
    protected void startMainActivity() {
        Log.d("5555", "startMainActivity");
        Intent newIntent = new Intent();
        // The flag is required because the start goes through the application context, not an
        // activity.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newIntent.setPackage(this.getApplicationContext().getPackageName());
        this.getApplicationContext().startActivity(newIntent);
    }

    /**
     * 跳转页面时回调(微信打开小程序)
     */
    protected void launchMiniProResp(WXLaunchMiniProgram.Resp resp) {
        // onResp has already checked that this context is non-null before calling here.
        CallbackContext ctx = Wechat.getCurrentCallbackContext();
        String extMsg = resp.extMsg;
        JSONObject respObj = new JSONObject();
        try {
            respObj.put("extMsg", extMsg);
        } catch (Exception e) {
            Log.e("Cordova.Plugin.Wechat", e.getMessage());
        }
        ctx.success(respObj);

    }
    
    /**
     * 授权回调
     */
    protected void auth(BaseResp resp) {
    	Log.d("55555", "111111111111");
        // The cast relies on COMMAND_SENDAUTH responses being SendAuth.Resp.
        SendAuth.Resp authResp = (SendAuth.Resp) resp;
        Log.d("Cordova.Plugin.Wechat", authResp.toString());
        CallbackContext ctx = Wechat.getCurrentCallbackContext();
        if (ctx == null) {
            return;
        }
        JSONObject respObj = new JSONObject();
        // Putting a null value removes the key, so absent fields are left out of the object.
        try {
            respObj.put("code", authResp.code);
            respObj.put("state", authResp.state);
            respObj.put("country", authResp.country);
            respObj.put("lang", authResp.lang);
        } catch (JSONException e) {
            Log.e("Cordova.Plugin.Wechat", e.getMessage());
        }
        ctx.success(respObj);
        Log.d("55555", "111111111111");
    }
    
    /**
     * 微信名片回调
     */
    protected void plunckInvoiceData(BaseResp resp) {
    	
    	CallbackContext ctx = Wechat.getCurrentCallbackContext();
    	ChooseCardFromWXCardPackage.Resp cardResp = (ChooseCardFromWXCardPackage.Resp) resp;
    	JSONObject respObj = new JSONObject();
    	try {
    		// If building the array fails, the error is logged and the object is sent without a
    		// data key.
    		respObj.put("data", new JSONArray(cardResp.cardItemList));
    	}catch (JSONException e) {
    		Log.e("Cordova.Plugin.Wechat", e.getMessage());
    	}
    	
    	ctx.success(respObj);
    	
    }
}
