// Stand-in for AMap 3D map SDK's Circle (com.amap.api:3dmap, left out of the build): the stand-in map
// draws nothing, so moving or resizing a circle is accepted only.
package com.amap.api.maps.model;

public final class Circle {
    public void setCenter(LatLng center) {
    }

    public void setRadius(double radius) {
    }
}
