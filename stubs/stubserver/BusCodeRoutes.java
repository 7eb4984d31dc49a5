package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Bus code (乘车码): the bus-code token, the user's identity, the card number the app saves, and
 * the refund accounts' Alipay / WeChat look-ups. The bus-code platform is out of reach, so the
 * token carries the user's card of "busCodeCards" (Base64 of JSON: userId, cardNo, balance), which
 * the bus-code SDK stand-in reads.
 */
public class BusCodeRoutes {
    BusCodeRoutes(StubServer server) {
        server.route("app/dtdream/getQrCodeToken.do", call -> {
            JsonObject user = server.user(call);
            if (user == null) return StubServer.expired();
            JsonObject account = new JsonObject();
            account.addProperty("userId", user.get("id").getAsInt());
            for (JsonElement e : server.seed.getAsJsonArray("busCodeCards")) {
                JsonObject card = e.getAsJsonObject();
                if (card.get("userId").getAsInt() == user.get("id").getAsInt()) {
                    account.addProperty("cardNo", card.get("cardNo").getAsString());
                    account.addProperty("balance", card.get("balance").getAsInt());
                }
            }
            account.addProperty("issued", System.currentTimeMillis());
            return StubServer.ok(Base64.getUrlEncoder().encodeToString(account.toString().getBytes(StandardCharsets.UTF_8)));
        });
        // name and ID number on file; idNumber left out when there is none
        server.route("app/login/getUserIdentity.do", call -> {
            JsonObject user = server.user(call);
            if (user == null) return StubServer.expired();
            JsonObject identity = new JsonObject();
            identity.addProperty("name", user.get("name").getAsString());
            String idNo = user.get("idNo").getAsString();
            if (!idNo.isEmpty()) identity.addProperty("idNumber", idNo);
            return StubServer.ok(identity);
        });
        // envelope with the token and card number: its form is checked and it is kept as it came
        server.route("app/card/save.do", call -> {
            String error = AccountRoutes.envelopeError(call);
            if (error != null) return StubServer.fail("300", error);
            JsonObject saved = new JsonObject();
            saved.addProperty("data", call.param("data"));
            saved.addProperty("key", call.param("key"));
            server.seed.getAsJsonArray("cardSaves").add(saved);
            return StubServer.ok(null);
        });
        // the Alipay authorisation request for the user, which the app hands to AuthTask
        server.route("app/login/getAliAuth.do", call -> {
            JsonObject user = server.user(call);
            if (user == null) return StubServer.expired();
            JsonObject ali = server.seed.getAsJsonObject("aliAuth");
            // Names sign_type=RSA2 but carries no sign, which an Alipay authorisation string has,
            // signed with the merchant's private key.
            return StubServer.ok("apiname=com.alipay.account.auth&app_id=" + ali.get("appId").getAsString()
                    + "&app_name=mc&auth_type=AUTHACCOUNT&biz_type=openservice&method=alipay.open.auth.sdk.code.get"
                    + "&pid=" + ali.get("pid").getAsString() + "&product_id=APP_FAST_LOGIN&scope=kuaijie&sign_type=RSA2"
                    + "&target_id=" + user.get("id").getAsString() + System.currentTimeMillis());
        });
        // the Alipay user id an auth code stands for
        server.route("app/login/getAliUserInfo.do", call -> {
            if (server.user(call) == null) return StubServer.expired();
            String authCode = call.param("auth_code");
            if (authCode == null || authCode.isEmpty()) return StubServer.fail("300", "授权码为空");
            JsonObject info = new JsonObject();
            // The id comes from the code's hash instead of from Alipay's exchange of the code, so
            // one code always gives the same id.
            info.addProperty("userId", String.format("2088%012d", Math.floorMod((long) authCode.hashCode(), 1000000000000L)));
            return StubServer.ok(info);
        });
        // the WeChat openid an auth code stands for
        server.route("app/login/getWxUserInfo.do", call -> {
            if (server.user(call) == null) return StubServer.expired();
            String authCode = call.param("auth_code");
            if (authCode == null || authCode.isEmpty()) return StubServer.fail("300", "授权码为空");
            JsonObject info = new JsonObject();
            // The openid is the code's hash in hex, not one exchanged with WeChat for the code.
            info.addProperty("openid", "o" + Integer.toHexString(authCode.hashCode()));
            return StubServer.ok(info);
        });
    }
}
