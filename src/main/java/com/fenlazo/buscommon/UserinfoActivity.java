/*
 * Shows the logged-in user's profile and lets the user replace the head photo or open screens to
 * change password, email and phone. The profile text comes from the login info held by the
 * SystemGlobalVar application object, which onCreate reads before the views are filled. A photo
 * change runs as a chain of activity results. Tapping the photo row opens the gallery (request
 * 12), the picked image goes to the system crop screen (13), and the crop output is decoded, saved
 * as a JPEG and sent as a multipart PUT through the Volley queue. When the upload succeeds, the
 * returned photo URL is stored in the config_user preferences and the new bitmap is handed back as
 * result 1100.
 */
package com.fenlazo.buscommon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.fenlazo.javabean.LoginInfoBean;
import com.fenlazo.sys.SystemGlobalVar;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

/**
 * Implements OnClickListener itself, so one onClick serves the photo, password, phone and email
 * rows, while the back button has its own listener.
 */
public class UserinfoActivity  extends Activity implements View.OnClickListener {

	/**
	 * Where saveHeadPhoto reads the image from; cropImage points it at the crop output file before
	 * the crop screen starts.
	 */
	Uri photoUri;
	LoginInfoBean loginInfo;
	SharedPreferences preferences;

	/**
	 * Filled from the saved file's name on the first successful save only; later saves leave it as
	 * it is.
	 */
	String photoFileName=null;
	String photoPath=null;
	Bitmap photoBitmap=null;
	Button ok;
	ImageView backButton;
	/**
	 * Set in initViews; only the camera result branch (request 11) reads it.
	 */
	private File photoFile;
	SystemGlobalVar globalVar;
	RoundedImageView headPhotoView;
	LinearLayout headPhotoLayout;
	TextView loginNameText;
	TextView nameText;
	TextView phoneText;
	TextView emailText;
	LinearLayout emailLayout;
	LinearLayout passwordLayout;
	LinearLayout phoneLayout;
	/**
	 * Same object as this, set in onCreate before initViews, which uses it to choose photoFile's
	 * folder.
	 */
	UserinfoActivity activity;
	/**
	 * Made in onCreate and stopped in onDestroy.
	 */
	private RequestQueue requestQueue;

	/**
	 * Keyed by file name. Each save replaces its entry, so an upload sends only the latest file.
	 */
	Map<String, File> uploadFiles = new HashMap<String, File>();
	/**
	 * Handed to the upload request as its string parts.
	 */
	Map<String, String> uploadParams = new HashMap<String, String>();

	//点击按钮后，弹出相册
	private void pickImage() {
		// ACTION_PICK on the external images content URI opens a gallery chooser, and its result
		// arrives in onActivityResult as request 12.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, 12);
	}

	private void initViews() {
		TextView tvTitle = this.findViewById(R.id.tv_title);
		tvTitle.setText("个人信息");
		ok = this.findViewById(R.id.ok);
		// The title bar's ok button is hidden, and its back button is shown and only finishes this
		// screen.
		ok.setVisibility(View.GONE);
		backButton = this.findViewById(R.id.fanhui);
		backButton.setVisibility(View.VISIBLE);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserinfoActivity.this.finish();
			}
		});

		headPhotoView = findViewById(R.id.iv_head_photo);
		headPhotoLayout = findViewById(R.id.ll_head_photo);

		loginNameText   = findViewById(R.id.tv_login_name);
		phoneText = findViewById(R.id.tv_phone);
		// Phone and email are written only when non-null, so otherwise the layout's own text
		// stays; login name and name are written as they are.
		if(loginInfo.getPhone()!=null){
			phoneText.setText(loginInfo.getPhone());
		}
		emailText = findViewById(R.id.tv_email);
		if(loginInfo.getEmail()!=null){
			emailText.setText(loginInfo.getEmail());
		}
		loginNameText.setText(loginInfo.getLoginName());

		nameText = findViewById(R.id.tv_name);
		nameText.setText(loginInfo.getName());

		passwordLayout = findViewById(R.id.ll_password);
		phoneLayout = findViewById(R.id.ll_phone);
		emailLayout = findViewById(R.id.ll_email);
		LinearLayout loginNameLayout = findViewById(R.id.ll_login_name);

		// All four rows route to this activity's onClick.
		headPhotoLayout.setOnClickListener(this);
		passwordLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		emailLayout.setOnClickListener(this);

		// photoFile goes in the app's external files folder when storage is mounted, and in the
		// internal files folder otherwise; either way it is named headPhoto.jpg.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			photoFile = new File(activity.getExternalFilesDir(null),"headPhoto.jpg");
		} else {
			photoFile = new File(activity.getFilesDir(),"headPhoto.jpg");
		}


	}

	/**
	 * Decodes the image at photoUri, writes it as a new JPEG, queues it for upload, shows it, then
	 * uploads. If the image can't be read or decoded, photoPath is cleared and nothing is uploaded.
	 */
	private void saveHeadPhoto() {

		// Cleared first so that any failure below leaves it empty and stops the upload.
		photoPath = null;
		try {
			InputStream in = getContentResolver().openInputStream(photoUri);
			photoBitmap=BitmapFactory.decodeStream(in);
			in.close();
			// decodeStream returns null for data that isn't an image, and throwing
			// FileNotFoundException, which is an IOException, sends that case to the same catch as
			// a read failure.
			if (photoBitmap == null) throw new FileNotFoundException(photoUri.toString());

			File file=BitmapUtil.createImageFile(activity,"");
			//通过io流的方式来压缩保存图片
			FileOutputStream fos = new FileOutputStream(file);
			// Quality 100 is the top of the 0 to 100 JPEG quality range.
			photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();

			photoPath = file.getAbsolutePath();
			// clear() also drops files from earlier saves whose names differ, so the map then
			// holds exactly this file.
			uploadFiles.clear();
			uploadFiles.put(file.getName(),file)	;
			headPhotoView.setImageBitmap(photoBitmap);

		} catch (IOException e) {
			e.printStackTrace();
		}
		// Also reached after an IOException, with photoPath empty, and then nothing is uploaded.
		if (TextUtils.isEmpty(photoPath)) {
			Toast.makeText(activity, "文件不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(photoFileName)) {
			File fileSubmit = new File(photoPath);
			photoFileName = fileSubmit.getName();
		}
	
		uploadHeadPhoto();
		
	}

	private void uploadHeadPhoto() {

		final String uploadUrl = ApiConfig.baseUrl + "a/sys/user/appUploadHeadPhoto";

		// The id from globalVar.getVersion() is appended to the URL as a ;JSESSIONID= suffix and
		// is also set on the request further down.
		String uploadUrlWithSession=uploadUrl+";JSESSIONID="+globalVar.getVersion();

		MultipartRequest uploadRequest = new MultipartRequest(Request.Method.PUT, uploadUrlWithSession,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.info("UserinfoActivity", " on response json" + response.toString());

						try {
							// getBoolean throws JSONException when success is missing; that
							// exception is only printed, so no toast appears.
							boolean success=response.getBoolean("success");
							if(success){
								ToastUtil.show(activity,"保存成功");
								Intent intent=new Intent();
								// The bitmap itself travels in the result intent as a Parcelable
								// extra.
								intent.putExtra("photo",photoBitmap);
								JSONObject body=response.getJSONObject("body");
								String photoUrl=body.getString("photoUrl");
								// Removes every backslash, so an escaped value such as a\/b.jpg is
								// stored as a/b.jpg.
								photoUrl=photoUrl.replace("\\","");
								// commit() writes the preference synchronously before the result
								// is set.
								preferences.edit().putString("photo",photoUrl).commit();
								// Result 1100 is set without finishing the activity, so the caller
								// receives it when the user leaves this screen.
								setResult(1100,intent);
							}else {
								ToastUtil.show(activity,"保存失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Failures are logged and shown as a failed save.
						if (error!=null&&error.networkResponse!=null) {
							// The body bytes are turned into text only when an HTTP response
							// exists, using the platform default charset.
							LogUtil.info("UserinfoActivity"," error "+
									new String(error.networkResponse.data));
						}
						ToastUtil.show(activity,"保存失败");
					}
				}) {
			@Override
			public Map<String, String> getStringParts() {
				return uploadParams;
			}

			@Override
			public Map<String, File> getFileParts() {
				return uploadFiles;
			}

		};

		LogUtil.info("UserinfoActivity"," volley put : uploadFile " +
				uploadUrl);

		uploadRequest.setSessionId(globalVar.getVersion());
		
		// Adding the request to the queue starts the send, and Volley delivers the listeners'
		// callbacks on the main thread.
		requestQueue.add(uploadRequest);
		
	}

	public void cropImage(Uri uri) { //调取系统的裁切
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Equal aspect values give a square crop, which is then scaled to 250 by 250 pixels.
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 2);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("return-data", true);
		// photoUri now names small.jpg at the external storage root; the crop screen is asked to
		// write this file, and saveHeadPhoto later reads it.
		photoUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath()
				+ "/small.jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		intent.putExtra("outputFormat", "JPEG");// 输出图片格式
		// The crop result comes back as request 13.
		this.startActivityForResult(intent, 13);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 11:// 拍照
				// This branch runs only with RESULT_OK and an existing photoFile.
				if (resultCode == Activity.RESULT_OK && null != photoFile && photoFile.exists()) {
					photoBitmap=BitmapUtil.decodeFile(photoFile.getAbsolutePath());
					saveHeadPhoto();
				}
				break;
			case 12:// 从相册中选择
				// A pick with no result intent skips the crop.
				if (data != null) {
					//获取存储图片的Uri
					Uri pickedUri = data.getData();
					//调用系统裁剪界面
					cropImage(pickedUri);
				}
				break;
			case 13: //裁剪结果
				// Only a non-null result intent triggers the save, and the image is read from
				// photoUri as set in cropImage.
				if (data != null) {
					Bundle bundle = data.getExtras();
					saveHeadPhoto();
				}
				break;
			// Both edit results reread the value from the global login info whatever the result
			// code, so the text follows whatever the edit screen left there.
			case 100://修改邮箱后
				emailText.setText(globalVar.getLoginInfo().getEmail());
				break;
			case 200://修改手机号后
				phoneText.setText(globalVar.getLoginInfo().getPhone());
				break;

		}
	}



	@Override
	public void onClick(View v) {
		Intent intent;
		int id = v.getId();
		// A password change needs no result, so a plain startActivity is used.
		if (id == R.id.ll_password) {
			startActivity(new Intent(activity,UserModifyPsdActivity.class));
		} else if (id == R.id.ll_head_photo) {
			pickImage();

		} else if (id == R.id.ll_email) {
			// Email and phone share one edit screen, which the property extra tells which field to
			// edit; request codes 100 and 200 select the matching refresh in onActivityResult.
			intent = new Intent(activity, UserModifyEmailAndPhoneActivity.class);
			intent.putExtra("title", "邮箱");
			intent.putExtra("tishi", "请输入邮箱");
			intent.putExtra("content", globalVar.getLoginInfo().getEmail());
			intent.putExtra("property", "email");
			startActivityForResult(intent, 100);

		} else if (id == R.id.ll_phone) {
			intent = new Intent(activity, UserModifyEmailAndPhoneActivity.class);
			intent.putExtra("title", "手机号");
			intent.putExtra("tishi", "请输入手机号");
			intent.putExtra("content", globalVar.getLoginInfo().getPhone());
			intent.putExtra("property", "phone");
			startActivityForResult(intent, 200);

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.user_info);
		// The order matters: globalVar, activity, loginInfo and preferences must be set before
		// initViews, which reads loginInfo and activity.
		globalVar=(SystemGlobalVar)getApplication();
		activity=this;
		loginInfo=globalVar.getLoginInfo();
		preferences=getSharedPreferences("config_user",Context.MODE_PRIVATE);
		initViews();
		//初始化请求队列
		requestQueue = Volley.newRequestQueue(this, new CustomHttpStack());
	}

	@Override
	protected void onDestroy() {
		// Stopping the queue halts its dispatcher threads when the screen is destroyed.
		requestQueue.stop();
		super.onDestroy();
	}
}
