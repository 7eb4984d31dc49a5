/*
 * Exercises the bus-code screen against the stub server. Each test logs in, starts
 * BusCodeActivity, and waits with idleUntil for the SDK view placed in fl_content, whose QR image,
 * message and button are read by child position. The cases follow a user whose identity is already
 * on file, a user who must enter it through AuthIdentityActivity, an expired token, and two
 * network failures. State is shared through ApiConfig's static fields, the app's token and the
 * "code" and "cardNo" settings, so each test sets what it relies on first.
 */
package com.fenlazo.buscommon.buscode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlazo.buscommon.LoginActivity;
import com.fenlazo.buscommon.R;
import com.fenlazo.buscommon.StubTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import config.ApiConfig;

public class BusCodeActivityTest extends StubTest {
    @Before
    public void busCodeSettings() {
        // ApiConfig's fields are static and outlive a single test, so the key and environment the
        // bus-code screen reads are set again before every test.
        ApiConfig.aesKey = "0123456789abcdef";
        ApiConfig.env = 1;
    }

    private ActivityController<BusCodeActivity> start() {
        return Robolectric.buildActivity(BusCodeActivity.class, new Intent(app(), BusCodeActivity.class)).setup();
    }

    /** The bus-code SDK's view in fl_content: QR image, message, button. */
    private static LinearLayout codeView(Activity a) {
        // fl_content is cast to a LinearLayout and its first child is taken as the SDK view; both
        // helpers depend on that nesting and on the child order.
        return (LinearLayout) ((LinearLayout) a.findViewById(R.id.fl_content)).getChildAt(0);
    }

    private static Button sdkButton(Activity a) {
        return (Button) codeView(a).getChildAt(2);
    }

    @Test
    public void realNameOnFileThenTheCodeShowsAndTheCardPageOpens() throws Exception {
        // This test logs in through the real LoginActivity screen rather than the login helper,
        // and waits for that screen to finish so the session is stored before BusCodeActivity
        // starts.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app(), LoginActivity.class).putExtra("act_from", "MainHome")).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(idleUntil(login::isFinishing));

        BusCodeActivity a = start().get();
        assertEquals("张伟", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
        // Before its button is pressed, the SDK view shows the real-name prompt and btn_mycard
        // stays hidden.
        assertTrue(idleUntil(() -> sdkButton(a).isShown()));
        assertEquals("需要实名认证", ((TextView) codeView(a).getChildAt(1)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.btn_mycard).getVisibility());

        // For a user whose identity is on file, the press goes straight to the code: no identity
        // screen starts, the QR drawable appears, btn_mycard shows, and the card number is saved
        // in settings.
        sdkButton(a).performClick();
        assertTrue(idleUntil(() -> a.findViewById(R.id.btn_mycard).isShown()));
        assertNotNull(((ImageView) codeView(a).getChildAt(0)).getDrawable());
        assertEquals("3301010000000001", settings().getString("cardNo", ""));

        a.findViewById(R.id.btn_mycard).performClick();
        // The card page opens in the bridge WebView activity, and its URL carries the saved card
        // number as the cardno parameter.
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(BusCodeBridgeWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://transportpay-thirdapp-h5-test.ibuscloud.com/pages/index/cardList?cardno=3301010000000001",
                page.getStringExtra("url"));
    }

    @Test
    public void noIdentityAsksForItAndALowBalanceOffersRechargeOnce() throws Exception {
        login("13800000002", "654321");
        // The count of recorded card saves is taken first, so the later wait can require exactly
        // one more.
        int saves = server.seed.getAsJsonArray("cardSaves").size();
        ActivityController<BusCodeActivity> controller = start();
        BusCodeActivity a = controller.get();
        assertTrue(idleUntil(() -> sdkButton(a).isShown()));
        sdkButton(a).performClick();
        assertTrue(idleUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null));
        Intent auth = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(AuthIdentityActivity.class.getName(), auth.getComponent().getClassName());

        // Returning the identity as AuthIdentityActivity's result continues the flow. The card
        // number is saved, one card save is posted, and this user's low balance raises the
        // recharge dialog.
        shadowOf(a).receiveResult(auth, Activity.RESULT_OK,
                new Intent().putExtra("name", "李娜").putExtra("idNo", "330102198506120028"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("余额不足，请充值", shadowOf(dialog).getTitle().toString());
        assertEquals("3301010000000002", settings().getString("cardNo", ""));
        assertTrue(idleUntil(() -> server.seed.getAsJsonArray("cardSaves").size() == saves + 1));

        // The positive button opens the deposit page for the newly saved card number.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://transportpay-thirdapp-h5-test.ibuscloud.com/pages/deposit/index?cardno=3301010000000002",
                shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        // A pause and resume must not raise a second dialog. The latest dialog staying the same
        // instance shows that recharge is offered only once.
        controller.pause().resume();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anExpiredTokenClearsTheSessionAndOpensLogin() throws Exception {
        login("13800000001", "123456");
        // With an invalid token, the start-up request is rejected. The screen then clears the
        // stored code and the token, shows the expiry toast and opens LoginActivity.
        app().setToken("expired");
        BusCodeActivity a = start().get();
        assertTrue(idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("登录状态过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", settings().getString("code", ""));
        assertEquals("", app().getToken());
    }

    @Test
    public void aFailedTokenExchangeClosesTheLoadingDialog() throws Exception {
        login("13800000001", "123456");
        // Once baseUrl is switched to closedUrl(), the start-up request ends with the
        // network-error toast. The loading dialog shown meanwhile must be dismissed and not left
        // open.
        ApiConfig.baseUrl = closedUrl();
        start();
        assertTrue(idleUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFailedIdentityLookupClosesTheLoadingDialog() throws Exception {
        login("13800000001", "123456");
        BusCodeActivity a = start().get();
        assertTrue(idleUntil(() -> sdkButton(a).isShown()));
        // The URL is switched only after the code view has shown, so start-up succeeds and only
        // the identity lookup behind the SDK button fails.
        ApiConfig.baseUrl = closedUrl();
        sdkButton(a).performClick();
        assertTrue(idleUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
