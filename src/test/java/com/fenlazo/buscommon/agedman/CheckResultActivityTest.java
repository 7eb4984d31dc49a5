/*
 * Checks that CheckResultActivity builds its whole screen from two extras, success and msg, and
 * that both its title-bar back control and its bottom button finish it.
 */
package com.fenlazo.buscommon.agedman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlazo.buscommon.R;
import com.fenlazo.buscommon.StubTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CheckResultActivityTest extends StubTest {
    private CheckResultActivity start(Intent intent) {
        return Robolectric.buildActivity(CheckResultActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheOutcomeItsExtrasAskForAndBackCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckResultActivity.class)
                .putExtra("success", true).putExtra("msg", "已提交");
        CheckResultActivity ok = start(intent);
        assertEquals("审核结果", ((TextView) ok.findViewById(R.id.layout_title)).getText().toString());
        assertEquals("审核成功", ((TextView) ok.findViewById(R.id.tv_result)).getText().toString());
        assertEquals("已提交", ((TextView) ok.findViewById(R.id.tv_msg)).getText().toString());
        // Robolectric's shadow records which resource the drawable was inflated from, so the
        // success image is compared by resource id.
        assertEquals(R.mipmap.img_aged_success,
                shadowOf(((ImageView) ok.findViewById(R.id.iv_result)).getDrawable()).getCreatedFromResId());
        ok.findViewById(R.id.fanhui).performClick();
        assertTrue(ok.isFinishing());

        // No extras at all: success falls back to false, so the failure text is expected.
        CheckResultActivity failed = start(new Intent(RuntimeEnvironment.getApplication(), CheckResultActivity.class));
        assertEquals("审核失败", ((TextView) failed.findViewById(R.id.tv_result)).getText().toString());
        failed.findViewById(R.id.btn_back).performClick();
        assertTrue(failed.isFinishing());
    }
}
