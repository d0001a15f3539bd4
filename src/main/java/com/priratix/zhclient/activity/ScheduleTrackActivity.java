/*
 * Draws a finished trip on a Baidu map from a JSON array of points passed as the "data" extra by
 * actionStart. Each point is run through PositionUtil.gps84_To_bd09 before it is collected; with
 * two or more points, the first and last get start and end markers, the camera moves to their
 * midpoint at a zoom taken from a distance table, and a textured polyline joins all points. Until
 * then the map starts on a saved backup location, if any. Moving the map shows a button that
 * animates back to the current centre. The MapView lifecycle calls are forwarded from the
 * activity's own.
 */
package com.priratix.zhclient.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.priratix.zhclient.utils.Gps;
import com.priratix.zhclient.utils.PositionUtil;
import com.priratix.zhclient.utils.SpUtils;
import com.brasania.xtxbtaxiapp.dc.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleTrackActivity extends BaseActivity {

    private BaiduMap mBaiduMap;
    private MapView mMapView;

    private ImageView iv_location;

    private List<LatLng> list = new ArrayList<>();

    /**
     * Null until a backup location or the track sets it; backToCenter does nothing while it is
     * null.
     */
    private LatLng center;

    /**
     * Distances in metres, largest first; index i maps to zoom i + 4. For a half-span of 3000 m,
     * the first entry below it is 2000 at index 10, giving zoom 14.
     */
    private int[] zoomLevel = {2000000, 1000000, 500000, 200000, 100000, 50000, 25000, 20000, 10000, 5000, 2000, 1000, 500, 200, 100, 50, 20, 10, 5}; //level 4~21

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_schedule_track);
        initToolBar();
        initMap();
    }

    private void initMap() {
        mMapView = $(R.id.mapView);
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMaxAndMinZoomLevel(4, 21);
        iv_location = $(R.id.iv_location);
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // Coordinates are stored as strings, and an empty default means none were saved; both must
        // be present before the map is moved.
        String _lat = SpUtils.getSp().read("backup_latitude", "");
        String _lng = SpUtils.getSp().read("backup_longitude", "");
        if (!"".equals(_lat) && !"".equals(_lng)) {
            center = new LatLng(Double.parseDouble(_lat), Double.parseDouble(_lng));
            MapStatus mMapStatus = new MapStatus.Builder().target(center).zoom(19).build();
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            mBaiduMap.setMapStatus(mMapStatusUpdate);
        }
    }

    private void initToolBar() {
        Toolbar toolbar = $(R.id.toolbar);
        setSupportActionBar(toolbar);
        ImageView iv_pre = $(R.id.iv_pre);
        iv_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScheduleTrackActivity.this.finish();
            }
        });
    }

    @Override
    protected void initEvent() {
        iv_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToCenter();
            }
        });

        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                iv_location.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {

            }
        });
    }

    private void backToCenter() {
        if (center != null) {
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(center);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            iv_location.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        String data = getIntent().getStringExtra("data");
        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Missing "long" or "lat" give NaN, which is passed on to the conversion.
                double lng = jsonObject.optDouble("long");
                double lat = jsonObject.optDouble("lat");
                Gps gps = PositionUtil.gps84_To_bd09(lat, lng);
                // The converted point is read through getWgLat and getWgLon, with latitude first
                // as LatLng expects.
                LatLng latLng = new LatLng(gps.getWgLat(), gps.getWgLon());
                list.add(latLng);
            }
            // A polyline needs at least two points, and calcZoom also reads the first and last
            // entries.
            if (list.size() < 2) {
                tips("轨迹点少于2个,无法绘制轨迹");
            } else {
                calcZoom();
                drawLine();
            }
        } catch (JSONException e) {
            // On a parse error, points added so far stay in the list, but nothing is marked or
            // drawn because calcZoom and drawLine are skipped.
            e.printStackTrace();
        }
    }

    private void calcZoom() {
        LatLng dep = list.get(0);
        LatLng des = list.get(list.size() - 1);
        markPoint(R.mipmap.icon_dep, dep);
        markPoint(R.mipmap.icon_des, des);
        center = new LatLng((dep.latitude + des.latitude) / 2, (dep.longitude + des.longitude) / 2);
        // Distance from the start to the midpoint, which is half the straight-line span between
        // the endpoints, cut to whole metres.
        int distance = (int) DistanceUtil.getDistance(dep, center);
        int i;
        for (i = 0; i < zoomLevel.length; i++) {
            if (zoomLevel[i] < distance) {
                break;
            }
        }
        // If no entry is below the distance (5 m or less), the loop ends at 19 and zoom would be
        // 23, so it is capped at 21, the maximum set in initMap.
        float zoom = i + 4;
        if (zoom > 21) {
            zoom = 21;
        }
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(center).zoom(zoom);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    private void drawLine() {
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.icon_road_green_arrow);
        // The list is drawn in stored order, so the line runs from the start marker to the end
        // marker with the arrow texture along it.
        OverlayOptions options = new PolylineOptions().width(15).points(list).customTexture(descriptor);
        mBaiduMap.addOverlay(options);
    }

    private Overlay markPoint(int iconResource, LatLng point) {
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(iconResource);
        OverlayOptions options = new MarkerOptions().position(point).icon(bitmap);
        return mBaiduMap.addOverlay(options);
    }

    public static void actionStart(Context context, String data) {
        Intent intent = new Intent(context, ScheduleTrackActivity.class);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // The MapView must get onDestroy, onResume and onPause from the activity, and it is nulled
        // after destruction.
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }
}
