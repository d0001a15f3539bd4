package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The small place list the stand-in geocoder and POI search answer from (Baidu's cloud is not here).
 * Coordinates are BD-09, about right. Answers reach the listener on the main thread, as the SDK's do.
 */
public class Places {

    /** One place: name, province, city, district, street, street number, latitude, longitude. */
    public static class Place {
        public final String name, province, city, district, street, number;
        public final LatLng location;

        Place(String name, String province, String city, String district, String street, String number,
                double lat, double lng) {
            this.name = name;
            this.province = province;
            this.city = city;
            this.district = district;
            this.street = street;
            this.number = number;
            this.location = new LatLng(lat, lng);
        }

        public PoiInfo poi() {
            PoiInfo info = new PoiInfo();
            info.name = name;
            info.address = district + street + number;
            info.city = city;
            info.location = location;
            return info;
        }
    }

    /** Farther than this from every place, a point has no address. */
    static final double MAX_METRES = 50000;

    public static final List<Place> ALL = Collections.unmodifiableList(java.util.Arrays.asList(
            new Place("三亚站", "海南省", "三亚市", "天涯区", "育秀路", "1号", 18.30420, 109.44265),
            new Place("三亚汽车总站", "海南省", "三亚市", "吉阳区", "解放二路", "261号", 18.25633, 109.51446),
            new Place("三亚凤凰国际机场", "海南省", "三亚市", "天涯区", "凤凰路", "1号", 18.31353, 109.41895),
            new Place("三亚市人民医院", "海南省", "三亚市", "吉阳区", "解放三路", "558号", 18.26205, 109.51737),
            new Place("三亚湾", "海南省", "三亚市", "天涯区", "三亚湾路", "8号", 18.27436, 109.48620),
            new Place("大东海", "海南省", "三亚市", "吉阳区", "榆亚路", "66号", 18.22771, 109.53005),
            new Place("亚龙湾", "海南省", "三亚市", "吉阳区", "亚龙湾路", "1号", 18.23450, 109.64610),
            new Place("海口东站", "海南省", "海口市", "琼山区", "东站路", "1号", 19.99260, 110.35815),
            new Place("海口美兰国际机场", "海南省", "海口市", "美兰区", "美兰机场路", "1号", 19.94790, 110.46580),
            new Place("北京站", "北京市", "北京市", "东城区", "毛家湾胡同", "甲13号", 39.90950, 116.43360),
            new Place("北京南站", "北京市", "北京市", "丰台区", "永外大街", "车站路12号", 39.87100, 116.38540)));

    /** Metres between two points (haversine on a sphere of the earth's mean radius). */
    public static double metres(LatLng a, LatLng b) {
        double p1 = Math.toRadians(a.latitude), p2 = Math.toRadians(b.latitude);
        double dp = p2 - p1, dl = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** The places within {@link #MAX_METRES} of a point, nearest first. */
    public static List<Place> near(final LatLng point) {
        List<Place> list = new ArrayList<>();
        for (Place p : ALL) if (metres(point, p.location) <= MAX_METRES) list.add(p);
        Collections.sort(list, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(metres(point, a.location), metres(point, b.location));
            }
        });
        return list;
    }

    /** Whether a city as typed ("三亚" or "三亚市") names the place's city. */
    public static boolean inCity(Place p, String city) {
        if (city == null) return false;
        String c = city.trim();
        if (c.endsWith("市")) c = c.substring(0, c.length() - 1);
        return !c.isEmpty() && (p.city.equals(c) || p.city.equals(c + "市"));
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
