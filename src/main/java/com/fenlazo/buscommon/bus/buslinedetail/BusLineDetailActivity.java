/*
 * Shows one bus line: its direction, fare, operating hours and the ordered station list, with the
 * live buses drawn next to the stations they are nearest to. Unless the app type is "5", a
 * WebSocket is opened on a worker thread and a key "6" request for the current line is sent every
 * 8 seconds. Each car-list reply goes through matchCarToStation, which picks the car's station and
 * arrival state from distances, and then each station's car list is rebuilt before the adapter
 * redraws. The next-departure label is refreshed by HTTP every minute. The reversal button swaps
 * in the opposite line and reloads its stations.
 */
package com.fenlazo.buscommon.bus.buslinedetail;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.maps2d.model.LatLng;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenlazo.buscommon.R;
import com.fenlazo.buscommon.R2;
import com.fenlazo.javabean.BusCar;
import com.fenlazo.javabean.BusLine;
import com.fenlazo.javabean.Station;
import com.fenlazo.sys.SystemGlobalVar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ruffian.library.RTextView;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import config.ApiConfig;
import util.JsonGetRequest;
import util.LogUtil;
import util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusLineDetailActivity extends AppCompatActivity {

    /**
     * The activity itself, used as the Context inside anonymous listeners and request callbacks,
     * where this would name the inner object.
     */
    BusLineDetailActivity self;
    @BindView(R2.id.lv_busStation)
    ListView lv_busStation;

    private TextView titleView;
    private ImageView backButton;
    SystemGlobalVar globalVar = null;

    @BindView(R2.id.tv_nextSendTime)
    TextView tv_nextSendTime;
    @BindView(R2.id.tv_stopStation)
    TextView tv_stopStation;
    @BindView(R2.id.tv_price)
    TextView tv_price;
    @BindView(R2.id.iv_timetable)
    ImageView ivTimetable;
    @BindView(R2.id.tv_time)
    TextView tv_time;
    @BindView(R2.id.tv_reversal)
    TextView tv_reversal;
    @BindView(R2.id.tv_map)
    RTextView tv_map;

    // 刷新布局
    SwipeRefreshLayout refreshLayout;

    /**
     * Shared by the adapter, the car matching and the map screen. loadStations replaces the list
     * object rather than filling it, so readers must go through this field instead of keeping a
     * reference.
     */
    ArrayList<Station> stations = new ArrayList<Station>(); // 路线站点列表
    BusLine busLine;
    /**
     * Mirrors busLine.getId(). It is kept in step by onCreate and changeLine and is read on each
     * polling tick.
     */
    int lineId;
    String tickPrice;

    StationAdapter stationAdapter;

    //查询车辆实时位置
    private Handler carPositionHandler = new Handler();
    private Runnable carPositionTask;

    private Handler nextPlanHandler = new Handler();
    private Runnable nextPlanTask;

    // Socket连接
    URI serverUri = URI.create(ApiConfig.socketUrl);
    /**
     * Each message is expected to carry an "obj" array of cars. The cars are matched and grouped
     * by stationIndex, and the list is redrawn half a second later.
     */
    BusSocketClient socketClient = new BusSocketClient(serverUri) {
        @Override
        public void onMessage(String msg) {
            Log.e("JWebSClientService", msg);
            try {
                JSONObject msgJson = new JSONObject(msg);
                JSONArray jsonArray = msgJson.getJSONArray("obj");
                ArrayList<BusCar> busCars = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<BusCar>>() {
                }.getType());

                // The stations and their car lists belong to the list view, so matching and
                // regrouping run on the main thread.
                runOnUiThread(() -> {
                    // Matching runs first because it sets each car's stationIndex and arrival
                    // state, which the grouping loop below reads.
                    for (int i = 0; i < busCars.size(); i++) {
                        matchCarToStation(busCars.get(i));
                    }

                    // Each station's list is cleared and refilled from this message only. A car
                    // shows under every station whose index equals the car's, so cars missing from
                    // the latest message disappear.
                    for (int i = 0; i < stations.size(); i++) {
                        Station station = stations.get(i);
                        station.getBusCars().clear();
                        for (int j = 0; j < busCars.size(); j++) {
                            // 当前站点与车辆站点一致
                            if (station.getStationIndex() == busCars.get(j).getStationIndex()) {
                                station.getBusCars().add(busCars.get(j));
                            }
                        }
                    }
                });

                // 延迟刷新列表
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter is null until a non-empty station list has loaded. This
                        // delayed post is queued after the runOnUiThread work, so the redraw sees
                        // the regrouped cars.
                        if (stationAdapter != null) {
                            stationAdapter.notifyDataSetChanged();
                        }
                    }
                }, 500);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    // 接收消息
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

            }
        }
    };

    // 请求变更本站点的线路
    private void changeLine() {
        // Requires busLine.getStation() to be non-null. The station id is sent as both
        // leaveStationId and stationId. On success the returned line replaces busLine and lineId,
        // so the next polling tick and departure query target the new direction, and the stations
        // are then reloaded.
        refreshLayout.setRefreshing(true);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("lineId", busLine.getId() + "");
        paramsMap.put("leaveStationId", busLine.getStation().getId() + "");
        paramsMap.put("stationId", busLine.getStation().getId() + "");

        JsonGetRequest jsonGetRequest = new JsonGetRequest(
                ApiConfig.baseUrl + "app/busLine/change_line.do" + JsonGetRequest.buildQuery(paramsMap)
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject obj = response.getJSONObject("obj");
                    Gson gson = new Gson();
                    busLine = gson.fromJson(obj.toString(), BusLine.class);
                    lineId = busLine.getId();

                    tv_stopStation.setText("方向：" + busLine.getStopStationName());
                    tv_price.setText("票价：" + busLine.getTickPrice() + "元");
                    tv_time.setText(busLine.getOperationTime());
                    // loadStations also clears the spinner when it responds, so whichever callback
                    // finishes later stops it.
                    loadStations();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        }, (VolleyError volleyError) -> {
            //网络请求失败
            ToastUtil.show(self, "网络异常", Toast.LENGTH_SHORT);
            globalVar.dismissLoading();
            refreshLayout.setRefreshing(false);
        });
        SystemGlobalVar.requestQueue.add(jsonGetRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Gives a white status bar with dark icons on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getColor(R.color.white));
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        setContentView(R.layout.activity_busline_detail);
        self = this;
        ButterKnife.bind(this);

        // The launching intent must carry a BusLine under "busLine", or the next lines fail with a
        // NullPointerException.
        Bundle data = getIntent().getExtras();
        busLine = (BusLine) data.get("busLine");
        lineId = busLine.getId();
        tickPrice = busLine.getTickPrice();

        tv_stopStation.setText("方向：" + busLine.getStopStationName());
        tv_price.setText("票价:" + tickPrice + "元");
        tv_time.setText(busLine.getOperationTime());

        // initViews must run before loadStations, because the request callbacks use refreshLayout
        // and globalVar, which initViews assigns.
        initViews();

        initListeners();

        loadStations();

        // For app type "5" there is no socket, no polling and no next-departure query, so the
        // stations show no cars.
        if (ApiConfig.appType.equals("5")) {
            // 隐藏地图入口和下班发车时间
            tv_map.setVisibility(View.GONE);
            tv_nextSendTime.setVisibility(View.GONE);
        } else {
            // 连接Socket并开始定时查询
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // connectBlocking waits until the handshake ends, so it runs off the main
                        // thread. Polls sent before the socket opens are skipped by the isOpen
                        // check.
                        socketClient.connectBlocking();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            startCarPositionPolling();

            scheduleNextPlanQuery();
        }

        if (ApiConfig.appType.equals("2")) {
            // 隐藏运营时间
            tv_time.setVisibility(View.GONE);
        }


    }

    // 加载线路站点列表
    private void loadStations() {
        // Gets the stations of the current busLine. An adapter is bound only when the reply has at
        // least one station. Because the adapter reads the stations field directly, an older
        // adapter sees the new list too.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("lineId", busLine.getId() + "");

        JsonGetRequest jsonGetRequest = new JsonGetRequest(
                ApiConfig.baseUrl + "app/busLineStation/busLineStation_list.do" + JsonGetRequest.buildQuery(paramsMap)
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    //解析站点列表
                    JSONArray busLineStationArray = response.getJSONArray("obj");

                    stations.clear();
                    Gson gson = new Gson();
                    // Gson builds a new list here, so the clear above only empties the old list
                    // object.
                    stations = gson.fromJson(busLineStationArray.toString(), new TypeToken<List<Station>>() {
                    }.getType());

                    if (stations.size() > 0) {
                        stationAdapter = new StationAdapter();
                        lv_busStation.setAdapter(stationAdapter);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }

            }
        }, (VolleyError volleyError) -> {
            //网络请求失败
            ToastUtil.show(self, "网络异常", Toast.LENGTH_SHORT);
            globalVar.dismissLoading();
        });
        SystemGlobalVar.requestQueue.add(jsonGetRequest);
    }

    // 关闭Socket连接
    private void closeSocket() {
        // socketClient is set to null even if close throws, so later polling ticks find it null
        // and send nothing.
        try {
            if (null != socketClient) {
                socketClient.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            socketClient = null;
        }
    }

    /**
     * 查询下班车
     **/
    private void scheduleNextPlanQuery() {
        // The first query runs 2 seconds after start and then every 60 seconds until onDestroy
        // removes nextPlanTask.
        nextPlanTask = new Runnable() {
            @Override
            public void run() {
                LogUtil.log("查询下班车");
                // The task re-posts itself before doing its work, so the cycle keeps going
                // whatever the query does.
                nextPlanHandler.postDelayed(this, 60 * 1000);
                queryNextPlan();
            }
        };
        nextPlanHandler.postDelayed(nextPlanTask, 2000);
    }

    /**************** socket查询车辆实时信息 */
    private void startCarPositionPolling() {
        // The first request goes out 3 seconds after start and then every 8 seconds. The reply
        // arrives later through socketClient.onMessage, not here.
        carPositionTask = new Runnable() {
            @Override
            public void run() {
                LogUtil.log("查询车辆实时位置");
                carPositionHandler.postDelayed(this, 8000);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("key", "6");
                    // lineId and busLine are read on each tick, so after changeLine the next
                    // request names the new line.
                    jsonObject.put("lineId", lineId + "");
                    jsonObject.put("localLineId", busLine.getLocalLineId());
                    jsonObject.put("localDirection", busLine.getLocalDirection());
                    // A tick that finds the socket null or not open sends nothing, but it is still
                    // rescheduled above.
                    if (null != socketClient && socketClient.isOpen()) {
                        LogUtil.log(jsonObject.toString());
                        socketClient.send(jsonObject.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        carPositionHandler.postDelayed(carPositionTask, 3000);
    }

    /**
     * 查询下班车
     **/
    private void queryNextPlan() {
        // On success the label shows the reply's "obj" string. Failures are ignored, so the label
        // keeps its last text.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("lineId", busLine.getId() + "");

        JsonGetRequest jsonGetRequest = new JsonGetRequest(
                ApiConfig.baseUrl + "app/busLine/getNextPlan.do" + JsonGetRequest.buildQuery(paramsMap)
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    tv_nextSendTime.setText("下班发车时间：" + response.getString("obj"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, (VolleyError volleyError) -> {
            //请求失败时不处理
        });
        SystemGlobalVar.requestQueue.add(jsonGetRequest);
    }

    private void initViews() {
        // globalVar is used in the request error callbacks to dismiss the loading dialog.
        globalVar = (SystemGlobalVar) getApplication();
        titleView = findViewById(R.id.tv_title);
        titleView.setText(busLine.getLineName() + "路");

        backButton = findViewById(R.id.fanhui);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_map.setVisibility(View.VISIBLE);
        // 点击显示地图
        tv_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, RouteDisplayActivity.class);
                intent.putExtra("busLineId", busLine.getId() + "");
                // Passes the station list as it stands at the moment of the click, including any
                // cars grouped under each station.
                intent.putExtra("stationListData", stations);

                Bundle bundle = new Bundle();
                bundle.putSerializable("busLine", busLine);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // 下拉刷新界面
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh is turned off. The layout is used only as a spinner that changeLine
        // shows while it works.
        refreshLayout.setEnabled(false);
    }

    /**
     * 事件监听
     */
    private void initListeners() {
        // The reversal button loads the opposite direction, and the timetable icon opens
        // TimetableActivity for the current line.
        tv_reversal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLine();
            }
        });
        ivTimetable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, TimetableActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("busLine", busLine);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    // 两点间的球面距离（米）
    public long distanceMeters(double lat1, double lng1, double lat2, double lng2) {
        // Haversine distance with the equatorial radius 6378137 m. For example, two points 0.01°
        // of latitude apart on one meridian give a ≈ 1.745e-4 rad, s ≈ a, and 1.745e-4 × 6378137 ≈
        // 1113 m.
        double radLat1 = (lat1 * Math.PI / 180.0);
        double radLat2 = (lat2 * Math.PI / 180.0);
        double a = radLat1 - radLat2;
        double b = (lng1 * Math.PI / 180.0) - (lng2 * Math.PI / 180.0);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * 6378137.0;// 地球半径（米）
        // If any input is NaN, s is NaN and Math.round returns 0.
        return Math.round(s);
    }

    // 车辆在两站连线上的投影落在两站之间时，按投影点与车辆的距离及到站状态判断
    public boolean isApproaching(LatLng loc1, LatLng loc2, BusCar busCar) {
        // Works in raw degrees as if they were a flat plane. It projects the car onto the line
        // through loc1 and loc2 and returns false when the projection falls outside that segment.
        LatLng loc3 = new LatLng(busCar.getLatitude(), busCar.getLongitude());
        double dLat = loc1.latitude - loc2.latitude;
        double dLng = loc1.longitude - loc2.longitude;
        // r is the projection parameter along the vector from loc2 to loc1. For example, with
        // A=(0,0), B=(0,2) and the car at (1,1): dLat=0, dLng=-2, r=(0·0+1·-2)/4=-0.5, and
        // p=(0,1).
        double r = ((loc3.latitude - loc1.latitude) * dLat + (loc3.longitude - loc1.longitude) * dLng) / (dLat * dLat + dLng * dLng);
        LatLng p = new LatLng(loc1.latitude + r * dLat, loc1.longitude + r * dLng);
        double y_o = p.latitude;
        double x_o = p.longitude;
        // 线段AB长度的平方，以及投影点到A、B的距离的平方
        double d1 = Math.abs((loc1.latitude - loc2.latitude) * (loc1.latitude - loc2.latitude) + (loc1.longitude - loc2.longitude) * (loc1.longitude - loc2.longitude));
        double d2 = Math.abs((loc1.latitude - y_o) * (loc1.latitude - y_o) + (loc1.longitude - x_o) * (loc1.longitude - x_o));
        double d3 = Math.abs((loc2.latitude - y_o) * (loc2.latitude - y_o) + (loc2.longitude - x_o) * (loc2.longitude - x_o));

        // Each squared distance from p to an end is compared with the squared segment length. In
        // the example d1=4, d2=1 and d3=1, so p lies inside. If loc1 equals loc2, r is NaN, both
        // tests are false, and the result rests on the arrival state alone.
        if ((d2 > d1 || d3 > d1)) {
            return false;
        }
        long distance = distanceMeters(y_o, x_o, loc3.latitude, loc3.longitude);
        LogUtil.log("-----d3-----" + distance);

        // The result is true if the car is at least 6000 m from its projection or is not in
        // arrival state 1. In the example, p=(0,1) is about 111 km from the car, so the result is
        // true.
        return distance >= 6000 || busCar.getArriveState() != 1;

    }

    @Override
    public void onDestroy() {
        // Stops the socket and both polling loops so that no task runs after the activity is gone.
        closeSocket();
        carPositionHandler.removeCallbacks(carPositionTask);
        carPositionHandler.removeCallbacksAndMessages(null);
        nextPlanHandler.removeCallbacks(nextPlanTask);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reads the activity's stations field on each call rather than keeping its own copy.
     */
    class StationAdapter extends BaseAdapter {

        @Override
        public Station getItem(int position) {
            return stations.get(position);
        }

        @Override
        public int getCount() {
            return stations.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            // Rows are recycled, with their ViewHolder kept in the tag, so every view below is
            // reset on each call.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.listitem_busline_detail, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The first row hides the connector above its node and the last row hides the one
            // below. With a single station only the first branch applies, so the lower connector
            // stays visible.
            if (position == 0) {
                viewHolder.lineTop.setVisibility(View.INVISIBLE);
                viewHolder.lineBottow.setVisibility(View.VISIBLE);
            } else if (position == stations.size() - 1) {
                viewHolder.lineTop.setVisibility(View.VISIBLE);
                viewHolder.lineBottow.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.lineTop.setVisibility(View.VISIBLE);
                viewHolder.lineBottow.setVisibility(View.VISIBLE);
            }

            viewHolder.tvStation.setText(stations.get(position).getStationName());

            // All three plate slots are hidden and the icon is set to not arrived before the cars
            // are applied, so a recycled row shows nothing left over.
            viewHolder.tvLocation1.setVisibility(View.GONE);
            viewHolder.tvLocation2.setVisibility(View.GONE);
            viewHolder.tvLocation3.setVisibility(View.GONE);
            viewHolder.ivArrive.setImageResource(R.mipmap.icon_station_weidao);

            Station station = stations.get(position);

            // Arrival state 0 uses slot one, state 1 uses slot two and switches the icon to
            // arrived, and state 2 uses slot three. When several cars share a state, the last
            // car's plate wins.
            for (int i = 0; i < station.getBusCars().size(); i++) {
                if (station.getBusCars().get(i).getArriveState() == 0) {
                    viewHolder.tvLocation1.setVisibility(View.VISIBLE);
                    viewHolder.tvLocation1.setText(station.getBusCars().get(i).getBusPlate());
                }
                // 到站
                if (station.getBusCars().get(i).getArriveState() == 1) {
                    viewHolder.tvLocation2.setVisibility(View.VISIBLE);
                    viewHolder.tvLocation2.setText(station.getBusCars().get(i).getBusPlate());
                    viewHolder.ivArrive.setImageResource(R.mipmap.icon_station_yidao);
                }
                if (station.getBusCars().get(i).getArriveState() == 2) {
                    viewHolder.tvLocation3.setVisibility(View.VISIBLE);
                    viewHolder.tvLocation3.setText(station.getBusCars().get(i).getBusPlate());
                }
            }


            return convertView;
        }

        /**
         * The row views are bound through ButterKnife to the inflated row root.
         */
        class ViewHolder {

            @BindView(R2.id.lineTop)
            View lineTop;

            @BindView(R2.id.lineBottow)
            View lineBottow;

            @BindView(R2.id.tvStation)
            TextView tvStation;

            @BindView(R2.id.ivArrive)
            ImageView ivArrive;

            @BindView(R2.id.tv_location1)
            TextView tvLocation1;

            @BindView(R2.id.tv_location2)
            TextView tvLocation2;

            @BindView(R2.id.tv_location3)
            TextView tvLocation3;

            ViewHolder(View root) {
                ButterKnife.bind(this, root);
            }

        }

    }

    // 车辆与站点点位对应 （根据车辆位置及站点对应）
    public void matchCarToStation(BusCar busCar) {

        // 遍历站点，找到距离车辆最近的站点及其前后站点
        Station startStation = null;
        // startStation and endStation stay null unless a station after the first one is nearest,
        // so a car nearest the first station keeps its arrival state.
        Station endStation = null;
        // Before the station list has loaded, or for a line without stations, no car is matched.
        if (stations.isEmpty()) {
            return;
        }
        Station currentStation = stations.get(0);
        // The first station is the starting best guess.
        long nearestDistance = distanceMeters(currentStation.getTengxunLatitude(), currentStation.getTengxunLongitude(), busCar.getLatitude(), busCar.getLongitude());

        // A car in state 3 goes to the first station without any distance check, and its state is
        // left unchanged.
        if (busCar.getArriveState() == 3) {
            // 状态为3时直接归到第一个站点
            busCar.setStationIndex(currentStation.getStationIndex());
        } else {
            // Only a strictly smaller distance replaces the best guess, so ties go to the earlier
            // station. For example, with distances 500, 200 and 300, station 1 is chosen, with
            // station 0 before it and station 2 after it.
            for (int j = 1; j < stations.size(); j++) {
                Station station = stations.get(j);
                // 车辆与站点的距离（米）
                long distance = distanceMeters(station.getTengxunLatitude(), station.getTengxunLongitude(), busCar.getLatitude(), busCar.getLongitude());
                // 记录距离最近的站点
                if (nearestDistance > distance) {
                    nearestDistance = distance;
                    currentStation = station;
                    startStation = stations.get(j - 1);
                    if ((j + 1) < stations.size()) {
                        endStation = stations.get(j + 1);
                    } else {
                        endStation = null;
                    }
                }
            }

            // 赋值
            busCar.setStationIndex(currentStation.getStationIndex());

            // If the car sits between the previous station and the chosen one, its state becomes
            // 0.
            if (startStation != null) {
                // 车辆位于上一站与当前站之间时，状态置为0
                if (isApproaching(new LatLng(startStation.getTengxunLatitude(), startStation.getTengxunLongitude()), new LatLng(currentStation.getTengxunLatitude(), currentStation.getTengxunLongitude()), busCar)) {
                    busCar.setArriveState(0);
                }
            }

            // This runs after the check above and can override it. Once a car has been set to 0 it
            // is no longer in state 1, so isApproaching returns true whenever its projection falls
            // on this segment, and the car ends in state 2.
            if (endStation != null) {
                // 车辆位于当前站与下一站之间时，状态置为2
                if (isApproaching(new LatLng(currentStation.getTengxunLatitude(), currentStation.getTengxunLongitude()), new LatLng(endStation.getTengxunLatitude(), endStation.getTengxunLongitude()), busCar)) {
                    busCar.setArriveState(2);
                }
            }
        }

    }
}
