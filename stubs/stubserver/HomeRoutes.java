package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * The home screen's endpoints: token renewal, banners, notices and news, the user's cards, the
 * stations nearest a point and the lines through a station, and the newest app version.
 * Seed keys: banners, news (msgType 1 notices, 2 news; hoursAgo is counted back from the start
 * of this server, so the newest notice is always recent), savedCards, appVersions, and the stations
 * and lines of the line-detail screens.
 */
public class HomeRoutes {
    private static final double EARTH_RADIUS = 6371000;
    private final StubServer server;
    private final long startMillis = System.currentTimeMillis();
    /** Well-formed token renewal envelopes received. */
    public static final AtomicInteger tokenRenewalAsks = new AtomicInteger();

    HomeRoutes(StubServer server) throws IOException {
        this.server = server;
        for (JsonElement e : server.seed.getAsJsonArray("banners")) {
            JsonObject banner = e.getAsJsonObject();
            if (banner.has("color")) server.uploads.put("banner" + banner.get("id").getAsInt() + ".png", png(banner.get("color").getAsString()));
        }
        // The envelope (token AES-encrypted under a key RSA-encrypted with the app's public key)
        // can't be read here: with no private key this server can't tell whose token to renew. So
        // it renews none and answers a failure that is not "201" (expired): the app then keeps
        // its token, still valid here (tokens here don't age), and asks again on a later start;
        // a malformed envelope is refused with the reason.
        server.route("app/login/updateToken.do", call -> {
            String error = AccountRoutes.envelopeError(call);
            if (error != null) return StubServer.fail("300", error);
            tokenRenewalAsks.incrementAndGet();
            return StubServer.fail("300", "令牌未更新");
        });
        server.route("app/banner/banner_list.do", call -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : server.seed.getAsJsonArray("banners")) {
                JsonObject banner = e.getAsJsonObject();
                if (!matches(banner, "model", call.param("model")) || !matches(banner, "type", call.param("type"))) continue;
                JsonObject row = new JsonObject();
                row.add("id", banner.get("id"));
                if (banner.has("color")) row.addProperty("photoUrl", "upload/banner" + banner.get("id").getAsInt() + ".png");
                rows.add(row);
            }
            return StubServer.ok(rows);
        });
        // newest first, paged by page and rows
        server.route("app/news/news_list.do", call -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : server.seed.getAsJsonArray("news")) {
                JsonObject news = e.getAsJsonObject();
                if (!matches(news, "msgType", call.param("msgType")) || !matches(news, "type", call.param("type"))) continue;
                JsonObject row = news.deepCopy();
                row.remove("hoursAgo");
                row.addProperty("newstime", startMillis - news.get("hoursAgo").getAsLong() * 3600000L);
                found.add(row);
            }
            found.sort(Comparator.comparingLong((JsonObject row) -> row.get("newstime").getAsLong()).reversed());
            return StubServer.ok(StubServer.page(toArray(found), call.intParam("page", 1), call.intParam("rows", 10)));
        });
        // savedCards: the bus-code cards the app saved to the backend (card/save, whose envelope
        // can't be read here, so they are seeded); user 1 saved his bus-code card, user 2 none yet
        server.route("app/card/getCards.do", call -> {
            JsonObject user = server.user(call);
            if (user == null) return StubServer.expired();
            JsonArray cards = new JsonArray();
            for (JsonElement e : server.seed.getAsJsonArray("savedCards")) {
                if (e.getAsJsonObject().get("userId").getAsInt() == user.get("id").getAsInt()) cards.add(e);
            }
            return StubServer.ok(cards);
        });
        // stations whose name holds stationName, nearest to lat/lon first, paged
        server.route("app/busLineStation/query_busLineStations.do", call -> {
            double lat = doubleParam(call, "lat");
            double lon = doubleParam(call, "lon");
            String name = call.param("stationName") == null ? "" : call.param("stationName");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : server.seed.getAsJsonArray("stations")) {
                JsonObject station = e.getAsJsonObject();
                if (station.get("stationName").getAsString().contains(name)) found.add(withDistance(station, lat, lon));
            }
            found.sort(Comparator.comparingDouble(row -> row.get("distance").getAsDouble()));
            return StubServer.ok(StubServer.page(toArray(found), call.intParam("page", 1), call.intParam("rows", 10)));
        });
        // the lines through the station, each with that station and its distance from lat/lon
        server.route("app/busLine/query_busLinesByStation.do", call -> {
            JsonObject station = null;
            for (JsonElement e : server.seed.getAsJsonArray("stations")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(call.param("stationId"))) station = e.getAsJsonObject();
            }
            if (station == null) return StubServer.fail("404", "站点不存在");
            JsonObject at = withDistance(station, doubleParam(call, "lat"), doubleParam(call, "lon"));
            JsonArray rows = new JsonArray();
            for (JsonObject line : linesThrough(station)) {
                JsonObject row = line.deepCopy();
                row.remove("stationIds");
                row.remove("timetable");
                row.add("station", at);
                row.add("distance", at.get("distance"));
                rows.add(row);
            }
            return StubServer.ok(rows);
        });
        // the newest version of the app type (highest versionCode)
        server.route("app/appVersion/newest.do", call -> {
            JsonObject newest = null;
            for (JsonElement e : server.seed.getAsJsonArray("appVersions")) {
                JsonObject version = e.getAsJsonObject();
                if (matches(version, "type", call.param("type")) && (newest == null || version.get("versionCode").getAsInt() > newest.get("versionCode").getAsInt())) newest = version;
            }
            if (newest == null) return StubServer.fail("404", "没有版本信息");
            JsonObject answer = newest.deepCopy();
            answer.addProperty("downloadUrl", server.baseUrl() + newest.get("downloadUrl").getAsString());
            return StubServer.ok(answer);
        });
    }

    /** True when the request leaves the field open or asks for the entry's value. */
    private static boolean matches(JsonObject entry, String field, String wanted) {
        return wanted == null || wanted.isEmpty() || !entry.has(field) || entry.get(field).getAsString().equals(wanted);
    }

    private static double doubleParam(StubServer.Call call, String name) {
        try {
            return Double.parseDouble(call.param(name));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private List<JsonObject> linesThrough(JsonObject station) {
        List<JsonObject> lines = new ArrayList<>();
        for (JsonElement e : server.seed.getAsJsonArray("lines")) {
            for (JsonElement id : e.getAsJsonObject().getAsJsonArray("stationIds")) {
                if (id.getAsString().equals(station.get("id").getAsString())) lines.add(e.getAsJsonObject());
            }
        }
        return lines;
    }

    /** A copy of the station with its distance in metres from lat/lon and the ids of its lines. */
    private JsonObject withDistance(JsonObject station, double lat, double lon) {
        JsonObject row = station.deepCopy();
        row.addProperty("distance", distance(lat, lon, station.get("tengxunLatitude").getAsDouble(), station.get("tengxunLongitude").getAsDouble()));
        StringBuilder ids = new StringBuilder();
        for (JsonObject line : linesThrough(station)) ids.append(ids.length() == 0 ? "" : ",").append(line.get("id").getAsString());
        row.addProperty("localLineIds", ids.toString());
        return row;
    }

    /** Great-circle metres between two points (haversine). */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
    }

    private static JsonArray toArray(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        rows.forEach(array::add);
        return array;
    }

    /** A plain 720x300 banner image of the colour. */
    private static byte[] png(String rgb) throws IOException {
        BufferedImage image = new BufferedImage(720, 300, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(Integer.parseInt(rgb, 16)));
        g.fillRect(0, 0, 720, 300);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
