/*
 * Tests the bus line detail screen against the stub server. start builds the intent the way the
 * home page does: a BusLine from the seed, set at its first station. launch keeps every controller
 * so that @After can pause, stop and destroy each screen. Live-bus tests bind BusLineRoutes.clock
 * to looper uptime, so the server's cars move only as the test advances the main looper. They
 * restore the wall clock in finally. The remaining tests cover the header and app types, reversal,
 * the minute-by-minute next departure, the timetable, the route map, and car-to-station matching.
 */
package com.fenlazo.buscommon.bus.buslinedetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.fenlazo.buscommon.R;
import com.fenlazo.buscommon.StubTest;
import com.fenlazo.javabean.BusCar;
import com.fenlazo.javabean.BusLine;
import com.fenlazo.javabean.Station;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import config.ApiConfig;
import stubserver.BusLineRoutes;

public class BusLineDetailActivityTest extends StubTest {
    /**
     * Controllers of every screen built in a test, which are torn down after it.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void destroyScreens() {
        for (ActivityController<?> c : started) c.pause().stop().destroy();
    }

    private static JsonObject seedLine(int id) {
        for (JsonElement e : server.seed.getAsJsonArray("lines")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        // Fails the test with the missing id if the seed has no such line.
        throw new AssertionError(id);
    }

    /** Opens the line as the home page does: the BusLine of its list, chosen at the line's first station. */
    private BusLineDetailActivity start(int lineId) throws Exception {
        BusLine line = new Gson().fromJson(seedLine(lineId), BusLine.class);
        Station at = new Station();
        // The starting station is the first id of the line's stationIds, as when the line is
        // chosen from its first stop.
        at.setId(seedLine(lineId).getAsJsonArray("stationIds").get(0).getAsInt());
        line.setStation(at);
        Bundle bundle = new Bundle();
        bundle.putSerializable("busLine", line);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusLineDetailActivity.class).putExtras(bundle);
        BusLineDetailActivity a = launch(BusLineDetailActivity.class, intent);
        // The adapter is set only after the station list has loaded, so this wait makes every
        // returned screen ready to read.
        assertTrue(idleUntil(() -> a.lv_busStation.getAdapter() != null));
        return a;
    }

    private <T extends android.app.Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    private static View row(BusLineDetailActivity a, int i) {
        return a.lv_busStation.getAdapter().getView(i, null, a.lv_busStation);
    }

    private static String text(View v, int id) {
        TextView t = v.findViewById(id);
        // Hidden views count as absent, so tests can assert null for a field the row doesn't show.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
    }

    private static List<String> names(BusLineDetailActivity a) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < a.lv_busStation.getCount(); i++) names.add(text(row(a, i), R.id.tvStation));
        return names;
    }

    private static List<String> seedNames(int lineId) {
        List<String> names = new ArrayList<>();
        for (JsonElement id : seedLine(lineId).getAsJsonArray("stationIds")) {
            // Looks stations up by id minus one, so the seed's stations array must be ordered by
            // id starting at 1.
            names.add(server.seed.getAsJsonArray("stations").get(id.getAsInt() - 1).getAsJsonObject().get("stationName").getAsString());
        }
        return names;
    }

    @Test
    public void stationsLoadInOrderWithTheLineHeader() throws Exception {
        BusLineDetailActivity a = start(101);
        assertEquals("7路", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("方向：吴山广场", a.tv_stopStation.getText().toString());
        assertEquals("票价:2元", a.tv_price.getText().toString());
        assertEquals("06:00-22:00", a.tv_time.getText().toString());
        assertEquals(List.of("武林广场", "凤起路口", "庆春路口", "龙翔桥", "解放路口", "吴山广场"), names(a));
        // The connector line is hidden above the first row and below the last one.
        assertEquals(View.INVISIBLE, row(a, 0).findViewById(R.id.lineTop).getVisibility());
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.lineBottow).getVisibility());
        assertEquals(View.VISIBLE, row(a, 5).findViewById(R.id.lineTop).getVisibility());
        assertEquals(View.INVISIBLE, row(a, 5).findViewById(R.id.lineBottow).getVisibility());
        assertTrue(a.tv_map.isShown() && a.tv_nextSendTime.isShown());

        // ApiConfig.appType is static and read during setup, so it is changed before each start
        // and differs between the screens built here.
        ApiConfig.appType = "5";
        BusLineDetailActivity five = start(101);
        assertFalse(five.tv_map.isShown() || five.tv_nextSendTime.isShown());
        assertTrue(five.tv_time.isShown());
        ApiConfig.appType = "2";
        BusLineDetailActivity two = start(101);
        assertFalse(two.tv_time.isShown());
        assertTrue(two.tv_map.isShown());
    }

    /** Runs the looper ms on (to the next poll), then until the socket's answer has refreshed the list. */
    private static void poll(long ms, int[] refreshes) throws InterruptedException {
        // Records the refresh count before the poll's time is run off. Answers come on the
        // socket's own thread and post to the main looper, so the loop keeps idling in 20 ms steps
        // until the count rises.
        int before = refreshes[0];
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        assertTrue(idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return refreshes[0] > before;
        }));
    }

    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.ivArrive)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void liveBusesFollowTheSocketEveryEightSeconds() throws Exception {
        long t0 = SystemClock.uptimeMillis();
        // Time since t0 in looper uptime: idling the looper is the only thing that moves the cars,
        // so positions at each poll are fixed.
        BusLineRoutes.clock = () -> SystemClock.uptimeMillis() - t0; // the cars move with the looper
        try {
            BusLineDetailActivity a = start(101);
            assertTrue(idleUntil(() -> a.socketClient.isOpen()));
            // An array so the anonymous observer can increment the count.
            int[] refreshes = {0};
            a.lv_busStation.getAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    refreshes[0]++;
                }
            });
            // first poll at 3 s: the three cars stand at stations 1, 3 and 5
            poll(3000, refreshes);
            assertEquals("浙A10101", text(row(a, 0), R.id.tv_location2));
            assertEquals("浙A10102", text(row(a, 2), R.id.tv_location2));
            assertEquals(R.mipmap.icon_station_yidao, icon(row(a, 2)));
            assertEquals(R.mipmap.icon_station_weidao, icon(row(a, 1)));
            // 8 s on every car has left its station; the one nearest the first station keeps the server's state 0
            poll(8000, refreshes);
            assertEquals("浙A10101", text(row(a, 0), R.id.tv_location1));
            // Once the car has left its station, tv_location2 is hidden and reads as null.
            assertEquals(null, text(row(a, 2), R.id.tv_location2));
            assertEquals("浙A10102", text(row(a, 2), R.id.tv_location3));
            assertEquals(R.mipmap.icon_station_weidao, icon(row(a, 2)));
        } finally {
            // Restores the wall clock even on failure, so other tests see the server's normal car
            // movement.
            BusLineRoutes.clock = System::currentTimeMillis;
        }
    }

    @Test
    public void socketAnswersChangeTheRowsOnTheMainThreadOnly() throws Exception {
        long t0 = SystemClock.uptimeMillis();
        BusLineRoutes.clock = () -> SystemClock.uptimeMillis() - t0;
        try {
            BusLineDetailActivity a = start(101);
            assertTrue(idleUntil(() -> a.socketClient.isOpen()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // The next-departure request has answered, so it cannot be the task that runs next.
            assertTrue(idleUntil(() -> a.tv_nextSendTime.length() > 0));
            // the first poll goes out at 3 s and runs alone: an idle past it could run the answer too
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(t0 + 2999 - SystemClock.uptimeMillis()));
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertEquals(t0 + 3000, SystemClock.uptimeMillis());
            // the answer is in once the socket's thread has posted to the main looper, which doesn't run yet
            for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis()
                    > SystemClock.uptimeMillis() + 500; i++) Thread.sleep(10);
            // The answer has arrived but has not run, and the row is still empty, so the socket
            // thread did not touch the views.
            assertEquals(null, text(row(a, 0), R.id.tv_location2));
            assertTrue(idleUntil(() -> "浙A10101".equals(text(row(a, 0), R.id.tv_location2))));
        } finally {
            BusLineRoutes.clock = System::currentTimeMillis;
        }
    }

    @Test
    public void reversalLoadsTheOtherDirection() throws Exception {
        BusLineDetailActivity a = start(101);
        Adapter before = a.lv_busStation.getAdapter();
        a.tv_reversal.performClick();
        // Reversal installs a new adapter, so a different instance marks the other direction as
        // loaded.
        assertTrue(idleUntil(() -> a.lv_busStation.getAdapter() != before));
        assertEquals(102, a.busLine.getId());
        assertEquals("方向：武林广场", a.tv_stopStation.getText().toString());
        assertEquals(List.of("吴山广场", "解放路口", "龙翔桥", "庆春路口", "凤起路口", "武林广场"), names(a));
    }

    /** The first departure after now, as the server answers it. */
    private static String nextDeparture(JsonArray timetable) {
        // Zero-padded 24-hour HH:mm strings sort correctly as text. For example, "06:05" comes
        // before "14:30", so the first entry greater than now is the next departure. If none is,
        // the end-of-service text is returned.
        String now = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
        for (JsonElement time : timetable) {
            if (time.getAsString().compareTo(now) > 0) return time.getAsString();
        }
        return "今日已收班";
    }

    @Test
    public void nextDepartureIsAskedEveryMinute() throws Exception {
        JsonObject line = seedLine(101);
        JsonArray timetable = line.getAsJsonArray("timetable");
        String before = nextDeparture(timetable);
        BusLineDetailActivity a = start(101);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(idleUntil(() -> a.tv_nextSendTime.length() > 0));
        String shown = a.tv_nextSendTime.getText().toString();
        // The minute may roll over between computing before and the server's answer, so either
        // departure is accepted.
        assertTrue(shown, shown.equals("下班发车时间：" + before) || shown.equals("下班发车时间：" + nextDeparture(timetable)));
        try {
            // Mutates the shared seed; finally puts the timetable back so later tests see the full
            // plan.
            line.add("timetable", new JsonArray()); // the day's plan ends at the server
            // Sixty seconds of looper time reach the next per-minute query, which sees the empty
            // timetable.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            assertTrue(idleUntil(() -> a.tv_nextSendTime.getText().toString().equals("下班发车时间：今日已收班")));
        } finally {
            line.add("timetable", timetable);
        }
    }

    @Test
    public void timetableListsTheLinesDepartures() throws Exception {
        BusLineDetailActivity a = start(102);
        a.ivTimetable.performClick();
        // Launched through launch so that teardown also destroys the timetable screen.
        TimetableActivity t = launch(TimetableActivity.class, shadowOf(a).getNextStartedActivity());
        assertTrue(idleUntil(() -> t.gv_timetable.getCount() > 0));
        assertEquals("7路时刻表", ((TextView) t.findViewById(R.id.layout_title)).getText().toString());
        assertEquals("吴山广场 → 武林广场", ((TextView) t.findViewById(R.id.tv_line)).getText().toString());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < t.gv_timetable.getCount(); i++) {
            shown.add(((TextView) t.gv_timetable.getAdapter().getView(i, null, t.gv_timetable)).getText().toString());
        }
        List<String> seed = new ArrayList<>();
        for (JsonElement e : seedLine(102).getAsJsonArray("timetable")) seed.add(e.getAsString());
        assertEquals(seed, shown);
        assertEquals("06:05", shown.get(0));
    }

    @Test
    public void routeMapMarksTheStationsInOrder() throws Exception {
        BusLineDetailActivity a = start(201);
        a.tv_map.performClick();
        RouteDisplayActivity r = launch(RouteDisplayActivity.class, shadowOf(a).getNextStartedActivity());
        List<String> marked = new ArrayList<>();
        List<LatLng> positions = new ArrayList<>();
        // Markers are read in the order the screen added them, so the titles must follow the
        // line's station order.
        for (Marker m : r.aMap.getMapScreenMarkers()) {
            marked.add(m.getTitle());
            positions.add(m.getPosition());
        }
        assertEquals(seedNames(201), marked);
        List<LatLng> line = r.routeLine.getPoints(); // the map keeps its points to about 1e-6 degree
        assertEquals(positions.size(), line.size());
        for (int i = 0; i < line.size(); i++) {
            // The tolerance of 1e-5 lies above the map's rounding of about 1e-6 degree.
            assertEquals(positions.get(i).latitude, line.get(i).latitude, 1e-5);
            assertEquals(positions.get(i).longitude, line.get(i).longitude, 1e-5);
        }
        assertEquals("28路线路图", ((TextView) r.findViewById(R.id.layout_title)).getText().toString());
    }

    private static BusCar car(int state, double lat, double lon) {
        BusCar car = new BusCar();
        car.setArriveState(state);
        car.setLatitude(lat);
        car.setLongitude(lon);
        return car;
    }

    /** "stationIndex/state" after matching a car at fraction f of the way from station i to station j. */
    private static String match(BusLineDetailActivity a, int state, int i, int j, double f) {
        // Station i is the start and j the end; f of 0.5 is the midpoint, and f above 1 lies
        // beyond j.
        Station s = a.stations.get(i), e = a.stations.get(j);
        BusCar car = car(state, s.getTengxunLatitude() + (e.getTengxunLatitude() - s.getTengxunLatitude()) * f,
                s.getTengxunLongitude() + (e.getTengxunLongitude() - s.getTengxunLongitude()) * f);
        a.matchCarToStation(car);
        return car.getStationIndex() + "/" + car.getArriveState();
    }

    @Test
    public void matchCarToStationPicksTheNearestStationAndItsSegment() throws Exception {
        BusLineDetailActivity a = start(101); // stationIndex 1..6
        // Each expectation is stationIndex/state, with stationIndex one more than the list index;
        // for example, 0.7 of the way from index 1 to index 2 is nearest index 2, which gives
        // station 3.
        assertEquals("1/3", match(a, 3, 3, 4, 0.5));  // waiting: pinned to the first station
        assertEquals("1/2", match(a, 2, 0, 1, 0.2));  // nearest the first station: state kept
        assertEquals("3/0", match(a, 2, 1, 2, 0.7));  // on the segment before its station
        assertEquals("3/2", match(a, 0, 2, 3, 0.3));  // on the segment after it
        assertEquals("3/1", match(a, 1, 2, 3, 0.3));  // arrived, close by: kept
        assertEquals("6/0", match(a, 2, 4, 5, 0.8));  // last station: no segment after
        assertEquals("6/2", match(a, 2, 4, 5, 1.3));  // past the last station: on neither segment
    }

    @Test
    public void isApproachingAndDistanceMeters() throws Exception {
        BusLineDetailActivity a = start(101);
        // One degree of longitude at latitude 30 is about 96.4 km, returned as whole metres.
        assertEquals(96405, a.distanceMeters(30, 120, 30, 121));
        assertEquals(0, a.distanceMeters(30.2742, 120.1637, 30.2742, 120.1637));
        LatLng from = new LatLng(30.0, 120.0), to = new LatLng(30.0, 120.01);
        // The segment runs 0.01 degree east, about 960 m. A car counts as approaching only if its
        // perpendicular foot falls between the segment's ends; an arrived car is kept as arrived
        // unless it is far off.
        assertTrue(a.isApproaching(from, to, car(0, 30.001, 120.005)));   // foot on the segment
        assertFalse(a.isApproaching(from, to, car(0, 30.0, 120.02)));     // beyond its end
        assertFalse(a.isApproaching(from, to, car(0, 30.0, 119.99)));     // before its start
        assertFalse(a.isApproaching(from, to, car(1, 30.05, 120.005)));   // arrived, 5.6 km off: kept
        assertTrue(a.isApproaching(from, to, car(1, 30.06, 120.005)));    // arrived but 6.7 km off
    }
}
