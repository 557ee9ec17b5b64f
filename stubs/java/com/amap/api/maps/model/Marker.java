// Stand-in for AMap 3D map SDK's Marker (com.amap.api:3dmap, left out of the build): a marker kept by
// AMap. setPositionByPixels pins it to a screen pixel (getPosition then gives the place under that
// pixel); startAnimation applies the end of a TranslateAnimation to an unpinned marker at once.
package com.amap.api.maps.model;

import android.graphics.Point;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;

public final class Marker {
    private final AMap map;
    private LatLng position;
    private Point pixel;
    private Animation animation;

    public Marker(MarkerOptions options, AMap map) {
        this.map = map;
        position = options.position;
    }

    public LatLng getPosition() {
        return pixel != null ? map.getProjection().fromScreenLocation(pixel) : position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        pixel = null;
    }

    public void setPositionByPixels(int x, int y) {
        pixel = new Point(x, y);
    }

    public void setRotateAngle(float angle) {
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public void startAnimation() {
        if (animation instanceof TranslateAnimation && pixel == null && position != null) {
            LatLng to = ((TranslateAnimation) animation).getTarget();
            float f = animation.getInterpolation(1f);
            position = new LatLng(position.latitude + (to.latitude - position.latitude) * f,
                    position.longitude + (to.longitude - position.longitude) * f);
        }
    }
}
