/*
 * Lists stations near the device's last position, lets a typed name narrow the search, and loads a
 * station's lines on demand. onCreate wires the views and fires the first search with an empty
 * name. A search replaces the shared stations list in place, expanding a group fetches that
 * station's lines into its Station object, and a child click passes the chosen BusLine on as a
 * Serializable. Both requests go through the app-wide Volley queue and send the current latitude
 * and longitude from globalVar.
 */
package com.fenlazo.buscommon.bus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenlazo.buscommon.R;
import com.fenlazo.buscommon.bus.buslinedetail.BusLineDetailActivity;
import com.fenlazo.javabean.BusLine;
import com.fenlazo.javabean.Station;
import com.fenlazo.sys.SystemGlobalVar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adapter.BusStationAdapter;
import config.ApiConfig;
import util.JsonGetRequest;
import util.ToastUtil;

/**
 * Real-time bus: the stations nearest the last fix SystemGlobalVar holds, searchable by name
 * through the home page's station query; a station expands to its lines and a line opens
 * BusLineDetailActivity.
 */
public class OnTimeActivity extends AppCompatActivity {
    /**
     * The application object, which supplies the position and the loading dialog, and statically
     * the request queue.
     */
    SystemGlobalVar globalVar;
    EditText et_search;
    ExpandableListView lv_station;
    TextView tv_empty;
    BusStationAdapter busStationAdapter;
    /**
     * Group rows in display order; the list is only cleared and refilled, never reassigned, so the
     * adapter built on it sees every change.
     */
    ArrayList<Station> stations = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_time);
        globalVar = (SystemGlobalVar) getApplication();
        ((TextView) findViewById(R.id.layout_title)).setText("实时公交");
        View back = findViewById(R.id.fanhui);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_search = findViewById(R.id.et_search);
        tv_empty = findViewById(R.id.tv_empty);
        lv_station = findViewById(R.id.lv_station);
        busStationAdapter = new BusStationAdapter(this, stations);
        lv_station.setAdapter(busStationAdapter);
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so a name of only spaces is sent the same as the empty
                // initial search.
                loadStations(et_search.getText().toString().trim());
            }
        });
        lv_station.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {
                // Fires on every expansion, so reopening a group requests its lines again and
                // overwrites the earlier ones.
                loadStationBusLines(stations.get(i));
            }
        });
        lv_station.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(OnTimeActivity.this, BusLineDetailActivity.class);
                Bundle bundle = new Bundle();
                // The group and child positions index stations and that station's busLines, which
                // the line request has set.
                bundle.putSerializable("busLine", stations.get(groupPosition).getBusLines().get(childPosition));
                intent.putExtras(bundle);
                startActivity(intent);
                // Returning false leaves the click unconsumed.
                return false;
            }
        });
        loadStations("");
    }

    private void loadStations(String stationName) {
        Map<String, String> params = new HashMap<>();
        params.put("stationName", stationName);
        params.put("lat", String.valueOf(globalVar.getLatitude()));
        params.put("lon", String.valueOf(globalVar.getLongitude()));
        // Only the first page of 20 stations is ever requested; nothing here asks for further
        // pages.
        params.put("rows", "20");
        params.put("page", "1");
        params.put("type", ApiConfig.appType);
        // Shown before the request and dismissed on both the response and the error path; a
        // JSONException still reaches the dismissal after the catch.
        globalVar.showLoading(this);
        JsonGetRequest request = new JsonGetRequest(ApiConfig.baseUrl + "app/busLineStation/query_busLineStations.do" + JsonGetRequest.buildQuery(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The stations sit in the response's obj array; a missing obj throws
                    // JSONException before the clear, so the list stays as it was.
                    List<Station> found = new Gson().fromJson(response.getJSONArray("obj").toString(), new TypeToken<List<Station>>() {}.getType());
                    for (Station station : found) {
                        station.setDistanceStr(distanceText(station.getDistance()));
                    }
                    // The adapter reads this list, so a new search replaces its rows.
                    stations.clear();
                    stations.addAll(found);
                    // Expanded state belongs to positions, not stations, so every group is
                    // collapsed before the new rows are shown; otherwise a station at a formerly
                    // open position would show as open.
                    for (int i = 0; i < busStationAdapter.getGroupCount(); i++) {
                        lv_station.collapseGroup(i);
                    }
                    busStationAdapter.notifyDataSetChanged();
                    tv_empty.setVisibility(stations.isEmpty() ? View.VISIBLE : View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                globalVar.dismissLoading();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.show(OnTimeActivity.this, "网络异常", Toast.LENGTH_SHORT);
                globalVar.dismissLoading();
            }
        });
        SystemGlobalVar.requestQueue.add(request);
    }

    /**
     * The response writes into this Station object, not into a list position, so if a search has
     * replaced the list meanwhile, the lines land on a station that is no longer shown.
     */
    private void loadStationBusLines(final Station station) {
        Map<String, String> params = new HashMap<>();
        params.put("stationId", "" + station.getId());
        params.put("lat", String.valueOf(globalVar.getLatitude()));
        params.put("lon", String.valueOf(globalVar.getLongitude()));
        // ids comes from the station itself and is sent unchanged.
        params.put("ids", station.getLocalLineIds());
        JsonGetRequest request = new JsonGetRequest(ApiConfig.baseUrl + "app/busLine/query_busLinesByStation.do" + JsonGetRequest.buildQuery(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    List<BusLine> busLines = new Gson().fromJson(response.getJSONArray("obj").toString(), new TypeToken<List<BusLine>>() {}.getType());
                    for (BusLine busLine : busLines) {
                        busLine.setDistanceStr(distanceText(busLine.getDistance()));
                    }
                    station.setBusLines(busLines);
                    busStationAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // This request uses no loading dialog, so the error path only shows a toast.
                ToastUtil.show(OnTimeActivity.this, "网络异常", Toast.LENGTH_SHORT);
            }
        });
        SystemGlobalVar.requestQueue.add(request);
    }

    /** As on the home page: over 1000 m in km to one decimal (1.3公里), else whole metres (640米). */
    private static String distanceText(double distance) {
        // The test is strictly greater, so 1000 gives "1000米", and 999.6 also rounds to "1000米";
        // 2000 gives "2.0公里", because the double keeps its one decimal.
        return (distance > 1000) ? new BigDecimal(distance / 1000).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "公里" : Math.round(distance) + "米";
    }
}
