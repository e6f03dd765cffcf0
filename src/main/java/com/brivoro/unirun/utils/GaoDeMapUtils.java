/*
 * Decides whether a run track lies inside a school boundary. It adds hidden polygons to the AMap
 * of a temporary MapView and counts how many track points each polygon contains. A polygon
 * containing at least 80% of the points counts as inside. The two isInSchoolArea methods try
 * several polygons and stop at the first match. The MAPContainsPoint methods test a single
 * polygon. drawPolygon adds a fixed, faint five-point outline to a map the caller supplies.
 */
package com.brivoro.unirun.utils;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.brivoro.unirun.data.AreaData;
import com.brivoro.unirun.data.Track;
import com.brivoro.unirun.entities.SchoolBound;

import java.util.ArrayList;
import java.util.List;

public class GaoDeMapUtils {
    public GaoDeMapUtils(Context context) {

    }

    /**
     * Returns false when tracks is empty. Returns true when schoolBoundList is empty, or when a
     * bound reached before any match has fewer than four comma-separated points. Otherwise it
     * returns whether some bound contains at least 80% of the points.
     */
    public boolean isInSchoolArea(Context context, List<Track> tracks, List<SchoolBound> schoolBoundList) {
        if (tracks.size() < 1) {
            return false;
        } else if (schoolBoundList.size() < 1) {
            return true;
        }
        boolean isIn = false;
        // The MapView exists only so that AMap polygons can do the containment test. It is
        // destroyed after the loop.
        MapView mapview = new MapView(context);
        AMap aMap = mapview.getMap();
        List<LatLng> polygon = new ArrayList<>();
        double size = 0;
        StringBuilder areaBody = new StringBuilder();
        for (SchoolBound bound : schoolBoundList) {
            // A bound with fewer than four points is not tested. The method returns true at once,
            // before AreaData is updated.
            if (bound.getSiteBound().split(",").length < 4) {
                return true;
            }
            // Each tested bound string is followed by "--". For example, bounds A and B with no
            // match give "A--B--". A break after a match stops the list at the matching bound.
            areaBody.append(bound.getSiteBound()).append("--");
            polygon.clear();
            size = 0;
            // The map is cleared so that polygons from earlier bounds cannot affect this test.
            aMap.clear();
            PolygonOptions polygonOptions = new PolygonOptions();
            // each point is stored as "longitude-latitude"
            for (String s : bound.getSiteBound().split(",")) {
                // LatLng takes latitude first, so the two parts are swapped. For example,
                // "116.3-39.9" becomes LatLng(39.9, 116.3).
                Double latitude = Double.valueOf(s.split("-")[1]);
                Double longitude = Double.valueOf(s.split("-")[0]);
                polygon.add(new LatLng(latitude, longitude));
            }
            for (LatLng temp : polygon) {
                polygonOptions.add(temp);
            }
            polygonOptions.visible(false);
            Polygon polygon1 = aMap.addPolygon(polygonOptions);
            for (int i = 0; i < tracks.size(); i++) {
                LatLng latLng = new LatLng(tracks.get(i).getLatitude(), tracks.get(i).getLongitude());
                if (polygon1.contains(latLng)) {
                    size++;
                }
            }
            // size is a double, so the ratio is not cut by integer division. For example, 8 of 10
            // points gives 0.8 and counts as inside. 7 of 10 gives 0.7, which removes this polygon
            // and moves on to the next bound.
            if (size / tracks.size() >= 0.8) {
                isIn = true;
                break;
            } else {
                polygon1.remove();
            }
        }
        mapview.onDestroy();
        // The tested boundary strings are stored for other code in AreaData, whatever the result.
        AreaData.Companion.setAreaBody(areaBody.toString());
        return isIn;
    }

    /**
     * Follows the same rules as isInSchoolArea, but the bounds are already LatLng lists and
     * nothing is written to AreaData.
     */
    public boolean isInSchoolArea2(Context context, List<LatLng> tracks, List<List<LatLng>> latLngs) {
        if (tracks.size() < 1) {
            return false;
        } else if (latLngs.size() < 1) {
            return true;
        }
        boolean isIn = false;
        MapView mapview = new MapView(context);
        AMap aMap = mapview.getMap();
        List<LatLng> polygon = new ArrayList<>();
        double size = 0;
        PolygonOptions polygonOptions = new PolygonOptions();
        for (List<LatLng> sch : latLngs) {
            // A list with fewer than four vertices returns true at once, just as a short bound
            // string does above.
            if (sch.size() < 4) {
                return true;
            }
            polygon.clear();
            size = 0;
            polygonOptions = new PolygonOptions();
            for (LatLng temp : sch) {
                polygonOptions.add(temp);
            }
            polygonOptions.visible(false);
            Polygon polygon1 = aMap.addPolygon(polygonOptions);
            for (int i = 0; i < tracks.size(); i++) {
                if (polygon1.contains(tracks.get(i))) {
                    size++;
                }
            }
            if (size / tracks.size() >= 0.8) {
                isIn = true;
                break;
            }
            polygon1.remove();
            polygon = new ArrayList<>(sch);
        }
        mapview.onDestroy();
        return isIn;
    }


    /**
     * Tests a single polygon built from latLngs against every track point and returns whether at
     * least 80% fall inside. An empty track list returns false before any map work is done.
     */
    public boolean MAPContainsPoint(Context context, List<Track> tracks, List<LatLng> latLngs) {
        if (tracks.size() < 1) {
            return false;
        }
        boolean isIn = false;
        MapView mapview = new MapView(context);
        AMap aMap = mapview.getMap();
        double size = 0;
        PolygonOptions polygonOptions = new PolygonOptions();
        for (LatLng temp : latLngs) {
            polygonOptions.add(temp);
        }
        polygonOptions.visible(false);
        Polygon polygon1 = aMap.addPolygon(polygonOptions);
        for (int i = 0; i < tracks.size(); i++) {
            LatLng latLng = new LatLng(tracks.get(i).getLatitude(), tracks.get(i).getLongitude());
            if (polygon1.contains(latLng)) {
                size++;
            }
        }
        polygon1.remove();
        mapview.onDestroy();
        // For example, 4 of 5 points inside gives 0.8, which returns true.
        isIn = size / tracks.size() >= 0.8;
        return isIn;
    }

    /**
     * Does the same test as MAPContainsPoint, but the track points are already LatLng values.
     */
    public boolean MAPContainsPoint2(Context context, List<LatLng> tracks, List<LatLng> latLngs) {
        if (tracks.size() == 0) {
            return false;
        }
        boolean isIn = false;
        MapView mapview = new MapView(context);
        AMap aMap = mapview.getMap();
        double size = 0;
        PolygonOptions polygonOptions = new PolygonOptions();
        for (LatLng temp : latLngs) {
            polygonOptions.add(temp);
        }
        polygonOptions.visible(false);
        Polygon polygon1 = aMap.addPolygon(polygonOptions);
        for (int i = 0; i < tracks.size(); i++) {
            if (polygon1.contains(tracks.get(i))) {
                size++;
            }
        }
        polygon1.remove();
        mapview.onDestroy();
        if (tracks.size() < 1) {
            return false;
        }
        isIn = size / tracks.size() >= 0.8;
        return isIn;
    }

    /**
     * Adds a visible five-vertex polygon with a 15-pixel outline. Its stroke alpha is 50 of 255,
     * and its fill alpha is 1, which is nearly transparent.
     */
    public void drawPolygon(AMap aMap) {
        LatLng first = new LatLng(42.742467, 79.842785);
        LatLng second = new LatLng(43.893433, 98.124035);
        LatLng third = new LatLng(33.058738, 101.463879);
        LatLng fourth = new LatLng(25.873426, 95.838879);
        LatLng fifth = new LatLng(30.8214661, 78.788097);
        PolygonOptions markerOption = new PolygonOptions();
        markerOption.add(first, second, third, fourth, fifth);
        markerOption.strokeWidth(15f);
        markerOption.strokeColor(Color.argb(50, 1, 1, 1));
        markerOption.fillColor(Color.argb(1, 1, 1, 1));
        aMap.addPolygon(markerOption);

    }


}
