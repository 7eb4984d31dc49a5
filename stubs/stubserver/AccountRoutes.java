package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;

/** Login, uploads and the envelope check that the other routes share. */
public class AccountRoutes {
    AccountRoutes(StubServer server) {
        // phone + password -> a new token and the user's login info
        server.route("app/login/login.do", call -> {
            String phone = call.param("phone");
            String password = call.param("password");
            for (JsonElement e : server.seed.getAsJsonArray("users")) {
                JsonObject user = e.getAsJsonObject();
                if (user.get("phone").getAsString().equals(phone)) {
                    if (!user.get("password").getAsString().equals(password)) {
                        return StubServer.fail("101", "密码错误");
                    }
                    JsonObject info = user.deepCopy();
                    info.remove("password");
                    info.addProperty("code", server.newToken(user));
                    return StubServer.ok(info);
                }
            }
            return StubServer.fail("102", "用户不存在");
        });
        // one file part "uploadFile" with the token in "code" -> the stored file's path
        server.route("app/upload/uploadFiles.do", call -> {
            if (server.user(call) == null) return StubServer.expired();
            byte[] file = call.files.get("uploadFile");
            if (file == null || file.length == 0) return StubServer.fail("300", "没有上传文件");
            return StubServer.ok(server.store(call.fileNames.get("uploadFile"), file));
        });
    }

    /**
     * Checks the form of an envelope: "key" must decode to one RSA block of the app's 1536-bit
     * key and "data" to whole AES blocks. Null when it is well formed, else the reason.
     */
    public static String envelopeError(StubServer.Call call) {
        try {
            String key = call.param("key");
            String data = call.param("data");
            if (key == null || key.isEmpty() || data == null || data.isEmpty()) return "缺少加密参数";
            if (Base64.getDecoder().decode(key).length != 192) return "密钥格式错误";
            int dataLength = Base64.getDecoder().decode(data).length;
            if (dataLength == 0 || dataLength % 16 != 0) return "数据格式错误";
            return null;
        } catch (IllegalArgumentException e) {
            return "参数不是BASE64";
        }
    }
}
