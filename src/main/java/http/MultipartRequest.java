/*
 * getBody assembles the body on demand from the two maps a subclass returns, text parts first and
 * then files. One random boundary frames every part and also goes into the content type, so the
 * server can split the parts. The reply body is parsed as one JSON object for the success
 * listener, and a non-JSON reply becomes a ParseError.
 */
package http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** multipart/form-data upload of the files and text parts a subclass names; the answer is JSON. */
public abstract class MultipartRequest extends Request<JSONObject> {
    private final Response.Listener<JSONObject> listener;
    /**
     * Made once per instance, so getBodyContentType and getBody always agree on it.
     */
    private final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
    private String sessionId;

    public MultipartRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    public abstract Map<String, File> getFileParts();

    public abstract Map<String, String> getStringParts();

    /** Sends the session as the JSESSIONID cookie. */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        // With no session the map stays empty and no cookie is sent.
        if (sessionId != null) headers.put("Cookie", "JSESSIONID=" + sessionId);
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Map<String, String> texts = getStringParts();
            // Either map may be null, which leaves that kind of part out. With both null, the body
            // is the closing delimiter alone.
            if (texts != null) {
                for (Map.Entry<String, String> e : texts.entrySet()) {
                    write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
                            + e.getValue() + "\r\n");
                }
            }
            Map<String, File> files = getFileParts();
            if (files != null) {
                for (Map.Entry<String, File> e : files.entrySet()) {
                    write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"; filename=\"" + e.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                    // The whole file is read into memory. A file that can't be read turns the
                    // entire request into an AuthFailureError carrying the I/O message.
                    out.write(Files.readAllBytes(e.getValue().toPath()));
                    write(out, "\r\n");
                }
            }
            // The closing delimiter is the boundary followed by two extra dashes.
            write(out, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            throw new AuthFailureError("upload file unreadable: " + e.getMessage());
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is always decoded as UTF-8, whatever charset the response headers name.
            return Response.success(new JSONObject(new String(response.data, StandardCharsets.UTF_8)),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
