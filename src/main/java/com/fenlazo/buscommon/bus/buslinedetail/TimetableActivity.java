/*
 * Shows a line's departure times in a grid. onCreate reads the busLine extra, fills the title and
 * route texts, binds an ArrayAdapter to the times list and requests the timetable once. The
 * response refills that same list and notifies the adapter; a failed request only shows a toast
 * and leaves the grid as it was.
 */
package com.fenlazo.buscommon.bus.buslinedetail;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenlazo.buscommon.R;
import com.fenlazo.javabean.BusLine;
import com.fenlazo.sys.SystemGlobalVar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import config.ApiConfig;
import util.JsonGetRequest;
import util.ToastUtil;

/**
 * 线路时刻表：the day's departures of the line handed over as the "busLine" extra.
 */
public class TimetableActivity extends AppCompatActivity {

    /**
     * Equal to this; used as the context for the error toast.
     */
    TimetableActivity self;
    BusLine busLine;
    GridView gv_timetable;

    ArrayList<String> times = new ArrayList<String>(); // 发车时刻
    ArrayAdapter<String> timeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timetable);
        self = this;

        // The activity must be started with a busLine extra, because every later step reads it.
        busLine = (BusLine) getIntent().getExtras().get("busLine");

        TextView titleView = findViewById(R.id.layout_title);
        titleView.setText(busLine.getLineName() + "路" + getString(R.string.busline_timetable));
        ImageView backButton = findViewById(R.id.fanhui);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tv_line = findViewById(R.id.tv_line);
        tv_line.setText(busLine.getStartStationName() + " → " + busLine.getStopStationName());

        gv_timetable = findViewById(R.id.gv_timetable);
        // ArrayAdapter keeps this list as its data, so loadTimetable changes the list's contents
        // in place rather than assigning a new list.
        timeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, times);
        gv_timetable.setAdapter(timeAdapter);

        loadTimetable();
    }

    // 加载发车时刻
    private void loadTimetable() {
        Map<String, String> paramsMap = new HashMap<>();
        // Only the line id is sent, as its decimal text.
        paramsMap.put("lineId", busLine.getId() + "");

        JsonGetRequest jsonGetRequest = new JsonGetRequest(
                ApiConfig.baseUrl + "app/busLine/getTimetable.do" + JsonGetRequest.buildQuery(paramsMap)
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Each entry of the obj array is read as text, so an entry that is a number
                    // becomes its string form.
                    JSONArray timeArray = response.getJSONArray("obj");
                    // The clear comes after obj is found, so a response without obj throws first
                    // and the old times remain.
                    times.clear();
                    for (int i = 0; i < timeArray.length(); i++) {
                        times.add(timeArray.getString(i));
                    }
                    timeAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, (VolleyError volleyError) -> {
            //网络请求失败
            ToastUtil.show(self, "网络异常", 0);
        });
        // Queued on the shared app queue; both callbacks run later on the main thread, and the
        // error callback shows its toast with duration 0, which is Toast.LENGTH_SHORT.
        SystemGlobalVar.requestQueue.add(jsonGetRequest);
    }
}
