/*
 * Robolectric tests of the home page fragment against the stub server's seed data. The first walks
 * the banner carousel, the one-time notice dialog and each shortcut button. It checks that
 * protected buttons send a logged-out user to login and, after login, open their own screens or an
 * account-specific page. The others feed locations and check that the nearest stations are listed
 * with formatted distances and that a line under a station opens its detail screen.
 */
package com.fenlazo.buscommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlazo.buscommon.bus.buslinedetail.BusLineDetailActivity;
import com.fenlazo.buscommon.buscode.BusCodeActivity;
import com.fenlazo.buscommon.gonggao.NoticeActivity;
import com.fenlazo.buscommon.gonggao.NoticeDetailActivity;
import com.fenlazo.buscommon.iccardrecharge.ICCardApplyActivity;
import com.fenlazo.buscommon.iccardrecharge.ICCardRechargeActivity;
import com.fenlazo.buscommon.oanotify.OaNotifyActivity;
import com.fenlazo.javabean.BusLine;
import com.fenlazo.javabean.Station;
import com.google.gson.JsonObject;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class MainHomeFragmentTest extends HomeTest {
    @Test
    public void bannersScrollTheNewNoticePromptsOnceAndTheButtonsOpenTheirScreens() throws Exception {
        MainActivity a = start();
        MainHomeFragment home = page(a, MainHomeFragment.class);
        // The banner adapter and the notice dialog both arrive asynchronously, so the test polls
        // until both exist.
        assertTrue(idleUntil(() -> home.bannerAdapter != null && dialog("通知") != null));
        assertEquals(3, home.bannerAdapter.getCount());
        // 3.1 seconds of looper time lets the carousel advance once, from page 0 to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(1, home.viewPager.getCurrentItem());
        AlertDialog notice = dialog("通知");
        assertEquals("关于调整部分公交线路运营时间的公告", String.valueOf(shadowOf(notice).getMessage()));
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent detail = started();
        assertEquals(NoticeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("关于调整部分公交线路运营时间的公告", detail.getStringExtra("title"));
        notice.dismiss();
        // A second launch after the notice was opened shows no dialog, so the prompt appears only
        // once.
        MainHomeFragment again = page(start(), MainHomeFragment.class);
        assertTrue(idleUntil(() -> again.bannerAdapter != null));
        assertNull(dialog("通知"));

        home.ivGonggao.performClick();
        // Robolectric records started intents without launching them, so the notice list is built
        // from the captured intent.
        NoticeActivity list = Robolectric.buildActivity(NoticeActivity.class, started()).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.lv_news)).getRefreshableView();
        assertTrue(idleUntil(() -> rows.getCount() == 3));
        shadowOf(rows).performItemClick(1);
        assertEquals("乘车码上线公告", started().getStringExtra("title"));
        home.iv_kefu.performClick();
        assertTrue(started().getStringExtra("jumpUrl").startsWith("https://"));
        home.tvNotice.performClick();
        assertStarted(OaNotifyActivity.class);
        // Logged out, this button sends the user to login first.
        home.iv_agedman.performClick();
        assertStarted(LoginActivity.class);

        // The next clicks depend on the logged-in account. For the first account, the
        // code-recharge button starts a screen whose url ends in its card number. For the second,
        // it opens the bus code screen.
        login("13800000001", "123456");
        home.iv_agedman.performClick();
        assertStarted(YunbanliActivity.class);
        home.iv_icchongzhi.performClick();
        assertStarted(ICCardRechargeActivity.class);
        home.iv_xinkabanli.performClick();
        assertStarted(ICCardApplyActivity.class);
        home.ivMachongzhi.performClick();
        // This button waits on a server reply before starting anything. peek polls without
        // removing the intent, so started() can still read it.
        assertTrue(idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null));
        assertTrue(started().getStringExtra("url").endsWith("cardno=3301010000000001"));
        login("13800000002", "654321");
        home.ivMachongzhi.performClick();
        assertTrue(idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null));
        assertStarted(BusCodeActivity.class);
    }

    @Test
    public void aFixListsTheNearestStationsWhoseLinesOpenTheLineDetail() throws Exception {
        JsonObject first = seedStation(0);
        // The location is placed 100 m north of the first seed station before launch. Permission
        // is then denied, so the launch shows the 提示 dialog, whose positive button requests
        // permission with code 3000.
        fixNear(first, 100);
        shadowOf(app()).denyPermissions(LOCATION);
        MainActivity a = start();
        MainHomeFragment home = page(a, MainHomeFragment.class);
        dialog("提示").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3000, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(app()).grantPermissions(LOCATION);
        a.onRequestPermissionsResult(3000, LOCATION, new int[]{0, 0});
        // Discards intents started so far, so the later started() sees only the line detail
        // screen.
        started();
        assertTrue(idleUntil(() -> home.busStationAdapter != null));
        // The ten nearest stations, closest first; 100 m shows as 100米.
        assertEquals(10, home.stations.size());
        assertEquals(first.get("stationName").getAsString(), home.stations.get(0).getStationName());
        assertEquals("100米", ((TextView) home.lv_busStation.getChildAt(0).findViewById(R.id.tv_distance)).getText().toString());
        // Expanding the group loads that station's lines, which the next line waits for.
        home.lv_busStation.expandGroup(0);
        assertTrue(idleUntil(() -> home.stations.get(0).getBusLines().size() > 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Child view 1 is the first line row under the expanded group 0.
        home.lv_busStation.performItemClick(home.lv_busStation.getChildAt(1), 1, 0);
        Intent detail = started();
        assertEquals(BusLineDetailActivity.class.getName(), detail.getComponent().getClassName());
        BusLine line = (BusLine) detail.getSerializableExtra("busLine");
        // The line carries the station it was opened from.
        assertEquals(first.get("id").getAsInt(), line.getStation().getId());
    }

    @Test
    public void distancesOver1000MetresShowInKilometres() throws Exception {
        JsonObject first = seedStation(0);
        MainHomeFragment home = page(start(), MainHomeFragment.class);
        double lat = first.get("tengxunLatitude").getAsDouble();
        double lon = first.get("tengxunLongitude").getAsDouble();
        // 1250.01 m north must read 1.3公里, one decimal of kilometres, while 640.2 m must read
        // 640米, whole metres.
        home.loadNearbyStations(lat + Math.toDegrees(1250.01 / 6371000), lon);
        assertTrue(idleUntil(() -> "1.3公里".equals(distanceOf(home, first))));
        home.loadNearbyStations(lat + Math.toDegrees(640.2 / 6371000), lon);
        assertTrue(idleUntil(() -> "640米".equals(distanceOf(home, first))));
    }

    /**
     * Looks the station up by id, because list order follows distance.
     */
    private static String distanceOf(MainHomeFragment home, JsonObject station) {
        for (Station s : home.stations) {
            if (s.getId() == station.get("id").getAsInt()) return s.getDistanceStr();
        }
        return null;
    }
}
