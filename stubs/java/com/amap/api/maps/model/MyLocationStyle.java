// Stand-in for AMap 3D map SDK's MyLocationStyle (com.amap.api:3dmap, left out of the build); the
// stand-in map draws nothing, so the style is accepted only.
package com.amap.api.maps.model;

public class MyLocationStyle {
    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) { return this; }
    public MyLocationStyle strokeColor(int color) { return this; }
    public MyLocationStyle radiusFillColor(int color) { return this; }
    public MyLocationStyle strokeWidth(float width) { return this; }
}
