/*
 * Tests the bridge WebView page that hosts the card and deposit H5 pages. openThePage logs in,
 * starts BusCodeBridgeWebViewActivity with a title and URL, and takes the BridgeWebView out of
 * fl_webview. call invokes a native handler the way page script does, then parses the reply from
 * the last JavaScript the shadow WebView evaluated, so tests can check its code, msg and data
 * fields. Payment tests wait through waitLong because the Alipay result comes only after several
 * idle rounds, and then check the redirect, reload or toast it causes.
 */
package com.fenlazo.buscommon.buscode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenlazo.buscommon.R;
import com.fenlazo.buscommon.StubTest;
import com.fenlazo.buscommon.buscode.jsbridge.BridgeWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import config.ApiConfig;

public class BusCodeBridgeWebViewActivityTest extends StubTest {
    private static final String H5 = "https://transportpay-thirdapp-h5-test.ibuscloud.com/pages/";
    private ActivityController<BusCodeBridgeWebViewActivity> page;
    private BusCodeBridgeWebViewActivity a;
    private BridgeWebView web;
    /**
     * Counter for call's callback ids. Each call gets a fresh id, so a reply to an earlier call
     * can never satisfy the wait for a later one.
     */
    private int calls;

    @Before
    public void openThePage() throws Exception {
        ApiConfig.accessId = "test-access";
        login("13800000001", "123456");
        Intent intent = new Intent(app(), BusCodeBridgeWebViewActivity.class)
                .putExtra("title", "卡包").putExtra("url", H5 + "index/cardList?cardno=3301010000000001");
        page = Robolectric.buildActivity(BusCodeBridgeWebViewActivity.class, intent).setup();
        a = page.get();
        web = (BridgeWebView) ((FrameLayout) a.findViewById(R.id.fl_webview)).getChildAt(0);
    }

    /** Calls a handler as a page does and answers what the page gets back. */
    private JSONObject call(String handler, String data) throws Exception {
        String id = "cb" + (++calls);
        web.callHandler(handler, data, id);
        // The reply script is the first evaluated JavaScript that contains this call's id in
        // quotes.
        assertTrue(idleUntil(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("\"" + id + "\"")));
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // The reply is taken to end with the quoted id, a comma, a JSON string literal and one
        // closing character. The substring starts after the quotes and the comma (id length plus
        // 3) and drops the last character. For "cb1" that skips the six characters of "cb1", with
        // its quotes and comma. Wrapping the literal in brackets lets JSONArray unescape it, and
        // getString(0) gives the JSON text that becomes the answer object.
        return new JSONObject(new JSONArray("[" + js.substring(js.indexOf("\"" + id + "\",") + id.length() + 3, js.length() - 1) + "]").getString(0));
    }

    /** Alipay's SDK takes a few seconds to answer. */
    private static boolean waitLong(BooleanSupplier done) throws Exception {
        // Runs up to three idleUntil rounds and stops early once done holds. A round that returns
        // false just leads to the next one, so only the final check decides the result.
        for (int i = 0; i < 3 && !done.getAsBoolean(); i++) idleUntil(done);
        return done.getAsBoolean();
    }

    @Test
    public void thePageLoadsCallsNativeAndGoesBack() throws Exception {
        // The page loads the intent's url extra unchanged.
        assertEquals(H5 + "index/cardList?cardno=3301010000000001", shadowOf(web).getLastLoadedUrl());
        // the HTTPS page with the payment bridge loads no plain-HTTP script or frame
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // A title reported by the page replaces the text in the title bar.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "我的卡包");
        assertEquals("我的卡包", ((TextView) a.findViewById(R.id.layout_title)).getText().toString());

        // user.get answers code 0 with the logged-in user's id and mobile, plus the accessId set
        // in ApiConfig before the page opened.
        JSONObject answer = call("dd.native.call", "{\"name\":\"user.get\",\"params\":{}}");
        assertEquals(0, answer.getInt("code"));
        assertEquals("成功", answer.getString("msg"));
        assertEquals(1, answer.getJSONObject("data").getInt("userId"));
        assertEquals("13800000001", answer.getJSONObject("data").getString("mobile"));
        assertEquals("test-access", answer.getJSONObject("data").getString("accessId"));

        // the history after the page followed a link (Robolectric's WebView keeps none itself)
        shadowOf(web).pushEntryToHistory(H5 + "index/cardList?cardno=3301010000000001");
        shadowOf(web).pushEntryToHistory(H5 + "busRecord/index");
        // With two history entries, the first press goes back inside the WebView and the activity
        // stays open. The second press finishes the activity.
        a.findViewById(R.id.fanhui).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.fanhui).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void callsNoHandlerTakesAreAnsweredWithAFailure() throws Exception {
        // Every failure is answered with code 1 and "失败". The cases are an unknown handler, an
        // unknown call name, data that is not JSON, and payment calls with incomplete parameters.
        assertEquals(1, call("dd.native.other", "{\"name\":\"user.get\"}").getInt("code"));
        assertEquals(1, call("dd.native.call", "{\"name\":\"user.delete\"}").getInt("code"));
        assertEquals("失败", call("dd.native.call", "not json").getString("msg"));
        assertEquals(1, call("dd.native.call", "{\"name\":\"order.wxPay\",\"params\":{\"partnerid\":\"1\"}}").getInt("code"));
        assertEquals(1, call("dd.native.call", "{\"name\":\"order.nativeAliPay\",\"params\":{}}").getInt("code"));
    }

    @Test
    public void alipayAnswersUnpaidAndWeChatIsNotThere() throws Exception {
        JSONObject answer = call("dd.native.call", "{\"name\":\"order.nativeAliPay\",\"params\":{\"orderInfo\":"
                + "\"app_id=2021000000000001&biz_content=%7B%22out_trade_no%22%3A%2210001%22%7D&sign=abc\","
                + "\"redirectUrl\":\"" + H5 + "deposit/result\",\"isCancelDo\":false}}");
        // The Alipay call is answered with code 0 at once, and the payment result arrives later.
        // With isCancelDo false, an unpaid result loads redirectUrl with status=1 appended and
        // shows the failure toast.
        assertEquals(0, answer.getInt("code"));
        assertTrue(waitLong(() -> (H5 + "deposit/result?status=1").equals(shadowOf(web).getLastLoadedUrl())));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        answer = call("dd.native.call", "{\"name\":\"order.wxPay\",\"params\":{\"partnerid\":\"1900000109\","
                + "\"prepayid\":\"wx201410272009395522657a690389285100\",\"package\":\"Sign=WXPay\",\"noncestr\":\"5K8264ILTKCH16CQ\","
                + "\"timestamp\":\"1412000000\",\"sign\":\"C380BEC2BFD727A4B6845133519F3AD6\",\"redirectUrl\":\"" + H5 + "deposit/result\"}}");
        // The WeChat call is also answered with code 0, and the page stays open even though no
        // WeChat payment can follow.
        assertEquals(0, answer.getInt("code"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void aPaymentFromTheRecordsReloadsThem() throws Exception {
        call("dd.native.call", "{\"name\":\"order.nativeAliPay\",\"params\":{\"orderInfo\":\"app_id=2021000000000001&sign=abc\","
                + "\"redirectUrl\":\"" + H5 + "busRecord/index\",\"isCancelDo\":true}}");
        // With the bus-record page as redirectUrl and isCancelDo true, an unpaid result reloads
        // the WebView exactly once.
        assertTrue(waitLong(() -> shadowOf(web).getReloadInvocations() == 1));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPaymentAnsweredAfterThePageClosedIsDropped() throws Exception {
        call("dd.native.call", "{\"name\":\"order.nativeAliPay\",\"params\":{\"orderInfo\":\"app_id=2021000000000001&sign=abc\","
                + "\"redirectUrl\":\"" + H5 + "deposit/result\",\"isCancelDo\":false}}");
        // The activity is destroyed before Alipay answers. The test requires only that the failure
        // toast still arrives, with no error from the closed page.
        page.pause().stop().destroy();
        assertTrue(waitLong(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void theRefundAccountAsksAlipayForAuthorisation() throws Exception {
        // A fixed id is used because no reply is parsed here; the test follows the choice dialog
        // and the toast instead.
        web.callHandler("dd.native.call", "{\"name\":\"user.getRefundAccount\",\"params\":{}}", "cb");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("请选择退款方式", choice.getTitle().toString());
        // The first item leads to Alipay authorisation, whose failure shows a toast beginning with
        // "失败！".
        choice.clickOnItem(0);
        assertTrue(waitLong(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("失败！")));
    }
}
