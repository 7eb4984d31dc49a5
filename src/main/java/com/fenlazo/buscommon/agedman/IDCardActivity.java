/*
 * Takes two ID-card photos with the system camera, saves each as a JPEG, uploads it, and passes
 * the two returned server URLs on to FaceActivity. Tapping iv_pz1 or iv_pz2 sets currentViewId and
 * launches the camera. onActivityResult then decodes the shared temp file, writes a compressed
 * copy, shows it in that slot, clears the slot's URL and calls uploadFile. The upload response
 * fills pic1Url or pic2Url, and btn_next only moves on when both URLs and two local files are
 * present. onCreate must run first, since it creates the queue, binds the views and builds
 * picViews and tempPicFile.
 */
package com.fenlazo.buscommon.agedman;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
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
import com.fenlazo.sys.SystemGlobalVar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import config.ApiConfig;

import util.BitmapUtil;
import util.LogUtil;
import util.ToastUtil;

import http.CustomHttpStack;
import http.MultipartRequest;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class IDCardActivity extends Activity {

    /**
     * Same instance as this, assigned in onCreate; the listeners use it as their Context.
     */
    IDCardActivity activity;

    @BindView(R2.id.iv_pic1)
    ImageView iv_pic1;
    @BindView(R2.id.iv_pic2)
    ImageView iv_pic2;

    @BindView(R2.id.iv_pz1)
    ImageView iv_pz1;
    @BindView(R2.id.iv_pz2)
    ImageView iv_pz2;

    @BindView(R2.id.btn_next)
    Button btn_next;

    /**
     * Created in onCreate and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * Parallel to picTypes by index: index 0 is iv_pic1 with "z", index 1 is iv_pic2 with "f". It
     * stays null until onCreate builds it after binding.
     */
    ImageView[] picViews;
    /**
     * Keyed by local file name, so a photo whose name is already present replaces the entry
     * instead of counting twice.
     */
    Map<String, File> uploadedFiles = new HashMap<>();
    /**
     * Id of the slot the next camera result belongs to. It is read in onActivityResult and copied
     * in uploadFile.
     */
    int currentViewId;
    SystemGlobalVar app;

    /**
     * Fixed path in the external cache, so each capture overwrites the previous one.
     */
    private File tempPicFile;    //拍照时的临时文件

    /**
     * Server paths returned by the upload. Each is null until its upload succeeds, and is reset
     * when that slot gets a new photo or is deleted.
     */
    String pic1Url, pic2Url;
    /**
     * Passed to BitmapUtil.createImageFile as the type of the picture for the matching slot.
     */
    String[] picTypes = new String[]{"z", "f"};

    //初始化标题
    private void initTitleBar() {
        ImageView fanhui = findViewById(R.id.fanhui);
        TextView layout_title = findViewById(R.id.layout_title);
        fanhui.setVisibility(View.VISIBLE);
        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IDCardActivity.this.finish();
            }
        });
        layout_title.setText("身份验证");
    }

    private void initListeners() {
        iv_pz1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
                // Set after openCamera returns, which is still before the camera result arrives
                // because startActivityForResult does not block. It is also set when the
                // permission path returns without launching.
                currentViewId = iv_pic1.getId();
            }
        });
        iv_pz2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
                currentViewId = iv_pic2.getId();
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Counts distinct file names written locally, so both URLs are checked too: each
                // is set only when its slot's upload succeeds.
                if (uploadedFiles.size() < 2 || pic1Url == null || pic2Url == null) {
                    ToastUtil.show(activity, "图片不能少于两张!");
                    return;
                }

                Intent intent = new Intent(activity, FaceActivity.class);

                // Extras are copied unchanged from the intent that started this activity; a
                // missing extra is forwarded as null.
                intent.putExtra("name", getIntent().getStringExtra("name"));
                intent.putExtra("idNo", getIntent().getStringExtra("idNo"));
                intent.putExtra("expireDate", getIntent().getStringExtra("expireDate"));
                intent.putExtra("cardNo", getIntent().getStringExtra("cardNo"));
                intent.putExtra("idcardPath1", pic1Url);
                intent.putExtra("idcardPath2", pic2Url);
                intent.putExtra("type", getIntent().getStringExtra("type"));

                startActivity(intent);
                // Finishing here means Back from FaceActivity does not return to this screen.
                finish();
            }
        });

    }

    /*
     * 调用系统相机拍照
     * */
    private void openCamera() {
        // Both storage-write and camera permissions are needed; if either is missing, this tap
        // never launches the camera.
        if (!EasyPermissions.hasPermissions(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {

            // needPhotoAuth also stores today's date when it returns true, so the explanatory
            // dialog is shown at most once per window and later taps within it only get the toast.
            boolean needPhotoAuth = needPhotoAuth();

            if (needPhotoAuth) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("提示");
                builder.setMessage("为了保证您能够正常使用本客户端的老年卡年审功能，我们会在您授权后使用您的拍照权限和访问本地存储权限");
                builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Request code 3000 asks for both permissions together.
                        EasyPermissions.requestPermissions(activity,
                                "为了确保正常使用，请先开通相应权限~", 3000,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            } else {
                ToastUtil.show(activity, "请手动授予拍照权限和访问本地存储权限");
            }

            return;
        }

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // mkdir creates only the last directory level, so this relies on the cache directory's own
        // parent already existing.
        if (!tempPicFile.getParentFile().exists()) {
            tempPicFile.getParentFile().mkdir();
        }
        if (!tempPicFile.getParentFile().exists()) {

            tempPicFile.getParentFile().mkdir();
        }

        if (tempPicFile != null) {

            // The authority is the package name plus ".fileProvider" and must match the provider
            // declared in the manifest. getUriForFile throws IllegalArgumentException for a file
            // outside that provider's configured paths.
            Uri localUri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", tempPicFile);

            if (localUri != null) {
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, localUri);
            }

        }
        // Code 11 is the value onActivityResult matches for captures.
        startActivityForResult(cameraIntent, 11);
    }

    //二次提交拍照权限有效期限2天
    public boolean needPhotoAuth() {
        String now = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SharedPreferences sharedPreferences = activity.getSharedPreferences("config", activity.MODE_PRIVATE);
        String lasttime = sharedPreferences.getString("photoAuthDate", "");
        Date date = null;
        try {
            // An empty string makes parse throw, leaving date null. The isEmpty test below
            // short-circuits before date.getTime() is reached.
            date = simpleDateFormat.parse(lasttime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // 60 * 60 * 1000 * 24 is 86,400,000 ms, one day, which fits in an int.
        if (TextUtils.isEmpty(lasttime) || ((new Date().getTime() - date.getTime()) / (60 * 60 * 1000 * 24)) > 2) {
            now = simpleDateFormat.format(new Date());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("photoAuthDate", now);
            // commit writes the preference synchronously before returning true.
            editor.commit();
            return true;
        }

        return false;
    }

    /*
     * 上传照片到服务器*/
    public void uploadFile(File file) {
        // This only logs; the request is built whether or not the file exists.
        if (file.exists()) {
            LogUtil.log("照片存在");
        }
        final Map<String, File> fileParams = new HashMap<>();
        fileParams.put("uploadFile", file);

        final Map<String, String> formFields = new HashMap();
        // The token goes out as a multipart form field named "code" through getStringParts, not as
        // an HTTP header.
        formFields.put("code", app.getToken());

        String path = "app/upload/uploadFiles.do";
        // The relative path has no leading slash and is appended as-is to baseUrl.
        String url = ApiConfig.baseUrl + path;
        // Copied now because currentViewId changes if the user starts the other slot before this
        // response returns.
        final int viewId = currentViewId;

        // 以下为volley上传文件流的方法
        MultipartRequest uploadRequest = new MultipartRequest(Request.Method.POST, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.info("IDCardActivity", " on response json" + response.toString());

                        try {
                            // Expects a boolean "success" and a string "obj". A missing key throws
                            // JSONException and is treated as a failed upload. On failure the
                            // slot's URL stays null, because it was cleared before upload, so
                            // btn_next keeps blocking.
                            if (response.getBoolean("success")) {

                                String picUrl = response.getString("obj");

                                // viewId is the slot chosen when this upload started, so the URL
                                // goes to the slot this file was taken for.
                                if (viewId == iv_pic1.getId()) {
                                    pic1Url = picUrl;
                                } else if (viewId == iv_pic2.getId()) {
                                    pic2Url = picUrl;
                                }

                            } else {
                                ToastUtil.show(activity, "照片上传失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.show(activity, "照片上传失败");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            // The error body is decoded with the platform default charset for
                            // logging only.
                            LogUtil.info("IDCardActivity", " error " + new String(error.networkResponse.data));
                        }
                        ToastUtil.show(activity, "网络错误，访问失败！");
                    }
                }
        ) {
            @Override
            public Map<String, File> getFileParts() {
                return fileParams;
            }

            @Override
            public Map<String, String> getStringParts() {
                return formFields;
            }
        };

        LogUtil.info("IDCardActivity", " volley put : uploadFile " + url);
        // The queue is created in onCreate and stopped in onDestroy.
        requestQueue.add(uploadRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A capture (code 11) needs RESULT_OK; any other code needs non-null data before going on.
        if (requestCode == 11 && requestCode != 12) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
        } else {
            if (data == null) {
                return;
            }
        }
        Bitmap photo = null;
        switch (requestCode) {
            case 11: {    // 拍照
                // Besides RESULT_OK, this checks that the camera actually wrote the temp file.
                if (resultCode != Activity.RESULT_OK || tempPicFile == null || !tempPicFile.exists()) {
                    return;
                }
                // The image is decoded from tempPicFile rather than from data, because
                // EXTRA_OUTPUT directs the camera to write there.
                photo = BitmapUtil.decodeFile(tempPicFile.getAbsolutePath());
                break;
            }
            // Copies the returned extras into this activity's own result and finishes, skipping
            // all photo handling.
            case 20: {    // 将返回的数据带回上一页面
                Bundle extras = data.getExtras();
                final Intent intent = new Intent();
                intent.putExtras(extras);
                setResult(Activity.RESULT_OK, intent);
                finish();
                return;
            }
        }


        String imagePath = null;
        String destImagePath = null;
        try {

            String currPicType = "";
            // Maps the slot to its type by index, so iv_pic1 gives "z" and iv_pic2 gives "f". The
            // type stays "" if currentViewId matches neither slot.
            for (int i = 0; i < picViews.length; i++) {
                if (currentViewId == picViews[i].getId()) {
                    currPicType = picTypes[i];
                }
            }

            File file = BitmapUtil.createImageFile(activity, currPicType);
            FileOutputStream fos = new FileOutputStream(file);
            //压缩图片写入创建的file
            photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();

            destImagePath = file.getAbsolutePath();

            // This entry counts toward the two-file check in btn_next; the long-press delete
            // removes it by the name stored in the photo_file tag.
            uploadedFiles.put(file.getName(), file);

            ImageView currView = null;
            for (int i = 0; i < picViews.length; i++) {
                if (currentViewId == picViews[i].getId()) {
                    currView = picViews[i];
                }
            }

            currView.setImageBitmap(photo);
            // The long-press delete becomes available only once a photo has been placed in the
            // slot.
            currView.setOnLongClickListener(longClickListener);
            // The plain tag marks the slot as filled ("1", reset to "0" on delete). The keyed
            // photo_file tag holds the map key that delete uses.
            currView.setTag("1"); //设置图片添加标记
            currView.setTag(R.id.photo_file, file.getName());

            // The slot's URL waits for this photo's upload.
            if (currView == iv_pic1) {
                pic1Url = null;
            } else {
                pic2Url = null;
            }
            //上传照片到服务器
            uploadFile(file);

        } catch (IOException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(destImagePath)) {
            Toast.makeText(activity, "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(imagePath)) {
            imagePath = new File(destImagePath).getName();
        }

    }

    /**
     * The "删除" (negative) button removes the slot's file entry, clears its URL and restores the
     * add placeholder with tag "0". The photo_file tag is left unchanged, so deleting again
     * removes a key that is already gone.
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("是否删除?");
            builder.setNegativeButton("删除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    uploadedFiles.remove(v.getTag(R.id.photo_file));
                    // Any view other than iv_pic1 clears pic2Url, which matches picViews having
                    // only the two slots.
                    if (v == iv_pic1) {
                        pic1Url = null;
                    } else {
                        pic2Url = null;
                    }
                    for (int i = 0; i < picViews.length; i++) {
                        if (v == picViews[i]) {
                            picViews[i].setImageResource(R.drawable.ic_add);
                            picViews[i].setTag("0");
                        }
                    }
                }
            });
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
            return false;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.agedman_bar));
        }

        setContentView(R.layout.activity_agedman_idcard);

        activity = this;
        app = (SystemGlobalVar) getApplication();

        ButterKnife.bind(this);

        // Volley is given CustomHttpStack as its HTTP stack for every request in this queue.
        requestQueue = Volley.newRequestQueue(this, new CustomHttpStack());

        initTitleBar();

        picViews = new ImageView[]{iv_pic1, iv_pic2};

        initListeners();

        tempPicFile = new File(activity.getExternalCacheDir(), "picTemp.jpg");
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue means no further queued requests are dispatched for this activity.
        requestQueue.stop();
        super.onDestroy();
    }

}
