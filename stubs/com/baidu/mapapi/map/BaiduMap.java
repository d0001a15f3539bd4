package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain stand-in for Baidu's map controller: it keeps the map status (centre and zoom, clamped to
 * the zoom range), the location layer and the overlays, and draws nothing. It starts at zoom 12 over Beijing. A status change tells the
 * listener start and finish, as a finished camera move does: at once for setMapStatus, on the main
 * looper for animateMapStatus.
 */
public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new ArrayList<>();
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
    private float minZoom = 4, maxZoom = 21;
    private OnMapStatusChangeListener listener;
    private MyLocationData locationData;
    private boolean locationEnabled;

    BaiduMap(MapView view) {
        this.view = view;
    }

    /** The zoom range; callers give its ends in either order (4, 21 is read as 4 to 21). */
    public void setMaxAndMinZoomLevel(float max, float min) {
        maxZoom = Math.max(max, min);
        minZoom = Math.min(max, min);
    }

    public void setMapType(int type) {
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    public void setMyLocationConfigeration(MyLocationConfiguration config) {
    }

    public void setMyLocationEnabled(boolean enabled) {
        locationEnabled = enabled;
    }

    /** Shown as the location dot while the location layer is on. */
    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.listener = listener;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        move(update.status);
    }

    public void animateMapStatus(final MapStatusUpdate update) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                move(update.status);
            }
        });
    }

    private void move(MapStatus to) {
        float zoom = Float.isNaN(to.zoom) ? status.zoom : Math.max(minZoom, Math.min(maxZoom, to.zoom));
        MapStatus from = status;
        status = new MapStatus(to.target == null ? from.target : to.target, zoom);
        OnMapStatusChangeListener l = listener;
        if (l != null) {
            l.onMapStatusChangeStart(from);
            l.onMapStatusChange(status);
            l.onMapStatusChangeFinish(status);
        }
    }

    public Projection getProjection() {
        return new Projection(status, view.getWidth(), view.getHeight());
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create();
        overlays.add(overlay);
        return overlay;
    }

    public void clear() {
        overlays.clear();
    }

    /** The stand-in's state, for a reader that has no screen: the overlays now on the map. */
    public List<Overlay> getOverlays() {
        return new ArrayList<>(overlays);
    }

    /** The stand-in's state: the location dot, or null while the location layer is off. */
    public MyLocationData getLocationData() {
        return locationEnabled ? locationData : null;
    }
}
