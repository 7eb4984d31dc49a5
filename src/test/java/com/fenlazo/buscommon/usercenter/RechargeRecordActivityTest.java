/*
 * Tests the recharge record list against the shared stub server's orders. The list shows a
 * logged-in user's orders latest first, with card, time, sum and paid state. An expired stored
 * login gives a toast, and a user without orders gets the message view instead of the list. Paging
 * is tested with 25 copies of the first seed order stored under user 2: the first page shows 20
 * and scrolling to the end loads the other 5. The copies are removed in finally so other tests see
 * the seed as it was.
 */
package com.fenlazo.buscommon.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlazo.buscommon.R;
import com.fenlazo.buscommon.StubTest;
import com.google.gson.JsonObject;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RechargeRecordActivityTest extends StubTest {
    private RechargeRecordActivity start() {
        return Robolectric.buildActivity(RechargeRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RechargeRecordActivity.class)).setup().get();
    }

    private static ListView list(RechargeRecordActivity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.lv_tongzhigonggao)).getRefreshableView();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheUsersOrdersLatestFirst() throws Exception {
        login("13800000001", "123456");
        RechargeRecordActivity a = start();
        ListView list = list(a);
        // At least 3 rather than exactly 3, because other tests may store more orders for user 1
        // on the shared server.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3));
        View latest = list.getAdapter().getView(0, null, list);
        assertEquals("卡号：31000001", text(latest, R.id.tv_cardNo));
        // The time shows in the default time zone, so the expected text is built with the same
        // pattern instead of being written out.
        assertEquals("充值时间:" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1785208200000L)), text(latest, R.id.tv_date));
        assertEquals("¥100.00", text(latest, R.id.sumPrice));
        assertEquals("未到账", text(latest, R.id.thirdStatus));
        // The latest order is unpaid and the third row is paid, which shows both thirdStatus
        // labels.
        assertEquals("已到账", text(list.getAdapter().getView(2, null, list), R.id.thirdStatus));
    }

    @Test
    public void expiredLoginEmptyListAndPagesOfTwenty() throws Exception {
        // A stored code with no token in the app makes the list request answer as expired.
        settings().edit().putString("code", "expired").commit();
        app().setToken(null);
        start();
        assertTrue(idleUntil(() -> "登录状态过期，请重新登录".equals(ShadowToast.getTextOfLatestToast())));

        login("13800000002", "654321");
        RechargeRecordActivity empty = start();
        // User 2 has no seeded orders, so the empty message shows and the list is gone.
        assertTrue(idleUntil(() -> empty.findViewById(R.id.msg).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, list(empty).getVisibility());

        List<JsonObject> stored = storeOrdersOfUser2("P");
        try {
            RechargeRecordActivity a = start();
            ListView list = list(a);
            assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20));
            // Selecting row 19, the last of the first page, reaches the end of the list, which
            // asks for the next page of the remaining 5.
            list.setSelection(19);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertTrue(idleUntil(() -> list.getAdapter().getCount() == 25));
        } finally {
            server.orders.removeAll(stored);
        }
    }

    @Test
    public void aPageThatFailsEndsTheLoadingAndComesOnTheNextScroll() throws Exception {
        login("13800000002", "654321");
        // The "F" prefix keeps these ids apart from the "P" batch of the previous test.
        List<JsonObject> stored = storeOrdersOfUser2("F");
        try {
            ListView list = list(start());
            assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20));
            failThenScrollAgain(list, () -> list.getAdapter().getCount() == 25);
        } finally {
            server.orders.removeAll(stored);
        }
    }

    /** Stores 25 copies of the first seed order under user 2, ids prefix + 0..24. */
    private static List<JsonObject> storeOrdersOfUser2(String prefix) {
        List<JsonObject> stored = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            // deepCopy leaves the seed order unchanged while the copy gets user 2 and a new id.
            JsonObject order = server.orders.get(0).deepCopy();
            order.addProperty("userId", 2);
            order.addProperty("id", prefix + i);
            stored.add(order);
        }
        server.orders.addAll(stored);
        return stored;
    }
}
