// Stand-in for AMap 3D map SDK's BitmapDescriptor (com.amap.api:3dmap, left out of the build): a
// marker icon; the stand-in map draws nothing, so it keeps nothing.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
