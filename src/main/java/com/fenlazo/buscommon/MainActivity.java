/*
 * Hosts the app's main screen, a bottom navigation bar paired with a five-page pager, where some
 * tabs switch pages and others open separate activities for nearby lines, the bus code and login.
 * On creation it restores the API config from the config_user preferences when it is not already
 * in memory, initialises the bus-code SDK, and then checks the age of the saved login date. That
 * check either renews the session token through an encrypted request, clears the stored session,
 * or records today as the start date. The token lives in the shared SystemGlobalVar application
 * object and is mirrored in config_user, and the code updates both together.
 */
package com.fenlazo.buscommon;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebStorage;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dtchuxing.buscode.sdk.manager.AuthBusCodeManager;
import com.fenlazo.appwidget.NoScrollViewPager;
import com.fenlazo.buscommon.bus.OnTimeActivity;
import com.fenlazo.buscommon.buscode.BusCodeActivity;
import com.fenlazo.encryptionutil.AES;
import com.fenlazo.encryptionutil.BASE64;
import com.fenlazo.encryptionutil.RSA;
import com.fenlazo.sys.SystemGlobalVar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import back.BackKeyHandler;
import click.ClickUtil;
import util.JsonPostRequest;
import util.ToastUtil;
import config.ApiConfig;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate so the anonymous listeners and network callbacks can reach the
     * activity; it is null until then.
     */
    MainActivity activity;
    /**
     * The application object, cast in onCreate; it holds the session token and login info and
     * shows the loading indicator used by refreshToken.
     */
    SystemGlobalVar globalVar;
    BottomNavigationView bottomNav;
    NoScrollViewPager viewPager;

    /**
     * Written only by onPageSelected, so it tracks the last page shown, not the last tab tapped.
     */
    private MenuItem checkedItem;

    /**
     * Request code for LoginActivity when it is opened from the code tab or the my tab.
     */
    private static int loginRequestCode = 100;
    /**
     * Shared by refreshToken when saving loginDate and by checkLoginDate when parsing it, so both
     * use the same day-only format; a parsed date lands at midnight of that day.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Links the bar and the pager in both directions: taps on the bar choose a page or start
     * another activity, and page changes move the checked mark on the bar. The listeners read
     * activity and globalVar, so this must run after onCreate sets them.
     */
    private void setupNavigation() {
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Every branch returns false, so the bar never marks the tapped item itself; the
                // checked state comes only from onPageSelected, and tabs that open an activity
                // leave the mark where it was.
                switch (item.getItemId()) {
                    case R.id.navigation_home:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.navigation_line:
                        // A tap that ClickUtil reports as too fast is dropped, so a double tap
                        // does not start the screen twice.
                        if (ClickUtil.isFastClick()) {
                            return false;
                        }
                        // Both fine and coarse location must already be granted to open the
                        // nearby-line screen; otherwise an explanation dialog comes first, and
                        // only its Continue button triggers the system request.
                        if (EasyPermissions.hasPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            Intent intent = new Intent(activity, OnTimeActivity.class);
                            startActivity(intent);
                        } else {
                            //自己封装一个弹出框 告诉用户需要的东西 继而去获取权限
                            final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this.activity);
                            builder.setTitle("提示");
                            builder.setMessage("为了保证您能够正常使用本客户端的附近线路、附近站点查询功能，我们会在您授权后使用您的定位服务权限");
                            builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    // Request code 3000 comes back through
                                    // onRequestPermissionsResult below; granting it does not open
                                    // the nearby-line screen by itself here.
                                    EasyPermissions.requestPermissions(MainActivity.this.activity, "为了正常使用附近线路和附近站点功能，请授予定位权限~", 3000, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                }
                            });
                            builder.show();
                        }
                        break;
                    case R.id.navigation_code:
                        if (ClickUtil.isFastClick()) {
                            return false;
                        }
                        // TextUtils.isEmpty treats a null token the same as an empty one: with no
                        // session, login opens for a result with act_from set to MainHome;
                        // otherwise the bus code screen opens directly.
                        if (TextUtils.isEmpty(globalVar.getToken())) {
                            //需要登录
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.putExtra("act_from", "MainHome");
                            MainActivity.this.startActivityForResult(intent, loginRequestCode);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(activity, BusCodeActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case R.id.navigation_news:
                        viewPager.setCurrentItem(3);
                        break;
                    case R.id.navigation_my:
                        // The my page is reachable only with a token; without one the tap goes to
                        // login and the pager stays on its current page.
                        if (!TextUtils.isEmpty(globalVar.getToken())) {
                            viewPager.setCurrentItem(4);
                        } else {
                            //需要登录
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.putExtra("act_from", "MainHome");
                            MainActivity.this.startActivityForResult(intent, loginRequestCode);
                        }
                        break;
                }
                return false;
            }
        });

        // Only onPageSelected has a body. Its argument is used directly as a menu index, so page
        // order and menu item order must stay the same.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Unchecks the previously checked item, which is the first menu item before any
                // page change, then checks item position.
                MenuItem item;
                //重置底部导航
                if (checkedItem != null)
                    item = checkedItem;
                else
                    item = bottomNav.getMenu().getItem(0);
                item.setChecked(false);
                //选择底部导航
                checkedItem = bottomNav.getMenu().getItem(position);
                checkedItem.setChecked(true);
            }
        });
    }

    /**
     * Page order is what the bar's switch and onPageSelected rely on: home at 0, news at 3 and
     * user settings at 4. Positions 1 and 2 hold empty Fragments because their tabs open
     * activities instead, and those slots keep the later pages aligned with their menu items.
     */
    private void setupViewPager(ViewPager viewPager) {
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new MainHomeFragment());
        adapter.addFragment(new Fragment());
        adapter.addFragment(new Fragment());
        adapter.addFragment(new NewsFragement());
        adapter.addFragment(new UserSetingsFragment());
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments in the order they were added and returns those same instances from getItem;
     * a position past the end throws IndexOutOfBoundsException from the list.
     */
    public class MainPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment) {
            fragments.add(fragment);
        }
    }

    //刷新Token
    private void refreshToken() {
        globalVar.showLoading(MainActivity.this);
        HashMap<String, Object> map = new HashMap<>();
        HashMap<String, String> mapData = new HashMap<>();
        try {
            // 12 SecureRandom bytes in Base64 make the 16-character AES key string.
            String login_aes_key = AES.randomKey();
            // The Base64 text is decoded to bytes and turned into an RSA public key; only the
            // short AES key is encrypted with it, not the payload.
            String login_rsa_key = RSA.encode(login_aes_key, RSA.getPublikKey(BASE64.decoderByte("MIHfMA0GCSqGSIb4ZBGRVLNLY5QUVATWqTEGcAIDen32/h4UsRXZ/I2YAKGokmE6o3ISZZvA92VFLdl4Uo4wV4AErfDuktMjGdX8UBk/LMVdDxuZ+1l6Qvg9DTmhePYEYqfL0j07vAuinLlb4o5ULopaF883lLjh6gnOAyBn7qbGbqahEzd2+3mpn3MYNF3BXUj5G95H5/3t/JOTOKo5hanbJo9NWtrSb5LNzkFKErlLuMsRyAqvOmkaEIn88Sv5TG6SBTSS2gJfklOZlX5pFQ+5EPQVy8f/z6sQ//zCNePAML==")));
            map.put("code", globalVar.getToken());
            String info = new Gson().toJson(map);
            String info_final = AES.encrypt(info, login_aes_key);
            mapData.put("data", info_final);
            mapData.put("key", login_rsa_key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Built from ApiConfig.baseUrl, which onCreate may have restored from preferences just
        // before checkLoginDate calls this.
        String url = ApiConfig.baseUrl + "app/login/updateToken.do";
        JsonPostRequest jsonPostRequest = new JsonPostRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // On success the token from obj.code replaces the old one in memory
                            // and in config_user, and loginDate is reset to today, so
                            // checkLoginDate measures the next age from this renewal.
                            if (response.getBoolean("success")) {
                                JSONObject objJsonData = response.getJSONObject("obj");
                                String curToken = objJsonData.getString("code");
                                globalVar.setToken(curToken);//更新Token
                                /**
                                 * 登录成功后 更新本地保存日期
                                 */
                                String curLoginDate = dateFormat.format(new Date());
                                SharedPreferences sp = activity.getSharedPreferences("config_user", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("code", curToken);
                                editor.putString("loginDate", curLoginDate);
                                editor.commit();
                            } else if (!response.getBoolean("success") && response.getString("errorCode").equals("201")) {
                                ToastUtil.show(activity, "登录状态过期，请重新登录");
                                SharedPreferences sp = activity.getSharedPreferences("config_user", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.clear();
                                editor.commit();
                                globalVar.setToken("");
                                globalVar.setLoginInfo(null);
                                //清空 WebStorage 数据
                                WebStorage.getInstance().deleteAllData();
                            }
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                        globalVar.dismissLoading();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(activity, "网络错误，访问失败！", Toast.LENGTH_SHORT).show();
                globalVar.dismissLoading();
            }
        }, mapData);
        // Volley sends the request from its shared queue and runs the listeners above on the main
        // thread.
        SystemGlobalVar.requestQueue.add(jsonPostRequest);
    }

    /**
     * Acts on the age of the saved login date. 11 to 24 days refreshes a saved token, and 26 or more
     * clears the session. For example, a date saved 12 days ago calls refreshToken.
     */
    public void checkLoginDate(){
        SharedPreferences sp = activity.getSharedPreferences("config_user", Context.MODE_PRIVATE);
        String loginDateStr = sp.getString("loginDate", "");
        // With no saved date, today is stored instead, so the first launch starts the count.
        if (!TextUtils.isEmpty(loginDateStr)) {
            Date loginDate = null;
            try {
                loginDate = dateFormat.parse(loginDateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Dates carry only the day, so the age is whole days since midnight of the saved day,
            // rounded down: a date saved yesterday and checked now gives 1. An age of exactly 25,
            // or up to 10, changes nothing, and renewal also needs a non-empty token.
            long intervalDays = ((new Date().getTime() - loginDate.getTime()) / (1000 * 60 * 60 * 24));
            if (intervalDays > 10 && intervalDays<25 && !TextUtils.isEmpty(globalVar.getToken())) {
                //需要自动登录
                refreshToken();
            } else if(intervalDays > 25){
                //需要控制退出
                SharedPreferences.Editor editor = sp.edit();
                editor.clear();
                editor.commit();
                globalVar.setToken("");
                globalVar.setLoginInfo(null);
            }
        } else {
            String loginDateStrNew = dateFormat.format(new Date());
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("loginDate", loginDateStrNew);
            editor.commit();
        }
    }
    /**
     * Order matters: views and fields are set before the listeners that use them, and
     * checkLoginDate runs last, after ApiConfig is filled, because a renewal builds its URL from
     * ApiConfig.baseUrl.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the layout draw behind a transparent status bar and asks for dark status-bar icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_main);
        activity = MainActivity.this;
        globalVar = (SystemGlobalVar) getApplication();
        bottomNav = findViewById(R.id.navigation);
        viewPager = findViewById(R.id.viewpager);
        // With five pages, a limit of 5 keeps every page's fragment alive while switching tabs, so
        // their state is not rebuilt.
        viewPager.setOffscreenPageLimit(5);
        setupNavigation();
        setupViewPager(viewPager);

        // A non-null accessId is taken to mean ApiConfig is still in memory. Otherwise each
        // setting is restored from config_user, with empty strings and env 1 as defaults; accessId
        // then becomes at least an empty string, so a later onCreate in the same process takes the
        // first branch.
        if (ApiConfig.accessId != null) {
            AuthBusCodeManager.getInstance().init(MainActivity.this, new com.dtchuxing.buscode.sdk.config.BusCodeConfigBuilder()
                    .accessId(ApiConfig.accessId).env(ApiConfig.env));
        } else {
            //如果没有缓存配置信息 重新初始化
            //从缓存中读取配置信息
            SharedPreferences sp = getSharedPreferences("config_user", Context.MODE_PRIVATE);
            ApiConfig.appName = sp.getString("APPNAME", ""); //应用名称
            ApiConfig.baseUrl = sp.getString("SERVICEURL", ""); //接口服务地址
            ApiConfig.versionName = sp.getString("VERSION_NAME", ""); //版本号
            ApiConfig.applicationId = sp.getString("APPLICATION_ID", ""); //APP ID
            ApiConfig.wxAppId = sp.getString("wxappid", ""); //微信 APP ID
            ApiConfig.updateUrl = sp.getString("updateUrl", ""); //APP升级地址
            ApiConfig.appType = sp.getString("areaType", ""); //区域类型
            ApiConfig.accessId = sp.getString("accessId", ""); //公交码 accessId
            ApiConfig.env = sp.getInt("ENV", 1); //公交码环境
            ApiConfig.socketUrl = sp.getString("socketUrl", "");
            ApiConfig.aesKey = sp.getString("aesKey", ""); //乘车码身份证号 AES 密钥

            AuthBusCodeManager.getInstance().init(MainActivity.this, new com.dtchuxing.buscode.sdk.config.BusCodeConfigBuilder()
                    .accessId(ApiConfig.accessId).env(ApiConfig.env));
            ToastUtil.show(activity, "重新初始化");
        }

        /*
           启动后判断登录状态
         */
        checkLoginDate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, so the default finish never runs; BackKeyHandler decides
        // what happens instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //返回键
            BackKeyHandler.handle(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The activity's own handling runs first, and then each attached fragment gets the same
        // arguments.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The home page and the line tab ask for location through this activity; the home page
        // starts location on the answer.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
