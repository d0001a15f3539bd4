package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A plain stand-in for Baidu's location client (the SDK and its cloud are not to be had here). It reports
 * the device's last known fix from Android's LocationManager, every scan span (once when the span is
 * below 1000 ms), on the main thread. The fix is turned from WGS-84 into the coordinate type asked for
 * (GCJ-02, or BD-09 for "bd09ll"); with an address asked for, the city is that of the nearest place in
 * the stand-in place list ({@link Places}). Without a fix nothing is reported.
 */
public class LocationClient {
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            BDLocation location = lastKnown();
            if (location != null) {
                for (BDAbstractLocationListener l : listeners) l.onReceiveLocation(location);
            }
            if (option.scanSpan >= 1000) handler.postDelayed(this, option.scanSpan);
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) return;
        started = true;
        handler.post(tick);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(tick);
    }

    private BDLocation lastKnown() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
        } catch (SecurityException e) {
            return null;
        }
        if (best == null) return null;
        double lat = best.getLatitude(), lng = best.getLongitude();
        if (!"wgs84".equals(option.coorType) && lng > 72.004 && lng < 137.8347 && lat > 0.8293 && lat < 55.8271) {
            // WGS-84 -> GCJ-02
            double x = lng - 105.0, y = lat - 35.0;
            double common = (20 * Math.sin(6 * x * Math.PI) + 20 * Math.sin(2 * x * Math.PI)) * 2 / 3;
            double dLat = -100 + 2 * x + 3 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x)) + common
                    + (20 * Math.sin(y * Math.PI) + 40 * Math.sin(y / 3 * Math.PI)) * 2 / 3
                    + (160 * Math.sin(y / 12 * Math.PI) + 320 * Math.sin(y * Math.PI / 30)) * 2 / 3;
            double dLng = 300 + x + 2 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x)) + common
                    + (20 * Math.sin(x * Math.PI) + 40 * Math.sin(x / 3 * Math.PI)) * 2 / 3
                    + (150 * Math.sin(x / 12 * Math.PI) + 300 * Math.sin(x / 30 * Math.PI)) * 2 / 3;
            double radLat = lat / 180 * Math.PI;
            double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
            lat += dLat * 180 / ((A * (1 - EE)) / (magic * Math.sqrt(magic)) * Math.PI);
            lng += dLng * 180 / (A / Math.sqrt(magic) * Math.cos(radLat) * Math.PI);
            if ("bd09ll".equals(option.coorType)) {
                // GCJ-02 -> BD-09
                double xPi = Math.PI * 3000 / 180;
                double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * xPi);
                double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * xPi);
                lng = z * Math.cos(theta) + 0.0065;
                lat = z * Math.sin(theta) + 0.006;
            }
        }
        BDLocation location = new BDLocation();
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setRadius(best.getAccuracy());
        if (option.isNeedAddress) {
            List<Places.Place> near = Places.near(new LatLng(lat, lng));
            if (!near.isEmpty()) location.setCity(near.get(0).city);
        }
        return location;
    }
}
