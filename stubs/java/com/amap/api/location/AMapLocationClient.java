// Stand-in for AMap location SDK's AMapLocationClient (com.amap.api:location, left out of the build):
// the device. startLocation() reports on the main thread a fix made from the Java system properties
// amap.latitude, amap.longitude, amap.city, amap.address (and amap.province, amap.district,
// amap.adCode, amap.cityCode, amap.country, amap.street, amap.streetNum, amap.aoiName; "" when unset),
// errorCode 0; without amap.latitude/amap.longitude it reports errorCode 13 (no fix). It reports
// once, or again every option interval unless the option is onceLocation; stopLocation() and
// onDestroy() end the reports.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!option.isOnceLocation()) handler.postDelayed(this, option.getInterval());
            if (listener != null) listener.onLocationChanged(fix());
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private static AMapLocation fix() {
        AMapLocation l = new AMapLocation("lbs");
        String lat = System.getProperty("amap.latitude"), lng = System.getProperty("amap.longitude");
        if (lat == null || lng == null) {
            l.errorCode = 13;
            l.errorInfo = "定位失败，没有可用的定位结果";
            return l;
        }
        l.setLatitude(Double.parseDouble(lat));
        l.setLongitude(Double.parseDouble(lng));
        l.setTime(System.currentTimeMillis());
        l.locationType = 1;
        l.city = prop("city");
        l.address = prop("address");
        l.province = prop("province");
        l.district = prop("district");
        l.adCode = prop("adCode");
        l.cityCode = prop("cityCode");
        l.country = prop("country");
        l.street = prop("street");
        l.streetNum = prop("streetNum");
        l.aoiName = prop("aoiName");
        return l;
    }

    private static String prop(String name) {
        return System.getProperty("amap." + name, "");
    }
}
