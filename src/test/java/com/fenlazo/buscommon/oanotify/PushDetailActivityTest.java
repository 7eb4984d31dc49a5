/*
 * Opens the push detail screen with a notice passed as a JSON string in the "data" extra, and
 * checks that title and content come from that JSON. With a login the screen reports the view to
 * the server. The test sees that report as the user's id appearing in the seeded notification's
 * readUserIds, which readers() returns, or null for an unknown id. Without a login, a toast says
 * so and nothing is added.
 */
package com.fenlazo.buscommon.oanotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.fenlazo.buscommon.R;
import com.fenlazo.buscommon.StubTest;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PushDetailActivityTest extends StubTest {
    private static PushDetailActivity open(String oaId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushDetailActivity.class)
                .putExtra("data", "{\"title\":\"12路调整发车时间\",\"content\":\"首班车提前至6:00\",\"oaId\":\"" + oaId + "\"}");
        return Robolectric.buildActivity(PushDetailActivity.class, intent).setup().get();
    }

    private static JsonArray readers(String oaId) {
        for (JsonElement e : server.seed.getAsJsonArray("oaNotifies")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(oaId)) return e.getAsJsonObject().getAsJsonArray("readUserIds");
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsThePushedNoticeAndReportsTheView() throws Exception {
        login("13800000002", "654321");
        PushDetailActivity a = open("oa3");
        assertEquals("通知详情", text(a, R.id.title));
        assertEquals("12路调整发车时间", text(a, R.id.tv_title));
        assertEquals("首班车提前至6:00", text(a, R.id.tv_content));
        // The view is reported in the background, so the test polls until user 2's id appears in
        // oa3's readers.
        assertTrue(idleUntil(() -> readers("oa3").contains(new JsonPrimitive(2))));
    }

    @Test
    public void withoutALoginItSaysSoAndReportsNothing() throws Exception {
        PushDetailActivity a = open("oa1");
        assertEquals("12路调整发车时间", text(a, R.id.tv_title));
        assertEquals("没有登录!", ShadowToast.getTextOfLatestToast());
        // No login means nothing was reported, so oa1's readers stay empty.
        assertEquals(0, readers("oa1").size());
        a.findViewById(R.id.fanhui).performClick();
        // The back button finishes the screen.
        assertTrue(a.isFinishing());
    }
}
