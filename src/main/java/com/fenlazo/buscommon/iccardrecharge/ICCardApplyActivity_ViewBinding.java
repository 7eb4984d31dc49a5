/*
 * ButterKnife view binding for ICCardApplyActivity. The constructor looks up each required view in
 * source by id, casts it and writes it into the activity's field, and unbind writes null back to
 * every one of those fields. The two steps pair up: unbind may run once after the constructor, and
 * a second call throws. Because the fields are written directly, every bound field in the activity
 * must be reachable from this package.
 */
package com.fenlazo.buscommon.iccardrecharge;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlazo.buscommon.R;

public class ICCardApplyActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity, held until unbind; it is null afterwards, which marks the binding as
   * cleared.
   */
  private ICCardApplyActivity target;

  /**
   * If an id is missing from source or its view has another type, the lookup fails at once with an
   * exception naming the field from the quoted string, and the fields assigned before it stay set.
   */
  public ICCardApplyActivity_ViewBinding(ICCardApplyActivity target, View source) {
    this.target = target;

    target.cb_yinsi = Utils.findRequiredViewAsType(source, R.id.cb_yinsi, "field 'cb_yinsi'", CheckBox.class);
    target.cb_yinsi_sf = Utils.findRequiredViewAsType(source, R.id.cb_yinsi_sf, "field 'cb_yinsi_sf'", CheckBox.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.etPhone, "field 'etPhone'", EditText.class);
    target.et_idCardAddress = Utils.findRequiredViewAsType(source, R.id.et_idCardAddress, "field 'et_idCardAddress'", EditText.class);
    target.etIdNo = Utils.findRequiredViewAsType(source, R.id.etIdNo, "field 'etIdNo'", EditText.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etName'", EditText.class);
    // Only the views are bound here; this binding attaches no adapter or listener to them.
    target.spCardType = Utils.findRequiredViewAsType(source, R.id.spCardType, "field 'spCardType'", Spinner.class);
    target.sp_site = Utils.findRequiredViewAsType(source, R.id.sp_site, "field 'sp_site'", Spinner.class);
    target.iv_pic1 = Utils.findRequiredViewAsType(source, R.id.iv_pic1, "field 'iv_pic1'", ImageView.class);
    target.iv_pic2 = Utils.findRequiredViewAsType(source, R.id.iv_pic2, "field 'iv_pic2'", ImageView.class);
    target.tv_zhengjian = Utils.findRequiredViewAsType(source, R.id.tv_zhengjian, "field 'tv_zhengjian'", TextView.class);
    // Two RelativeLayouts, and their child text, logo and choice views are bound as fields of
    // their own further down.
    target.rlWeixinpay = Utils.findRequiredViewAsType(source, R.id.rlWeixinpay, "field 'rlWeixinpay'", RelativeLayout.class);
    target.rlAlipay = Utils.findRequiredViewAsType(source, R.id.rlAlipay, "field 'rlAlipay'", RelativeLayout.class);
    target.btn_next = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btn_next'", Button.class);
    target.tv_yinsi = Utils.findRequiredViewAsType(source, R.id.tv_yinsi, "field 'tv_yinsi'", TextView.class);
    target.tvWeixinpayText = Utils.findRequiredViewAsType(source, R.id.tvWeixinpayText, "field 'tvWeixinpayText'", TextView.class);
    target.ivWeixinLogo = Utils.findRequiredViewAsType(source, R.id.ivWeixinLogo, "field 'ivWeixinLogo'", ImageView.class);
    target.ivWeixinChoice = Utils.findRequiredViewAsType(source, R.id.ivWeixinChoice, "field 'ivWeixinChoice'", ImageView.class);
    target.tvAlipayText = Utils.findRequiredViewAsType(source, R.id.tvAlipayText, "field 'tvAlipayText'", TextView.class);
    target.ivAlipayLogo = Utils.findRequiredViewAsType(source, R.id.ivAlipayLogo, "field 'ivAlipayLogo'", ImageView.class);
    target.ivAlipayChoice = Utils.findRequiredViewAsType(source, R.id.ivAlipayChoice, "field 'ivAlipayChoice'", ImageView.class);
  }

  @Override
  public void unbind() {
    ICCardApplyActivity target = this.target;
    // A second unbind finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first marks the binding as used up before the fields are reset.
    this.target = null;

    // Writing null back drops the activity's references to the views of the old layout.
    target.cb_yinsi = null;
    target.cb_yinsi_sf = null;
    target.etPhone = null;
    target.et_idCardAddress = null;
    target.etIdNo = null;
    target.etName = null;
    target.spCardType = null;
    target.sp_site = null;
    target.iv_pic1 = null;
    target.iv_pic2 = null;
    target.tv_zhengjian = null;
    target.rlWeixinpay = null;
    target.rlAlipay = null;
    target.btn_next = null;
    target.tv_yinsi = null;
    target.tvWeixinpayText = null;
    target.ivWeixinLogo = null;
    target.ivWeixinChoice = null;
    target.tvAlipayText = null;
    target.ivAlipayLogo = null;
    target.ivAlipayChoice = null;
  }
}
