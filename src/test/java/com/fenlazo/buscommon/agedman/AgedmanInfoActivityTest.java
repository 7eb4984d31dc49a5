/*
 * Tests the identity form of AgedmanInfoActivity, opened with type "laonianka" for logged-in user
 * 1. The local checks run in a fixed order and stop at the first failure, each answering with a
 * toast. Only a complete form reaches the stub server, which decides by the card's expiry whether
 * the photo step, IDCardActivity, may open. A failed query must toast "网络异常" and close the loading
 * dialog.
 */
package com.fenlazo.buscommon.agedman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenlazo.buscommon.R;
import com.fenlazo.buscommon.StubTest;
import com.fenlazo.buscommon.usercenter.YinsixieyiActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import config.ApiConfig;

public class AgedmanInfoActivityTest extends StubTest {
    /**
     * Every test opens the form with type "laonianka", which IDCardActivity receives in turn.
     */
    private AgedmanInfoActivity start() {
        Intent intent = new Intent(app(), AgedmanInfoActivity.class).putExtra("type", "laonianka");
        return Robolectric.buildActivity(AgedmanInfoActivity.class, intent).setup().get();
    }

    private static void set(AgedmanInfoActivity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Taps next and answers the toast it leads to (after the server's answer, if it asks). */
    private static String next(AgedmanInfoActivity a) throws Exception {
        // Toasts are reset first, so a toast left from the previous tap is not taken as this tap's
        // answer. If none arrives within about 10 s the result is null, because idleUntil's result
        // is ignored.
        ShadowToast.reset();
        a.findViewById(R.id.btn_next).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Opens the date picker the field shows, taps one of its buttons and idles so the chosen date
     * lands in the field.
     */
    private static void pick(AgedmanInfoActivity a, int field, int button) {
        a.findViewById(field).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aValidFormWithADueCardOpensThePhotoStep() throws Exception {
        login("13800000001", "123456");
        AgedmanInfoActivity a = start();
        set(a, R.id.et_idNo, "330102198001010018");
        set(a, R.id.et_name, "张伟");
        // The positive button keeps the picker's start, today. The second picker's neutral button
        // is 长期, so expireDate becomes today's yyyy.MM.dd joined to 长期 by "-".
        pick(a, R.id.tv_expireDate1, DialogInterface.BUTTON_POSITIVE);
        pick(a, R.id.tv_expireDate2, DialogInterface.BUTTON_NEUTRAL);
        set(a, R.id.et_cardNo, "3301000118");
        ((CheckBox) a.findViewById(R.id.cb_yinsi)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.cb_yinsi_sf)).setChecked(true);
        // The card 3301000118 passes the server's expiry check, so the form finishes and hands its
        // fields to IDCardActivity.
        a.findViewById(R.id.btn_next).performClick();

        assertTrue(idleUntil(a::isFinishing));
        Intent photos = shadowOf(a).getNextStartedActivity();
        assertEquals(IDCardActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals("张伟", photos.getStringExtra("name"));
        assertEquals("330102198001010018", photos.getStringExtra("idNo"));
        // the pickers start at today; the second offers 长期
        assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date()) + "-长期", photos.getStringExtra("expireDate"));
        assertEquals("3301000118", photos.getStringExtra("cardNo"));
        assertEquals("laonianka", photos.getStringExtra("type"));
    }

    @Test
    public void checksStopAtTheFirstFailureAndTheServerDecidesTheRest() throws Exception {
        login("13800000001", "123456");
        AgedmanInfoActivity a = start();
        // 330102198001010019 and 330102198001010018 differ only in the last digit. The first is
        // refused as an ID number, the second accepted.
        assertEquals("请输入身份证号码", next(a));
        set(a, R.id.et_idNo, "330102198001010019");
        assertEquals("请输入姓名", next(a));
        set(a, R.id.et_name, "张伟");
        assertEquals("请输入正确的身份证号", next(a));
        set(a, R.id.et_idNo, "330102198001010018");
        set(a, R.id.tv_expireDate1, "2015.03.01");
        assertEquals("请选择身份证有效期", next(a));
        set(a, R.id.tv_expireDate2, "2035.03.01");
        assertEquals("请输入卡号", next(a));
        set(a, R.id.et_cardNo, "3301000226");
        // Both checkboxes are checked only after the card number, and the agreement box comes
        // before the documents box.
        assertEquals("请阅读并同意《用户协议与隐私政策》", next(a));
        ((CheckBox) a.findViewById(R.id.cb_yinsi)).setChecked(true);
        assertEquals("请阅读并同意相关证件的使用", next(a));
        ((CheckBox) a.findViewById(R.id.cb_yinsi_sf)).setChecked(true);
        // 3301000226 expires 2099-06-30: far more than 28 days away
        assertEquals("到期日：2099-06-30，请在距到期日28内申请", next(a));
        set(a, R.id.et_cardNo, "999");
        // An unknown card number is refused by the server. Neither server refusal starts an
        // activity.
        assertEquals("卡号不存在", next(a));
        assertNull(shadowOf(a).getNextStartedActivity());

        // The agreement text opens YinsixieyiActivity whatever the form's state.
        a.findViewById(R.id.tv_yinsi).performClick();
        assertEquals(YinsixieyiActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedValidityQueryClosesTheLoadingDialog() throws Exception {
        login("13800000001", "123456");
        AgedmanInfoActivity a = start();
        set(a, R.id.et_idNo, "330102198001010018");
        set(a, R.id.et_name, "张伟");
        set(a, R.id.tv_expireDate1, "2015.03.01");
        set(a, R.id.tv_expireDate2, "2035.03.01");
        set(a, R.id.et_cardNo, "3301000118");
        ((CheckBox) a.findViewById(R.id.cb_yinsi)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.cb_yinsi_sf)).setChecked(true);
        // Every local check passes, so only the network fails. baseUrl stays at the closed port
        // until the next test's @Before restores it.
        ApiConfig.baseUrl = closedUrl();
        assertEquals("网络异常", next(a));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
