/*
 * Tests the IC-card application form. start logs in, opens ICCardApplyActivity and waits until the
 * card-type and site lookups have given both spinners adapters. takePhoto plays the camera's part
 * by writing a JPEG into the file the capture intent named and returning RESULT_OK; the screen
 * then uploads the photo and stores its server path in idCardFront or idCardBack. The tests walk
 * through btn_next's checks, which run in a fixed order and stop at the first failure. A complete
 * form ends with an order posted to the stub server and a payment attempted by Alipay or WeChat.
 */
package com.fenlazo.buscommon.iccardrecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Spinner;

import com.fenlazo.buscommon.R;
import com.fenlazo.buscommon.StubTest;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import config.ApiConfig;

public class ICCardApplyActivityTest extends StubTest {
    private ICCardApplyActivity start() throws Exception {
        login("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ICCardApplyActivity.class);
        ICCardApplyActivity a = Robolectric.buildActivity(ICCardApplyActivity.class, intent).setup().get();
        // Both spinners are filled after start-up; checks on their selections are meaningful only
        // once the adapters exist.
        assertTrue(idleUntil(() -> a.sp_site.getAdapter() != null && a.spCardType.getAdapter() != null));
        return a;
    }

    private static String name(Spinner spinner, int position) {
        // Spinner items are maps, and the shown label is stored under "name".
        return ((Map<?, ?>) spinner.getAdapter().getItem(position)).get("name").toString();
    }

    /** The camera writes a JPEG where the screen asked it to, then answers RESULT_OK. */
    private static void takePhoto(ICCardApplyActivity a, ImageView slot) throws Exception {
        slot.performClick();
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // FileProvider's "cache" root is the external cache dir (res/xml/file_paths.xml)
        assertEquals("cache", output.getPathSegments().get(0));
        // Only the URI's last segment is used, and it is joined to the external cache dir, which
        // matches because the "cache" root maps there.
        try (OutputStream out = new FileOutputStream(new File(a.getExternalCacheDir(), output.getLastPathSegment()))) {
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // No result data is needed, because the screen reads the photo from the file it named in
        // EXTRA_OUTPUT.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    private static String next(ICCardApplyActivity a) {
        a.btn_next.performClick();
        // Returns the latest toast, which is the message of the first failing check. It is used
        // only where some check is expected to fail.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Two ID photos and a headshot upload, the form is filled, and Alipay answers unpaid. */
    @Test
    public void newCardUploadsPhotosAndOrdersByAlipay() throws Exception {
        // Without these permissions, a tap on a photo slot shows the prompt instead of opening the
        // camera, as the next test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ICCardApplyActivity a = start();
        // Each spinner starts with a placeholder at position 0, so leaving position 0 selected
        // counts as nothing chosen.
        assertEquals(3, a.spCardType.getAdapter().getCount());
        assertEquals("请选择卡类型", name(a.spCardType, 0));
        assertEquals("学生卡", name(a.spCardType, 2));
        assertEquals("请选择站点", name(a.sp_site, 0));
        assertEquals("火车站服务网点", name(a.sp_site, 1));

        takePhoto(a, a.iv_pic1);
        assertTrue(idleUntil(() -> a.idCardFront != null));
        takePhoto(a, a.iv_pic2);
        assertTrue(idleUntil(() -> a.idCardBack != null));
        // The stored address is "upload/" followed by the key the stub server recorded the upload
        // under.
        assertTrue(server.uploads.containsKey(a.idCardFront.substring("upload/".length())));
        assertEquals("1", a.iv_pic1.getTag());
        a.iv_pic2.performLongClick();
        // The negative button of the long-press dialog removes the back photo. With fewer than two
        // photo files left, the first check fails again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请拍摄身份证正反面!", next(a));
        // the retaken side's address arrives before the headshot is picked
        String firstBack = a.idCardBack;
        takePhoto(a, a.iv_pic2);
        // The wait for a changed back address ensures the order later uses the retaken upload.
        assertTrue(idleUntil(() -> !firstBack.equals(a.idCardBack)));

        a.tv_zhengjian.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // The headshot comes from a picker as a file URI; the label changes to "已上传" once it has
        // uploaded.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(a.getCacheDir(), "headshot.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(idleUntil(() -> "已上传".equals(a.tv_zhengjian.getText().toString())));

        a.etName.setText("张伟");
        a.etIdNo.setText("330102198001010018");
        a.et_idCardAddress.setText("杭州市西湖区文三路1号");
        a.etPhone.setText("13800000001");
        // Positions 1 and 2 skip the placeholders.
        a.spCardType.setSelection(1);
        a.sp_site.setSelection(2);
        // Choosing Alipay gives the order payType "2"; the WeChat choice in the next test gives
        // "1".
        a.rlAlipay.performClick();
        a.cb_yinsi.setChecked(true);
        a.cb_yinsi_sf.setChecked(true);
        // Orders are recorded in sequence, so the index taken before submitting finds this
        // submission's order.
        int before = server.orders.size();
        a.btn_next.performClick();
        assertTrue(idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast())));
        JsonObject order = server.orders.get(before);
        assertEquals(1, order.get("orderType").getAsInt());
        assertEquals("2", order.get("payType").getAsString());
        assertFalse(a.isFinishing());
    }

    @Test
    public void photoPromptKeepsItsDateAndNextChecksRunInOrder() throws Exception {
        ICCardApplyActivity a = start();
        // no camera permission: the prompt shows, and the stored date renews only when over two days old
        SharedPreferences config = a.getSharedPreferences("config", Context.MODE_PRIVATE);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String today = day.format(new Date());
        String yesterday = day.format(new Date(System.currentTimeMillis() - 86400000L));
        String lastWeek = day.format(new Date(System.currentTimeMillis() - 7 * 86400000L));
        // Removing the date first makes the first tap store today's date.
        config.edit().remove("photoAuthDate").commit();
        a.iv_pic1.performClick();
        assertEquals(today, config.getString("photoAuthDate", ""));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // A date only a day old stays unchanged on the next tap.
        config.edit().putString("photoAuthDate", yesterday).commit();
        a.iv_pic1.performClick();
        assertEquals(yesterday, config.getString("photoAuthDate", ""));
        // A date a week old is renewed to today.
        config.edit().putString("photoAuthDate", lastWeek).commit();
        a.iv_pic2.performClick();
        assertEquals(today, config.getString("photoAuthDate", ""));
        // None of these taps starts the camera, because the camera permission was never granted
        // here.
        assertEquals(null, shadowOf(a).getNextStartedActivityForResult());

        assertEquals("请拍摄身份证正反面!", next(a));
        // Two entries in uploadFiles pass the first check without a camera or upload; the address
        // fields are then set directly for the same reason.
        a.uploadFiles.put("a.jpg", new File("a.jpg"));
        a.uploadFiles.put("b.jpg", new File("b.jpg"));
        assertEquals("请拍摄身份证正面", next(a));
        a.idCardFront = "upload/a.jpg";
        assertEquals("请拍摄身份证反面", next(a));
        a.idCardBack = "upload/b.jpg";
        assertEquals("请输入身份证号码", next(a));
        // This number is present but invalid. Validity is checked only after the name, so the name
        // message comes first.
        a.etIdNo.setText("330102198001010019");
        assertEquals("请输入姓名", next(a));
        a.etName.setText("张伟");
        assertEquals("请输入正确的身份证号", next(a));
        a.etIdNo.setText("330102198001010018");
        assertEquals("请输入地址", next(a));
        a.et_idCardAddress.setText("杭州市西湖区文三路1号");
        assertEquals("手机号码不能为空", next(a));
        a.etPhone.setText("13800000001");
        assertEquals("请选择办卡类型", next(a));
        a.spCardType.setSelection(1);
        assertEquals("请选择自取站点", next(a));
        a.sp_site.setSelection(1);
        assertEquals("请选择充值方式", next(a));
        a.rlWeixinpay.performClick();
        assertEquals("请阅读并同意《用户协议与隐私政策》", next(a));
        a.cb_yinsi.setChecked(true);
        assertEquals("请阅读并同意相关证件的使用", next(a));
        a.cb_yinsi_sf.setChecked(true);
        int before = server.orders.size();
        a.btn_next.performClick();
        // WeChat: the served SDK finds no WeChat app, so the screen stays
        assertTrue(idleUntil(() -> a.wxApi != null));
        assertEquals("1", server.orders.get(before).get("payType").getAsString());
        assertFalse(a.isFinishing());
    }

    /** The back side is taken before the front's upload has answered: each address stays with its side. */
    @Test
    public void eachUploadAnswerStaysWithItsSide() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ICCardApplyActivity a = start();
        takePhoto(a, a.iv_pic1);
        takePhoto(a, a.iv_pic2);
        assertTrue(idleUntil(() -> a.idCardFront != null && a.idCardBack != null));
        // Each slot's R.id.photo_file tag holds its own file name. Each address must end with its
        // own slot's name, so a late answer for the front can never land in idCardBack.
        assertTrue(a.idCardFront.endsWith((String) a.iv_pic1.getTag(R.id.photo_file)));
        assertTrue(a.idCardBack.endsWith((String) a.iv_pic2.getTag(R.id.photo_file)));
    }

    @Test
    public void aFailedLookupClosesTheLoadingDialogAndSaysSo() throws Exception {
        login("13800000001", "123456");
        // With baseUrl switched to closedUrl(), the start-up lookups fail with the network-error
        // toast, and the loading dialog must be dismissed afterwards.
        ApiConfig.baseUrl = closedUrl();
        Robolectric.buildActivity(ICCardApplyActivity.class, new Intent(RuntimeEnvironment.getApplication(), ICCardApplyActivity.class)).setup();
        assertTrue(idleUntil(() -> "网络错误，访问失败！".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
