/*
 * Checks the notification list and its detail screen for a logged-in user. The first test reads
 * the three seeded notifications, clicks the second row and builds the detail activity from the
 * captured intent. The second test adds 20 copies to the server's seed so that a page of 20 leaves
 * 3 for the next page. failThenScrollAgain then checks that a failed page ends the loading and
 * arrives on the next scroll. The copies are taken out again in a finally block because the seed
 * is shared.
 */
package com.fenlazo.buscommon.oanotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlazo.buscommon.R;
import com.fenlazo.buscommon.StubTest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class OaNotifyActivityTest extends StubTest {
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheUsersNotificationsAndARowOpensItsDetail() throws Exception {
        login("13800000001", "123456");
        OaNotifyActivity a = Robolectric.buildActivity(OaNotifyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OaNotifyActivity.class)).setup().get();
        assertEquals("通知提醒", text(a, R.id.title));
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.lv_tongzhigonggao)).getRefreshableView();
        // The adapter is null until the first page arrives, so both conditions are polled.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_tzgg_title);
        assertEquals("8月1日起12路调整发车时间", first.getText().toString());

        // Adapter row 1 is the second seeded notification, oa2, whose id travels as the "tzid"
        // extra.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals("oa2", detail.getStringExtra("tzid"));
        // Robolectric records started activities without launching them, so the detail screen is
        // built by hand from the recorded intent.
        OaNotifyDetailActivity d = Robolectric.buildActivity(OaNotifyDetailActivity.class, detail).setup().get();
        assertEquals("老年卡年审提醒", text(d, R.id.tv_title));
        assertEquals("2026-07-20 15:30:00", text(d, R.id.tv_date));
        // trim lets the check ignore whitespace around the shown content.
        assertEquals("您的老年卡将于下月到期，请及时办理年审。", text(d, R.id.tv_content).trim());
    }

    @Test
    public void aPageThatFailsEndsTheLoadingAndComesOnTheNextScroll() throws Exception {
        login("13800000001", "123456");
        JsonArray all = server.seed.getAsJsonArray("oaNotifies");
        JsonObject first = all.get(0).getAsJsonObject();
        int seeded = all.size();
        // 3 seeded plus 20 copies make 23, so the first page shows 20 and the next one 3; each
        // copy gets a distinct id, "more0" to "more19".
        for (int i = 0; i < 20; i++) {
            JsonObject n = first.deepCopy();
            n.addProperty("id", "more" + i);
            all.add(n);
        }
        try {
            OaNotifyActivity a = Robolectric.buildActivity(OaNotifyActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), OaNotifyActivity.class)).setup().get();
            ListView list = ((PullToRefreshListView) a.findViewById(R.id.lv_tongzhigonggao)).getRefreshableView();
            assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20));
            failThenScrollAgain(list, () -> list.getAdapter().getCount() == 23);
        } finally {
            while (all.size() > seeded) all.remove(all.size() - 1);
        }
    }
}
