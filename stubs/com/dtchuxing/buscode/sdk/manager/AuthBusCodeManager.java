package com.dtchuxing.buscode.sdk.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.dtchuxing.buscode.sdk.code.GetBusCodeResult;
import com.dtchuxing.buscode.sdk.config.BusCodeConfigBuilder;

/**
 * Stand-in for the bus-code SDK's manager (a service backed by the bus-code platform, which is out
 * of reach here). It keeps each user's real-name state, set by setAuthMessage, in its own
 * preferences on the device. The platform would check the AES-encrypted ID number with the key it
 * shares with the app; this stand-in has no key, so it checks the form only (Base64 of whole AES
 * blocks).
 */
public class AuthBusCodeManager {
    private static final AuthBusCodeManager INSTANCE = new AuthBusCodeManager();
    private Context context;

    public interface OnSetRealMessageResultListener {
        void onFailure(GetBusCodeResult result);

        void onSucess(String result);
    }

    public interface OnGetBusCodeResultListener {
        void onSucess(String cardNo);

        void onFailure(GetBusCodeResult result, String cardNo);

        void onButtonClick(GetBusCodeResult result, String cardNo);
    }

    public static AuthBusCodeManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, BusCodeConfigBuilder config) {
        this.context = context.getApplicationContext();
    }

    /** Stand-in internals: the device store of the real-name state (a BusCodeView also sets it). */
    public SharedPreferences store(Context context) {
        this.context = context.getApplicationContext();
        return this.context.getSharedPreferences("buscode_sdk", Context.MODE_PRIVATE);
    }

    public void setAuthMessage(String name, String idNumber, String token, String userId,
                               OnSetRealMessageResultListener listener) {
        byte[] encrypted;
        try {
            encrypted = Base64.decode(idNumber == null ? "" : idNumber, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            encrypted = new byte[0];
        }
        if (name == null || name.trim().isEmpty() || encrypted.length == 0 || encrypted.length % 16 != 0
                || token == null || token.isEmpty()) {
            listener.onFailure(new GetBusCodeResult("10009", "实名信息有误"));
            return;
        }
        store(context).edit().putString("realName_" + userId, name).apply();
        listener.onSucess("实名认证成功");
    }
}
