package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the server's aged and army card annual review (云办理): a card's days left until
 * its expiry (seed "agedCards"), the user's review records (seed "agedRecords" and what was
 * submitted) and the two submit endpoints.
 *
 * A submission is an envelope ("data" AES-encrypted, "key" RSA-encrypted with the app's public
 * key) that this server cannot read: it has no private key. So it checks the envelope's form only,
 * and files the record under the card whose validity was last queried (the app queries it at the
 * start of every review): that card's user, number and holder, status "0" (submitted).
 */
public class AgedmanRoutes {
    /** {user, card} of the last validity query not yet followed by a submission */
    private JsonObject[] lastQueried;

    AgedmanRoutes(StubServer server) {
        JsonArray records = server.seed.getAsJsonArray("agedRecords");

        // token + cardNo -> days left until the card's expiry (negative once expired)
        server.route("app/agedManCard/queryValidity.do", call -> {
            JsonObject user = server.user(call);
            if (user == null) return StubServer.expired();
            JsonObject card = null;
            for (JsonElement e : server.seed.getAsJsonArray("agedCards")) {
                if (e.getAsJsonObject().get("cardNo").getAsString().equals(call.param("cardNo"))) card = e.getAsJsonObject();
            }
            if (card == null) return StubServer.fail("300", "卡号不存在");
            synchronized (this) {
                lastQueried = new JsonObject[]{user, card};
            }
            JsonObject obj = new JsonObject();
            obj.addProperty("days", ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(card.get("expireDate").getAsString())));
            obj.addProperty("expireDate", card.get("expireDate").getAsString());
            return StubServer.ok(obj);
        });

        // token + page + rows -> the user's records, newest first
        server.route("app/agedManCard/queryProgress.do", call -> {
            JsonObject user = server.user(call);
            if (user == null) return StubServer.expired();
            List<JsonObject> mine = new ArrayList<>();
            synchronized (records) {
                for (JsonElement e : records) {
                    if (e.getAsJsonObject().get("userId").getAsInt() == user.get("id").getAsInt()) mine.add(e.getAsJsonObject());
                }
            }
            mine.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
            JsonArray all = new JsonArray();
            mine.forEach(all::add);
            JsonObject answer = StubServer.ok(StubServer.page(all, call.intParam("page", 1), call.intParam("rows", 20)));
            answer.addProperty("errorCode", "0");
            return answer;
        });

        submit(server, records, "app/agedManCard/new_submit.do", "老年卡");
        submit(server, records, "app/supportArmyCard/new_submit.do", "拥军卡");
    }

    private void submit(StubServer server, JsonArray records, String path, String cardType) {
        server.route(path, call -> {
            String error = AccountRoutes.envelopeError(call);
            if (error != null) return StubServer.fail("300", error);
            JsonObject[] last;
            synchronized (this) {
                last = lastQueried;
                lastQueried = null;
            }
            if (last == null) return StubServer.fail("300", "请先核验卡片有效期");
            JsonObject record = new JsonObject();
            record.addProperty("userId", last[0].get("id").getAsInt());
            record.addProperty("name", last[1].get("name").getAsString());
            record.addProperty("cardNum", last[1].get("cardNo").getAsString());
            record.addProperty("cardType", cardType);
            record.addProperty("createTime", System.currentTimeMillis());
            record.addProperty("status", "0");
            record.addProperty("statusTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            record.add("remark", null);
            synchronized (records) {
                record.addProperty("id", records.size() + 1);
                records.add(record);
            }
            JsonObject answer = StubServer.ok(null);
            answer.addProperty("msg", "提交成功，请等待审核");
            return answer;
        });
    }
}
