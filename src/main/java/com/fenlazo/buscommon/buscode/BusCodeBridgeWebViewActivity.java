/*
 * Hosts a BridgeWebView that loads the URL passed in the "url" intent extra and sends every
 * JavaScript call on the "dd.native.call" channel to a JsManager. onCreate must call initView
 * before initData, because initData adds the WebView to the container that initView finds.
 * initData must come before initWebView, which configures and loads the WebView that initData
 * creates. Payment code running elsewhere reports back by posting messages to mHandler, obtained
 * through getmHandler, and reaches the IWXAPI through getIwxapi. The handler then reloads the page
 * or redirects it. onDestroy detaches and destroys the WebView and sets it to null.
 */
package com.fenlazo.buscommon.buscode;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlazo.buscommon.R;
import com.fenlazo.buscommon.buscode.jsbridge.BridgeHandler;
import com.fenlazo.buscommon.buscode.jsbridge.BridgeWebChromeClient;
import com.fenlazo.buscommon.buscode.jsbridge.BridgeWebView;
import com.fenlazo.buscommon.buscode.jsbridge.CallBackFunction;
import com.fenlazo.buscommon.buscode.jsbridge.DefaultHandler;
import com.fenlazo.buscommon.buscode.utils.FileDownloadListener;
import com.fenlazo.buscommon.buscode.utils.JsManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import alipay.AuthResult;
import alipay.PayResult;

import java.lang.ref.WeakReference;
import java.util.Map;

import config.ApiConfig;

import util.ToastUtil;

public class BusCodeBridgeWebViewActivity extends AppCompatActivity {

    /**
     * Message.what value for a payment result; it is public so that senders such as Order can tag
     * the messages they post to mHandler, and msg.obj must then be a Map<String, String> that also
     * carries a "redirectUrl" entry.
     */
    public static final int SDK_PAY_FLAG = 1;
    /**
     * Message.what value for an authorisation result; msg.obj must be a Map<String, String> that
     * AuthResult can read.
     */
    private static final int SDK_AUTH_FLAG = 2;
    /**
     * Set to this in onCreate and used as the Context for the payment toasts in mHandler.
     */
    BusCodeBridgeWebViewActivity context;
    /**
     * The single handler name the page calls through the bridge; JsManager.dispatchTask decides
     * from the data what is actually run.
     */
    private static final String sFunction = "dd.native.call";
    private BridgeWebView mWebView;
    private String mUrl;
    private FrameLayout flWebview;
    private JsManager mJsManager;
    /**
     * Looked up in initData and exposed through getLayout_title; it is null until initData has
     * run.
     */
    TextView layout_title;
    public TextView getLayout_title() {
        return layout_title ;
    }
    public Handler getmHandler() {
        return mHandler ;
    }

    /**
     * Created and registered with ApiConfig.wxAppId at the end of onCreate, so getIwxapi returns
     * null before then.
     */
    IWXAPI iwxapi;  //微信api
    public IWXAPI getIwxapi() {
        return iwxapi ;
    }


    //通知支付状态的handler
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        // The Handler is built with the no-argument constructor while the activity is constructed
        // on the main thread, so messages posted from Order's payment thread are handled on the UI
        // thread, where touching mWebView is allowed.
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();
                    // Becomes the status query appended to the redirect: "?status=0" when the
                    // payment succeeded and "?status=1" otherwise, so a redirectUrl X is loaded as
                    // X?status=0 or X?status=1.
                    String params = "";
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.show(context, "支付成功");
                        params = "?status=0";
                    } else {
                        ToastUtil.show(context, "支付失败");
                        params = "?status=1";
                    }

                    // The redirect target travels in the same result map, under the key that Order
                    // adds after the payment returns.
                    String redirectUrl = ((Map<String, String>) msg.obj).get("redirectUrl").toString();
                    // clearCache sets mWebView to null in onDestroy, so a result that arrives
                    // after the page has closed is dropped here.
                    if (mWebView == null) break; //页面已关闭
                    // A redirect containing "busRecord" reloads the current page instead of
                    // navigating, and no status query is sent.
                    if(redirectUrl.contains("busRecord")){
                        //刷新页面
                        mWebView.reload();

                    }else{
                        //需要跳转的页面
                        mWebView.loadUrl(redirectUrl + params);
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        // Both branches only show the AuthResult text in a dialog; the page is not
                        // told the outcome.
                        showAlert(BusCodeBridgeWebViewActivity.this, getString(R.string.auth_success) + authResult);
                    } else {
                        // 其他状态值则为授权失败
                        showAlert(BusCodeBridgeWebViewActivity.this, getString(R.string.auth_failed) + authResult);
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };
    /**
     * Shorthand for the dialog with no dismiss listener.
     */
    private static void showAlert(Context ctx, String info) {
        showAlert(ctx, info, null);
    }

    /**
     * 显示提示对话框
     */
    private static void showAlert(Context ctx, String info,
                                  DialogInterface.OnDismissListener onDismiss) {
        new AlertDialog.Builder(ctx)
                .setMessage(info)
                .setPositiveButton(R.string.confirm, null)
                .setOnDismissListener(onDismiss).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Status-bar colouring needs API 21; the light-status-bar flag draws dark icons so that
        // they stay visible on the white bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.white));
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        setContentView(R.layout.activity_buscode_bridgewebview);

        context = this;
        initView();
        Intent intent = getIntent();
        // Read before initWebView, which passes it straight to loadUrl.
        mUrl = intent.getStringExtra("url");
        initData();
        initWebView();

        //微信支付api
        iwxapi = WXAPIFactory.createWXAPI(context, null);
        // Registers the same ApiConfig.wxAppId that Order.wxPay puts into each PayReq.
        iwxapi.registerApp(ApiConfig.wxAppId);

    }
    @Override
    protected void onDestroy() {
        // clearCache runs before super.onDestroy, so the WebView is detached and destroyed while
        // the activity still exists.
        clearCache();
        super.onDestroy();
    }
    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        flWebview = findViewById(R.id.fl_webview);
    }
    private void initData() {
        ImageView iv_fanhui = findViewById(R.id.fanhui);
        layout_title = findViewById(R.id.layout_title);

        iv_fanhui.setVisibility(View.VISIBLE);
        iv_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow steps back through the WebView history first and closes the
                // activity only when there is no earlier page.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });
        // The WebView is created with this activity as its Context.
        mWebView = new BridgeWebView((Context) new WeakReference(this).get());
        // Settings are applied before the view joins the layout and before initWebView loads any
        // URL.
        initWebViewSetting();
        flWebview.addView(mWebView);
    }

    private void initWebView() {
        mWebView.setWebChromeClient(new BridgeWebChromeClient());
        mJsManager = new JsManager(this, mWebView);
        // Bridge messages that name no registered handler go to DefaultHandler.
        mWebView.setDefaultHandler(new DefaultHandler());
        mWebView.loadUrl(mUrl);
        mWebView.setDownloadListener(new FileDownloadListener());
        // Registered right after loadUrl, which returns before the page has loaded, so the handler
        // is in place before the page's scripts can call it.
        mWebView.registerHandler(sFunction, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The raw data string and the callback go straight to JsManager; the callback is
                // the only path by which a result returns to the page.
                mJsManager.dispatchTask(data, function);
            }
        });
    }

    private void initWebViewSetting() {
        WebSettings settings = mWebView.getSettings();
        // Set webview settings
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);

        settings.setGeolocationEnabled(true);

        settings.setDatabaseEnabled(true); //数据库缓存，也可以用域缓存(DomStorage),
        // Every load goes to the network and ignores the HTTP cache, while DOM storage and the
        // database stay enabled for page data.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        settings.setDomStorageEnabled(true);
        settings.setSaveFormData(true);
        settings.setSavePassword(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        settings.setSupportMultipleWindows(true); //打开多窗口模式
        settings.setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true
        settings.setAllowFileAccess(true); // 是否可访问本地文件，默认值 true
        //是否允许通过file url加载的Javascript读取本地文件，默认值 false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { //16后
            // Pages loaded from file URLs can neither read other files nor reach http(s)
            // resources; these setters exist from API 16.
            settings.setAllowFileAccessFromFileURLs(false);
            //是否允许通过file url加载的Javascript读取全部资源(包括文件,http,https)，默认值 false
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {   //5.0后
            // HTTP resources inside HTTPS pages are blocked, and third-party cookies are accepted
            // for this WebView; before API 21 only the global accept-cookie switch exists.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView,true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }


        // Below API 17 these built-in JavaScript interfaces are removed from the WebView.
        if (Build.VERSION.SDK_INT < 17) {
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            mWebView.removeJavascriptInterface("accessibility");
            mWebView.removeJavascriptInterface("accessibilityTraversal");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上不加载HTTPS页面中的HTTP资源
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

    }


    private void clearCache() {
        //先删除父容器中的WebView
        ViewParent parent = mWebView.getParent();
        // The WebView is taken out of its container before being destroyed.
        if (parent != null) {
            ((ViewGroup) parent).removeView(mWebView);
        }

        // Loading is stopped and the cache cleared, disk files included, before JavaScript is
        // turned off and the view is destroyed.
        mWebView.stopLoading();
        mWebView.clearCache(true);
        final WebSettings settings = mWebView.getSettings();
        // 关闭 js
        settings.setJavaScriptEnabled(false);
        mWebView.clearView();
        mWebView.removeAllViews();
        try {
            // Exceptions from destroy are swallowed so that onDestroy still reaches
            // super.onDestroy.
            mWebView.destroy();
        } catch (Exception ex) {

        }
        // Setting the field to null is what mHandler checks to ignore results that arrive after
        // the page has closed.
        mWebView = null;
    }
}
