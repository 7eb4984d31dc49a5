/*
 * Checks the update flow against the stub server, whose newest version is 1.2.0 while the tests'
 * ApiConfig.versionName is 1.0.0. The first start marks the application as checked and offers
 * 1.2.0, and the positive button starts ACTION_VIEW on the APK URL under upload/. A second start
 * shows no offer. A checker run non-silently with the version set to 1.2.0 toasts that the app is
 * up to date.
 */
package com.fenlazo.buscommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import config.ApiConfig;

public class UpdateCheckerTest extends HomeTest {
    @Test
    public void aNewerVersionIsOfferedOnceAndANonSilentCheckSaysUpToDate() throws Exception {
        MainActivity a = start();
        assertTrue(app().isUpdateChecked());
        assertTrue(idleUntil(() -> dialog("发现新版本 1.2.0") != null));
        AlertDialog offer = dialog("发现新版本 1.2.0");
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent download = started();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(server.baseUrl() + "upload/buscommon-1.2.0.apk", download.getDataString());
        offer.dismiss();

        // Waiting for bannerAdapter gives the second start time to load the home page, so the
        // missing offer is not simply a check that has not finished yet.
        MainHomeFragment again = page(start(), MainHomeFragment.class);
        assertTrue(idleUntil(() -> again.bannerAdapter != null));
        assertNull(dialog("发现新版本"));

        // With the app's version equal to the newest, nothing is newer, so a non-silent check must
        // toast instead of staying quiet.
        ApiConfig.versionName = "1.2.0";
        UpdateChecker checker = new UpdateChecker(a);
        checker.setSilent(false);
        checker.startCheck();
        assertTrue(idleUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast())));
    }
}
