/*
 * Logs in user 13800000001 through StubTest.login, then opens the My tab, which is page 4 of the
 * view pager, and checks the nickname and phone shown. Each row starts its screen. A result of
 * 1100 from UserinfoActivity carrying a photo extra replaces the head image. Logout empties
 * config_user, resets the token and nickname to empty strings and returns the pager to page 0.
 */
package com.fenlazo.buscommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.fenlazo.buscommon.agedman.AgedmanRecordActivity;
import com.fenlazo.buscommon.usercenter.AboutUserActivity;
import com.fenlazo.buscommon.usercenter.RechargeRecordActivity;
import org.junit.Test;

public class UserSetingsFragmentTest extends HomeTest {
    @Test
    public void theMyTabShowsTheUserOpensItsScreensAndLogsOut() throws Exception {
        login("13800000001", "123456");
        MainActivity a = start();
        tap(a, R.id.navigation_my);
        assertEquals(4, a.viewPager.getCurrentItem());
        UserSetingsFragment my = page(a, UserSetingsFragment.class);
        assertEquals("张伟", my.tv_nickname.getText().toString());
        assertEquals("13800000001", my.tv_phone.getText().toString());

        // Each performClick starts its activity at once, so the started intent can be checked
        // without idling.
        my.rootView.findViewById(R.id.tv_recharge_record).performClick();
        assertStarted(RechargeRecordActivity.class);
        my.rootView.findViewById(R.id.tv_agedman_record).performClick();
        assertStarted(AgedmanRecordActivity.class);
        my.rootView.findViewById(R.id.tv_about).performClick();
        assertStarted(AboutUserActivity.class);
        my.rootView.findViewById(R.id.ll_userinfo).performClick();
        Intent userinfo = started();
        assertEquals(UserinfoActivity.class.getName(), userinfo.getComponent().getClassName());
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // 1100 is the result code, the same one UserinfoActivity sets after a head photo upload.
        // The photo travels in the "photo" extra.
        shadowOf(a).receiveResult(userinfo, 1100, new Intent().putExtra("photo", photo));
        // assertSame proves the very bitmap from the extra is shown, not one decoded again.
        assertSame(photo, ((BitmapDrawable) my.iv_head_photo.getDrawable()).getBitmap());

        my.rootView.findViewById(R.id.btn_logout).performClick();
        // getAll is empty only if logout cleared every key in config_user, including the server
        // settings written in @Before.
        assertTrue(settings().getAll().isEmpty());
        assertEquals("", app().getToken());
        assertEquals("", app().getLoginInfo().getNickname());
        assertEquals(0, a.viewPager.getCurrentItem());
    }
}
