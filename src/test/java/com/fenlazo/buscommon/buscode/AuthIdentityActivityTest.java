/*
 * Drives the identity-entry screen through Robolectric. fill builds a fresh activity, types a name
 * and an ID number into its two fields and clicks submit. The tests read the outcome from the
 * activity's finishing state, its result code and extras, and the latest toast. A valid pair ends
 * the screen with RESULT_OK and both values returned as "name" and "idNo". A blank name or a bad
 * number keeps it open and shows a toast.
 */
package com.fenlazo.buscommon.buscode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.fenlazo.buscommon.R;
import com.fenlazo.buscommon.StubTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AuthIdentityActivityTest extends StubTest {
    /**
     * Each call builds and sets up a new activity, so the two refusals checked in one test never
     * share field contents.
     */
    private AuthIdentityActivity fill(String name, String idNo) {
        AuthIdentityActivity a = Robolectric.buildActivity(AuthIdentityActivity.class,
                new Intent(app(), AuthIdentityActivity.class)).setup().get();
        ((EditText) a.findViewById(R.id.et_name)).setText(name);
        ((EditText) a.findViewById(R.id.et_id_number)).setText(idNo);
        a.findViewById(R.id.btn_submit).performClick();
        return a;
    }

    @Test
    public void aNameAndAValidIdNumberAreReturned() {
        AuthIdentityActivity a = fill("李娜", "330102198506120028");
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("李娜", shadowOf(a).getResultIntent().getStringExtra("name"));
        assertEquals("330102198506120028", shadowOf(a).getResultIntent().getStringExtra("idNo"));
    }

    @Test
    public void anEmptyNameOrAWrongIdNumberIsRefused() {
        // A name made only of a space is refused like an empty one.
        AuthIdentityActivity a = fill(" ", "330102198506120028");
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // This number matches the accepted one in length and pattern and differs only in its final
        // character, so the refusal depends on the digits themselves.
        a = fill("李娜", "330102198506120027");
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }
}
