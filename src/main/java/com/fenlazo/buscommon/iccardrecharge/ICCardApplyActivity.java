/*
 * Runs the new-card application screen. On start it fetches the pickup sites and card types into
 * two spinners. The user photographs the front and back of the ID card and picks an ID photo from
 * the gallery; each image is uploaded at once, and the returned address is kept in idCardFront,
 * idCardBack or faceData. The next button checks the form, then sends an AES-encrypted order with
 * an RSA-wrapped key and passes the reply to Alipay or WeChat Pay. selectedViewId carries the
 * chosen slot from the tap, through onActivityResult, into the upload callback.
 */
package com.fenlazo.buscommon.iccardrecharge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.fenlazo.buscommon.R;
import com.fenlazo.buscommon.R2;
import com.fenlazo.buscommon.buscode.utils.EncryptUtils;
import com.fenlazo.buscommon.usercenter.YinsixieyiActivity;
import com.fenlazo.encryptionutil.AES;
import com.fenlazo.encryptionutil.BASE64;
import com.fenlazo.encryptionutil.RSA;
import com.fenlazo.sys.SystemGlobalVar;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import alipay.PayResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import config.ApiConfig;

import http.CustomHttpStack;
import http.MultipartRequest;

import util.BitmapUtil;
import util.JsonGetRequest;
import util.JsonPostRequest;
import util.LogUtil;
import util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class ICCardApplyActivity extends Activity {
	/**
	 * Both agreement boxes must be checked before either order method runs.
	 */
	@BindView(R2.id.cb_yinsi)CheckBox cb_yinsi;
	@BindView(R2.id.cb_yinsi_sf) CheckBox cb_yinsi_sf;
    @BindView(R2.id.etPhone) EditText etPhone;              //手机号
	@BindView(R2.id.et_idCardAddress) EditText et_idCardAddress;  //身份证上地址
	@BindView(R2.id.etIdNo) EditText etIdNo;  //身份证号码
	@BindView(R2.id.etName) EditText etName;  //真实姓名
	@BindView(R2.id.spCardType) Spinner spCardType;  //卡片类型
	@BindView(R2.id.sp_site) Spinner sp_site;  //自取站点
	@BindView(R2.id.iv_pic1) ImageView iv_pic1;  //身份证正面照
	@BindView(R2.id.iv_pic2) ImageView iv_pic2;  //身份证反面照
	@BindView(R2.id.tv_zhengjian) TextView tv_zhengjian;  //证件照
	@BindView(R2.id.rlWeixinpay) RelativeLayout rlWeixinpay;
	@BindView(R2.id.rlAlipay) RelativeLayout rlAlipay;
	@BindView(R2.id.btn_next) Button btn_next;
	@BindView(R2.id.tv_yinsi) TextView tv_yinsi;   //隐私协议
	/**
	 * Holds the id of the view that started the last camera or gallery request. onActivityResult
	 * reads it to decide which image the result belongs to, and uploadFile to decide which field.
	 */
	int selectedViewId;
	/**
	 * The ID front and back slots, in that order. Index i here matches imageTypes[i], so with two
	 * slots only the first two type codes are used.
	 */
	ImageView[] picViews;
	/**
	 * One fixed file in the external cache that the camera writes into. Each capture overwrites
	 * the last one before it is copied to its own file.
	 */
	private File tempPicFile; //身份证拍照

	/**
	 * Keyed by the copied file's name, which is also stored on the slot's view under
	 * R.id.photo_file so a long-press can remove it. The next button needs at least two entries.
	 */
	Map<String,File> uploadFiles=new HashMap<String,File>();

	String[] imageTypes={"swqj","mtjj","snqj","ryjz","qt1","qt2"};
	@BindView(R2.id.tvWeixinpayText) TextView tvWeixinpayText;
	@BindView(R2.id.ivWeixinLogo) ImageView ivWeixinLogo;
	@BindView(R2.id.ivWeixinChoice) ImageView ivWeixinChoice;
	@BindView(R2.id.tvAlipayText) TextView tvAlipayText;
	@BindView(R2.id.ivAlipayLogo) ImageView ivAlipayLogo;
	@BindView(R2.id.ivAlipayChoice) ImageView ivAlipayChoice;
	/**
	 * The same object as this. The anonymous listeners use it where this would mean the listener
	 * itself.
	 */
	ICCardApplyActivity activity;
	SystemGlobalVar app;
	/**
	 * Made in onCreate and stopped in onDestroy. Only uploadFile uses it; the order and lookup
	 * requests go through SystemGlobalVar.requestQueue.
	 */
	private RequestQueue requestQueue;
	/**
	 * Each stays null until the matching upload reports success. It is then sent as-is in both
	 * order bodies.
	 */
	String idCardFront,idCardBack,faceData;  //身份证正面、反面、证件照的上传地址
	/**
	 * Index 0 is always a placeholder with an empty id, so spinner position 0 means no choice yet.
	 * Server names start at index 1. cardTypeList below has the same layout.
	 */
	private List<Map<String, String>> siteList = new ArrayList<Map<String, String>>();  //自取站点列表
	private List<Map<String, String>> cardTypeList = new ArrayList<Map<String, String>>();  //卡片类型列表
	/**
	 * "1" selects WeChat Pay and "2" selects Alipay; it stays empty until a pay row is tapped.
	 */
	String payType = "";  //充值方式
	/**
	 * Made again on each successful WeChat order reply.
	 */
	IWXAPI wxApi;
	/**
	 * initTitleBar
	 */
	private void initTitleBar() {
		ImageView fanhui = findViewById(R.id.fanhui);
		TextView tv_title = findViewById(R.id.layout_title);
		fanhui.setVisibility(View.VISIBLE);
		fanhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title.setText("新卡办理");
	}
	/**
	 * 调用支付宝下单接口
	 */
	private void submitAlipayOrder(){
		app.showLoading(this);  //显示加载动画
		// param holds the plain fields; upparams, the only map posted, carries just the ciphertext
		// and the wrapped key.
		Map<String,String> param = new HashMap<String,String>();
		Map<String, String> upparams = new HashMap<>();
		try {
			// 12 SecureRandom bytes in Base64 are 16 characters: a fresh per-order AES key, which
			// is RSA-encrypted and sent as "key" while the JSON body goes as "data".
			String aesKey = AES.randomKey();//获取16位随机AES秘钥
			// The RSA public key is built from the embedded Base64 bytes. Only the holder of the
			// matching private key can recover aesKey and so decrypt data.
			String encryptedKey = RSA.encode(aesKey, RSA.getPublikKey(BASE64.decoderByte("MIHfMA0GCSqGSIb4ZBGRVLNLY5QUVATWqTEGcAIDen32/h4UsRXZ/I2YAKGokmE6o3ISZZvA92VFLdl4Uo4wV4AErfDuktMjGdX8UBk/LMVdDxuZ+1l6Qvg9DTmhePYEYqfL0j07vAuinLlb4o5ULopaF883lLjh6gnOAyBn7qbGbqahEzd2+3mpn3MYNF3BXUj5G95H5/3t/JOTOKo5hanbJo9NWtrSb5LNzkFKErlLuMsRyAqvOmkaEIn88Sv5TG6SBTSS2gJfklOZlX5pFQ+5EPQVy8f/z6sQ//zCNePAML==")));//RSA加密AES秘钥
			param.put("code", app.getToken());
			param.put("type",ApiConfig.appType);
			// getSelectedItemPosition gives -1 when the spinner has no items, which keeps get(-1)
			// from running. The button checks have already ruled out 0, so a real name is sent
			// here.
			if (spCardType.getSelectedItemPosition() != -1)
				param.put("cardType", cardTypeList.get(spCardType.getSelectedItemPosition()).get("name"));
			param.put("idno", etIdNo.getText().toString());
			param.put("name", etName.getText().toString());
			param.put("phone", etPhone.getText().toString());
			param.put("userAddress", et_idCardAddress.getText().toString());
			param.put("receiveType", "0");  //自取
			if (sp_site.getSelectedItemPosition() != -1)  //自取站点
				param.put("address", siteList.get(sp_site.getSelectedItemPosition()).get("name"));
			// The card deposit is sent as a fixed value, not read from the form.
			param.put("deposit","10");  //公交卡押金
			param.put("idCardFront",idCardFront);    //身份证正面地址
			param.put("idCardBack",idCardBack);    //身份证反面地址
			param.put("faceData",faceData);     //证件照
			String json = new Gson().toJson(param);//集合类转json字符串
			String data = AES.encrypt(json, aesKey);//AES加密数据
			upparams.put("data", data);
			upparams.put("key", encryptedKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = ApiConfig.baseUrl + "app/newCard/makeOrder.do";
		JsonPostRequest request = new JsonPostRequest(url,new Response.Listener<JSONObject>() {
			@SuppressWarnings("unused")
			@Override
			public void onResponse(JSONObject response) {
				try {
					Boolean success=response.getBoolean("success");
					if (success) {
						// obj is the signed order string, passed unchanged to PayTask.payV2.
						final String orderInfo= response.getString("obj");
						// payV2 blocks until the payment UI closes, so it runs on its own thread.
						// The result map goes back to the main thread as message what=1 on
						// payHandler.
						Runnable payRunnable = new Runnable() {
							@Override
							public void run() {
								PayTask alipay = new PayTask(ICCardApplyActivity.this);
								Map<String, String> result = alipay.payV2(orderInfo, true);
								LogUtil.info("msp", result.toString());
								Message msg = new Message();
								msg.what = 1;
								msg.obj = result;
								payHandler.sendMessage(msg);
							}
						};
						Thread payThread = new Thread(payRunnable);
						payThread.start();
					} else if (!success) {
						ToastUtil.show(activity, response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs as soon as the pay thread starts, so the loading view is gone while the
				// payment UI is still open.
				app.dismissLoading();  //取消加载动画
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(activity, "网络错误，访问失败！", Toast.LENGTH_SHORT).show();
				app.dismissLoading();  //取消加载动画
			}
		}, upparams);
		SystemGlobalVar.requestQueue.add(request);
	}


	/**
	 * 加载站点和卡片类型
	 */
	private void loadSiteAndCardTypes() {
		app.showLoading(this);  //显示加载动画
		Map<String,String> params = new HashMap<String,String>();
		params.put("code", app.getToken());
		// buildQuery adds the token as the code query parameter of this GET.
		JsonGetRequest request = new JsonGetRequest(ApiConfig.baseUrl+"app/newCard/query_newCardData.do"+JsonGetRequest.buildQuery(params),new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// If obj or addressList is missing, the JSONException skips both spinners. The
					// loading view is still dismissed below.
					JSONArray addressArray = response.getJSONObject("obj").getJSONArray("addressList");
					// Placeholder entry at index 0. For example, addressList ["A","B"] gives
					// siteList [placeholder, A, B], and choosing B sends "B" as address.
					Map<String, String> admap = new HashMap<String, String>();
					admap.put("id", "");
					admap.put("name", "请选择站点");
					// siteList is never cleared, so each call adds another placeholder and another
					// copy of the sites. onCreate calls this once.
					siteList.add(admap);
					for(int i=0;i<addressArray.length();i++) {
						Map<String, String> ad = new HashMap<String, String>();
						ad.put("id", "");
						ad.put("name", addressArray.getString(i));
						siteList.add(ad);
					}
					if (siteList.size()>0){
						// The "name" and "id" keys fill the R.id.value and R.id.id views of
						// spinner_item_type.
						SimpleAdapter simpleAdapter = new SimpleAdapter(activity, siteList, R.layout.spinner_item_type,
								new String[]{"name", "id"}, new int[]{R.id.value, R.id.id});
						sp_site.setAdapter(simpleAdapter);
					}
                    /**
                     * 卡片类型列表
                     */
					JSONArray cardTypeArray = response.getJSONObject("obj").getJSONArray("cardTypeList");
					Map<String, String> cardTypeMap = new HashMap<String, String>();
					cardTypeMap.put("id", "");
					cardTypeMap.put("name", "请选择卡类型");
					cardTypeList.add(cardTypeMap);
					for(int i=0;i<cardTypeArray.length();i++) {
						Map<String, String> cardType = new HashMap<String, String>();
						cardType.put("id", "");
						cardType.put("name", cardTypeArray.getString(i));
						cardTypeList.add(cardType);
					}
					if (cardTypeList.size()>0){
						SimpleAdapter simpleAdapter = new SimpleAdapter(activity, cardTypeList, R.layout.spinner_item_type,
								new String[]{"name", "id"}, new int[]{R.id.value, R.id.id});
						spCardType.setAdapter(simpleAdapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				app.dismissLoading();  //取消加载动画
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.show(activity, "网络错误，访问失败！");
				app.dismissLoading();  //取消加载动画
			}
		});
		SystemGlobalVar.requestQueue.add(request);
	}


	/**
	 * Reads picViews, so onCreate must set picViews before calling this.
	 */
	private void initListeners(){
		for(int i=0;i<picViews.length;i++){
			picViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Tag "0" marks an empty slot. onActivityResult sets "1" after a capture, so a
					// filled slot ignores taps until a long-press deletes it and puts back "0".
					if(view.getTag().equals("0")){  //为0说明没有照片
						takePhoto();
						// Set after takePhoto returns. The camera result always comes later, so
						// onActivityResult still sees the right slot. The id is also set when
						// takePhoto only asked for permission.
						selectedViewId=view.getId();
					}
				}
			});
		}
		/**
		 * 证件照
		 */
		tv_zhengjian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Set before the picker opens so uploadFile stores the returned address in
				// faceData. Request code 12 sends the result to the gallery branch of
				// onActivityResult.
				selectedViewId=tv_zhengjian.getId();
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, 12);
			}
		});
		rlWeixinpay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Marks WeChat as chosen and sets the Alipay row to its unselected look. The
				// Alipay listener below does the mirror image.
				payType = "1";
				rlWeixinpay.setBackgroundResource(R.drawable.bt_iccardrecharge_weixin);
				ivWeixinLogo.setImageResource(R.drawable.icon_weixinpay);
				tvWeixinpayText.setTextColor(getResources().getColor(R.color.white));
				ivWeixinChoice.setImageResource( R.drawable.icon_iccard_xuanzhong);

				rlAlipay.setBackgroundResource(R.drawable.bt_iccardrecharge_pay_weixuan);
				ivAlipayLogo.setImageResource(R.drawable.icon_alipay);
				tvAlipayText.setTextColor(getResources().getColor(R.color.lightBlue));
				ivAlipayChoice.setImageResource( R.drawable.icon_iccard_weixuan);
			}
		});

		rlAlipay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				payType = "2";
				rlWeixinpay.setBackgroundResource(R.drawable.bt_iccardrecharge_pay_weixuan);
				ivWeixinLogo.setImageResource(R.drawable.icon_weixin_weixuan);
				tvWeixinpayText.setTextColor(getResources().getColor(R.color.greena_weixin));
				ivWeixinChoice.setImageResource( R.drawable.icon_iccard_weixuan);

				rlAlipay.setBackgroundResource(R.drawable.bt_iccardrecharge_alipay);
				ivAlipayLogo.setImageResource(R.drawable.icon_alipay_white);
				tvAlipayText.setTextColor(getResources().getColor(R.color.white));
				ivAlipayChoice.setImageResource( R.drawable.icon_iccard_xuanzhong);
			}
		});

		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Counts captured files. The checks that follow also need the uploads to be
				// finished.
				if (uploadFiles.size() < 2) {
					ToastUtil.show(activity, "请拍摄身份证正反面!");
					return;
				}
               // A file can be captured while its upload is still pending or has failed. In that
               // case the address is still empty and the order is refused.
               if (TextUtils.isEmpty(idCardFront)){
				   Toast.makeText(activity, "请拍摄身份证正面",Toast.LENGTH_SHORT).show();
				   return;
			   }
				if (TextUtils.isEmpty(idCardBack)){
					Toast.makeText(activity, "请拍摄身份证反面",Toast.LENGTH_SHORT).show();
					return;
				}
				if (etIdNo.getText() == null || "".equals(etIdNo.getText().toString().trim())) {
					Toast.makeText(activity, "请输入身份证号码", Toast.LENGTH_LONG).show();
					return;
				}
				if (TextUtils.isEmpty(etName.getText().toString())) {
					ToastUtil.show(activity, "请输入姓名");
					return;
				}

				// The ID number's format check is left to EncryptUtils.isIDNumber.
				boolean isIDNumber= EncryptUtils.isIDNumber(etIdNo.getText().toString());
				if (isIDNumber == false) {
					ToastUtil.show(activity, "请输入正确的身份证号");
					return;
				}
				if (TextUtils.isEmpty(et_idCardAddress.getText().toString())) {
					ToastUtil.show(activity, "请输入地址");
					return;
				}
				if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
					Toast.makeText(activity, "手机号码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}

				// Position 0 is the placeholder row added by loadSiteAndCardTypes.
				if (spCardType.getSelectedItemPosition() == 0) {
					Toast.makeText(activity, "请选择办卡类型", Toast.LENGTH_SHORT).show();
					return;
				}
				if (sp_site.getSelectedItemPosition() == 0) {
					Toast.makeText(activity, "请选择自取站点", Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(payType)) {
					Toast.makeText(activity, "请选择充值方式", Toast.LENGTH_SHORT).show();
					return;
				}
				if (cb_yinsi.isChecked() == false) {
					Toast.makeText(activity,"请阅读并同意《用户协议与隐私政策》",Toast.LENGTH_SHORT).show();
					return;
				}
				if (cb_yinsi_sf.isChecked() == false) {
					Toast.makeText(activity,"请阅读并同意相关证件的使用",Toast.LENGTH_SHORT).show();
					return;
				}

				// Each pay method uses its own endpoint; no other payType value can get past the
				// empty check above.
				if (payType.equals("1")) {  //微信支付
					submitWeixinOrder();
				} else if (payType.equals("2")) {  //支付宝支付
					submitAlipayOrder();
				}
			}
		});

		//隐私协议
		tv_yinsi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, YinsixieyiActivity.class);
				startActivity(intent);
			}
		});
	}


	/**
	 * 拍照
	 * 
	 */
	private void takePhoto() {
		// Both the camera and storage permissions are needed. Without them no capture starts on
		// this tap; once the permissions are granted, the user must tap again.
		if (!EasyPermissions.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
			if (checkPhotoAuthDate()) {//记录授权日期后弹出说明对话框
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("提示");
				builder.setMessage("为了保证您能够正常使用本客户端的新卡办理功能，我们会在您授权后使用您的拍照权限和访问本地存储权限");
				builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// 3000 is the request code EasyPermissions uses for this permission
						// request.
						EasyPermissions.requestPermissions(activity, "为了确保正常使用，请先开通相应权限~", 3000,
								Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						dialog.dismiss();
					}
				});
				builder.show();
			}
			else{
				ToastUtil.show(activity, "请手动授予拍照权限和本地存储权限");
			}
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// mkdir creates only the last folder level, not any missing parent folders.
		if (!tempPicFile.getParentFile().exists()){
			tempPicFile.getParentFile().mkdir();
		}
		if (!tempPicFile.getParentFile().exists()) {
			tempPicFile.getParentFile().mkdir();
		}
		if (tempPicFile != null) {
			// The authority must match the FileProvider entry in the manifest. The camera app gets
			// this content Uri, not a file path.
			Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", tempPicFile);
			if (uri != null) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			}
		}
		// Request code 11. With EXTRA_OUTPUT set, the full image goes to tempPicFile and is not
		// returned in the result Intent.
		startActivityForResult(intent, 11);
	}

	/**
	 * 微信支付
	 */
	private void submitWeixinOrder() {
		app.showLoading(this);  //显示加载动画
		Map<String,String> params = new HashMap<String,String>();
		Map<String, String> upparams = new HashMap<>();
		try {
			// Encrypts the same field set as submitAlipayOrder, but posts it to the WeChat
			// endpoint. Entry order does not matter because the fields travel as a map.
			String aesKey = AES.randomKey();//获取16位随机AES秘钥
			String encryptedKey = RSA.encode(aesKey, RSA.getPublikKey(BASE64.decoderByte("MIHfMA0GCSqGSIb4ZBGRVLNLY5QUVATWqTEGcAIDen32/h4UsRXZ/I2YAKGokmE6o3ISZZvA92VFLdl4Uo4wV4AErfDuktMjGdX8UBk/LMVdDxuZ+1l6Qvg9DTmhePYEYqfL0j07vAuinLlb4o5ULopaF883lLjh6gnOAyBn7qbGbqahEzd2+3mpn3MYNF3BXUj5G95H5/3t/JOTOKo5hanbJo9NWtrSb5LNzkFKErlLuMsRyAqvOmkaEIn88Sv5TG6SBTSS2gJfklOZlX5pFQ+5EPQVy8f/z6sQ//zCNePAML==")));//RSA加密AES秘钥
			params.put("code", app.getToken());
			params.put("type",ApiConfig.appType);
			params.put("idno", etIdNo.getText().toString());
			params.put("name", etName.getText().toString());
			params.put("phone", etPhone.getText().toString());
			params.put("userAddress", et_idCardAddress.getText().toString());
			params.put("receiveType", "0");  //自取
			if (spCardType.getSelectedItemPosition() != -1)
				params.put("cardType", cardTypeList.get(spCardType.getSelectedItemPosition()).get("name"));
			if (sp_site.getSelectedItemPosition() != -1)  //自取站点
				params.put("address", siteList.get(sp_site.getSelectedItemPosition()).get("name"));
			params.put("deposit","10");
			params.put("idCardFront",idCardFront);    //身份证正面地址
			params.put("idCardBack",idCardBack);    //身份证反面地址
			params.put("faceData",faceData);     //证件照
			String json = new Gson().toJson(params);//集合类转json字符串
			String data = AES.encrypt(json, aesKey);//AES加密数据
			upparams.put("data", data);
			upparams.put("key", encryptedKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = ApiConfig.baseUrl + "app/newCard/wxPay.do";
		JsonPostRequest request = new JsonPostRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {  //初始化API
					Boolean success= response.getBoolean("success");
					if (success) {
						// The obj fields are copied one-to-one into the PayReq that the WeChat SDK
						// sends to the WeChat app.
						JSONObject json=response.getJSONObject("obj");
						wxApi = WXAPIFactory.createWXAPI(activity, null);
						wxApi.registerApp(ApiConfig.wxAppId);
						PayReq req = new PayReq();
						req.appId =ApiConfig.wxAppId;
						req.partnerId = json.getString("partnerid");
						req.prepayId = json.getString("prepayid");
						req.packageValue = json.getString("package");
						req.nonceStr = json.getString("noncestr");
						req.timeStamp = json.getString("timestamp");
						req.sign = json.getString("sign");
						// true means the request was handed to the WeChat app. This screen then
						// closes, so the payment result is not seen here. On false the form stays
						// open.
						if (wxApi.sendReq(req)) {
							activity.finish();//微信启动成功时finish
						}
					} else if (!success) {
						ToastUtil.show(activity, response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				app.dismissLoading();  //取消加载动画
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(activity, "网络错误，失败！", Toast.LENGTH_SHORT).show();
				app.dismissLoading();  //取消加载动画
			}
		}, upparams);
		SystemGlobalVar.requestQueue.add(request);
	}
	/**
	 * 判断上次调起系统操作对话框的时间是否在两天内，超过两天则记录今天的日期
	 * 默认权限都允许
	 * @return true  可以先发起系统的权限对话框
	 */
	public boolean checkPhotoAuthDate() {
		// The date is saved as yyyy-MM-dd. When nothing is saved, parsing "" throws and date stays
		// null, but isEmpty short-circuits before date is read.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SharedPreferences config = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
		String configdate = config.getString("photoAuthDate", "");
		Date date = null;
		try {
			date = sdf.parse(configdate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(configdate)//第一次打开系统的产用户对话框
				|| (new Date().getTime() - date.getTime()) / (1000 * 60 * 60 * 24) > 2) {//超过两天
			String todayDate = sdf.format(new Date());
			SharedPreferences.Editor editor = config.edit();
			editor.putString("photoAuthDate", todayDate);
			// commit writes to disk at once, on the calling thread.
			editor.commit();
		}
		return true;
	}

	/**
	 * Posts the file as the multipart part "uploadFile", with the token as the string part "code".
	 * It goes through this screen's own requestQueue.
	 */
	public void uploadFile(File uploadFile){
		if (uploadFile.exists()){
			LogUtil.log("照片存在");
		}
		Map<String, File>fileparams  = new HashMap<>();
		fileparams.put("uploadFile", uploadFile);
		Map<String,String> stringparams = new HashMap<>();
		stringparams.put("code", app.getToken());
		final int slotId = selectedViewId;  //上传开始时的照片位置
		String url=ApiConfig.baseUrl + "app/upload/uploadFiles.do";
		MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST,url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
                        LogUtil.info("ICCardApplyActivity", " on response json"+jsonObject.toString());
						try {
						    if(jsonObject.getBoolean("success")){
                                // slotId is the slot chosen when the upload started, so a capture
                                // started before this returns does not take the address.
                                if (slotId==iv_pic1.getId()){
                                    idCardFront = jsonObject.getString("obj");

                                }
                                if (slotId==iv_pic2.getId()){
                                    idCardBack = jsonObject.getString("obj");

                                }
                                if (slotId==tv_zhengjian.getId()){
                                    faceData = jsonObject.getString("obj");

									// Only the ID photo gets visible feedback. The ID card slots
									// already show their bitmap.
									ToastUtil.show(activity, "证件照上传成功");
									tv_zhengjian.setText("已上传");
                                }

                            }
					} catch (JSONException e) {
							e.printStackTrace();
					}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// networkResponse is null when no HTTP reply came back, for example on a timeout.
				// Then only the toast is shown.
				if (volleyError !=null && volleyError.networkResponse != null) {

					// The error body is decoded with the platform default charset.
					LogUtil.info("ICCardApplyActivity"," error " + new String(volleyError.networkResponse.data));

				}
				ToastUtil.show(activity, "网络错误，访问失败！");
			}
		}){

			@Override
			public Map<String, File> getFileParts() {
				return fileparams;
			}

			@Override
			public Map<String, String> getStringParts() {
				return stringparams;

			}
		};
		LogUtil.info("ICCardApplyActivity", " volley put : uploadFile "+url);
		// This queue is stopped in onDestroy, so uploads still waiting then are not sent.
		requestQueue.add(multipartRequest);
	}




	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera returns no data when EXTRA_OUTPUT is set, so its result is judged by
		// resultCode. The other requests are judged by whether data is null.
		if (requestCode == 11) {
			if (resultCode != Activity.RESULT_OK)
				return;
		} else {
			if (data == null)
				return;
		}
		String result = "";
		String path = "";
		Bitmap photo = null;
		switch (requestCode) {
			case 11:  //拍身份证
				if (tempPicFile != null && tempPicFile.exists()) {
					// The bitmap is read back from tempPicFile, where the camera wrote the full
					// image.
					photo = BitmapUtil.decodeFile(tempPicFile.getAbsolutePath());
				} else {
					return;
				}

				break;
			case 12:  //选证件照
				// The gallery image is uploaded directly, with no preview and no entry in
				// uploadFiles, so it never counts toward the two-file check.
				File pic= BitmapUtil.uriToFile(data.getData(),activity);
				uploadFile(pic);
				return;
			case 20:
				// Passes the returned extras back unchanged as this screen's OK result, then
				// closes.
				Bundle extras = data.getExtras();
				Intent intent = new Intent();
				intent.putExtras(extras);
				setResult(RESULT_OK, intent);
				finish();
				return;
		}
		try {
			String imageType="";
			// Matches the slot to its type code. For example, selectedViewId equal to iv_pic2's id
			// gives i = 1 and imageType "mtjj".
			for (int i = 0; i < picViews.length; i++) {
				if(selectedViewId==picViews[i].getId()){
					imageType =imageTypes[i];
				}
			}
			File pic = BitmapUtil.createImageFile(activity,imageType);
			FileOutputStream fos = new FileOutputStream(pic);
			// Saved again as JPEG at quality 100, so the copy is written at full quality rather
			// than shrunk.
			photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
			path = pic.getAbsolutePath();
			// The same name is stored on the view at R.id.photo_file, so the long-press delete can
			// remove this entry.
			uploadFiles.put(pic.getName(), pic);
			ImageView imageView = null;
			for (int i = 0; i < picViews.length; i++) {
				if(selectedViewId==picViews[i].getId()){
					imageView =picViews[i];
				}
			}
			imageView.setImageBitmap(photo);
			imageView.setOnLongClickListener(picLongClickListener);
			// Tag "1" makes the slot's click listener ignore taps.
			imageView.setTag("1");  //上传照片后打标记为1，长按时删除标记照片
			// This keyed tag is separate from the plain tag above, so both values can be held at
			// once.
			imageView.setTag(R.id.photo_file, pic.getName());
			uploadFile(pic);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// path stays empty only when writing the copy failed before it was set.
		if (TextUtils.isEmpty(path)) {
			Toast.makeText(activity, "文件不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(result)) {
			File f = new File(path);
			result = f.getName();
		}

	}

	/**
	 * Removes the slot's file from uploadFiles and puts back the add icon and tag "0". The
	 * negative button deletes and the positive button cancels.
	 */
	View.OnLongClickListener picLongClickListener=new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(final View view) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage("是否删除?");
			builder.setNegativeButton("删除", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					uploadFiles.remove(view.getTag(R.id.photo_file));
					for(int i=0;i<picViews.length;i++){
						if(view==picViews[i]){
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
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			// Returning false leaves the long press unconsumed, so a click can follow. That click
			// is ignored while the tag is still "1".
			return false;
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler payHandler = new Handler() {
		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					/**
					 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
					 */
					String resultInfo = payResult.getResult();// 同步返回需要验证的信息
					// Only status "9000" counts as success and closes the screen. Any other status
					// shows a failure toast and keeps the form.
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
						ToastUtil.show(activity, "支付成功，请耐心等待办理结果。");
						finish();
					} else {
						// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
						ToastUtil.show(activity, "支付失败");
					}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_iccard_apply);
		activity=this;
		app = (SystemGlobalVar) getApplication();
		// Binding must come before picViews is built, or the array would hold null views.
		ButterKnife.bind(this);
		// Each screen builds its own queue for uploadFile; onDestroy stops it.
		requestQueue= Volley.newRequestQueue(this, new CustomHttpStack());
		initTitleBar();  //标题栏
		// Must be set before initListeners, which loops over it.
		picViews=new ImageView[]{iv_pic1,iv_pic2};
		initListeners();
		// Assigned after the listeners are set, but before any tap can run takePhoto.
		tempPicFile = new File(activity.getExternalCacheDir(), "picTemp.jpg");  //获取默认保存地址

		loadSiteAndCardTypes();   //加载站点和卡片类型
	}

	@Override
	protected void onDestroy() {
		// Stops this screen's upload queue. The order and lookup requests use the shared
		// SystemGlobalVar.requestQueue and are not stopped here.
		requestQueue.stop();
		super.onDestroy();
	}
}
