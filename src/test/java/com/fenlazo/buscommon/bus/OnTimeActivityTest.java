/*
 * Puts the app's last location fix exactly on the first of two seeded stations. It then checks
 * that OnTimeActivity lists the nearby stations nearest first with their distances. A name search
 * narrows the list, and expanding a station loads its lines. Clicking a line opens
 * BusLineDetailActivity with the station it was chosen at.
 */
package com.fenlazo.buscommon.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.fenlazo.buscommon.HomeTest;
import com.fenlazo.buscommon.R;
import com.fenlazo.buscommon.bus.buslinedetail.BusLineDetailActivity;
import com.fenlazo.javabean.BusLine;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OnTimeActivityTest extends HomeTest {
    @Test
    public void stationsNearTheLastFixAreSearchableAndOpenTheirLines() throws Exception {
        JsonObject first = seedStation(0);
        JsonObject second = seedStation(1);
        app().setLatitude(first.get("tengxunLatitude").getAsDouble());
        app().setLongitude(first.get("tengxunLongitude").getAsDouble());
        OnTimeActivity a = Robolectric.buildActivity(OnTimeActivity.class, new Intent(app(), OnTimeActivity.class)).setup().get();
        // Waits for the nearby list to fill; its size is fixed by the seed data around the fix.
        assertTrue(idleUntil(() -> a.stations.size() == 12));
        assertEquals(first.get("stationName").getAsString(), a.stations.get(0).getStationName());
        // The fix equals the station's own coordinates, so its distance is shown as zero metres.
        assertEquals("0米", a.stations.get(0).getDistanceStr());

        ((EditText) a.findViewById(R.id.et_search)).setText(second.get("stationName").getAsString());
        a.findViewById(R.id.btn_search).performClick();
        assertTrue(idleUntil(() -> a.stations.size() == 1));
        assertEquals(second.get("stationName").getAsString(), a.stations.get(0).getStationName());
        // Expanding the group triggers the request for that station's lines, which arrive
        // asynchronously.
        a.lv_station.expandGroup(0);
        assertTrue(idleUntil(() -> a.stations.get(0).getBusLines().size() > 0));
        // Lets the list lay out the newly loaded children so that getChildAt can find them.
        shadowOf(Looper.getMainLooper()).idle();
        // With group 0 expanded, flat position 1 is that group's first child, and 0 is the child's
        // id.
        a.lv_station.performItemClick(a.lv_station.getChildAt(1), 1, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(BusLineDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The line passed on carries the station it was picked at, so its id must be the searched
        // station's.
        assertEquals(second.get("id").getAsInt(), ((BusLine) detail.getSerializableExtra("busLine")).getStation().getId());
    }
}
