/*
 * Drives the IC card recharge screen under Robolectric against the shared stub server. Each test
 * starts the activity with a location extra and waits for the six-amount grid. It then fills the
 * card field, picks a pay way, amount and agreement, and presses recharge, which runs its checks
 * before opening a confirm dialog. The dialog's positive button places the order. Orders and
 * tokens live on the server that all tests share, so a test counts orders before paying and puts
 * tokens back in a finally block.
 */
package com.fenlazo.buscommon.iccardrecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps2d.model.LatLng;
import com.fenlazo.buscommon.LoginActivity;
import com.fenlazo.buscommon.R;
import com.fenlazo.buscommon.StubTest;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

public class ICCardRechargeActivityTest extends StubTest {
    /**
     * Waits until the RecyclerView has six children, so amount() can reach positions 0 to 5; the
     * idleUntil result isn't asserted here, so a grid that never fills shows up later as a null
     * view holder in amount().
     */
    private ICCardRechargeActivity start() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ICCardRechargeActivity.class)
                .putExtra("location", new LatLng(30.27, 120.15));
        ICCardRechargeActivity a = Robolectric.buildActivity(ICCardRechargeActivity.class, intent).setup().get();
        RecyclerView grid = a.findViewById(R.id.rv_recharge);
        idleUntil(() -> grid.getChildCount() == 6);
        return a;
    }

    private static TextView amount(ICCardRechargeActivity a, int position) {
        RecyclerView grid = a.findViewById(R.id.rv_recharge);
        // findViewHolderForAdapterPosition gives null for a position that isn't laid out, so this
        // relies on start() having waited for the grid.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_item);
    }

    /**
     * Returns only the latest toast; when every check passes a dialog opens instead, and the
     * string is then whatever toast came before, which is why some callers ignore it.
     */
    private static String recharge(ICCardRechargeActivity a, String card) {
        ((EditText) a.findViewById(R.id.edt_phone)).setText(card);
        a.findViewById(R.id.btn_recharge).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Recharge, confirm and pay by Alipay, which answers unpaid here. */
    @Test
    public void rechargeByAlipayStoresTheOrderAndShowsUnpaid() throws Exception {
        login("13800000001", "123456");
        ICCardRechargeActivity a = start();
        ((EditText) a.findViewById(R.id.edt_phone)).setText("31000001");
        a.btnCheck.performClick();
        // The name is filled in from the server's lookup of card 31000001, so the test polls for
        // it instead of reading it at once.
        assertTrue(idleUntil(() -> "张伟".equals(a.tvName.getText().toString())));
        assertEquals("330102198001010018", a.tvCardNumber.getText().toString());

        a.rlAlipay.performClick();
        // Position 3 is the 100 yuan amount, as the dialog text below confirms; position 4 gives
        // 150.
        amount(a, 3).performClick();
        a.cb_yinsi.setChecked(true);
        a.findViewById(R.id.btn_recharge).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("充值卡号：31000001", ((TextView) confirm.findViewById(R.id.tv_cardNumber)).getText().toString());
        assertEquals("充值金额：100元", ((TextView) confirm.findViewById(R.id.tv_money)).getText().toString());

        // Orders are shared across tests, so the new order is found by its index at the earlier
        // size rather than by id.
        int before = server.orders.size();
        confirm.findViewById(R.id.sercurity_tv_positive).performClick();
        // Alipay answers unpaid here, so a failure toast shows and the screen stays open; the
        // stored order has payType "2" and thirdStatus 0.
        assertTrue(idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast())));
        JsonObject order = server.orders.get(before);
        assertEquals(0, order.get("orderType").getAsInt());
        assertEquals("2", order.get("payType").getAsString());
        assertEquals(0, order.get("thirdStatus").getAsInt());
        assertFalse(a.isFinishing());
    }

    @Test
    public void rechargeChecksRunInOrderAndTheGridSelectsOne() throws Exception {
        ICCardRechargeActivity a = start();
        assertEquals("请输入充值卡号", recharge(a, " "));
        assertEquals("请输入正确的充值卡号", recharge(a, "12345"));
        assertEquals("请选择充值方式", recharge(a, "31000001"));
        a.rlWeixinpay.performClick();
        assertEquals("请选择充值金额", recharge(a, "31000001"));

        amount(a, 0).performClick();
        // idleFor lets work posted by the click run before the next click, so the grid's selection
        // updates in between.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        amount(a, 4).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Each getDrawable call gives a new Drawable, so the backgrounds are compared by
        // ConstantState, which drawables of one resource share.
        Object selected = a.getResources().getDrawable(R.drawable.icon_iccard_price_xuanzhong).getConstantState();
        for (int i = 0; i < 6; i++) {
            // Only position 4 has the selected background, which shows that the second click
            // cleared the first.
            assertEquals(i == 4, selected == amount(a, i).getBackground().getConstantState());
        }
        assertEquals("请阅读并同意《用户协议与隐私政策》", recharge(a, "31000001"));
        a.cb_yinsi.setChecked(true);
        // With the checkbox set, the press opens the confirm dialog, so the returned toast is
        // ignored.
        recharge(a, "31000001");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("充值金额：150元", ((TextView) confirm.findViewById(R.id.tv_money)).getText().toString());
    }

    @Test
    public void unknownCardWeChatOrderAndAnExpiredSession() throws Exception {
        login("13800000001", "123456");
        ICCardRechargeActivity a = start();
        ((EditText) a.findViewById(R.id.edt_phone)).setText("99999999");
        a.btnCheck.performClick();
        // 99999999 matches no card on the server, so the lookup ends in a toast and fills no name.
        assertTrue(idleUntil(() -> "未查询到该卡信息".equals(ShadowToast.getTextOfLatestToast())));

        // WeChat: the prepay fields go to the served SDK, which finds no WeChat app; the screen stays
        a.rlWeixinpay.performClick();
        amount(a, 0).performClick();
        a.cb_yinsi.setChecked(true);
        int before = server.orders.size();
        recharge(a, "31000001");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sercurity_tv_positive).performClick();
        // weixinApi is set once the prepay answer arrives, so the test waits for it rather than
        // for a toast.
        assertTrue(idleUntil(() -> a.weixinApi != null));
        assertEquals("1", server.orders.get(before).get("payType").getAsString());
        assertFalse(a.isFinishing());

        // no session alive on the server: 201 clears the stored login and opens LoginActivity
        Map<String, JsonObject> sessions = new HashMap<>(server.tokens);
        server.tokens.clear();
        try {
            recharge(a, "31000001");
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sercurity_tv_positive).performClick();
            assertTrue(idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
        } finally {
            server.tokens.putAll(sessions);
        }
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("登录状态过期，请重新登录", ShadowToast.getTextOfLatestToast());
        // The expired session removes "code" from the settings and empties the app's token.
        assertFalse(settings().contains("code"));
        assertEquals("", a.app.getToken());
        // Only the WeChat order was added; the attempt on the expired session stored none.
        assertEquals(before + 1, server.orders.size());
    }
}
