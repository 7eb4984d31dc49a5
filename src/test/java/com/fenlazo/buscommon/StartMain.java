/*
 * main runs in the plain JVM and Boot.launch runs inside Robolectric, and the two share no
 * objects. main therefore starts the server and passes its URLs, the seed's first station and the
 * PNG path through JVM-wide system properties, which launch reads back. JUnitCore runs that single
 * test method. main then prints any failure traces and exits with 0 or 1 from the result. The exit
 * is needed because Robolectric's thread would otherwise keep the JVM alive.
 */
package com.fenlazo.buscommon;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The start command (README): starts the stub server, then does the host's part in a Robolectric
 * sandbox: points config_user at the server, gives the device a location fix at the seed's first
 * station, starts the manifest's launcher activity, idles until the home page has loaded, prints
 * the texts on screen and writes a PNG of it (the first argument, else target/home.png).
 */
public class StartMain {
    public static void main(String[] args) throws Exception {
        StubServer server = StubServer.start(0);
        System.out.println("== stub server " + server.baseUrl());
        // The first entry of the seed's stations array supplies tengxunLatitude and
        // tengxunLongitude, which become the simulated device position.
        JsonObject station = server.seed.getAsJsonArray("stations").get(0).getAsJsonObject();
        // System properties are the only channel here that the sandboxed test can also read.
        System.setProperty("start.serviceUrl", server.baseUrl());
        System.setProperty("start.socketUrl", server.socketUrl());
        System.setProperty("start.lat", station.get("tengxunLatitude").getAsString());
        System.setProperty("start.lon", station.get("tengxunLongitude").getAsString());
        // With no argument the screenshot goes to target/home.png, relative to the working
        // directory.
        System.setProperty("start.png", args.length > 0 ? args[0] : "target/home.png");
        // Request.method restricts the run to Boot.launch alone.
        Result result = new JUnitCore().run(Request.method(Boot.class, "launch"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Robolectric's main thread is not a daemon: without exit the JVM would not end.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Nested, so surefire's default excludes keep it out of `mvn test`. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Boot {
        /**
         * Writes config_user the way the host would, grants location permissions and simulates a
         * fix. It then starts whatever activity the manifest declares as launcher and waits for
         * the home page to fill. Last, it prints the visible texts of the window and of any
         * showing dialogs, then renders the window into a PNG.
         */
        @Test
        public void launch() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // commit is synchronous, so the settings are stored before the launcher activity is
            // created and reads them. updateUrl is built from the same service URL, so update
            // checks also reach the stub server.
            app.getSharedPreferences("config_user", Context.MODE_PRIVATE).edit()
                    .putString("SERVICEURL", System.getProperty("start.serviceUrl"))
                    .putString("socketUrl", System.getProperty("start.socketUrl"))
                    .putString("APPNAME", app.getString(R.string.app_name))
                    .putString("VERSION_NAME", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName)
                    .putString("APPLICATION_ID", app.getPackageName())
                    .putString("areaType", "1")
                    .putString("accessId", "stub-access")
                    .putInt("ENV", 1)
                    .putString("updateUrl", System.getProperty("start.serviceUrl") + "app/appVersion/newest.do")
                    .putString("wxappid", "wxstubappid")
                    .putString("aesKey", "stub-aes-key-16b")
                    .commit();
            // Both location permissions are granted first. Without them the app's location request
            // would be refused and the simulated fix never seen.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(Double.parseDouble(System.getProperty("start.lat")));
            fix.setLongitude(Double.parseDouble(System.getProperty("start.lon")));
            fix.setTime(System.currentTimeMillis());
            // The fix gets the current time and goes to the GPS provider of the shadow
            // LocationManager.
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

            // The activity class comes from the manifest's launch intent rather than a fixed name,
            // so this follows any change of launcher.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
            View banners = activity.findViewById(R.id.ll_news_shouye);
            ExpandableListView stations = activity.findViewById(R.id.lv_busStation);
            // home loaded: banners shown and the nearby stations listed; then time for the images
            for (int i = 0; i < 2000 && !(banners.isShown() && stations.getExpandableListAdapter() != null); i++) {
                idle();
            }
            // About 100 more passes, roughly 1 s, give image loads time to finish before the
            // screenshot.
            for (int i = 0; i < 100; i++) idle();

            // The qualifiers give 360 dp at xhdpi, which is 2 px per dp, so the root is about 720
            // px wide.
            View root = activity.getWindow().getDecorView().getRootView();
            System.out.println("== " + cls.getName() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
            dump(root);
            // getShownDialogs also lists dialogs that were shown earlier, so closed ones are
            // skipped.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (!dialog.isShowing()) continue;
                System.out.println("== dialog");
                dump(dialog.getWindow().getDecorView());
            }
            // NATIVE graphics mode makes draw produce real pixels, so the bitmap holds what a
            // device would show.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("start.png"));
            // The parent directories are made first, so FileOutputStream does not fail on a
            // missing folder such as target.
            if (png.getAbsoluteFile().getParentFile() != null) png.getAbsoluteFile().getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot " + png.getAbsolutePath());
        }

        /**
         * Runs everything queued on the main looper, then sleeps so background network threads can
         * post their answers before the next pass.
         */
        private static void idle() throws InterruptedException {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        /** Texts of the views shown and at least partly inside the window. */
        private static void dump(View view) {
            // A view hidden itself or by an ancestor, or lying wholly outside the window, is
            // skipped together with its whole subtree. The rest are walked depth-first in child
            // order.
            if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                if (text != null && text.length() > 0) System.out.println(text);
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i));
            }
        }
    }
}
