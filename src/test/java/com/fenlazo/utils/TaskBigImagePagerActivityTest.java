/*
 * Checks the image pager screen and that it leaves no request threads behind. The first test
 * stores three copies of the server's QR image under new names, so there are three URLs with one
 * picture. It opens the pager at index 1 and checks that the one-based indicator follows
 * setCurrentItem. It then polls the fragments for the page of the first URL until its ImageView
 * holds a bitmap that isn't the 64 px placeholder. The second test counts Volley NetworkDispatcher
 * threads before and after building and destroying the screen with no extras.
 */
package com.fenlazo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.NetworkDispatcher;
import com.fenlazo.buscommon.R;
import com.fenlazo.buscommon.StubTest;
import com.fenlazo.view.HackyViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class TaskBigImagePagerActivityTest extends StubTest {
    @Test
    public void onePagePerUrlAndTheIndicatorFollowsThePage() throws Exception {
        ArrayList<String> urls = new ArrayList<>();
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            // Reads the bytes of the server's QR image so that store() can publish them again
            // under each new name.
            try (InputStream png = new URL(server.baseUrl() + "app/qrcode.png").openStream()) {
                urls.add(server.baseUrl() + server.store(name, png.readAllBytes()));
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskBigImagePagerActivity.class)
                .putStringArrayListExtra("image_urls", urls).putExtra("image_index", 1);
        TaskBigImagePagerActivity a = Robolectric.buildActivity(TaskBigImagePagerActivity.class, intent).setup().get();
        HackyViewPager pager = a.findViewById(R.id.pager);
        TextView indicator = a.findViewById(R.id.indicator);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("2/3", indicator.getText().toString());
        pager.setCurrentItem(2);
        // The indicator text is checked right after setCurrentItem, with no idling between.
        assertEquals("3/3", indicator.getText().toString());
        pager.setCurrentItem(0);
        assertEquals("1/3", indicator.getText().toString());

        // the page shown holds the first URL's picture (the placeholder is 64 px, the picture 240)
        assertTrue(idleUntil(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (f instanceof TaskBigImagePagerActivity.ImageDetailFragment && f.getView() != null
                        && urls.get(0).equals(f.getArguments().getString("url"))) {
                    ImageView image = f.getView().findViewById(R.id.image);
                    return image.getDrawable() instanceof BitmapDrawable && image.getDrawable().getIntrinsicWidth() != 64;
                }
            }
            return false;
        }));
    }

    private static long requestThreads() {
        // Volley's NetworkDispatcher threads run while a request queue is started, so their count
        // shows whether opening the screen left a queue running.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void openingAndClosingStartsNoRequestThreads() {
        long before = requestThreads();
        Robolectric.buildActivity(TaskBigImagePagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TaskBigImagePagerActivity.class)).setup().destroy();
        // Equal counts before and after mean the screen started no dispatcher thread that outlived
        // it.
        assertEquals(before, requestThreads());
    }
}
