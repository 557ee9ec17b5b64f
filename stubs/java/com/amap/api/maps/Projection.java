// Stand-in for AMap 3D map SDK's Projection (com.amap.api:3dmap, left out of the build): Web Mercator
// (256-pixel world at zoom 0) with the camera target at the centre of the map view.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
    private final double world, cx, cy;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        world = 256 * Math.pow(2, camera.zoom);
        this.width = width;
        this.height = height;
        cx = x(camera.target.longitude);
        cy = y(camera.target.latitude);
    }

    private double x(double lng) {
        return (lng + 180) / 360 * world;
    }

    private double y(double lat) {
        double r = Math.toRadians(lat);
        return (1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * world;
    }

    public Point toScreenLocation(LatLng p) {
        return new Point((int) Math.round(width / 2.0 + x(p.longitude) - cx),
                (int) Math.round(height / 2.0 + y(p.latitude) - cy));
    }

    public LatLng fromScreenLocation(Point p) {
        double wx = cx + p.x - width / 2.0, wy = cy + p.y - height / 2.0;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / world)))), wx / world * 360 - 180);
    }
}
