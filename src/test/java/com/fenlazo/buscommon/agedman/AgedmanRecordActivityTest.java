/*
 * Drives the card-application record screen against the stub server with Robolectric. The user
 * logs in first, because the screen requests its first page during setup. start builds the
 * activity from a plain intent, and list unwraps the pull-to-refresh view to reach its inner
 * ListView. Pages arrive asynchronously, so every test polls that list with idleUntil. The tests
 * cover full paging and a row's detail screen, an account with no records, an expired token, and a
 * retried scroll load.
 */
package com.fenlazo.buscommon.agedman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlazo.buscommon.R;
import com.fenlazo.buscommon.StubTest;
import com.google.gson.JsonElement;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AgedmanRecordActivityTest extends StubTest {
    private static AgedmanRecordActivity start() {
        // setup() runs create, start and resume, so the first page request is already on its way
        // when this returns.
        return Robolectric.buildActivity(AgedmanRecordActivity.class,
                new Intent(app(), AgedmanRecordActivity.class)).setup().get();
    }

    private static ListView list(AgedmanRecordActivity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.lv_tongzhigonggao)).getRefreshableView();
    }

    @Test
    public void theListPagesBy20AndARowOpensItsDetail() throws Exception {
        login("13800000001", "123456");
        // Counts the seed records owned by userId 1. The list must reach this count once every
        // page has loaded, and the first wait below needs at least 20 of them.
        int mine = 0;
        for (JsonElement e : server.seed.getAsJsonArray("agedRecords")) {
            if (e.getAsJsonObject().get("userId").getAsInt() == 1) mine++;
        }
        AgedmanRecordActivity a = start();
        ListView list = list(a);
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getCount() == 20));
        // Selecting the last of the first 20 rows scrolls to the end of the list, which triggers
        // the next page load.
        list.setSelection(19);
        // mine is reassigned in the loop, so a lambda cannot capture it; all is an effectively
        // final copy.
        int all = mine;
        assertTrue(idleUntil(() -> list.getCount() == all));

        // the oldest, last row: seed record 1, an approved army card
        View row = list.getAdapter().getView(all - 1, null, list);
        assertEquals("卡号 5201000031", ((TextView) row.findViewById(R.id.tv_tzgg_title)).getText().toString());
        // The expected text is formatted with the JVM's default zone and locale, so it matches
        // only if the screen formats with the same defaults.
        assertEquals("提交时间 " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1672882200000L)),
                ((TextView) row.findViewById(R.id.tv_date)).getText().toString());
        TextView result = row.findViewById(R.id.tv_result);
        assertEquals("审核成功", result.getText().toString());
        assertEquals(Color.parseColor("#4F85F1"), result.getCurrentTextColor());

        // Robolectric records the started intent instead of launching it; getNextStartedActivity
        // pops that intent so the detail screen can be built from it.
        list.performItemClick(row, all - 1, all - 1);
        Intent detail = shadowOf(a).getNextStartedActivity();
        AgedmanRecordDetailActivity d = Robolectric.buildActivity(AgedmanRecordDetailActivity.class, detail).setup().get();
        assertEquals("审核成功", ((TextView) d.findViewById(R.id.status)).getText().toString());
        assertEquals("拥军卡", ((TextView) d.findViewById(R.id.cardType)).getText().toString());
        assertEquals("审核通过", ((TextView) d.findViewById(R.id.remark)).getText().toString());
    }

    @Test
    public void noRecordsShowTheEmptyViewAndAnExpiredLoginAToast() throws Exception {
        login("13800000002", "654321");
        AgedmanRecordActivity a = start();
        assertTrue(idleUntil(() -> a.findViewById(R.id.msg).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, list(a).getVisibility());

        // The token is replaced after a successful login, so the second screen's first request is
        // refused and produces the expired-login toast.
        app().setToken("expired");
        start();
        assertTrue(idleUntil(() -> "登录状态过期，请重新登录".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aFailedScrollLoadClosesTheLoadingAndTheNextScrollLoadsThatPage() throws Exception {
        login("13800000001", "123456");
        AgedmanRecordActivity a = start();
        ListView list = list(a);
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getCount() == 20));
        // The condition is what the retried scroll must reach: more rows than the first page of
        // 20.
        failThenScrollAgain(list, () -> list.getCount() > 20);
    }
}
