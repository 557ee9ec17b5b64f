// Stand-in for AMap 3D map SDK's LatLng (com.amap.api:3dmap, left out of the build).
package com.amap.api.maps.model;

public final class LatLng {
    public final double latitude, longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
