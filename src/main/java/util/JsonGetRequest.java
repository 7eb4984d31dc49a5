/*
 * A GET with no request body, whose reply JsonObjectRequest parses as one JSON object. buildQuery
 * is a separate helper for building the URL beforehand.
 */
package util;

import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.Map;

/** GET whose answer is a JSON object. */
public class JsonGetRequest extends JsonObjectRequest {
    public JsonGetRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, null, listener, errorListener);
    }

    /** "?a=1&b=2" of the map, each value URL-encoded; "" for an empty map. */
    public static String buildQuery(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        // Parameters come in the map's own iteration order, so a HashMap gives no fixed order. A
        // null value gives an empty value, for example {a=null} gives ?a=.
        for (Map.Entry<String, ?> e : params.entrySet()) {
            sb.append(sb.length() == 0 ? "?" : "&").append(Uri.encode(e.getKey())).append('=')
                    .append(e.getValue() == null ? "" : Uri.encode(String.valueOf(e.getValue())));
        }
        return sb.toString();
    }
}
