package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.CountDownLatch;
import java.util.function.LongSupplier;

/**
 * Stand-in for the backend's bus lines part: a line's stations, its other direction, its next
 * departure and timetable (seed "lines" and "stations"), and the car-position socket, a
 * WebSocket server on 127.0.0.1 that answers {"key":"6","lineId":..} with that line's cars.
 */
public class BusLineRoutes {
    /** Each car drives one leg between stations in this time, standing the first tenth of it. */
    static final long LEG_MILLIS = 60_000;
    static final int CARS = 3;
    /** The time the cars move by; a run keeps the wall clock. */
    public static volatile LongSupplier clock = System::currentTimeMillis;

    private final StubServer server;

    BusLineRoutes(StubServer server) throws IOException {
        this.server = server;
        // lineId -> the line's stations in order, stationIndex from 1
        server.route("app/busLineStation/busLineStation_list.do", call -> {
            JsonObject line = line(call.intParam("lineId", 0));
            if (line == null) return StubServer.fail("300", "线路不存在");
            return StubServer.ok(stations(line));
        });
        // lineId + stationId -> the same line's other direction, at that station when it has it
        server.route("app/busLine/change_line.do", call -> {
            JsonObject line = line(call.intParam("lineId", 0));
            if (line == null) return StubServer.fail("300", "线路不存在");
            JsonObject reverse = line(line.get("reverseLineId").getAsInt());
            JsonObject answer = new JsonObject();
            for (String key : reverse.keySet()) {
                if (!key.equals("stationIds") && !key.equals("reverseLineId") && !key.equals("timetable")) {
                    answer.add(key, reverse.get(key));
                }
            }
            JsonArray stations = stations(reverse);
            JsonElement at = stations.get(0);
            for (JsonElement s : stations) {
                if (s.getAsJsonObject().get("id").getAsString().equals(call.param("stationId"))) at = s;
            }
            answer.add("station", at);
            return StubServer.ok(answer);
        });
        // lineId -> the first departure of its timetable after now
        server.route("app/busLine/getNextPlan.do", call -> {
            JsonObject line = line(call.intParam("lineId", 0));
            if (line == null) return StubServer.fail("300", "线路不存在");
            String now = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
            for (JsonElement time : line.getAsJsonArray("timetable")) {
                if (time.getAsString().compareTo(now) > 0) return StubServer.ok(time.getAsString());
            }
            return StubServer.ok("今日已收班");
        });
        // lineId -> the line's departures of the day
        server.route("app/busLine/getTimetable.do", call -> {
            JsonObject line = line(call.intParam("lineId", 0));
            if (line == null) return StubServer.fail("300", "线路不存在");
            return StubServer.ok(line.getAsJsonArray("timetable"));
        });
        CarSocket socket = new CarSocket();
        socket.setDaemon(true);
        socket.setReuseAddr(true);
        socket.start();
        try {
            socket.started.await();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        server.carSocket = socket;
    }

    JsonObject line(int id) {
        for (JsonElement e : server.seed.getAsJsonArray("lines")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    JsonObject station(int id) {
        for (JsonElement e : server.seed.getAsJsonArray("stations")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    JsonArray stations(JsonObject line) {
        JsonArray stations = new JsonArray();
        for (JsonElement id : line.getAsJsonArray("stationIds")) {
            JsonObject station = station(id.getAsInt()).deepCopy();
            station.addProperty("stationIndex", stations.size() + 1);
            stations.add(station);
        }
        return stations;
    }

    /**
     * The line's cars at a moment: each drives its legs from the first station to the last, then
     * waits at the first (state 3) for one leg's time; the cars keep an equal spacing.
     */
    JsonArray cars(JsonObject line, long time) {
        JsonArray stations = stations(line);
        int n = stations.size();
        JsonArray cars = new JsonArray();
        for (int k = 0; k < CARS; k++) {
            double p = ((double) time / LEG_MILLIS + (double) k * n / CARS) % n;
            int leg = (int) p;
            double f = p - leg;
            // the waiting leg (n - 1) stands at the first station
            JsonObject from = stations.get(leg % (n - 1)).getAsJsonObject();
            JsonObject car = new JsonObject();
            car.addProperty("busPlate", String.format("浙A%03d%02d", line.get("id").getAsInt(), k + 1));
            if (leg == n - 1 || f < 0.1) {
                car.add("latitude", from.get("tengxunLatitude"));
                car.add("longitude", from.get("tengxunLongitude"));
                car.addProperty("arriveState", leg == n - 1 ? 3 : 1);
            } else {
                JsonObject to = stations.get(leg + 1).getAsJsonObject();
                car.addProperty("latitude", between(from, to, "tengxunLatitude", f));
                car.addProperty("longitude", between(from, to, "tengxunLongitude", f));
                car.addProperty("arriveState", 0);
            }
            cars.add(car);
        }
        return cars;
    }

    private static double between(JsonObject from, JsonObject to, String key, double f) {
        return from.get(key).getAsDouble() + (to.get(key).getAsDouble() - from.get(key).getAsDouble()) * f;
    }

    /** The car-position socket on a free port of 127.0.0.1. */
    class CarSocket extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        CarSocket() {
            super(new InetSocketAddress("127.0.0.1", 0));
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            JsonObject ask = JsonParser.parseString(message).getAsJsonObject();
            if (!"6".equals(ask.get("key").getAsString())) return;
            JsonObject line = line(ask.get("lineId").getAsInt());
            JsonObject answer = line == null ? StubServer.fail("300", "线路不存在")
                    : StubServer.ok(cars(line, clock.getAsLong()));
            answer.addProperty("key", "6");
            conn.send(answer.toString());
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            ex.printStackTrace();
            started.countDown();
        }
    }
}
