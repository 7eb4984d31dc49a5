/*
 * Application subclass that holds process-wide state and publishes itself as a static instance in
 * onCreate, where it also turns logging off, initialises AppHelper and builds the shared Volley
 * request queue. Token, version and login info are read lazily from the config_user preferences on
 * first access and then cached in fields. The setters only overwrite those cached fields and never
 * write back to preferences. It also owns the loading dialog, with at most one open at a time.
 */
package com.fenlazo.sys;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.TabHost;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.fenlazo.javabean.LoginInfoBean;

import dialog.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import tools.AppHelper;
import util.LogUtil;

public class SystemGlobalVar extends Application {
	/**
	 * Null until onCreate runs, so getInstance returns null before the application object is
	 * created.
	 */
	public static SystemGlobalVar instance = null;
	public static RequestQueue requestQueue;
	private TabHost tabHost;
	public LoginInfoBean loginInfo;
	public String version;
	public String token;
	public boolean loggedIn;
	private boolean updateChecked;
	double latitude;
	double longitude;
	public String remark;
	private Map<String,Object> backMap=new HashMap<>();
	LoadingDialog loadingDialog;
	public static SystemGlobalVar getInstance() {
		return instance;
	}

	public void dismissLoading(){
		if(loadingDialog!=null){
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	public String getToken() {
		// Only null triggers a read, and an empty result is cached too, so later calls return ""
		// without rereading preferences until setToken replaces it.
		if (token == null) {
			SharedPreferences preferences = getSharedPreferences("config_user", Context.MODE_PRIVATE);
			token = preferences.getString("code", "");
			if (TextUtils.isEmpty(token))
				LogUtil.warn("未登录, 请登录!");
		}
		return token;
	}

	public double getLatitude() {
		return this.latitude;
	}

	public double getLongitude() {
		return this.longitude;
	}

	public LoginInfoBean getLoginInfo() {
		if (this.loginInfo == null) {
			SharedPreferences sp = getSharedPreferences("config_user", Context.MODE_PRIVATE);
			loginInfo = new LoginInfoBean();
			loginInfo.setPhone(sp.getString("phone", ""));
			loginInfo.setNickname(sp.getString("nickname", ""));
			loginInfo.setPhoto(sp.getString("photo", ""));
			// userid is stored as a string and parsed here, so a stored value that is not a number
			// makes parseInt throw NumberFormatException; without the key it is left unset.
			if(sp.contains("userid")) {
				loginInfo.setUserid(Integer.parseInt(sp.getString("userid", "")));
			}
		}
		return this.loginInfo;
	}

	@Deprecated
	public String getVersion() {
		// Same lazy pattern as getToken: an empty stored value is cached and only logs a warning,
		// once.
		if (this.version == null) {
			SharedPreferences preferences = getSharedPreferences("config_user", Context.MODE_PRIVATE);
			this.version = preferences.getString("v", "");
			if (TextUtils.isEmpty(this.version))
				LogUtil.warn("未登录, 请退出后重新登录!");
		}
		return this.version;
	}

	public TabHost getTabHost() {
		return this.tabHost;
	}

	/** True once UpdateChecker has asked the server this run. */
	public boolean isUpdateChecked() {
		return this.updateChecked;
	}

	public void setUpdateChecked(boolean updateChecked) {
		this.updateChecked = updateChecked;
	}

	public boolean isLoggedIn() {
		return this.loggedIn;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so that code started below, and any later getInstance caller, sees this
		// object.
		instance = this;

		new LogUtil.Builder(this).setLogEnabled(false);
		AppHelper.getInstance().init(getApplicationContext());
		// Shared through the static field; the image pager activity reads it in its own onCreate,
		// so it must exist before any activity starts.
		requestQueue = Volley.newRequestQueue(this);
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setLoginInfo(LoginInfoBean loginInfo) {
		this.loginInfo = loginInfo;
	}

	/**
	 * Each call first closes the dialog still shown, so one dialog at most is open and
	 * dismissLoading closes it.
	 */
	public void showLoading(Context context){
		dismissLoading();
		loadingDialog = new LoadingDialog(context,"加载中...");
		loadingDialog.show();
	}
}
