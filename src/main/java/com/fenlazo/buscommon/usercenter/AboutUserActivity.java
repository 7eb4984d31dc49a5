/*
 * About screen. It sets the title, wires the back button to close the screen, and loads a QR code
 * image from the server into codeImage with Glide. It also shows the app version name and opens
 * the privacy agreement screen when the privacy text is tapped.
 */
package com.fenlazo.buscommon.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.fenlazo.buscommon.R;
import com.fenlazo.sys.SystemGlobalVar;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import config.ApiConfig;

public class AboutUserActivity extends Activity {
  ImageView backButton;
  ImageView codeImage;
  List<Map<String, String>> topList = new ArrayList<Map<String, String>>();
  AboutUserActivity activity;

  @BindView(R.id.tv_yinsi)
  TextView tv_yinsi;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    SystemGlobalVar appGlobals = (SystemGlobalVar) getApplicationContext();
    setContentView(R.layout.activity_about);
    activity = this;
    // Binding must come after setContentView, so that tv_yinsi is set before its click listener is
    // attached below.
    ButterKnife.bind(activity);
    ((TextView)findViewById(R.id.layout_title)).setText("关于我们");
    backButton = findViewById(R.id.fanhui);
    backButton.setVisibility(View.VISIBLE);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    codeImage = findViewById(R.id.code_img);
    // The placeholder shows while loading and the error image if the load fails. All variants are
    // cached on disk so later visits can skip the download, and centerCrop fills the view.
    RequestOptions options = new RequestOptions()
        .placeholder(R.drawable.image_default) //默认图片
        .error(R.drawable.image_error)   //加载错误时显示的图片
        .diskCacheStrategy(DiskCacheStrategy.ALL)   //磁盘缓存策略
        .centerCrop();

    Glide.with(activity).load(ApiConfig.baseUrl + "/app/qrcode.png")
        .apply(options)
        .into(codeImage);

    ((TextView)findViewById(R.id.tv_version)).setText("版本："+ApiConfig.versionName);
    tv_yinsi.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //跳转到隐私协议页面
        Intent intent = new Intent(activity,YinsixieyiActivity.class);
        startActivity(intent);
      }
    });
  }

}
