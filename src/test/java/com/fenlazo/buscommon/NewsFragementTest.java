/*
 * Drives the news tab against the stub server. The first page holds ten rows, and scrolling to its
 * last row loads the next page, which brings the count to twelve. Clicking a row then opens
 * NoticeDetailActivity. Row 0 shows its title and text, while row 2 opens a web page in the
 * WebView.
 */
package com.fenlazo.buscommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlazo.buscommon.gonggao.NoticeDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NewsFragementTest extends HomeTest {
    @Test
    public void theNewsTabPagesTheNewsAndItsRowsOpenTheirDetail() throws Exception {
        MainActivity a = start();
        tap(a, R.id.navigation_news);
        NewsFragement news = page(a, NewsFragement.class);
        ListView list = news.pullListView.getRefreshableView();
        assertTrue(idleUntil(() -> news.adapter.getCount() == 10));
        // Index 9 is the last row of the first page, and selecting it is what asks for the next
        // page, so the adapter grows from 10 to 12.
        list.setSelection(9);
        assertTrue(idleUntil(() -> news.adapter.getCount() == 12));

        shadowOf(list).performItemClick(0);
        // The intent the row click started is built into a real NoticeDetailActivity, so its views
        // can be read.
        NoticeDetailActivity text = Robolectric.buildActivity(NoticeDetailActivity.class, started()).setup().get();
        assertEquals("新能源公交车投入运营", ((TextView) text.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("首批五十辆新能源公交车今日投入运营。", ((TextView) text.findViewById(R.id.tv_content)).getText().toString().trim());
        shadowOf(list).performItemClick(2);
        // The second detail screen gets its own intent from the row-2 click, so it is independent
        // of the first screen.
        NoticeDetailActivity page = Robolectric.buildActivity(NoticeDetailActivity.class, started()).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("https://www.example.com/news/civilized-riding.html", shadowOf(web).getLastLoadedUrl());
    }
}
