/*
 * Checks the WeChat Cordova plug-in and its callback activities in an environment without WeChat.
 * setUp builds the plug-in with an app id preference and a callback that records each result as
 * "ok" or "error" plus its text, in call order. Requests must fail with the not-installed message.
 * Answers given to WXEntryActivity or WXPayEntryActivity must become results on the callback the
 * plug-in stored, and the WXPay helper must report each answer once.
 */
package com.garlazo.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AppCompatActivity;
import android.content.Intent;

import com.garlazo.wechat.weixin.WXPay;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WechatTest {
    /**
     * Filled by the callback in call order and compared as a whole by the tests.
     */
    private final List<String> results = new ArrayList<>();
    private CallbackContext callback;
    private Wechat plugin;

    @Before
    public void setUp() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CordovaPreferences preferences = new CordovaPreferences();
        preferences.set(Wechat.WXAPPID_PROPERTY_KEY, "wx0123456789");
        plugin = new Wechat();
        plugin.privateInitialize("Wechat", new CordovaInterfaceImpl(host), null, preferences);
        callback = new CallbackContext("1", null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                // getStatus returns an int, hence the comparison with the ordinal; a string
                // message is used as it is, and any other message through getMessage.
                results.add((result.getStatus() == PluginResult.Status.OK.ordinal() ? "ok " : "error ")
                        + (result.getStrMessage() != null ? result.getStrMessage() : result.getMessage()));
            }
        };
    }

    @Test
    public void requestsReportMissingWechat() throws Exception {
        JSONArray args = new JSONArray().put(new JSONObject().put("appid", "wx0123456789"));
        // All four requests are handled and return true, each reporting "WeChat is not installed";
        // shareText is not handled, so it returns false and records nothing.
        for (String action : new String[]{"sendAuthRequest", "chooseInvoiceFromWX", "openMiniProgram", "sendPaymentRequest"}) {
            assertTrue(plugin.execute(action, args, callback));
        }
        assertFalse(plugin.execute("shareText", args, callback));
        assertEquals(List.of("error 未安装微信", "error 未安装微信", "error 未安装微信", "error 未安装微信"), results);
        // The plug-in keeps the last callback in a static field, which the entry activities read.
        assertEquals(callback, Wechat.getCurrentCallbackContext());
    }

    private String answer(BaseResp resp) throws Exception {
        // Registers the callback as current; the not-installed error this reports is cleared so
        // that only the answer's result is returned.
        plugin.execute("sendAuthRequest", new JSONArray(), callback);
        results.clear();
        // A fresh activity for each answer, which must finish after handling it.
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        activity.onResp(resp);
        assertTrue(activity.isFinishing());
        return results.get(0);
    }

    private static <T extends BaseResp> T resp(T resp, int errCode) {
        resp.errCode = errCode;
        return resp;
    }

    @Test
    public void answersReachTheCallback() throws Exception {
        SendAuth.Resp auth = resp(new SendAuth.Resp(), BaseResp.ErrCode.ERR_OK);
        auth.code = "c1";
        auth.state = "s1";
        auth.country = "CN";
        auth.lang = "zh";
        // An auth answer becomes a JSON object of code, state, country and lang, in that order.
        assertEquals("ok {\"code\":\"c1\",\"state\":\"s1\",\"country\":\"CN\",\"lang\":\"zh\"}", answer(auth));
        ChooseCardFromWXCardPackage.Resp card = resp(new ChooseCardFromWXCardPackage.Resp(), BaseResp.ErrCode.ERR_OK);
        card.cardItemList = "[{\"card_id\":\"k1\"}]";
        assertEquals("ok {\"data\":[{\"card_id\":\"k1\"}]}", answer(card));
        WXLaunchMiniProgram.Resp mini = resp(new WXLaunchMiniProgram.Resp(), BaseResp.ErrCode.ERR_OK);
        mini.extMsg = "back";
        assertEquals("ok {\"extMsg\":\"back\"}", answer(mini));
        // A pay answer with ERR_OK comes back as the plain text 10000.
        assertEquals("ok 10000", answer(resp(new PayResp(), BaseResp.ErrCode.ERR_OK)));

        // Each failure code has its own message: not supported, authorization failed, send failed,
        // user cancelled and returned, and common error; ERR_BAN gets "unknown error".
        int[] codes = {BaseResp.ErrCode.ERR_UNSUPPORT, BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_SENT_FAILED,
                BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_COMM, BaseResp.ErrCode.ERR_BAN};
        String[] texts = {"微信不支持", "授权失败", "发送失败", "用户点击取消并返回", "普通错误", "未知错误"};
        for (int i = 0; i < codes.length; i++) {
            assertEquals("error " + texts[i], answer(resp(new SendAuth.Resp(), codes[i])));
        }
    }

    @Test
    public void noCallbackContextOpensTheMainScreenAndRequestsFinish() {
        // With no stored callback the answer cannot be reported, so the pay entry activity opens
        // the main screen instead.
        ReflectionHelpers.setStaticField(Wechat.class, "currentCallbackContext", null);
        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        activity.onResp(resp(new PayResp(), BaseResp.ErrCode.ERR_OK));
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The launch intent targets package com.garlazo.rent and starts a new task.
        assertEquals("com.garlazo.rent", main.getPackage());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // onReq, even with null, finishes the activity.
        activity.onReq(null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payHelperReportsEachAnswerOnce() throws Exception {
        WXPay.init(RuntimeEnvironment.getApplication(), "wx0123456789");
        WXPay pay = WXPay.getInstance();
        WXPay.WXPayResultCallBack recorder = new WXPay.WXPayResultCallBack() {
            public void onSuccess() { results.add("success"); }
            public void onError(int errorCode) { results.add("error " + errorCode); }
            public void onCancel() { results.add("cancel"); }
        };
        JSONObject params = new JSONObject().put("appid", "wx0123456789");
        // doPay itself reports error 1 each time here. First round: error 1, then 0 gives success,
        // and the -1 after it adds nothing because that round is already answered. Second round:
        // error 1, then -1 gives error 3. Third round: error 1, then -2 gives cancel.
        pay.doPay(params, recorder);
        pay.onResp(0);
        pay.onResp(-1);
        pay.doPay(params, recorder);
        pay.onResp(-1);
        pay.doPay(params, recorder);
        pay.onResp(-2);
        assertEquals(List.of("error 1", "success", "error 1", "error 3", "error 1", "cancel"), results);
    }
}
