/*
 * Tests the user info screen and its edit screens against the seeded users 1 (13800000001) and 2
 * (13800000002). openAs logs in through LoginActivity, whose finishing marks the login done, and
 * then builds a new UserinfoActivity. uploadHeadPhoto plays both outside apps: the gallery pick,
 * then a cropper that writes a PNG to the path the screen asked for. The upload is done when the
 * screen's result code becomes 1100. The server is shared across tests, so the password test
 * restores user 2's password afterwards.
 */
package com.fenlazo.buscommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

public class UserinfoActivityTest extends StubTest {
    /** Logs in through LoginActivity, as the user does, and opens the user info screen. */
    private UserinfoActivity openAs(String phone, String password) throws Exception {
        // The act_from extra is set to "my". The session belongs to whichever user logged in last,
        // since each login overwrites config_user.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("act_from", "my")).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(idleUntil(login::isFinishing));
        // UserinfoActivity is built only after the login finished, so it reads the new session.
        return Robolectric.buildActivity(UserinfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserinfoActivity.class)).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Picks a head photo, crops it and waits for the upload's answer. */
    private static void uploadHeadPhoto(UserinfoActivity a) throws Exception {
        // The row starts ACTION_PICK for a result. Answering it with a content URI makes the
        // screen start the crop step with request code 13 and an EXTRA_OUTPUT file.
        a.findViewById(R.id.ll_head_photo).performClick();
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(13, crop.requestCode);
        // the cropper writes its output where the screen asked
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The bytes come from the stub server's app/qrcode.png, so the output file holds a PNG
        // that decodes.
        try (InputStream png = new URL(server.baseUrl() + "app/qrcode.png").openStream()) {
            Files.write(new File(output.getPath()).toPath(), png.readAllBytes());
        }
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // The upload runs in the background, so the test waits for the 1100 result code that
        // follows the server's answer.
        assertTrue(idleUntil(() -> shadowOf(a).getResultCode() == 1100));
    }

    @Test
    public void showsTheUserAndUploadsTheCroppedHeadPhoto() throws Exception {
        // The assertions below check that the later upload is stored on user 1, not on user 2 from
        // this first session.
        uploadHeadPhoto(openAs("13800000002", "654321")); // another user's session earlier in this run
        UserinfoActivity a = openAs("13800000001", "123456");
        assertEquals("zhangwei", text(a, R.id.tv_login_name));
        assertEquals("张伟", text(a, R.id.tv_name));
        assertEquals("13800000001", text(a, R.id.tv_phone));
        assertEquals("zhangwei@example.com", text(a, R.id.tv_email));

        uploadHeadPhoto(a);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The stored photo is a URL of the form baseUrl + "upload/" + key. The key after that
        // prefix must be a file the server received, and the same URL must be in config_user.
        String photo = server.userById(1).get("photo").getAsString();
        String stored = server.baseUrl() + "upload/";
        assertTrue(photo.startsWith(stored) && server.uploads.containsKey(photo.substring(stored.length())));
        assertEquals(photo, settings().getString("photo", ""));
    }

    @Test
    public void emailRowSavesTheNewEmailAndShowsItOnReturn() throws Exception {
        UserinfoActivity a = openAs("13800000002", "654321");
        // The email row starts UserModifyEmailAndPhoneActivity. Building it from that intent shows
        // the title "修改邮箱" and the current address come from the row's extras.
        a.findViewById(R.id.ll_email).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        UserModifyEmailAndPhoneActivity m = Robolectric.buildActivity(UserModifyEmailAndPhoneActivity.class, edit).setup().get();
        assertEquals("修改邮箱", text(m, R.id.layout_title));
        EditText value = m.findViewById(R.id.et_content);
        assertEquals("lina@example.com", value.getText().toString());
        value.setText("lina@new.example.com");
        m.findViewById(R.id.ok).performClick();

        assertTrue(idleUntil(m::isFinishing));
        assertEquals("lina@new.example.com", server.userById(2).get("email").getAsString());
        // The editor's result code is handed back with no data intent, and the info screen must
        // then show the new address.
        shadowOf(a).receiveResult(edit, shadowOf(m).getResultCode(), null);
        assertEquals("lina@new.example.com", text(a, R.id.tv_email));
    }

    @Test
    public void passwordRowChangesThePassword() throws Exception {
        UserinfoActivity a = openAs("13800000002", "654321");
        a.findViewById(R.id.ll_password).performClick();
        UserModifyPsdActivity p = Robolectric.buildActivity(UserModifyPsdActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        fill(p, "654321", "abc123", "abc123");

        assertTrue(idleUntil(p::isFinishing));
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // A direct login with the new password confirms the server stored it.
        assertTrue(post("app/login/login.do", "phone=13800000002&password=abc123").contains("\"success\":true"));
        // put the seed password back for the other tests
        post("app/user/updatePassword.do", "code=" + app().getToken() + "&oldPassword=abc123&newPassword=654321");
    }

    /**
     * Fills the old, new and confirm fields and taps ok. The toast, or the request, follows from
     * the first field that fails.
     */
    private static void fill(UserModifyPsdActivity p, String old, String password, String again) {
        ((EditText) p.findViewById(R.id.et_old_psd)).setText(old);
        ((EditText) p.findViewById(R.id.et_new_psd)).setText(password);
        ((EditText) p.findViewById(R.id.et_confirm_psd)).setText(again);
        p.findViewById(R.id.ok).performClick();
    }

    @Test
    public void editsStopAtTheFirstGapAndShowTheServersRefusal() throws Exception {
        // This login goes straight to the server, because this test does not use UserinfoActivity.
        login("13800000002", "654321");
        Intent psd = new Intent(RuntimeEnvironment.getApplication(), UserModifyPsdActivity.class);
        UserModifyPsdActivity p = Robolectric.buildActivity(UserModifyPsdActivity.class, psd).setup().get();
        // The first four checks are local, so their toasts appear without idling. They run in
        // order: empty old, empty new, empty confirm, then a mismatch between abc123 and abc124.
        // Only a wrong old password reaches the server, and the stored password stays 654321.
        fill(p, "", "abc123", "abc123");
        assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
        fill(p, "654321", "", "abc123");
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        fill(p, "654321", "abc123", "");
        assertEquals("请再次输入新密码", ShadowToast.getTextOfLatestToast());
        fill(p, "654321", "abc123", "abc124");
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        fill(p, "wrong", "abc123", "abc123");
        assertTrue(idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("654321", server.userById(2).get("password").getAsString());

        // The "tishi" extra becomes the empty-field message, and "property" names the field the
        // server changes.
        Intent phone = new Intent(RuntimeEnvironment.getApplication(), UserModifyEmailAndPhoneActivity.class)
                .putExtra("title", "手机号").putExtra("tishi", "请输入手机号").putExtra("content", "13800000002").putExtra("property", "phone");
        UserModifyEmailAndPhoneActivity m = Robolectric.buildActivity(UserModifyEmailAndPhoneActivity.class, phone).setup().get();
        ((EditText) m.findViewById(R.id.et_content)).setText(" ");
        m.findViewById(R.id.ok).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) m.findViewById(R.id.et_content)).setText("13800000001");
        // 13800000001 already belongs to user 1, so the server refuses and user 2's phone stays
        // unchanged.
        m.findViewById(R.id.ok).performClick();
        assertTrue(idleUntil(() -> "该手机号已被使用".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("13800000002", server.userById(2).get("phone").getAsString());
    }

    /**
     * An empty crop file gives no bitmap, so the screen toasts "文件不存在" right away and nothing is
     * uploaded.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes as a device does: an empty file gives no bitmap
    public void aCropThatCantBeReadSaysSo() throws Exception {
        UserinfoActivity a = openAs("13800000002", "654321");
        a.findViewById(R.id.ll_head_photo).performClick();
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), new byte[0]); // the cropper left its file empty
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
    }
}
