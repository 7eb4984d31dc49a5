/*
 * Base of the Robolectric job tests. The @Before step starts one StubServer lazily and keeps it in
 * a static field for every later test of the JVM. It then rewrites config_user and ApiConfig's
 * static fields to point at that server and empties FileProvider's root cache. The helpers build
 * on that server. login posts straight to it and stores the session. closedUrl and
 * failThenScrollAgain simulate a network failure and recovery. idleUntil pumps the main looper,
 * where Volley delivers, until a condition holds.
 */
package com.fenlazo.buscommon;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.fenlazo.sys.SystemGlobalVar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Map;
import java.util.function.BooleanSupplier;

import config.ApiConfig;
import stubserver.StubServer;

/**
 * Base of the job tests: one stub server for the test JVM, and the app's settings (config_user,
 * as MainActivity reloads them) pointing at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTest {
    /**
     * Static and never stopped here, so the seed data and any changes a test makes carry over to
     * later tests in the same JVM.
     */
    protected static StubServer server;

    @Before
    public void pointAppAtStubServer() throws Exception {
        // Port 0, as in StartMain, and started only by the first test that runs.
        if (server == null) server = StubServer.start(0);
        // Settings are written again for every test because each test gets a new application whose
        // config_user starts empty.
        settings().edit()
                .putString("SERVICEURL", server.baseUrl())
                .putString("socketUrl", server.socketUrl())
                .putString("APPNAME", "公交通")
                .putString("VERSION_NAME", "1.0.0")
                .putString("areaType", "1")
                .putString("accessId", "test-access")
                .commit();
        // ApiConfig is set as well so code reading its statics reaches the stub server. This also
        // restores baseUrl after a test pointed it at closedUrl and did not put it back.
        ApiConfig.baseUrl = server.baseUrl();
        ApiConfig.socketUrl = server.socketUrl();
        ApiConfig.versionName = "1.0.0";
        ApiConfig.appType = "1";
        // FileProvider caches the roots of the first test's directories; each test has new ones
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    protected static SystemGlobalVar app() {
        return (SystemGlobalVar) RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config_user", Context.MODE_PRIVATE);
    }

    /** Logs in at the stub server and keeps the session as LoginActivity does; answers the token. */
    protected static String login(String phone, String password) throws Exception {
        // Both values are URL-encoded because the body is a form. The answer's obj field supplies
        // code, id, phone, nickname and photo.
        JSONObject answer = new JSONObject(post("app/login/login.do",
                "phone=" + URLEncoder.encode(phone, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")));
        JSONObject obj = answer.getJSONObject("obj");
        // The session is stored under both spellings that appear here: code goes to "code" and
        // "v", and id goes to "userid" and "userId". loginDate is today in yyyy-MM-dd form.
        settings().edit()
                .putString("code", obj.getString("code"))
                .putString("loginDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
                .putString("userid", obj.getString("id"))
                .putString("userId", obj.getString("id"))
                .putString("v", obj.getString("code"))
                .putString("phone", obj.getString("phone"))
                .putString("nickname", obj.getString("nickname"))
                .putString("photo", obj.getString("photo"))
                .commit();
        // The returned code is also the application's token, which is what later calls send.
        app().setToken(obj.getString("code"));
        app().setLoginInfo(null);
        return obj.getString("code");
    }

    /** A base URL at a loopback port nothing listens on: a network failure. */
    protected static String closedUrl() throws Exception {
        // Port 0 lets the OS choose a free loopback port. The socket closes when the try ends, so
        // the returned URL points at a port with no listener.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + s.getLocalPort() + "/";
        }
    }

    /**
     * Scrolls a paging list of 20 rows to its end with the server out of reach, checks that the
     * failure is told and the loading dialog closed, then scrolls again with the server back.
     */
    protected static void failThenScrollAgain(ListView list, BooleanSupplier loaded) throws Exception {
        // Index 19 is the last of the 20 rows, so selecting it asks for the next page while
        // baseUrl leads nowhere. idleFor moves the looper clock 100 ms ahead so delayed tasks run.
        // The loading dialog must be closed once the failure toast appears.
        ApiConfig.baseUrl = closedUrl();
        list.setSelection(19);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(idleUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The same scroll then runs against the live server, and the caller's condition decides
        // whether the page arrived.
        ApiConfig.baseUrl = server.baseUrl();
        list.setSelection(19);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(idleUntil(loaded));
    }

    /** A form POST straight to the stub server (for a test's own setup). */
    protected static String post(String path, String form) throws Exception {
        // This uses server.baseUrl directly, not ApiConfig, so it still works while a test has
        // ApiConfig pointed at closedUrl.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws on an error status here, so a refused request fails the caller
        // instead of returning a body.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            return buf.toString(StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until the condition holds (Volley delivers there), about 10 s at most. */
    protected static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // The loop makes up to 1000 passes with a 10 ms sleep each, so it gives up after about 10
        // s plus idling time. The condition is checked right after each idle, so an answer
        // delivered by the first idle returns true at once.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            Thread.sleep(10);
        }
        return false;
    }
}
