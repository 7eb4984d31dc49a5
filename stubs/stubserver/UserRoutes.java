package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/**
 * Stands in for the backend's user centre: the head photo upload (session login), the email,
 * phone and password updates, the user's orders, the notifications (oaNotify) and the About
 * page's QR image. The session of the "a/" paths is the login token ("v" in config_user).
 */
public class UserRoutes {
    UserRoutes(StubServer server) {
        // multipart PUT; the session comes as ";JSESSIONID=" on the path or as the JSESSIONID cookie
        server.route("a/sys/user/appUploadHeadPhoto", call -> {
            JsonObject user = server.tokens.get(session(call));
            if (user == null) return StubServer.expired();
            if (call.files.isEmpty()) return StubServer.fail("300", "没有上传文件");
            String name = null;
            for (String part : call.files.keySet()) name = part;
            // a whole URL, as the app loads it (the my tab's Glide, the bus-code screen's ImageRequest)
            String photo = server.baseUrl() + server.store(call.fileNames.get(name), call.files.get(name));
            user.addProperty("photo", photo);
            JsonObject body = new JsonObject();
            body.addProperty("photoUrl", photo);
            JsonObject answer = StubServer.ok(null);
            answer.add("body", body);
            return answer;
        });
        // code, property (email or phone), value
        server.route("app/user/updateUserInfo.do", call -> {
            JsonObject user = server.user(call);
            if (user == null) return StubServer.expired();
            String property = call.param("property");
            String value = call.param("value");
            if (!"email".equals(property) && !"phone".equals(property)) return StubServer.fail("300", "不能修改该项");
            if (value == null || value.trim().isEmpty()) return StubServer.fail("300", "内容不能为空");
            if ("phone".equals(property)) {
                for (JsonElement e : server.seed.getAsJsonArray("users")) {
                    if (e != user && e.getAsJsonObject().get("phone").getAsString().equals(value)) {
                        return StubServer.fail("301", "该手机号已被使用");
                    }
                }
            }
            user.addProperty(property, value);
            return StubServer.ok(null);
        });
        // code, oldPassword, newPassword
        server.route("app/user/updatePassword.do", call -> {
            JsonObject user = server.user(call);
            if (user == null) return StubServer.expired();
            if (!user.get("password").getAsString().equals(call.param("oldPassword"))) {
                return StubServer.fail("101", "原密码错误");
            }
            String password = call.param("newPassword");
            if (password == null || password.isEmpty()) return StubServer.fail("300", "新密码不能为空");
            user.addProperty("password", password);
            JsonObject answer = StubServer.ok(null);
            answer.addProperty("msg", "密码修改成功");
            return answer;
        });
        // code, page, rows -> the user's orders, the latest stored first (orders without a
        // "userId", whose envelope this server can't read, belong to no one it knows)
        server.route("app/order/getOrderList.do", call -> {
            JsonObject user = server.user(call);
            if (user == null) return StubServer.expired();
            JsonArray mine = new JsonArray();
            for (int i = server.orders.size() - 1; i >= 0; i--) {
                JsonObject order = server.orders.get(i);
                if (order.has("userId") && order.get("userId").getAsInt() == user.get("id").getAsInt()) mine.add(order);
            }
            JsonObject answer = StubServer.ok(StubServer.page(mine, call.intParam("page", 1), call.intParam("rows", 20)));
            answer.addProperty("errorCode", "0");
            return answer;
        });
        // currentUser.id, pageNo, pageSize -> a JSON array of the notifications sent to that user
        server.route("a/oa/oaNotify/appGetList", call -> {
            JsonPrimitive userId = new JsonPrimitive(call.intParam("currentUser.id", -1));
            JsonArray mine = new JsonArray();
            for (JsonElement e : server.seed.getAsJsonArray("oaNotifies")) {
                if (!e.getAsJsonObject().getAsJsonArray("userIds").contains(userId)) continue;
                JsonObject row = e.getAsJsonObject().deepCopy();
                row.remove("userIds");
                row.remove("readUserIds");
                mine.add(row);
            }
            return StubServer.page(mine, call.intParam("pageNo", 1), call.intParam("pageSize", 20));
        });
        // userId, oaId: records that the user has read the notification
        server.route("a/oa/oaNotify/appViewOa", call -> {
            if (server.userById(call.intParam("userId", -1)) == null) return StubServer.fail("102", "用户不存在");
            for (JsonElement e : server.seed.getAsJsonArray("oaNotifies")) {
                JsonObject notify = e.getAsJsonObject();
                if (!notify.get("id").getAsString().equals(call.param("oaId"))) continue;
                JsonPrimitive userId = new JsonPrimitive(call.intParam("userId", -1));
                if (!notify.getAsJsonArray("readUserIds").contains(userId)) notify.getAsJsonArray("readUserIds").add(userId);
                return StubServer.ok(null);
            }
            return StubServer.fail("300", "通知不存在");
        });
        // the About page's QR code of this server's address, drawn with zxing
        server.route("app/qrcode.png", call -> {
            BitMatrix matrix = new QRCodeWriter().encode(server.baseUrl(), BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        });
    }

    /** The session of a request: ";JSESSIONID=" on its path, else its JSESSIONID cookie. */
    private static String session(StubServer.Call call) {
        String path = call.exchange.getRequestURI().getPath();
        int at = path.indexOf(";JSESSIONID=");
        if (at >= 0) return path.substring(at + 12);
        String cookie = call.exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String pair : cookie.split(";")) {
                if (pair.trim().startsWith("JSESSIONID=")) return pair.trim().substring(11);
            }
        }
        return "";
    }
}
