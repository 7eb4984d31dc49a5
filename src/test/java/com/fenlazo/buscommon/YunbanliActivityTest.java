/*
 * Checks that YunbanliActivity's two entries both open AgedmanInfoActivity: ll_laonianka passes
 * type "laonianka" and ll_yongjunka passes "yongjunka". No login or server call is involved.
 */
package com.fenlazo.buscommon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenlazo.buscommon.agedman.AgedmanInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class YunbanliActivityTest extends StubTest {
    @Test
    public void bothEntriesOpenTheIdentityFormWithTheirType() {
        YunbanliActivity a = Robolectric.buildActivity(YunbanliActivity.class,
                new Intent(app(), YunbanliActivity.class)).setup().get();
        // Each click starts its activity at once, so getNextStartedActivity returns it without
        // idling.
        a.findViewById(R.id.ll_laonianka).performClick();
        Intent aged = shadowOf(a).getNextStartedActivity();
        assertEquals(AgedmanInfoActivity.class.getName(), aged.getComponent().getClassName());
        assertEquals("laonianka", aged.getStringExtra("type"));
        a.findViewById(R.id.ll_yongjunka).performClick();
        assertEquals("yongjunka", shadowOf(a).getNextStartedActivity().getStringExtra("type"));
    }
}
