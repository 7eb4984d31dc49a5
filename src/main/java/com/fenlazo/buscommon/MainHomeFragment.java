/*
 * Drives the home screen. It binds the layout and then starts three independent Volley requests:
 * one fills the banner carousel, one may pop up a recent notice, and one lists the ten nearest
 * stations once a one-shot location fix arrives. Each station's bus lines load only when its group
 * is expanded. Feature buttons open their screens directly or, when the global token is empty,
 * open LoginActivity for a result. Location prompts, update checks and the notice popup are
 * rate-limited through dates and ids kept in SharedPreferences. The carousel advances every three
 * seconds through a Handler task that touches and pager idle states stop and restart.
 */
package com.fenlazo.buscommon;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebStorage;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.model.LatLng;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.fenlazo.buscommon.bus.OnTimeActivity;
import com.fenlazo.buscommon.bus.buslinedetail.BusLineDetailActivity;
import com.fenlazo.buscommon.buscode.BusCodeActivity;
import com.fenlazo.buscommon.buscode.BusCodeBridgeWebViewActivity;
import com.fenlazo.buscommon.gonggao.NoticeActivity;
import com.fenlazo.buscommon.gonggao.NoticeDetailActivity;
import com.fenlazo.buscommon.iccardrecharge.ICCardApplyActivity;
import com.fenlazo.buscommon.iccardrecharge.ICCardRechargeActivity;
import com.fenlazo.buscommon.oanotify.OaNotifyActivity;
import com.fenlazo.javabean.BusLine;
import com.fenlazo.javabean.Station;
import com.fenlazo.view.CommentExpandableListView;
import com.fenlazo.sys.SystemGlobalVar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ruffian.library.RTextView;

import com.bumptech.glide.Glide;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import adapter.BusStationAdapter;

import click.ClickUtil;

import config.ApiConfig;

import util.JsonGetRequest;
import util.LogUtil;
import util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Serves as the click listener for the notice text, the AMap listener that receives location
 * fixes, and the EasyPermissions callback target for permission results.
 */
public class MainHomeFragment extends Fragment implements View.OnClickListener, AMapLocationListener, EasyPermissions.PermissionCallbacks {

    /**
     * Request code shared by every login launch from this screen; onActivityResult matches on it
     * to refresh the application object after a login.
     */
    private static int loginRequestCode = 1;

    @BindView(R.id.lv_busStation)
    CommentExpandableListView lv_busStation;

    @BindView(R.id.iv_busCodeIcon)
    ImageView iv_busCodeIcon;

    @BindView(R.id.tv_appname)
    TextView tv_appname;

    @BindView(R.id.iv_shishigongjiao)
    RTextView ivShishigongjiao;

    @BindView(R.id.iv_agedman)
    RTextView iv_agedman;

    @BindView(R.id.iv_icchongzhi)
    RTextView iv_icchongzhi;

    @BindView(R.id.iv_machongzhi)
    RTextView ivMachongzhi;

    @BindView(R.id.iv_xinkabanli)
    RTextView iv_xinkabanli;

    @BindView(R.id.iv_gonggao)
    RTextView ivGonggao;

    @BindView(R.id.scrollview)
    ScrollView scrollview;

    @BindView(R.id.iv_kefu)
    ImageView iv_kefu;

    /**
     * Scroll offsets captured when the fragment is hidden or leaves view, reapplied when it is
     * shown again.
     */
    int savedScrollX;
    int savedScrollY;

    @BindView(R.id.viewpager)
    ViewPager viewPager;

    TextView tvNotice;

    LinearLayout llNews;

    View rootView;

    Activity activity;

    BusStationAdapter busStationAdapter;

    BannerPagerAdapter bannerAdapter;

    SystemGlobalVar globalVar;

    Map<String, String> newsItem;

    /**
     * Banner records keyed photoUrl and id. Both the pager adapter's count and the auto-scroll
     * task read this list, so it must be filled before the adapter is created or notified.
     */
    private List<Map<String, String>> banners = new ArrayList<> ();

    /**
     * Copied from the pager's current item on each auto-scroll tick.
     */
    private static int bannerPosition;
    /**
     * Main-thread handler that runs autoScrollTask; startAutoPlay and stopAutoPlay add and remove
     * its pending post.
     */
    Handler handler = new Handler();
    /**
     * Set by stopAutoPlay and cleared by startAutoPlay; while true the task does not repost
     * itself.
     */
    private boolean paused = false;
    /**
     * Advances the carousel one page and wraps after the last. With three banners, item 2 goes
     * back to 0 and any other item moves forward by one. It reposts itself every 3000 ms unless
     * paused, and it stops rescheduling once the banner list is empty.
     */
    private Runnable autoScrollTask = new Runnable () {
        @Override
        public void run () {
            if (banners.size () > 0) {
                bannerPosition = viewPager.getCurrentItem ();
                if (bannerPosition < banners.size () - 1){
                    viewPager.setCurrentItem (viewPager.getCurrentItem () + 1);
                }else{
                    viewPager.setCurrentItem (0);
                }
                bannerPosition++;
                if (!paused) {
                    long interval = 3000;
                    handler.postDelayed (this, interval);
                }
            }
        }
    };

    //声明AMapLocationClient对象
    private AMapLocationClient locationClient = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption locationOption = null;

    /**
     * Nearby stations shown as expandable groups. Each nearby-station response replaces the list,
     * and expanding a group attaches bus lines to one entry in place.
     */
    ArrayList<Station> stations = new ArrayList<> ();

    //纬度
    double latitude;
    //经度
    double longitude;
    //经纬度
    LatLng latLng;

    /**
     * Binding must come before initViews because that method uses the bound views. The banner and
     * notice requests start at once, while nearby stations wait for a location fix, which only
     * starts here when permission is already held.
     */
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.activity_main_home, null);

        activity = getActivity ();
        // Application object holding the token, login info, coordinates and the loading dialog
        // used throughout this screen.
        globalVar = (SystemGlobalVar)getActivity ().getApplication ();
        // Fills every @BindView field from rootView; tvNotice and llNews are not annotated and are
        // looked up in initViews.
        ButterKnife.bind (this, rootView);
        initViews ();

        loadBanners ();

        loadNotices ();

        activity.getSharedPreferences ("config_user", Activity.MODE_PRIVATE);

        //申请权限
        if (checkLocationPermission ())
        {
            //做定位
            startLocation();
        }

        //检测是否需要更新
        if (!globalVar.isUpdateChecked ()){
            // A silent check, skipped when the application already reports that one was done.
            checkUpdate (true);
        }

        return rootView;
    }

    /**
     * 检查是否已授予定位权限
     */
    private boolean checkLocationPermission () {

        // Returns true only when both fine and coarse location are held. Otherwise it may show an
        // explanation dialog, at most once per window decided by isLocationAuthDue, and returns
        // false right away. A later grant arrives through onPermissionsGranted, which starts
        // location.
        String[] perms = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION};
        if(EasyPermissions.hasPermissions(activity,perms))//已有定位权限
        {
            return true;
        }else{
            if (isLocationAuthDue ()) {
                String msg = "为了保证您能够正常使用本客户端的附近站点查询，我们会在您授权后使用您的定位服务权限";
                AlertDialog.Builder builder = new AlertDialog.Builder (activity);
                builder.setTitle ("提示");
                builder.setMessage (msg);
                builder.setPositiveButton ("继续", new DialogInterface.OnClickListener () {
                    @Override
                    public void onClick (DialogInterface dialogInterface, int which) {
                        // Request code 3000 is also used by the real-time bus button.
                        // EasyPermissions routes the outcome to onPermissionsGranted or
                        // onPermissionsDenied.
                        EasyPermissions.requestPermissions(activity, "为了正常使用附近站点功能，请授予定位权限~", 3000, perms);
                    }
                });
                builder.setNegativeButton ("取消", new DialogInterface.OnClickListener () {
                    @Override
                    public void onClick (DialogInterface dialog, int which) {
                        dialog.dismiss ();
                    }
                });
                builder.show ();
            }

            return false;
        }
    }

    /**
     * 查询乘车卡
     */
    private void queryCards(){
        // Opens the loading dialog. Every path through both listeners below closes it, including
        // JSON parse failures, because dismissLoading runs after the catch.
        globalVar.showLoading (activity);
        Map<String, String> params = new HashMap<> ();
        try {
            // The stored login token is sent as the code parameter.
            params.put ("code", globalVar.getToken ());
        } catch (Exception e) {
            e.printStackTrace ();
        }

        String apiUrl = ApiConfig.baseUrl + "app/card/getCards.do";
        JsonGetRequest jsonObjectRequest = new JsonGetRequest (apiUrl + JsonGetRequest.buildQuery (params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try
                {
                    if (response.getBoolean ("success"))
                    {
                        JSONArray jsonArray = response.getJSONArray ("obj");
                        if (jsonArray.length () > 0){

                            // Only the first card's number is used, placed in the recharge page
                            // address as the cardno query parameter.
                            String cardNum = jsonArray.getJSONObject (0).getString ("cardNum");

                            Intent intent = new Intent (activity, BusCodeBridgeWebViewActivity.class);
                            intent.putExtra ("title", "乘车码充值");
                            String url = "https://transportpay-thirdapp-h5.ibuscloud.com/pages/deposit/index?cardno=" + cardNum;
                            intent.putExtra ("url", url);

                            startActivity(intent);
                        }else{
                            // With no cards bound, the bus code screen opens instead of the
                            // recharge page.
                            Intent intent = new Intent ();
                            intent.setClass (activity, BusCodeActivity.class);
                            startActivity (intent);
                        }
                    }else{
                        //未登录或登录超时
                        if (!response.getBoolean ("success") && response.getString ("errorCode").equals ("201")){
                            ToastUtil.show (activity, "登录状态过期，请重新登录");
                            //删除保存的用户信息
                            SharedPreferences sharedPreferences = activity.getSharedPreferences ("config_user", Activity.MODE_PRIVATE);
                            SharedPreferences.Editor edit = sharedPreferences.edit ();
                            edit.clear ();
                            // commit writes synchronously, so the cleared preferences are stored
                            // before the login screen starts.
                            edit.commit ();

                            globalVar.setToken ("");
                            globalVar.setLoginInfo (null);
                            // Web storage is cleared as well, so web pages lose data they stored
                            // during the old session.
                            WebStorage.getInstance ().deleteAllData ();

                            Intent switchLogin = new Intent (activity, LoginActivity.class);
                            switchLogin.putExtra ("act_from", "UserSettings");
                            startActivity (switchLogin);
                        }
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }

                globalVar.dismissLoading();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText (activity, "网络错误，访问失败！", Toast.LENGTH_SHORT).show ();
                globalVar.dismissLoading();
            }
        });
        // Requests go through the shared application queue. Volley delivers responses on the main
        // thread, so the listeners update views directly.
        SystemGlobalVar.requestQueue.add (jsonObjectRequest);
    }

    /**
     * Fetches only the newest notice (message type 1, page 1, one row) and may show it once as a
     * popup.
     */
    private void loadNotices () {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Map<String, String> params = new HashMap<>();
        params.put ("msgType", "1");
        params.put ("page", "1");
        params.put ("rows", "1");
        params.put ("type", ApiConfig.appType);

        String apiUrl = ApiConfig.baseUrl + "app/news/news_list.do";
        JsonGetRequest jsonObjectRequest = new JsonGetRequest (apiUrl + JsonGetRequest.buildQuery (params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // One Calendar is reused to turn each item's newstime, in epoch milliseconds, into
                // a yyyy-MM-dd date string.
                Calendar calendar = Calendar.getInstance ();
                try
                {
                    JSONArray jsonArray = response.getJSONArray("obj");
                    for (int i = 0; i < jsonArray.length(); i++) {

                        // newsItem is a field, so the popup's detail button reads whichever item
                        // was built last. With one row requested, that is the item whose title the
                        // dialog shows.
                        newsItem = new HashMap<> ();

                        String noticeId = jsonArray.getJSONObject(i).getString("id");
                        newsItem.put ("id", jsonArray.getJSONObject(i).getString("id"));
                        newsItem.put("type", jsonArray.getJSONObject(i).getString("type"));
                        // 解析html
                        String title = Html.fromHtml (jsonArray.getJSONObject(i).getString("title")).toString ();
                        newsItem.put("title", Html.fromHtml (jsonArray.getJSONObject(i).getString("title")).toString ());

                        long newsTime = jsonArray.getJSONObject(i).getLong ("newstime");
                        calendar.setTimeInMillis (newsTime);
                        newsItem.put("createDate", formatter.format(calendar.getTime ()));

                        // A JSON null content is stored as an empty string.
                        newsItem.put("content", jsonArray.getJSONObject(i).isNull("content") ? "" : jsonArray.getJSONObject(i).getString("content"));
                        String imageUrl = jsonArray.getJSONObject(i).getString("imageUrl");
                        // Only the first entry of a comma-separated image list is kept; a value
                        // without a comma is kept whole.
                        newsItem.put("imageUrl",  imageUrl.split(",")[0]);
                        newsItem.put("jumpUrl", jsonArray.getJSONObject(i).getString("jumpUrl"));

                        long currentTimeMillis = Calendar.getInstance ().getTimeInMillis ();
                        // Counts whole days since publication, truncated. A notice posted 50 hours
                        // ago gives 2 and still qualifies; one posted 72 hours ago gives 3 and
                        // does not.
                        int days = (int)((currentTimeMillis - newsTime) / (1000 * 3600* 24));

                        SharedPreferences sharedPreferences = activity.getSharedPreferences ("config_user", Activity.MODE_PRIVATE);
                        //保存上一次获取最新的公告Id
                        String noticeIdFlag = sharedPreferences.getString("noticeIdFlag", "");

                        // The id is stored before the dialog shows, so each notice pops up at most
                        // once even if it is dismissed. A different id published within three days
                        // triggers a popup again.
                        if (days < 3 && !noticeId.equals (noticeIdFlag)) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("noticeIdFlag", noticeId);
                            editor.commit();

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle ("通知");
                            builder.setMessage(title);
                            builder.setPositiveButton("查看详情", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick (DialogInterface dialog, int which) {

                                    Intent intent = new Intent (activity, NoticeDetailActivity.class);
                                    intent.putExtra ("layoutTitle", "公告详情");
                                    intent.putExtra ("id", newsItem.get ("id"));
                                    intent.putExtra ("title", newsItem.get ("title"));
                                    intent.putExtra ("jumpUrl", newsItem.get ("jumpUrl"));
                                    intent.putExtra ("content", newsItem.get ("content") == null ? "" : newsItem.get ("content"));
                                    startActivity(intent);
                                }
                            });

                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            builder.show();
                        }

                    }

                }catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.show (activity,"网络异常", Toast.LENGTH_SHORT);
            }
        });

        SystemGlobalVar.requestQueue.add (jsonObjectRequest);
    }

    /**
     * Empties the list first so that a reload does not append to the old banners.
     */
    private void loadBanners () {
        banners.clear();
        Map<String, String> params = new HashMap<>();
        params.put ("model", "1");
        params.put("type", ApiConfig.appType);

        String apiUrl = ApiConfig.baseUrl + "app/banner/banner_list.do";
        JsonGetRequest jsonObjectRequest = new JsonGetRequest (apiUrl + JsonGetRequest.buildQuery (params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try
                {
                    JSONArray jsonArray = response.getJSONArray("obj");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, String> objData = new HashMap<>();

                        // Relative photo paths are prefixed with the API base URL. A missing
                        // photoUrl becomes an empty string, which the pager adapter draws as the
                        // built-in banner image. A missing id likewise becomes empty.
                        objData.put ("photoUrl", jsonArray.getJSONObject(i).has("photoUrl") ? ApiConfig.baseUrl + jsonArray.getJSONObject(i).getString("photoUrl"): "");
                        objData.put("id", (jsonArray.getJSONObject(i).has("id")) ? jsonArray.getJSONObject(i).getString("id") : "");
                        banners.add (objData);
                    }
                    globalVar.dismissLoading();


                    // With no banners the whole news block is hidden and the carousel never
                    // starts.
                    if (banners.size () > 0) {
                        llNews.setVisibility (View.VISIBLE);
                        setupBannerPager ();
                    }else{
                        llNews.setVisibility (View.GONE);
                    }

                }catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.show (activity,"网络异常", Toast.LENGTH_SHORT);
            }
        });

        SystemGlobalVar.requestQueue.add (jsonObjectRequest);
    }

    /**
     * 启动定位
     */
    private void startLocation(){
        // Builds a new client on each call and stores it in the field that onDestroyView releases.
        // Because the client is one-shot, each start delivers a single result to
        // onLocationChanged.
        locationClient = new AMapLocationClient (this.getContext());
        //设置定位回调监听
        locationClient.setLocationListener (this);

        locationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        locationOption.setLocationMode (AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // One-shot mode: the client reports one result instead of continuous updates.
        locationOption.setOnceLocation (true);
        locationClient.setLocationOption (locationOption);
        locationClient.startLocation ();
    }

    /**
     * Must run after ButterKnife.bind. It wires every button on the home screen and looks up the
     * two views that are not annotated.
     */
    private void initViews () {

        tv_appname.setText(ApiConfig.appName);
        tvNotice = rootView.findViewById (R.id.tv_tzgg);
        tvNotice.setOnClickListener (this);

        llNews = rootView.findViewById (R.id.ll_news_shouye);
        llNews.setOnClickListener (this);

        // The pager restarts auto-play whenever it settles. This covers both user swipes and the
        // task's own page changes.
        viewPager.setOnPageChangeListener (new PageChangeListener());

        ivGonggao.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                //跳转至公告列表
                Intent intent = new Intent (activity, NoticeActivity.class);
                startActivity (intent);
            }
        });

        iv_kefu.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                // Customer service opens a web chat inside the notice detail screen, passed
                // through its jumpUrl extra.
                Intent intent = new Intent (activity, NoticeDetailActivity.class);
                intent.putExtra ("layoutTitle", "客服");
                String url = "https://support.example/chat/h5/v2/index.html?sysnum=YOUR_SYSNUM&source=2";
                intent.putExtra ("jumpUrl", url);
                startActivity (intent);
            }
        });

        ivShishigongjiao.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                // The real-time bus screen opens only with location permission. Without it the
                // explanation dialog is shown every time, without the multi-day limit used at
                // startup.
                String[] perms = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                if(!EasyPermissions.hasPermissions(activity, perms))
                {
                    String msg = "为了保证您能够正常使用本客户端的附近线路、附近站点查询功能，我们会在您授权后使用您的定位服务权限";
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle ("提示");
                    builder.setMessage(msg);
                    builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EasyPermissions.requestPermissions(activity,  "为了正常使用附近线路和附近站点功能，请授予定位权限~", 3000, perms);
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }else{
                    Intent intent = new Intent (activity, OnTimeActivity.class);
                    startActivity(intent);
                }
            }
        });

        iv_agedman.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {

                // The login-required buttons share one pattern. An empty token sends the user to
                // LoginActivity for a result tagged MainHome instead of opening the feature.
                if (!TextUtils.isEmpty(globalVar.getToken())){
                    Intent intent = new Intent (activity, YunbanliActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent (activity, LoginActivity.class);
                    intent.putExtra ("act_from", "MainHome");
                    startActivityForResult (intent, loginRequestCode);
                }
            }
        });

        iv_icchongzhi.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {

                if (!TextUtils.isEmpty(globalVar.getToken())){
                    Intent intent = new Intent (activity, ICCardRechargeActivity.class);
                    // Passes the last fix, which stays null until a successful location result has
                    // arrived.
                    intent.putExtra ("location", latLng);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent (activity, LoginActivity.class);
                    intent.putExtra ("act_from", "MainHome");
                    startActivityForResult (intent, loginRequestCode);
                }
            }
        });

        ivMachongzhi.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {

                if (!TextUtils.isEmpty(globalVar.getToken())){
                    // Recharge by code first asks the server which cards the user has; queryCards
                    // decides which screen follows.
                    queryCards ();
                }else{
                    Intent intent = new Intent (activity, LoginActivity.class);
                    intent.putExtra ("act_from", "MainHome");
                    startActivityForResult (intent, loginRequestCode);
                }
            }
        });

        iv_xinkabanli.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {

                if (!TextUtils.isEmpty(globalVar.getToken())){
                    //跳转到新卡办理界面
                    Intent intent = new Intent (activity, ICCardApplyActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent (activity, LoginActivity.class);
                    intent.putExtra ("act_from", "MainHome");
                    startActivityForResult (intent, loginRequestCode);
                }
            }
        });


        lv_busStation.setOnGroupExpandListener (new ExpandableListView.OnGroupExpandListener () {
            @Override
            public void onGroupExpand (int groupPosition) {
                // Each expansion fetches the station's lines again, even if they were loaded
                // before. Group positions index the same stations list the adapter shows.
                loadStationBusLines (stations.get(groupPosition), groupPosition);
            }
        });

        lv_busStation.setOnChildClickListener (new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                //跳转至busline detail
                Intent intent = new Intent (activity, BusLineDetailActivity.class);
                Bundle bundle = new Bundle ();
                // The bus line is sent to the detail screen as a Serializable extra, so this cast
                // fails at runtime unless BusLine is Serializable.
                bundle.putSerializable ("busLine", (Serializable) stations.get (groupPosition).getBusLines ().get (childPosition));
                intent.putExtras (bundle);
                startActivity (intent);
                // Returning false leaves the click unconsumed by this listener.
                return false;
            }
        });

        //  乘车码
        iv_busCodeIcon.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ClickUtil.isFastClick()) return;

                if (!TextUtils.isEmpty(globalVar.getToken())){

                    Intent intent = new Intent ();
                    intent.setClass (activity, BusCodeActivity.class);
                    startActivity(intent);

                }else{
                    //未登录，跳转至登录界面
                    Intent intent = new Intent (activity, LoginActivity.class);
                    intent.putExtra ("act_from", "MainHome");
                    startActivityForResult (intent, loginRequestCode);
                }
            }
        });

        // Focus is placed on the notice text once setup is done; onResume repeats this on each
        // resume.
        tvNotice.requestFocus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult (requestCode, resultCode, data);
        // After a successful login the application object is fetched again, and the next tap's
        // token check reads from it.
        if (requestCode == loginRequestCode){
            if (resultCode == LoginActivity.RESULT_LOGGED_IN){
                globalVar = (SystemGlobalVar) getActivity ().getApplication ();
            }
        }
    }

    @Override
    public void onClick (View v) {
        // Only the notice text is matched here. llNews also registers this listener but matches no
        // branch.
        if (v.getId () == R.id.tv_tzgg) {
            startActivity (new Intent (activity, OaNotifyActivity.class));
        }
    }

    /**
     * Sends the station id, the current coordinates and the station's local line ids. Gson
     * converts the returned lines, which are then attached to the station at the given group
     * position.
     */
    private void loadStationBusLines(Station station, int position) {
        Map<String, String> params = new HashMap<> ();
        params.put("stationId", ""+station.getId());
        params.put("lat", String.valueOf (latitude));
        params.put("lon", String.valueOf (longitude));
        params.put("ids", station.getLocalLineIds());

        String apiUrl = ApiConfig.baseUrl + "app/busLine/query_busLinesByStation.do";
        JsonGetRequest jsonObjectRequest = new JsonGetRequest (apiUrl + JsonGetRequest.buildQuery (params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    JSONArray jsonArray = response.getJSONArray("obj");
                    Gson gson = new Gson ();
                    ArrayList<BusLine> busLines = gson.fromJson(jsonArray.toString(), new TypeToken<List<BusLine>> (){}.getType());
                    for (int i=0; i < busLines.size (); i++){
                        double distance = busLines.get (i).getDistance ();
                        // Distances above 1000 m show in kilometres with one decimal, rounded
                        // half-up; other distances show as whole metres. For example, 1234 gives
                        // 1.2公里, 1250 gives 1.3公里, 850.6 gives 851米, and exactly 1000 gives 1000米.
                        String distanceStr = (distance > 1000) ? new BigDecimal(distance / 1000).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "公里" : Math.round(distance) + "米";
                        busLines.get (i).setDistanceStr (distanceStr);
                    }

                    // An empty result leaves any previously loaded lines in place and skips the
                    // refresh.
                    if (busLines.size () > 0){
                        stations.get(position).setBusLines(busLines);
                        busStationAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                globalVar.dismissLoading ();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.show (activity,"网络异常", Toast.LENGTH_SHORT);
                globalVar.dismissLoading ();
            }
        });

        SystemGlobalVar.requestQueue.add (jsonObjectRequest);
    }

    /**
     * Only the idle state matters. It restarts the three-second timer, so a manual swipe gets a
     * full interval before the next automatic advance.
     */
    private final class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged (int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    //autoplay start
                    startAutoPlay();
                    break;
            }
        }

        @Override
        public void onPageSelected (int position) {

        }
    }

    /**
     * Removing any pending post first keeps at most one tick queued, so repeated calls from
     * touches and idle events do not speed the carousel up.
     */
    private void startAutoPlay() {
        stopAutoPlay();
        paused = false;
        handler.postDelayed(autoScrollTask, 3000);
    }

    private void stopAutoPlay () {
        // Setting paused and removing the pending post together halt the cycle until startAutoPlay
        // runs again.
        paused = true;
        handler.removeCallbacks(autoScrollTask);
    }

    /**
     * Pages are built from the banners list. Each page's view is also its key object, which is why
     * isViewFromObject compares identity.
     */
    class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount () {
            return banners.size ();
        }

        @Override
        public boolean isViewFromObject (View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem (ViewGroup container, int position) {
            // Each page is inflated fresh; views are not reused between positions.
            View view = getLayoutInflater().inflate(R.layout.ll_news, null);
            ImageView imageView = view.findViewById (R.id.img_top);
            imageView.setAdjustViewBounds (true);
            // Any touch other than a release stops auto-play, and the release restarts the full
            // delay. Returning false leaves the event to normal handling, so the pager can still
            // swipe.
            imageView.setOnTouchListener (new View.OnTouchListener () {
                @Override
                public boolean onTouch (View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction () == MotionEvent.ACTION_UP) {
                        startAutoPlay();
                    } else {
                        stopAutoPlay();
                    }

                    return false;
                }
            });

            // An empty photoUrl uses the built-in banner as a background. Otherwise Glide loads
            // the image with that same picture as placeholder and error fallback, caches on disk
            // and center-crops.
            if ("".equals(banners.get(position).get ("photoUrl"))){
                imageView.setBackgroundResource (R.mipmap.banner);
            }else{
                RequestOptions requestOptions = new RequestOptions ().placeholder (R.mipmap.banner).error (R.mipmap.banner).diskCacheStrategy (DiskCacheStrategy.ALL).centerCrop ();
                Glide.with (activity).load (banners.get(position).get ("photoUrl")).apply (requestOptions).into (imageView);
            }

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem (ViewGroup container, int position, Object object) {
            // Removing the view mirrors the addView done in instantiateItem.
            container.removeView((View)object);
        }
    }

    /**
     * The adapter is created once and only notified on later loads. The pager then returns to the
     * first page and auto-play restarts.
     */
    @SuppressLint("NewApi")
    protected void setupBannerPager() {

        LinearLayout layout = rootView.findViewById(R.id.radio);

        if (bannerAdapter == null) {
            //init viewpager
            bannerAdapter = new BannerPagerAdapter();
            viewPager.setAdapter (bannerAdapter);
        }else {
            bannerAdapter.notifyDataSetChanged ();
        }
        viewPager.setCurrentItem (0);

        startAutoPlay();
    }

    /**
     * 定位权限每隔2天询问一次
     */
    public boolean isLocationAuthDue(){
        // The prompt is due when no date is stored, or when more than two whole days have passed
        // since midnight of the stored date. A prompt shown on day 1 is due again at any time on
        // day 4, but not at 23:00 on day 3.
        boolean isDue = false;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        SharedPreferences sharedPreferences = activity.getSharedPreferences ("config", Activity.MODE_PRIVATE);
        //上次询问的日期
        String lastAskDateStr = sharedPreferences.getString ("locationAuthDate", "");
        Date locationDate_local = null;
        try {
            // Parsing an empty string throws and leaves the date null. The emptiness test below
            // runs first, so that null is never read.
            locationDate_local = format.parse (lastAskDateStr);
        } catch (ParseException e) {
            e.printStackTrace ();
        }
        String nowDateStr = format.format (new Date());
        if (TextUtils.isEmpty (lastAskDateStr)){
            isDue = true;
        }else{
            long days = (new Date().getTime () - locationDate_local.getTime ()) / (1000 * 3600 * 24);
            if (days > 2){
                isDue = true;
            }
        }
        // Today's date is written only when the prompt is due, so the window counts from the last
        // prompt.
        if (isDue) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("locationAuthDate", nowDateStr);
            editor.commit();
        }
        return isDue;
    }


    /**
     * 定时更新
     * @param isSilence
     */
    public void checkUpdate(boolean isSilence){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        SharedPreferences sharedPreferences = activity.getSharedPreferences ("config", Activity.MODE_PRIVATE);
        //上次检查更新的日期
        String lastCheckDateStr = sharedPreferences.getString ("checkUpdateDate", "2021-06-01");
        Date checkUpdateDate_local = null;
        try {
            checkUpdateDate_local = format.parse (lastCheckDateStr);
        } catch (ParseException e) {
            e.printStackTrace ();
        }
        // nextInt(7) yields 0 to 6, so the value 1 comes up with probability 1/7 on each call.
        int randomInt = new Random().nextInt(7);
        // A check runs when it is not silent, when more than seven whole days have passed since
        // the stored date, or on the random one-in-seven draw. The empty-string test comes before
        // the date subtraction, so an empty value never reaches the parsed date.
        if (!isSilence || TextUtils.isEmpty (lastCheckDateStr) || (new Date().getTime () - checkUpdateDate_local.getTime ()) / (1000 * 3600 * 24) > 7 || randomInt == 1){
            // The stored date is updated whenever a check starts, so the seven-day window counts
            // from the last check of either kind.
            String nowDateStr = format.format (new Date());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("checkUpdateDate", nowDateStr);
            editor.commit();

            UpdateChecker updateChecker = new UpdateChecker (activity);
            updateChecker.setSilent (isSilence);
            updateChecker.startCheck ();
        }
    }

    //权限未获取
    @Override
    public void onPermissionsDenied (int requestCode, List<String> perms) {
        // Shows only a toast pointing to system settings; location is not retried here.
        ToastUtil.show (activity, "为了正常使用附近线路和附近站点功能，请进入系统设置中手动授予定位权限");
    }

    //成功后，做定位
    @Override
    public void onPermissionsGranted (int requestCode, List<String> perms) {
        //开启定位
        startLocation();
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult (requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions turns the raw result into a call to onPermissionsGranted
        // or onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onDestroyView () {
        // Stopping auto-play removes the pending post so the task does not run against destroyed
        // views. The location client held in the field is released too.
        stopAutoPlay();
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onLocationChanged (AMapLocation aMapLocation) {
        // Error code 0 marks a successful fix. The coordinates go into fields used by later
        // station-line queries and into the application object, and they are then used to load
        // nearby stations. On failure the error is only logged and no station request is made.
        if (aMapLocation != null)
        {
            if (aMapLocation.getErrorCode() == 0)
            {
                //可在其中解析amapLocation获取相应内容。
                aMapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                latitude = aMapLocation.getLatitude();//获取纬度
                longitude = aMapLocation.getLongitude();//获取经度
                latLng = new LatLng (latitude, longitude);

                LogUtil.info ("currentLocation", "currentLat : "+ latitude +" currentLon : "+ longitude);

                globalVar.setLatitude (latitude);
                globalVar.setLongitude (longitude);

                //附近站点10条
                loadNearbyStations(latitude, longitude);

                aMapLocation.getAccuracy();//获取精度信息
            }
            else {
                //定位失败
                Log.e("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }

    /**
     * Requests the first page of ten stations around the given point, with an empty station name
     * and the app type.
     */
    public void loadNearbyStations(double latitude, double longitude){

        Map<String, String> params = new HashMap<> ();
        params.put ("stationName", "");
        params.put ("lat", String.valueOf (latitude));
        params.put ("lon", String.valueOf (longitude));
        params.put ("rows", "10");
        params.put ("page", "1");
        params.put ("type", ApiConfig.appType);

        String apiUrl = ApiConfig.baseUrl + "app/busLineStation/query_busLineStations.do";
        JsonGetRequest jsonObjectRequest = new JsonGetRequest (apiUrl + JsonGetRequest.buildQuery (params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    JSONArray jsonArray = response.getJSONArray("obj");
                    stations.clear();
                    Gson gson = new Gson ();
                    // The list is replaced by the one Gson builds. Each station's distance is then
                    // formatted with the same metre and kilometre rule used for bus lines.
                    stations = gson.fromJson(jsonArray.toString(), new TypeToken<List<Station>> (){}.getType());
                    for (int i=0; i < stations.size (); i++){
                        double distance = stations.get (i).getDistance ();
                        String distanceStr = (distance > 1000) ? new BigDecimal(distance / 1000).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "公里" : Math.round(distance) + "米";
                        stations.get (i).setDistanceStr (distanceStr);
                    }

                    // A new adapter is installed over the fresh list only when that list is
                    // non-empty; this is what makes station groups available for expansion.
                    if (stations.size () > 0){
                        busStationAdapter = new BusStationAdapter (activity, stations);
                        lv_busStation.setAdapter (busStationAdapter);
                        busStationAdapter.notifyDataSetChanged ();
                    }

                }catch (JSONException e) {
                    e.printStackTrace();
                }

                globalVar.dismissLoading ();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.show (activity,"网络异常", Toast.LENGTH_SHORT);
                globalVar.dismissLoading ();
            }
        });

        SystemGlobalVar.requestQueue.add (jsonObjectRequest);
    }

    /**
     * Used when the fragment sits in a pager. Leaving view saves the scroll offsets; returning
     * posts the restore so it runs after layout. The null check covers calls made before the views
     * are bound.
     */
    @Override
    public void setUserVisibleHint (boolean isVisibleToUser) {
        super.setUserVisibleHint (isVisibleToUser);
        if (scrollview != null){
            if(isVisibleToUser) {
                scrollview.post (new Runnable () {
                    @Override
                    public void run () {
                        scrollview.scrollTo (savedScrollX, savedScrollY);
                    }
                });
            }else{
                savedScrollX = scrollview.getScrollX ();
                savedScrollY = scrollview.getScrollY ();
            }
        }
    }

    /**
     * Applies the same save and restore for show and hide transactions as setUserVisibleHint does
     * for pager visibility.
     */
    @Override
    public void onHiddenChanged (boolean hidden) {
        super.onHiddenChanged (hidden);
        if (scrollview != null) {
            if (hidden ) {
                savedScrollX = scrollview.getScrollX ();
                savedScrollY = scrollview.getScrollY ();
                // 不在最前端显示 相当于调用了onPause();
            } else {
                scrollview.post (new Runnable () {
                    @Override
                    public void run () {
                        scrollview.scrollTo (savedScrollX, savedScrollY);
                    }
                });
                // 在最前端显示 相当于调用了onResume();
            }
        }
    }

    @Override
    public void onResume () {
        super.onResume();
        // Focus returns to the notice text on every resume, as it did at the end of initViews.
        tvNotice.requestFocus();

    }
}
