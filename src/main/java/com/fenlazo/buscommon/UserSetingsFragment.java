/*
 * Fills the header from SystemGlobalVar's login info when the view is made and again each time the
 * page becomes visible, and routes row taps to the user-centre activities. UserinfoActivity is
 * started for a result so that a changed head photo shows at once; the photo URL is then reread
 * from config_user. Logout clears both the stored and the in-memory session and switches
 * MainActivity's pager to page 0.
 */
package com.fenlazo.buscommon;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebStorage;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fenlazo.buscommon.agedman.AgedmanRecordActivity;
import com.fenlazo.buscommon.usercenter.AboutUserActivity;
import com.fenlazo.buscommon.usercenter.RechargeRecordActivity;
import com.fenlazo.javabean.LoginInfoBean;
import com.fenlazo.sys.SystemGlobalVar;

import util.ToastUtil;

/**
 * The my tab (page 4 of MainActivity, shown only with a token): the user's name, phone and head
 * photo, the user centre screens, and logging out.
 */
public class UserSetingsFragment extends Fragment implements View.OnClickListener {
    /** UserinfoActivity answers 1100 with the new head photo in extra "photo". */
    private static final int userinfoRequestCode = 1;
    private static final int photoChangedResult = 1100;

    View rootView;
    Activity activity;
    SystemGlobalVar globalVar;
    ImageView iv_head_photo;
    TextView tv_nickname;
    TextView tv_phone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_settings, container, false);
        activity = getActivity();
        // The same activity is cast to MainActivity in logout, so this fragment only works hosted
        // there.
        globalVar = (SystemGlobalVar) activity.getApplication();
        ((TextView) rootView.findViewById(R.id.layout_title)).setText("我的");
        iv_head_photo = rootView.findViewById(R.id.iv_head_photo);
        tv_nickname = rootView.findViewById(R.id.tv_nickname);
        tv_phone = rootView.findViewById(R.id.tv_phone);
        rootView.findViewById(R.id.ll_userinfo).setOnClickListener(this);
        rootView.findViewById(R.id.tv_recharge_record).setOnClickListener(this);
        rootView.findViewById(R.id.tv_agedman_record).setOnClickListener(this);
        rootView.findViewById(R.id.tv_about).setOnClickListener(this);
        rootView.findViewById(R.id.btn_logout).setOnClickListener(this);
        showUser();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This can be called before onCreateView, while rootView is still null. The check keeps
        // showUser from reaching views that are not yet set.
        super.setUserVisibleHint(isVisibleToUser);
        // The page is made at start, before a login: it shows the user each time it is selected.
        if (isVisibleToUser && rootView != null) {
            showUser();
        }
    }

    /**
     * Rereads nickname, phone and photo on every call, so changes made on other screens show when
     * the page is selected again.
     */
    private void showUser() {
        LoginInfoBean loginInfo = globalVar.getLoginInfo();
        tv_nickname.setText(loginInfo.getNickname());
        tv_phone.setText(loginInfo.getPhone());
        if (TextUtils.isEmpty(loginInfo.getPhoto())) {
            iv_head_photo.setImageResource(R.drawable.icon_my_touxiang);
        } else {
            // The placeholder shows while the photo loads, and the error image shows if loading
            // fails; both are the default icon. centerCrop fills the round-free view edge to edge.
            RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.icon_my_touxiang)
                    .error(R.drawable.icon_my_touxiang).centerCrop();
            // Glide.with(this) ties the load to the fragment's lifecycle, so a pending load stops
            // when the fragment does.
            Glide.with(this).load(loginInfo.getPhoto()).apply(requestOptions).into(iv_head_photo);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_userinfo) {
            startActivityForResult(new Intent(activity, UserinfoActivity.class), userinfoRequestCode);
        } else if (id == R.id.tv_recharge_record) {
            startActivity(new Intent(activity, RechargeRecordActivity.class));
        } else if (id == R.id.tv_agedman_record) {
            startActivity(new Intent(activity, AgedmanRecordActivity.class));
        } else if (id == R.id.tv_about) {
            startActivity(new Intent(activity, AboutUserActivity.class));
        } else if (id == R.id.btn_logout) {
            logout();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three checks are needed: only the user-info request, only result 1100, and only with
        // an intent to read.
        if (requestCode == userinfoRequestCode && resultCode == photoChangedResult && data != null) {
            Bitmap photo = data.getParcelableExtra("photo");
            // The bitmap extra may be absent, so the image is changed only when one came back; the
            // URL below is updated either way.
            if (photo != null) {
                iv_head_photo.setImageBitmap(photo);
            }
            // UserinfoActivity stored the new photo URL in config_user.
            globalVar.getLoginInfo().setPhoto(activity.getSharedPreferences("config_user", Activity.MODE_PRIVATE).getString("photo", ""));
        }
    }

    /** Clears the session as the screens do on errorCode 201, then shows the home page. */
    private void logout() {
        SharedPreferences.Editor editor = activity.getSharedPreferences("config_user", Activity.MODE_PRIVATE).edit();
        // clear removes every key in config_user, including the token, ids and photo written at
        // login.
        editor.clear();
        editor.commit();
        // The in-memory token becomes an empty string rather than null, and the login info is
        // dropped.
        globalVar.setToken("");
        globalVar.setLoginInfo(null);
        // Deletes everything the app's WebViews stored through the Web Storage APIs, so web pages
        // lose whatever they kept for this user.
        WebStorage.getInstance().deleteAllData();
        ToastUtil.show(activity, "已退出登录");
        ((MainActivity) activity).viewPager.setCurrentItem(0);
    }
}
