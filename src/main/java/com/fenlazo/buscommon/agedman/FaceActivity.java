/*
 * Takes a face photo with the camera, uploads it, and then submits an encrypted card application
 * that carries the upload's result. The camera writes to tempPicFile through a FileProvider URI.
 * onActivityResult recompresses that image into a new file, records it in picFiles and starts
 * uploadFile, whose success callback fills faceData. The next button submits only once both a
 * photo file and faceData exist. submitRecord then AES-encrypts the form fields with a fresh
 * random key, RSA-encrypts that key, and posts both to an endpoint chosen by the intent's "type"
 * extra. Its reply, success or failure, opens CheckResultActivity and closes this screen.
 */
package com.fenlazo.buscommon.agedman;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.fenlazo.buscommon.R;
import com.fenlazo.buscommon.R2;
import com.fenlazo.encryptionutil.AES;
import com.fenlazo.encryptionutil.BASE64;
import com.fenlazo.encryptionutil.RSA;
import com.fenlazo.sys.SystemGlobalVar;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import config.ApiConfig;

import util.BitmapUtil;
import util.JsonPostRequest;
import util.LogUtil;
import util.ToastUtil;

import http.CustomHttpStack;
import http.MultipartRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceActivity extends Activity {

    @BindView(R2.id.iv_pic1)
    ImageView iv_pic1;
    @BindView(R2.id.btn_next)
    Button btn_next;
    @BindView(R2.id.iv_pz)
    ImageView iv_pz;

    /**
     * Photo slots, filled by onCreate with iv_pic1 alone. Indexes line up with picTypes, so the
     * type passed to BitmapUtil.createPicFile for slot i is picTypes[i].
     */
    ImageView[] picViews;

    /**
     * Camera output path in the external cache dir, set in onCreate and reused for every shot.
     */
    private File tempPicFile;
    /**
     * Files saved from captures; an entry is removed when its picture is deleted by a long press.
     */
    Map<String, File> picFiles = new HashMap<>();
    String[] picTypes = {"swqj", "mtjj", "snqj", "ryjz", "qt1", "qt2"};
    /**
     * View id of the slot the next capture fills. It is set when the camera button is tapped, then
     * compared in onActivityResult and in the upload callback.
     */
    int selectedPicId;
    /**
     * Server value from the last successful upload; reset to null before each new upload so an
     * earlier photo's value is not submitted.
     */
    String faceData;
    SystemGlobalVar globalVar;
    /**
     * Set to this in onCreate and used as the Context inside the anonymous listeners.
     */
    FaceActivity activity;

    /**
     * Created in every onCreate and stopped in onDestroy. Only uploadFile uses it; submitRecord
     * uses SystemGlobalVar.requestQueue.
     */
    private RequestQueue requestQueue;

    private void initTitleBar() {
        ImageView back = findViewById(R.id.fanhui);
        TextView title = findViewById(R.id.layout_title);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText("身份验证");
    }

    private void bindListeners() {
        iv_pz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchCamera();
                // Set after starting the camera, but before the result comes back, so
                // onActivityResult still sees it.
                selectedPicId = iv_pic1.getId();
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks are needed: a photo can be saved while its upload is pending or has
                // failed, which leaves faceData null.
                if (picFiles.size() < 1 || faceData == null) {
                    ToastUtil.show(activity, "请拍照!");
                    return;
                }
                submitRecord();
            }
        });

    }

    private void submitRecord() {
        // The loading indicator is dismissed only in the two response callbacks. In onResponse the
        // dismiss sits after the try/catch, so it runs even when the reply lacks a boolean
        // "success".
        globalVar.showLoading(this);
        // Only the types "laonianka" and "yongjunka" select an endpoint below; any other type
        // leaves url empty.
        String url = "";
        Map<String, String> packageParams = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        try {
            // 12 SecureRandom bytes in Base64 are 16 characters, kept as the AES key.
            String randomKey = AES.randomKey();

            // The random AES key is RSA-encrypted with the embedded public key, so only the holder
            // of the matching private key can recover it and then decrypt data.
            String key = RSA.encode(randomKey, RSA.getPublikKey(BASE64.decoderByte("MIHfMA0GCSqGSIb3DQEBAQUAA4HNADCByQKBwQDCzk46/h9EtJSJ/L7UTGLzceF0i4VJXVdZ91SDHbb7Za5qB5YIirUkbzFsFmZ5ELo/HBNzYomT+4h9Uyu4HWkolPMLEgwB1l22kFaosKwq0f8RNykhF978nPuc0ksJShDt2djJqahnPrp3+8iqu6UNKY8UPJr8I85V5/3k/HKKJEb2soeuBm6FRvlJu9RRqhXBWayJpNlMrEicCzheFAd20Uw7MH4KTUNR0rMkzcHEgL3lVB+9PJCTv6u/d4cO//kCAwEAAQ==")));

            // The token travels inside the encrypted payload as "code"; uploadFile sends it as a
            // plain form part instead.
            packageParams.put("code", globalVar.getToken());
            // Every identity field comes from this activity's intent extras, which the previous
            // screen supplies.
            packageParams.put("idNo", getIntent().getStringExtra("idNo"));
            packageParams.put("name", getIntent().getStringExtra("name"));
            packageParams.put("cardNo", getIntent().getStringExtra("cardNo"));
            packageParams.put("expireDate", getIntent().getStringExtra("expireDate"));
            packageParams.put("idCardFront", getIntent().getStringExtra("idcardPath1"));
            packageParams.put("idCardBack", getIntent().getStringExtra("idcardPath2"));
            packageParams.put("faceData", faceData);
            String dataJson = new Gson().toJson(packageParams);

            String data = AES.encrypt(dataJson, randomKey);
            params.put("data", data);
            params.put("key", key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if ("laonianka".equals(getIntent().getStringExtra("type"))) {
            url = ApiConfig.baseUrl + "app/agedManCard/new_submit.do";
        } else if ("yongjunka".equals(getIntent().getStringExtra("type"))) {
            url = ApiConfig.baseUrl + "app/supportArmyCard/new_submit.do";
        }

        JsonPostRequest request = new JsonPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // On success the whole JSON reply is toasted, on failure only its msg. Either
                    // way the result screen receives both values, and this activity finishes.
                    if (response.getBoolean("success")) {
                        ToastUtil.show(activity, response.toString());
                    } else if (!response.getBoolean("success")) {
                        ToastUtil.show(activity, response.getString("msg"));
                    }
                    Intent intent = new Intent(activity, CheckResultActivity.class);
                    intent.putExtra("success", response.getBoolean("success"));
                    intent.putExtra("msg", response.getString("msg"));
                    startActivity(intent);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                globalVar.dismissLoading();
            }
        }, new Response.ErrorListener() {// 失败的回调

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(activity, "网络错误，访问失败！", Toast.LENGTH_SHORT).show();
                globalVar.dismissLoading();
            }
        }, params

        );
        // Sent on the application-wide queue, so it is unaffected by requestQueue.stop() in
        // onDestroy.
        SystemGlobalVar.requestQueue.add(request);
    }

    //打开相机
    private void launchCamera() {
        // Request code 11 marks a camera capture in onActivityResult.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (!tempPicFile.getParentFile().exists()) {
            tempPicFile.getParentFile().mkdir();
        }
        if (!tempPicFile.getParentFile().exists()) {
            tempPicFile.getParentFile().mkdir();
        }
        if (tempPicFile != null) {
            // The authority is the package name plus ".fileProvider", which must match a
            // FileProvider declared for this app; the content URI lets the camera app write into
            // tempPicFile.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", tempPicFile);
            if (uri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            }
        }
        startActivityForResult(intent, 11);
    }

    /**
     * Uploads one file with the token as "code". On success, the returned "obj" becomes faceData,
     * but only while iv_pic1 is the selected view. On a network error the user is told, and
     * faceData stays null.
     */
    public void uploadFile(File file) {

        if (file.exists()) {
            LogUtil.log("照片存在");
        }

        Map<String, File> fileMap = new HashMap<>();
        // The file goes in the multipart part named "uploadFile", and the token goes in the string
        // part "code".
        fileMap.put("uploadFile", file);

        final Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("code", globalVar.getToken());
        String url = ApiConfig.baseUrl + "app/upload/uploadFiles.do";

        MultipartRequest uploadRequest = new MultipartRequest(
                Request.Method.POST,
                url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject json) {
                        LogUtil.info("FaceActivity", " on response json" + json.toString());
                        try {
                            if (json.getBoolean("success")) {
                                String data = json.getString("obj");
                                // Drops a result when a different slot is selected. With iv_pic1
                                // as the only slot, this matches whenever the upload followed a
                                // camera tap.
                                if (selectedPicId == iv_pic1.getId()) {
                                    faceData = data;
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The server body is logged only when one came back; a timeout or
                        // connection failure has no networkResponse.
                        if (error != null && error.networkResponse != null) {
                            LogUtil.info("FaceActivity", " error " + new String(error.networkResponse.data));
                        }
                        Toast.makeText(activity, "网络错误，访问失败！", Toast.LENGTH_SHORT).show();

                    }
                }) {
            @Override
            public Map<String, File> getFileParts() {
                return fileMap;
            }

            @Override
            public Map<String, String> getStringParts() {
                return paramMap;
            }
        };
        LogUtil.info("FaceActivity", " volley put : uploadFile " + url);
        // Added to this activity's own queue, so stopping that queue in onDestroy halts requests
        // still waiting.
        requestQueue.add(uploadRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A camera result needs RESULT_OK but may arrive with no data intent, since the picture
        // sits in tempPicFile. Every other request code needs non-null data.
        if (requestCode == 11) {
            if (resultCode != RESULT_OK) return;
        } else if (data == null) {
            return;
        }


        Bitmap bitmap = null;
        switch (requestCode) {
            // Request code 20 passes the returned extras on to this activity's caller with
            // RESULT_OK, then finishes.
            case 20:
                Bundle bundle = data.getExtras();


                //将bundle放到intent中
                Intent intent = new Intent();
                intent.putExtras(bundle);

                //调用setResult方法表示将这个intent回传出去
                setResult(RESULT_OK, intent);

                //不要忘了finish该activity，不然会一直停留在当前activity
                finish();
                return;
            case 11:
                //从照相获取照片

                if (tempPicFile == null || !tempPicFile.exists()) {
                    return;
                }
                bitmap = BitmapUtil.decodeFile(tempPicFile.getAbsolutePath());
                break;

        }
        String filePath = null;
        try {
            File picFile;

            String type = "";
            // Finds the selected view's picTypes entry by index. The id of iv_pic1 gives "swqj";
            // an id matching no slot leaves type empty.
            for (int i = 0; i < picViews.length; i++) {
                if (selectedPicId == picViews[i].getId()) {
                    type = picTypes[i];
                }
            }
            picFile = BitmapUtil.createPicFile(activity, type);


            FileOutputStream fos = new FileOutputStream(picFile);
            // Recompresses at JPEG quality 100 into the new file, and that file, not tempPicFile,
            // is what gets uploaded.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            filePath = picFile.getAbsolutePath();
            // Keyed by file name. The size of this map, with faceData, is what the next button
            // checks before submitting.
            picFiles.put(picFile.getName(), picFile);


            ImageView selectedView = null;
            for (int i = 0; i < picViews.length; i++) {
                if (selectedPicId == picViews[i].getId()) {
                    selectedView = picViews[i];
                }
            }
            selectedView.setImageBitmap(bitmap);
            selectedView.setOnLongClickListener(picLongClickListener);
            // Tag "1" marks a filled slot, and a long-press delete sets it back to "0". The keyed
            // photo_file tag keeps the file name for removal from picFiles.
            selectedView.setTag("1");
            selectedView.setTag(R.id.photo_file, picFile.getName());
            // Cleared before uploading so the next button stays blocked until this photo's upload
            // succeeds.
            faceData = null;
            uploadFile(picFile);

        } catch (IOException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(filePath)) {
            Toast.makeText(activity, "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(null)) {
            File file = new File(filePath);

        }
    }


    View.OnLongClickListener picLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View v) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("是否删除?");
            builder.setNegativeButton("删除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Removes the entry by the file name held in the view's photo_file tag, then
                    // restores the add icon. faceData is left as is, but the now-empty picFiles
                    // map still blocks the next button.
                    picFiles.remove(v.getTag(R.id.photo_file));
                    for (int j = 0; j < picViews.length; j++) {
                        if (v == picViews[j]) {
                            picViews[j].setImageResource(R.drawable.ic_add);
                            picViews[j].setTag("0");
                        }
                    }
                }
            }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();

            // Returning false reports the long press as not consumed.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //添加Flag把状态栏设为可绘制模式
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(getResources().getColor(R.color.agedman_bar));
        }
        setContentView(R.layout.activity_agedman_face);
        activity = this;
        // The cast requires the application class to be SystemGlobalVar. It supplies the token,
        // the loading dialog and the shared request queue.
        globalVar = (SystemGlobalVar) getApplication();
        ButterKnife.bind(this);
        // This instance's own queue, built on CustomHttpStack.
        requestQueue = Volley.newRequestQueue(this, new CustomHttpStack());
        initTitleBar();
        // Only one slot is registered, so only the first picTypes entry is ever matched.
        picViews = new ImageView[]{iv_pic1};
        bindListeners();
        // Set at the end of onCreate, after the listeners, but before any tap can reach
        // launchCamera, which dereferences it.
        tempPicFile = new File(activity.getExternalCacheDir(), "picTemp.jpg");
    }

    @Override
    protected void onDestroy() {
        // Stopped before super.onDestroy. A fresh queue is built in every onCreate, so no queue
        // outlives its activity instance.
        requestQueue.stop();
        super.onDestroy();
    }
}
