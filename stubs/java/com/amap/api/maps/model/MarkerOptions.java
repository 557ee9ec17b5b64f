// Stand-in for AMap 3D map SDK's MarkerOptions (com.amap.api:3dmap, left out of the build); the
// stand-in map draws nothing, so only the position is kept.
package com.amap.api.maps.model;

public final class MarkerOptions {
    LatLng position;

    public MarkerOptions position(LatLng position) { this.position = position; return this; }
    public MarkerOptions icon(BitmapDescriptor icon) { return this; }
    public MarkerOptions anchor(float u, float v) { return this; }
    public MarkerOptions visible(boolean visible) { return this; }
}
