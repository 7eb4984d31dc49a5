/*
 * Tests the ID-card photo step and provides takePhoto, which FaceActivityTest also uses. takePhoto
 * pops the pending camera intent and checks that it is an image capture aimed at
 * cache/picTemp.jpg. It writes a real JPEG at that file in the external cache directory, then
 * delivers RESULT_OK. The tests cover: both sides uploading and their server paths reaching
 * FaceActivity; the permission prompt and its two-day repeat rule, kept in the config preferences;
 * deletion by long press; answers that arrive after both shots; a side shot twice; and failed
 * uploads.
 */
package com.fenlazo.buscommon.agedman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.fenlazo.buscommon.R;
import com.fenlazo.buscommon.StubTest;

import config.ApiConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IDCardActivityTest extends StubTest {
    /** The camera: writes a JPEG where the screen asked it to, then answers RESULT_OK. */
    static void takePhoto(Activity a) throws Exception {
        // The pending request keeps its request code; receiveResult below matches on this intent,
        // so the activity gets the code it asked with.
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // file_paths.xml: "cache" is the external cache directory
        assertEquals("/cache/picTemp.jpg", out.getPath());
        // The file is written before the result is delivered, so the activity finds the photo when
        // it handles RESULT_OK.
        try (OutputStream o = new FileOutputStream(new File(a.getExternalCacheDir(), "picTemp.jpg"))) {
            // A blank 64 by 40 bitmap compressed at quality 90 is enough for a decodable JPEG to
            // upload.
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
    }

    private static IDCardActivity startWithCamera() throws Exception {
        login("13800000001", "123456");
        // Granting both permissions up front skips the prompt path, which a separate test
        // exercises.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        return start();
    }

    private static void shoot(IDCardActivity a, int button) throws Exception {
        a.findViewById(button).performClick();
        takePhoto(a);
    }

    /**
     * Neither logs in nor grants permissions; callers must do both before calling this.
     */
    static IDCardActivity start() {
        Intent intent = new Intent(app(), IDCardActivity.class).putExtra("name", "张伟")
                .putExtra("idNo", "330102198001010018").putExtra("expireDate", "2015.03.01-长期")
                .putExtra("cardNo", "3301000118").putExtra("type", "laonianka");
        return Robolectric.buildActivity(IDCardActivity.class, intent).setup().get();
    }

    @Test
    public void bothPhotosUploadAndFaceActivityGetsTheirPaths() throws Exception {
        login("13800000001", "123456");
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        IDCardActivity a = start();
        a.findViewById(R.id.iv_pz1).performClick();
        takePhoto(a);
        // pic1Url is set only when the first side's upload answers, so it must be awaited before
        // the second shot.
        assertTrue(idleUntil(() -> a.pic1Url != null));
        a.findViewById(R.id.iv_pz2).performClick();
        takePhoto(a);
        assertTrue(idleUntil(() -> a.pic2Url != null));
        a.findViewById(R.id.btn_next).performClick();

        Intent face = shadowOf(a).getNextStartedActivity();
        assertEquals(FaceActivity.class.getName(), face.getComponent().getClassName());
        // Each path's first seven characters are dropped to get the key of the stored upload; a
        // non-null entry proves the server received both photos.
        assertNotNull(server.uploads.get(face.getStringExtra("idcardPath1").substring(7)));
        assertNotNull(server.uploads.get(face.getStringExtra("idcardPath2").substring(7)));
    }

    @Test
    public void withoutPermissionsThePromptFollowsTheTwoDayRule() throws Exception {
        login("13800000001", "123456");
        IDCardActivity a = start();
        a.findViewById(R.id.iv_pz1).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // Without permissions, tapping a photo slot shows the explanatory prompt instead of
        // opening the camera.
        assertTrue(shadowOf(prompt).getMessage().toString().contains("拍照权限和访问本地存储权限"));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle runs the button's click handling, which issues the runtime permission request
        // checked below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3000, shadowOf(a).getLastRequestedPermission().requestCode);

        // asked today: within two days only a toast
        a.findViewById(R.id.iv_pz2).performClick();
        assertEquals("请手动授予拍照权限和访问本地存储权限", ShadowToast.getTextOfLatestToast());
        // The latest dialog is still the first prompt, so no second prompt was shown within the
        // window.
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
        // asked three days ago: the prompt again
        String threeDaysAgo = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 3 * 86400000L));
        // commit writes synchronously, so the click below already reads the older date.
        a.getSharedPreferences("config", 0).edit().putString("photoAuthDate", threeDaysAgo).commit();
        a.findViewById(R.id.iv_pz2).performClick();
        assertNotSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void nextNeedsTwoPhotosAndALongPressOffersDelete() throws Exception {
        login("13800000001", "123456");
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        IDCardActivity a = start();
        a.findViewById(R.id.iv_pz1).performClick();
        takePhoto(a);
        assertTrue(idleUntil(() -> a.pic1Url != null));
        a.findViewById(R.id.iv_pz2).performClick();
        takePhoto(a);
        assertTrue(idleUntil(() -> a.pic2Url != null));

        a.findViewById(R.id.iv_pic1).performLongClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否删除?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After deletion the image's tag goes back to "0", the value of an empty slot.
        assertEquals("0", a.findViewById(R.id.iv_pic1).getTag());
        a.findViewById(R.id.btn_next).performClick();
        assertEquals("图片不能少于两张!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bothSidesTakenBeforeTheAnswersWaitAndLandInTheirOwnSlots() throws Exception {
        IDCardActivity a = startWithCamera();
        shoot(a, R.id.iv_pz1);
        shoot(a, R.id.iv_pz2);
        a.findViewById(R.id.btn_next).performClick();
        // Both shots were taken before any upload answered, so neither URL is set yet and next
        // refuses.
        assertEquals("图片不能少于两张!", ShadowToast.getTextOfLatestToast());
        assertTrue(idleUntil(() -> a.pic1Url != null && a.pic2Url != null));
        // The first side's URL carries _z_ and the second's _f_, which shows each late answer was
        // stored in the slot it was shot for.
        assertTrue(a.pic1Url, a.pic1Url.contains("_z_"));
        assertTrue(a.pic2Url, a.pic2Url.contains("_f_"));
    }

    @Test
    public void theFirstSideTakenTwiceIsNotBothSides() throws Exception {
        IDCardActivity a = startWithCamera();
        shoot(a, R.id.iv_pz1);
        assertTrue(idleUntil(() -> a.pic1Url != null));
        String first = a.pic1Url;
        shoot(a, R.id.iv_pz1);
        // The second shot of side 1 replaces pic1Url with a new path and leaves side 2 empty.
        assertTrue(idleUntil(() -> a.pic1Url != null && !first.equals(a.pic1Url)));
        a.findViewById(R.id.btn_next).performClick();
        assertEquals("图片不能少于两张!", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void aFailedUploadIsShownAndItsSideStaysEmpty() throws Exception {
        IDCardActivity a = startWithCamera();
        // With the base URL at closedUrl() the upload fails as a network error; the URL is set
        // back before the next shot.
        ApiConfig.baseUrl = closedUrl();
        shoot(a, R.id.iv_pz1);
        assertTrue(idleUntil(() -> "网络错误，访问失败！".equals(ShadowToast.getTextOfLatestToast())));
        ApiConfig.baseUrl = server.baseUrl();
        // With a reachable server but a rejected token, the failure comes from the server's answer
        // and gets its own toast.
        app().setToken("expired");
        shoot(a, R.id.iv_pz2);
        assertTrue(idleUntil(() -> "照片上传失败".equals(ShadowToast.getTextOfLatestToast())));
        // Neither failed side was filled, so next still refuses.
        a.findViewById(R.id.btn_next).performClick();
        assertEquals("图片不能少于两张!", ShadowToast.getTextOfLatestToast());
    }
}
