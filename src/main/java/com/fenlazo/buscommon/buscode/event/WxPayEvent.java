/*
 * Holds the seven values set on it as Strings, with no parsing or checks; only appid and partnerid
 * have getters here.
 */
package com.fenlazo.buscommon.buscode.event;

/** A page's WeChat payment as the page hands it over. */
public class WxPayEvent {
    /**
     * Each field stays null until its setter is called.
     */
    private String appid;
    private String partnerid;
    private String noncestr;
    /**
     * Kept as a String too, so no numeric conversion happens when it is set.
     */
    private String timestamp;
    private String packageX;
    private String sign;
    private String redirectUrl;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setPackageX(String packageX) {
        this.packageX = packageX;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }
}
