package com.amap.api.location;

/**
 * Stand-in for the AMap location SDK's listener (com.amap.api:location): the served SDK can't
 * get a fix under Robolectric, see AMapLocationClient.
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
