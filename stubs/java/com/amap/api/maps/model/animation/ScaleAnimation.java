// Stand-in for AMap 3D map SDK's marker ScaleAnimation (com.amap.api:3dmap, left out of the build).
package com.amap.api.maps.model.animation;

public class ScaleAnimation extends Animation {
    public ScaleAnimation(float fromX, float toX, float fromY, float toY) {
    }
}
