package com.dtchuxing.buscode.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dtchuxing.buscode.sdk.code.GetBusCodeResult;
import com.dtchuxing.buscode.sdk.manager.AuthBusCodeManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the bus-code SDK's view. The platform would look the user's card up by the token;
 * here the stub server's getQrCodeToken hands the card (cardNo, balance) inside the token (Base64
 * of JSON) and this view reads it. Until setAuthMessage has real-named the user it fails with
 * 10005 and shows a button (no card number yet); with a balance of 0 or less it fails with 10008 (its button asks for a
 * recharge, 10002); else it shows a QR code of the card number, user id and token it was given and
 * reports the card number.
 */
public class BusCodeView extends LinearLayout {
    private final ImageView qrCode;
    private final TextView message;
    private final Button button;

    public BusCodeView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        qrCode = new ImageView(context);
        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        button = new Button(context);
        button.setVisibility(GONE);
        addView(qrCode, new LayoutParams(dp(220), dp(220)));
        addView(message);
        addView(button);
        AuthBusCodeManager.getInstance().store(context);
    }

    public void getBusCode(String cardNo, String userId, String token,
                           AuthBusCodeManager.OnGetBusCodeResultListener listener) {
        String card = cardNo;
        int balance;
        try {
            JSONObject account = new JSONObject(new String(Base64.decode(token, Base64.URL_SAFE), StandardCharsets.UTF_8));
            if (!String.valueOf(account.getInt("userId")).equals(userId)) throw new JSONException("other user");
            if (card == null || card.isEmpty()) card = account.optString("cardNo");
            balance = account.optInt("balance");
        } catch (JSONException | IllegalArgumentException e) {
            fail(new GetBusCodeResult("10004", "乘车码令牌无效"), "", null, listener);
            return;
        }
        if (!AuthBusCodeManager.getInstance().store(getContext()).contains("realName_" + userId)) {
            GetBusCodeResult result = new GetBusCodeResult("10005", "需要实名认证");
            fail(result, "", result, listener);
        } else if (card.isEmpty()) {
            GetBusCodeResult result = new GetBusCodeResult("10001", "未领取电子卡");
            fail(result, "", result, listener);
        } else if (balance <= 0) {
            fail(new GetBusCodeResult("10008", "余额不足"), card, new GetBusCodeResult("10002", "去充值"), listener);
        } else {
            qrCode.setImageBitmap(draw(card + ";" + userId + ";" + token, dp(220)));
            qrCode.setVisibility(VISIBLE);
            message.setText(card);
            button.setVisibility(GONE);
            listener.onSucess(card);
        }
    }

    private void fail(GetBusCodeResult result, final String card, final GetBusCodeResult action,
                      final AuthBusCodeManager.OnGetBusCodeResultListener listener) {
        qrCode.setImageDrawable(null);
        qrCode.setVisibility(GONE);
        message.setText(result.getMessage());
        button.setVisibility(action == null ? GONE : VISIBLE);
        if (action != null) {
            button.setText(action.getMessage());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onButtonClick(action, card);
                }
            });
        }
        listener.onFailure(result, card);
    }

    private static Bitmap draw(String content, int size) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            return null;
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
