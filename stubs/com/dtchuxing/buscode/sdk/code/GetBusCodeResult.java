package com.dtchuxing.buscode.sdk.code;

/**
 * Stand-in for the bus-code SDK's result: a result code and its message. Codes the app acts on:
 * 10001 no electronic card, 10002 recharge, 10005 needs real name, 10008 balance too low; the
 * stand-in also answers 10004 (token not valid) and 10009 (real-name details not valid).
 */
public class GetBusCodeResult {
    private final String code;
    private final String message;

    public GetBusCodeResult(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
