/*
 * Robolectric tests of MainActivity against the stub server. They check that settings reload into
 * ApiConfig and that the five bottom tabs switch the pager or start a screen depending on login
 * and location. They also check that the stored login date decides whether the session is kept,
 * renewed or cleared, and that exiting takes two back presses.
 */
package com.fenlazo.buscommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.fenlazo.buscommon.bus.OnTimeActivity;
import com.fenlazo.buscommon.buscode.BusCodeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import config.ApiConfig;
import stubserver.HomeRoutes;

public class MainActivityTest extends HomeTest {
    @Test
    public void settingsReloadAndTabsSwitchPagesOrOpenTheirScreens() throws Exception {
        // Cleared so that start() has to reload the settings instead of using values already in
        // memory.
        ApiConfig.accessId = null;
        ApiConfig.baseUrl = ApiConfig.socketUrl = "";
        MainActivity a = start();
        assertEquals(server.baseUrl(), ApiConfig.baseUrl);
        assertEquals(server.socketUrl(), ApiConfig.socketUrl);
        assertEquals(5, a.bottomNav.getMenu().size());
        assertEquals(0, a.viewPager.getCurrentItem());
        // News is page 3 of pages 0 to 4 and switches in place.
        tap(a, R.id.navigation_news);
        assertEquals(3, a.viewPager.getCurrentItem());
        assertTrue(a.bottomNav.getMenu().findItem(R.id.navigation_news).isChecked());
        tap(a, R.id.navigation_my);
        // Without a login, the personal tab opens login instead of its page.
        Intent login = started();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("MainHome", login.getStringExtra("act_from"));
        tap(a, R.id.navigation_code);
        assertStarted(LoginActivity.class);
        tap(a, R.id.navigation_line);
        // Without location permission, the line tab starts nothing and shows the permission prompt
        // instead.
        assertNull(started());
        dialog("为了保证您能够正常使用本客户端的附近线路").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        fixNear(seedStation(0), 0);
        // 3000 is the request code the activity uses; the two zeros mean both permissions are
        // granted.
        a.onRequestPermissionsResult(3000, LOCATION, new int[]{0, 0});
        MainHomeFragment home = page(a, MainHomeFragment.class);
        // The nearby-stations adapter appearing shows the location was used.
        assertTrue(idleUntil(() -> home.busStationAdapter != null));

        // With location available, the line tab now opens the on-time screen. After login, the
        // code tab reaches the bus code screen and the personal tab becomes page 4.
        tap(a, R.id.navigation_line);
        assertStarted(OnTimeActivity.class);
        login("13800000001", "123456");
        tap(a, R.id.navigation_code);
        assertStarted(BusCodeActivity.class);
        tap(a, R.id.navigation_my);
        assertEquals(4, a.viewPager.getCurrentItem());
    }

    @Test
    public void loginDateRefreshesTheTokenClearsTheSessionOrStartsTheCount() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        start();
        assertEquals(day.format(new Date()), settings().getString("loginDate", ""));

        String token = login("13800000001", "123456");
        int asks = HomeRoutes.tokenRenewalAsks.get();
        // A login date twelve days back makes the next launch ask the server once to renew the
        // token.
        settings().edit().putString("loginDate", day.format(new Date(System.currentTimeMillis() - 12 * 86400000L))).commit();
        start();
        // the server got a well-formed envelope; it can't read it, so the session stays as it was
        assertTrue(idleUntil(() -> HomeRoutes.tokenRenewalAsks.get() == asks + 1));
        assertEquals(token, settings().getString("code", ""));

        // Twenty-six days back, the launch wipes the stored token and login instead.
        settings().edit().putString("loginDate", day.format(new Date(System.currentTimeMillis() - 26 * 86400000L))).commit();
        start();
        assertEquals("", settings().getString("code", ""));
        assertEquals("", app().getToken());
        assertEquals("", app().getLoginInfo().getPhone());
    }

    @Test
    public void backKeyWarnsThenLeaves() {
        MainActivity a = start();
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }
}
