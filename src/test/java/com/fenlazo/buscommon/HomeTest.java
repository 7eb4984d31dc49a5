/*
 * Helpers for Robolectric tests of the home screen, built on StubTest's stub server, app() and
 * settings. Tests launch MainActivity as the system would, drive it with taps that drain the main
 * looper, and then read back which screen was started or which dialog is showing. started()
 * empties the recorded start queue, so each call sees only screens started since the previous one.
 */
package com.fenlazo.buscommon;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import click.ClickUtil;

/** What the home screen's job tests share: the launch, taps, started screens, dialogs, the fix. */
public abstract class HomeTest extends StubTest {
    /**
     * Both location permissions, granted or denied together and passed to
     * onRequestPermissionsResult.
     */
    protected static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /** Starts the manifest's launcher activity as the host does. */
    protected MainActivity start() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // setup runs create, start, resume and makes the activity visible, so the first page is
        // laid out when this returns.
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    protected static <T extends Fragment> T page(MainActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** A tap past ClickUtil's fast-click window (its last click may be in an earlier test's clock). */
    protected static void tap(MainActivity a, int id) {
        ClickUtil.isFastClick();
        // Advances the paused main looper's clock by one second and runs the tasks that fall due
        // in it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.findViewById(id).performClick();
        // Runs whatever the click posted, such as fragment changes or activity starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last screen started since the last call (null: none), after the looper's due work. */
    protected static Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent last = null;
        // Empties the queue so later calls don't see these intents; only the newest is kept.
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) last = next;
        return last;
    }

    protected static void assertStarted(Class<?> screen) {
        Intent last = started();
        // Null when nothing started, which gives a plain mismatch message instead of a
        // NullPointerException.
        org.junit.Assert.assertEquals(screen.getName(), last == null ? null : last.getComponent().getClassName());
    }

    /** A shown dialog whose title or message starts with the text, or null. */
    protected static AlertDialog dialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a missing title or message into the text null before the prefix
            // test.
            if (d instanceof AlertDialog && d.isShowing() && (String.valueOf(shadowOf((AlertDialog) d).getTitle()).startsWith(text)
                    || String.valueOf(shadowOf((AlertDialog) d).getMessage()).startsWith(text))) return (AlertDialog) d;
        }
        return null;
    }

    protected static JsonObject seedStation(int index) {
        // Station objects from the stub server's seed data, in seed order.
        return server.seed.getAsJsonArray("stations").get(index).getAsJsonObject();
    }

    /** Grants location and gives the device a GPS fix metresNorth of the seed station. */
    protected static void fixNear(JsonObject station, double metresNorth) {
        shadowOf(app()).grantPermissions(LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // Metres divided by the mean Earth radius of 6371000 m give radians. For example, 100 m
        // north adds about 0.000899 degrees of latitude, and longitude stays the same.
        fix.setLatitude(station.get("tengxunLatitude").getAsDouble() + Math.toDegrees(metresNorth / 6371000));
        fix.setLongitude(station.get("tengxunLongitude").getAsDouble());
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }
}
