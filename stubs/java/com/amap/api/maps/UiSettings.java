// Stand-in for AMap 3D map SDK's UiSettings (com.amap.api:3dmap, left out of the build): the stand-in
// MapView shows no controls.
package com.amap.api.maps;

public class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
