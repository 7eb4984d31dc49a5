/*
 * Draws a bus line on an AMap 2D map once, in onCreate. The line and its ordered stations arrive
 * as intent extras; each station becomes a marker numbered from 1 and a vertex of one polyline,
 * and the camera is fitted to all of them. The MapView receives each activity lifecycle call,
 * which the map view needs in order to run.
 */
package com.fenlazo.buscommon.bus.buslinedetail;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.fenlazo.buscommon.R;
import com.fenlazo.javabean.BusLine;
import com.fenlazo.javabean.Station;

import java.util.ArrayList;

/**
 * 线路图：the line's stations ("stationListData", in their order) as markers joined by a
 * polyline on the AMap 2D map.
 */
public class RouteDisplayActivity extends AppCompatActivity {

    MapView mapView;
    AMap aMap;
    Polyline routeLine;

    BusLine busLine;
    ArrayList<Station> stations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_display);

        // The starter must pass busLine; the stations may be absent, in which case showRoute draws
        // nothing.
        busLine = (BusLine) getIntent().getExtras().get("busLine");
        stations = (ArrayList<Station>) getIntent().getSerializableExtra("stationListData");

        TextView titleView = findViewById(R.id.layout_title);
        titleView.setText(busLine.getLineName() + "路" + getString(R.string.busline_map));
        ImageView backButton = findViewById(R.id.fanhui);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mapView = findViewById(R.id.map_view);
        // MapView.onCreate must run with the saved bundle before getMap is used.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();

        showRoute();
    }

    // 站点标记及线路连线
    private void showRoute() {
        // The list is empty when the map was opened before the stations loaded.
        if (stations == null || stations.isEmpty()) {
            return;
        }
        PolylineOptions polylineOptions = new PolylineOptions().width(8).color(getColor(R.color.busline_route));
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (int i = 0; i < stations.size(); i++) {
            Station station = stations.get(i);
            // The markers use the station's getTengxunLatitude and getTengxunLongitude values
            // unchanged.
            LatLng latLng = new LatLng(station.getTengxunLatitude(), station.getTengxunLongitude());
            // The snippet counts from 1: the station at index 0 reads 第1站, and index 4 reads 第5站.
            aMap.addMarker(new MarkerOptions().position(latLng).title(station.getStationName()).snippet("第" + (i + 1) + "站"));
            // The polyline joins its points in list order, so the drawn route follows the station
            // order of the extra.
            polylineOptions.add(latLng);
            bounds.include(latLng);
        }
        routeLine = aMap.addPolyline(polylineOptions);
        // The view is fitted to every station, with 80 pixels of padding on each side.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 80));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The map is destroyed before the activity's own teardown.
        mapView.onDestroy();
        super.onDestroy();
    }
}
