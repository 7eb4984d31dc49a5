/*
 * Carries values from the setters to getOrderInfo unchanged; no field is checked or derived.
 */
package com.fenlazo.buscommon.buscode.event;

/** A page's Alipay payment: the signed order, where to go afterwards, and its cancel flag. */
public class NativeAliPayEvent {
    /**
     * Returned by getOrderInfo exactly as set, or null if it was never set.
     */
    private String orderInfo;
    private String redirectUrl;
    /**
     * false until setCancelDo is called.
     */
    private boolean cancelDo;

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public void setCancelDo(boolean cancelDo) {
        this.cancelDo = cancelDo;
    }
}
