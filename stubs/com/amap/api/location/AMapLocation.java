package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the AMap location SDK's result (com.amap.api:location): a Location with the SDK's
 * error code (0 for a fix) and location type.
 */
public class AMapLocation extends Location {
    /** The app holds no location permission. */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    /** No fix can be had (no GPS fix, no network position). */
    public static final int ERROR_CODE_FAILURE_NOWIFIANDAP = 13;
    public static final int LOCATION_TYPE_GPS = 1;
    public static final int LOCATION_TYPE_CELL = 6;

    private int errorCode;
    private String errorInfo = "success";
    private int locationType;

    public AMapLocation(Location fix) {
        super(fix);
        // Any provider other than gps is typed as cell, whereas the SDK also reports Wi-Fi and
        // cached fixes.
        locationType = "gps".equals(fix.getProvider()) ? LOCATION_TYPE_GPS : LOCATION_TYPE_CELL;
    }

    public AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public int getLocationType() {
        return locationType;
    }
}
