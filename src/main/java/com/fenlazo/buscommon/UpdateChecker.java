/*
 * Sends one GET for the newest version record and compares its versionName with
 * ApiConfig.versionName through isNewer. If the server's version is newer, it shows a dialog with
 * the download link; otherwise it shows a toast unless silent. The listeners read silent when the
 * reply arrives, so setSilent takes effect up to that point, not only before startCheck. The
 * checked flag is set before the request is sent, so a failed check still counts as done.
 */
package com.fenlazo.buscommon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenlazo.sys.SystemGlobalVar;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import config.ApiConfig;
import util.JsonGetRequest;
import util.ToastUtil;

/**
 * Asks the server for the newest version of the app (ApiConfig.updateUrl when set) and offers it
 * in a dialog when it is newer than ApiConfig.versionName. A check that is not silent also says
 * when the app is up to date or the check failed. Marks SystemGlobalVar as checked.
 */
public class UpdateChecker {
    private final Activity activity;
    private boolean silent;

    public UpdateChecker(Activity activity) {
        this.activity = activity;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void startCheck() {
        ((SystemGlobalVar) activity.getApplication()).setUpdateChecked(true);
        Map<String, String> params = new HashMap<>();
        params.put("type", ApiConfig.appType);
        // An empty or null updateUrl falls back to the endpoint under baseUrl.
        String url = TextUtils.isEmpty(ApiConfig.updateUrl) ? ApiConfig.baseUrl + "app/appVersion/newest.do" : ApiConfig.updateUrl;
        JsonGetRequest request = new JsonGetRequest(url + JsonGetRequest.buildQuery(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject newest = response.getJSONObject("obj");
                    // A reply without obj or versionName throws JSONException, which counts as a
                    // failed check.
                    if (isNewer(newest.getString("versionName"), ApiConfig.versionName)) {
                        offer(newest);
                    } else if (!silent) {
                        ToastUtil.show(activity, "当前已是最新版本");
                    }
                } catch (JSONException e) {
                    if (!silent) ToastUtil.show(activity, "检查更新失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (!silent) ToastUtil.show(activity, "网络错误，检查更新失败", Toast.LENGTH_SHORT);
            }
        });
        SystemGlobalVar.requestQueue.add(request);
    }

    private void offer(JSONObject newest) throws JSONException {
        // The link is read before the dialog is built, so a record without downloadUrl fails the
        // check instead of offering a dead button. It is final so the click listener can capture
        // it.
        final String downloadUrl = newest.getString("downloadUrl");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("发现新版本 " + newest.getString("versionName"));
        builder.setMessage(newest.optString("content"));
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
            }
        });
        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /** True when version a is above b, comparing the dotted numbers in turn ("1.10" > "1.9"). */
    static boolean isNewer(String a, String b) {
        // split takes a regular expression, so the dot is escaped; an unescaped "." would match
        // every character.
        String[] as = a.split("\\.");
        String[] bs = b.split("\\.");
        // Parts are compared in turn, and a missing part counts as 0. Example: "1.10" against
        // "1.9" has equal first parts, then 10 > 9, so true. "1.2" against "1.2.0" ends equal, so
        // false.
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            int x = i < as.length ? number(as[i]) : 0;
            int y = i < bs.length ? number(bs[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    /**
     * A part that is not a plain number counts as 0. Example: "1.3-beta" against "1.2" compares 0
     * with 2 in the second part and returns false.
     */
    private static int number(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
