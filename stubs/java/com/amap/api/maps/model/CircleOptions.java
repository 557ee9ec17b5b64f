// Stand-in for AMap 3D map SDK's CircleOptions (com.amap.api:3dmap, left out of the build); the stand-in
// map draws nothing, so the options are accepted only.
package com.amap.api.maps.model;

public final class CircleOptions {
    public CircleOptions center(LatLng center) { return this; }
    public CircleOptions radius(double radius) { return this; }
    public CircleOptions strokeWidth(float width) { return this; }
    public CircleOptions strokeColor(int color) { return this; }
    public CircleOptions fillColor(int color) { return this; }
}
