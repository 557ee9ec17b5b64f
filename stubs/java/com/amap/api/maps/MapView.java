// Stand-in for AMap 3D map SDK's MapView (com.amap.api:3dmap, left out of the build: its map engine
// is native code built for devices, and under Robolectric its camera, load and camera-change events
// never happen). A plain FrameLayout that draws no map; its AMap keeps camera, markers and circles.
// onCreate() makes the map "load" on the main thread: OnMapLoadedListener, then a camera change.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        map.load();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        map.destroy();
    }
}
