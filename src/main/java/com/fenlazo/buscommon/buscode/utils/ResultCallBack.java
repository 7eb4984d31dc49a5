/*
 * Builds the JSON text a bridge callback sends back to the page from a code, a message and
 * optional data.
 */
package com.fenlazo.buscommon.buscode.utils;

import org.json.JSONException;
import org.json.JSONObject;

/** The JSON answer a page gets from a native call: {"code":0|1,"msg":...,"data":{...}}. */
public class ResultCallBack {
    public String onResultCallBack(int code, String msg, JSONObject data) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("code", code);
            answer.put("msg", msg);
            // org.json's put with a null value removes the key, so onResultCallBack(1, msg, null)
            // yields only code and msg.
            answer.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return answer.toString();
    }
}
