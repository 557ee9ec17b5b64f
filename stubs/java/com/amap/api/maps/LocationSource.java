// Stand-in for AMap 3D map SDK's LocationSource (com.amap.api:3dmap, left out of the build): what
// AMap activates when my-location is enabled.
package com.amap.api.maps;

public interface LocationSource {
    interface OnLocationChangedListener {
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
