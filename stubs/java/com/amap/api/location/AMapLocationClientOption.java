// Stand-in for AMap location SDK's AMapLocationClientOption (com.amap.api:location, left out of the
// build): AMapLocationClient honours onceLocation and interval; mode, address, wifi scan and mock
// settings mean nothing to the stand-in device.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {Hight_Accuracy}

    private boolean onceLocation;
    private long interval = 2000;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) { return this; }
    public AMapLocationClientOption setNeedAddress(boolean need) { return this; }
    public AMapLocationClientOption setWifiActiveScan(boolean scan) { return this; }
    public AMapLocationClientOption setMockEnable(boolean enable) { return this; }
    public AMapLocationClientOption setOnceLocation(boolean once) { onceLocation = once; return this; }
    public AMapLocationClientOption setInterval(long millis) { interval = millis; return this; }
    public boolean isOnceLocation() { return onceLocation; }
    public long getInterval() { return interval; }
}
