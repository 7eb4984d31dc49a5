package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.UUID;

/**
 * Stand-in for the backend's IC card endpoints: card lookup, recharge orders, new-card data and
 * new-card orders. An order's envelope can't be read here (no private key), so the stored order
 * keeps the envelope as sent, with what the endpoint itself tells: its type and payment method.
 * Orders stay unpaid (thirdStatus 0): no payment platform notifies this server.
 */
public class ICCardRoutes {
    private final StubServer server;
    /** The merchant key the Alipay order strings are signed with (RSA2), made at the first one. */
    private KeyPair alipayKey;

    ICCardRoutes(StubServer server) {
        this.server = server;
        // cardNo -> the holder's name and ID number
        server.route("app/entityCard/query_cardInfo.do", call -> {
            for (JsonElement e : server.seed.getAsJsonArray("cards")) {
                JsonObject card = e.getAsJsonObject();
                if (card.get("cardNo").getAsString().equals(call.param("cardNo"))) {
                    JsonObject info = new JsonObject();
                    info.add("name", card.get("name"));
                    info.add("idcard", card.get("idcard"));
                    return StubServer.ok(info);
                }
            }
            return StubServer.fail("404", "未查询到该卡信息");
        });
        server.route("app/order/makeOrder.do", call -> order(call, 0, false));
        server.route("app/order/wxPay.do", call -> order(call, 0, true));
        // the pickup sites and card types of a new card
        server.route("app/newCard/query_newCardData.do", call -> {
            if (server.user(call) == null) return StubServer.expired();
            return StubServer.ok(server.seed.getAsJsonObject("newCardData"));
        });
        server.route("app/newCard/makeOrder.do", call -> order(call, 1, false));
        server.route("app/newCard/wxPay.do", call -> order(call, 1, true));
    }

    /** orderType 0 recharge, 1 new card; answers WeChat's prepay fields or Alipay's order string. */
    private synchronized Object order(StubServer.Call call, int orderType, boolean weixin) throws Exception {
        String error = AccountRoutes.envelopeError(call);
        if (error != null) return StubServer.fail("400", error);
        // The token is inside the envelope; with no session alive at all it can't be a valid one.
        if (server.tokens.isEmpty()) return StubServer.expired();
        Date now = new Date();
        String id = new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%04d", server.orders.size() + 1);
        JsonObject order = new JsonObject();
        order.addProperty("id", id);
        order.addProperty("orderType", orderType);
        order.addProperty("payType", weixin ? "1" : "2");
        order.addProperty("thirdStatus", 0);
        order.addProperty("payTime", now.getTime());
        order.addProperty("data", call.param("data"));
        order.addProperty("key", call.param("key"));
        server.orders.add(order);
        JsonObject pay = server.seed.getAsJsonObject("payment");
        if (weixin) {
            JsonObject prepay = new JsonObject();
            prepay.addProperty("partnerid", pay.get("wxPartnerId").getAsString());
            // WeChat issues a real prepay id from its unified-order call. This one is built from
            // the order id, so the WeChat app cannot start a payment with it, even though the sign
            // below matches the fields.
            prepay.addProperty("prepayid", "wx" + id);
            prepay.addProperty("package", "Sign=WXPay");
            prepay.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
            prepay.addProperty("timestamp", String.valueOf(now.getTime() / 1000));
            // WeChat's app-pay sign: MD5 of the sorted fields and the merchant's API key, upper case
            String signed = "appid=" + pay.get("wxAppId").getAsString()
                    + "&noncestr=" + prepay.get("noncestr").getAsString() + "&package=Sign=WXPay"
                    + "&partnerid=" + prepay.get("partnerid").getAsString() + "&prepayid=" + prepay.get("prepayid").getAsString()
                    + "&timestamp=" + prepay.get("timestamp").getAsString() + "&key=" + pay.get("wxApiKey").getAsString();
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            prepay.addProperty("sign", hex.toString());
            return StubServer.ok(prepay);
        }
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", id);
        biz.addProperty("subject", orderType == 0 ? "IC卡充值" : "新卡办理");
        biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
        String[][] fields = {{"app_id", pay.get("alipayAppId").getAsString()}, {"biz_content", biz.toString()},
                {"charset", "utf-8"}, {"method", "alipay.trade.app.pay"}, {"sign_type", "RSA2"},
                {"timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now)}, {"version", "1.0"}};
        StringBuilder plain = new StringBuilder();
        StringBuilder encoded = new StringBuilder();
        for (String[] f : fields) {
            plain.append(plain.length() == 0 ? "" : "&").append(f[0]).append('=').append(f[1]);
            encoded.append(f[0]).append('=').append(URLEncoder.encode(f[1], StandardCharsets.UTF_8)).append('&');
        }
        // Alipay checks an app-pay order string against the public key the merchant registered
        // with it. This key pair exists only in this process, so the sign is well formed but
        // Alipay would not accept it, and after a restart later orders are signed with a new key.
        if (alipayKey == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            alipayKey = generator.generateKeyPair();
        }
        Signature rsa2 = Signature.getInstance("SHA256withRSA");
        rsa2.initSign(alipayKey.getPrivate());
        rsa2.update(plain.toString().getBytes(StandardCharsets.UTF_8));
        String sign = Base64.getEncoder().encodeToString(rsa2.sign());
        return StubServer.ok(encoded + "sign=" + URLEncoder.encode(sign, StandardCharsets.UTF_8));
    }
}
