// Stand-in for AMap 3D map SDK's marker Animation (com.amap.api:3dmap, left out of the build).
package com.amap.api.maps.model.animation;

import android.view.animation.Interpolator;

public abstract class Animation {
    private Interpolator interpolator;

    public void setInterpolator(Interpolator interpolator) { this.interpolator = interpolator; }
    public void setDuration(long duration) { }

    /** The interpolated fraction at time fraction t (linear when no interpolator is set). */
    public float getInterpolation(float t) {
        return interpolator == null ? t : interpolator.getInterpolation(t);
    }
}
