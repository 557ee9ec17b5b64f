// Stand-in for AMap location SDK's AMapLocationListener (com.amap.api:location, left out of the build).
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
