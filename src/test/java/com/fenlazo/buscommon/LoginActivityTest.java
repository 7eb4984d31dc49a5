/*
 * Robolectric tests of LoginActivity opened from the home screen. Correct credentials must finish
 * with result 100 and persist the token and user. Empty fields and a wrong password each show
 * their own toast and keep the screen open.
 */
package com.fenlazo.buscommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends StubTest {
    private LoginActivity start() {
        // act_from MainHome is the same extra the home screen's tabs send when they open login.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("act_from", "MainHome");
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private void fill(LoginActivity a, String phone, String password) {
        ((EditText) a.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) a.findViewById(R.id.et_password)).setText(password);
        a.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void loginSavesTheSessionAndReturns100() throws Exception {
        LoginActivity a = start();
        fill(a, "13800000001", "123456");
        assertTrue(idleUntil(a::isFinishing));
        assertEquals(100, shadowOf(a).getResultCode());
        String token = settings().getString("code", "");
        assertFalse(token.isEmpty());
        // With the in-memory copies cleared, the getters below must still return this login, so it
        // has to come from what was saved.
        app().setToken(null);
        app().setLoginInfo(null);
        assertEquals(token, app().getToken());
        assertEquals(1, app().getLoginInfo().getUserid());
        assertEquals("张伟", app().getLoginInfo().getNickname());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
        LoginActivity a = start();
        // The empty-field checks answer at once; only the wrong-password case waits on the server.
        fill(a, "", "x");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        fill(a, "13800000001", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        fill(a, "13800000001", "wrong");
        assertTrue(idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(a.isFinishing());
    }
}
