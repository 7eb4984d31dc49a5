/*
 * Tests the face-photo step of the card application against the stub server. start first posts the
 * card's validity query, which the server needs before it accepts a submission. It then builds
 * FaceActivity with the same extras the ID-card step passes on. submit takes the photo with
 * IDCardActivityTest.takePhoto, waits for the upload to set faceData, presses next and returns the
 * intent started as the activity finishes. The tests show that one validity query covers only one
 * submission.
 */
package com.fenlazo.buscommon.agedman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fenlazo.buscommon.R;
import com.fenlazo.buscommon.StubTest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FaceActivityTest extends StubTest {
    /** The face step as IDCardActivity opens it, after the form's validity query for the card. */
    private static FaceActivity start(String token, String cardNo, String type) throws Exception {
        // The login token is sent as code, so the server ties this card's validity query to the
        // logged-in user.
        post("app/agedManCard/queryValidity.do", "code=" + token + "&cardNo=" + cardNo);
        Intent intent = new Intent(app(), FaceActivity.class).putExtra("name", "张伟")
                .putExtra("idNo", "330102198001010018").putExtra("expireDate", "2015.03.01-长期")
                .putExtra("cardNo", cardNo).putExtra("idcardPath1", "upload/a_z.jpg")
                .putExtra("idcardPath2", "upload/b_f.jpg").putExtra("type", type);
        return Robolectric.buildActivity(FaceActivity.class, intent).setup().get();
    }

    /** Takes the face photo, waits for its upload, submits and answers the result screen's intent. */
    private static Intent submit(FaceActivity a) throws Exception {
        a.findViewById(R.id.iv_pz).performClick();
        IDCardActivityTest.takePhoto(a);
        // faceData stays null until the upload's answer arrives, and next refuses to submit before
        // then.
        assertTrue(idleUntil(() -> a.faceData != null));
        a.findViewById(R.id.btn_next).performClick();
        // The activity finishes only after it has started the result screen, so that intent is
        // waiting once isFinishing is true.
        assertTrue(idleUntil(a::isFinishing));
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void theFacePhotoUploadsAndTheEnvelopeIsFiledAsSubmitted() throws Exception {
        String token = login("13800000001", "123456");
        FaceActivity a = start(token, "5201000031", "yongjunka");
        Intent result = submit(a);
        // Drops the path's first seven characters to get the key under which the stub server
        // stored the uploaded file.
        assertTrue(server.uploads.containsKey(a.faceData.substring(7)));

        CheckResultActivity shown = Robolectric.buildActivity(CheckResultActivity.class, result).setup().get();
        assertEquals("审核成功", ((TextView) shown.findViewById(R.id.tv_result)).getText().toString());
        assertEquals("提交成功，请等待审核", ((TextView) shown.findViewById(R.id.tv_msg)).getText().toString());
        JsonArray records = server.seed.getAsJsonArray("agedRecords");
        // A new submission is appended, so the last element of the seed array is the one just
        // filed.
        JsonObject stored = records.get(records.size() - 1).getAsJsonObject();
        assertEquals("5201000031", stored.get("cardNum").getAsString());
        assertEquals("拥军卡", stored.get("cardType").getAsString());
        // Status "0" is the state a fresh submission is filed with, before any review.
        assertEquals("0", stored.get("status").getAsString());
        assertEquals(1, stored.get("userId").getAsInt());
    }

    @Test
    public void noPhotoIsRefusedAndTheServersRefusalShowsAsFailed() throws Exception {
        String token = login("13800000001", "123456");
        FaceActivity a = start(token, "3301000118", "laonianka");
        a.findViewById(R.id.iv_pz).performClick();
        IDCardActivityTest.takePhoto(a);
        // A long press offers deletion. The negative button deletes the photo, and the idle lets
        // the dialog's handler run before next is pressed.
        a.findViewById(R.id.iv_pic1).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no photo, next only shows a toast and the screen stays open, so submit below can
        // shoot again on this same activity.
        a.findViewById(R.id.btn_next).performClick();
        assertEquals("请拍照!", ShadowToast.getTextOfLatestToast());
        // This submission succeeds and uses up the validity query posted in start.
        submit(a);

        // a second submission without a new validity query
        FaceActivity again = Robolectric.buildActivity(FaceActivity.class, a.getIntent()).setup().get();
        Intent result = submit(again);
        // The default is true, so the check also fails if the success extra is missing.
        assertFalse(result.getBooleanExtra("success", true));
        assertEquals("请先核验卡片有效期", result.getStringExtra("msg"));
    }

    @Test
    public void nextWaitsForTheFacePhotosUploadEachTime() throws Exception {
        FaceActivity a = start(login("13800000001", "123456"), "3301000118", "laonianka");
        a.findViewById(R.id.iv_pz).performClick();
        IDCardActivityTest.takePhoto(a);
        // Next is pressed before the upload has answered, so the screen behaves as if no photo
        // exists.
        a.findViewById(R.id.btn_next).performClick();
        assertEquals("请拍照!", ShadowToast.getTextOfLatestToast());
        assertTrue(idleUntil(() -> a.faceData != null));
        // Clears the recorded toasts, so the final assertion can only pass on a toast raised by
        // the second press.
        ShadowToast.reset();
        a.findViewById(R.id.iv_pz).performClick();
        IDCardActivityTest.takePhoto(a);
        // A second photo starts a new upload, and next refuses again until it lands; the earlier
        // faceData is not reused.
        a.findViewById(R.id.btn_next).performClick();
        assertEquals("请拍照!", ShadowToast.getTextOfLatestToast());
    }
}
