/*
 * A Volley POST whose form body is Volley's default encoding of the map passed in. The reply is
 * decoded as UTF-8 and parsed as a JSON array for the success listener. A reply that is not a JSON
 * array goes to the error listener as a ParseError, and cache headers are taken from the response.
 */
package util;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONArray;
import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Form POST of the given parameters whose answer is a JSON array. */
public class JsonArrayParamsRequest extends Request<JSONArray> {
    private final Response.Listener<JSONArray> listener;
    private final Map<String, String> params;

    public JsonArrayParamsRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener, Map<String, String> params) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley form-encodes this map into the body; a null or empty map sends no body.
        return params;
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new JSONArray(new String(response.data, StandardCharsets.UTF_8)),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONArray response) {
        listener.onResponse(response);
    }
}
