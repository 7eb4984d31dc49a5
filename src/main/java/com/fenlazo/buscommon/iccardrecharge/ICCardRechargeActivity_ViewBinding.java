/*
 * Binds the thirteen annotated view fields of ICCardRechargeActivity from a root view and clears
 * them again. The constructor looks up each id, casts the view to the field's type and fails with
 * the quoted field name when a view is missing or of another type. unbind nulls the same fields
 * and may run only once.
 */
package com.fenlazo.buscommon.iccardrecharge;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlazo.buscommon.R;

public class ICCardRechargeActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null means the bindings have already been cleared.
   */
  private ICCardRechargeActivity target;

  /**
   * source is the view searched for each id. The description strings appear only in the error
   * thrown when a lookup fails.
   */
  public ICCardRechargeActivity_ViewBinding(ICCardRechargeActivity target, View source) {
    this.target = target;

    target.btnCheck = Utils.findRequiredViewAsType(source, R.id.btn_check, "field 'btnCheck'", Button.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvCardNumber = Utils.findRequiredViewAsType(source, R.id.tv_cardNumber, "field 'tvCardNumber'", TextView.class);
    target.ivWeixinChoice = Utils.findRequiredViewAsType(source, R.id.iv_weixin_choice, "field 'ivWeixinChoice'", ImageView.class);
    target.rlWeixinpay = Utils.findRequiredViewAsType(source, R.id.rl_weixinpay, "field 'rlWeixinpay'", RelativeLayout.class);
    target.ivAlipayChoice = Utils.findRequiredViewAsType(source, R.id.iv_alipay_choice, "field 'ivAlipayChoice'", ImageView.class);
    target.rlAlipay = Utils.findRequiredViewAsType(source, R.id.rl_alipay, "field 'rlAlipay'", RelativeLayout.class);
    target.ivWeixinLogo = Utils.findRequiredViewAsType(source, R.id.iv_weixin_logo, "field 'ivWeixinLogo'", ImageView.class);
    target.ivAlipayLogo = Utils.findRequiredViewAsType(source, R.id.iv_alipay_logo, "field 'ivAlipayLogo'", ImageView.class);
    target.tvWeixin = Utils.findRequiredViewAsType(source, R.id.tv_weixin, "field 'tvWeixin'", TextView.class);
    target.tvAlipay = Utils.findRequiredViewAsType(source, R.id.tv_alipay, "field 'tvAlipay'", TextView.class);
    target.cb_yinsi = Utils.findRequiredViewAsType(source, R.id.cb_yinsi, "field 'cb_yinsi'", CheckBox.class);
    target.tv_yinsi = Utils.findRequiredViewAsType(source, R.id.tv_yinsi, "field 'tv_yinsi'", TextView.class);
  }

  @Override
  public void unbind() {
    ICCardRechargeActivity target = this.target;
    // A second unbind throws. The target reference is dropped before the fields are nulled, so
    // this binder no longer holds the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnCheck = null;
    target.tvName = null;
    target.tvCardNumber = null;
    target.ivWeixinChoice = null;
    target.rlWeixinpay = null;
    target.ivAlipayChoice = null;
    target.rlAlipay = null;
    target.ivWeixinLogo = null;
    target.ivAlipayLogo = null;
    target.tvWeixin = null;
    target.tvAlipay = null;
    target.cb_yinsi = null;
    target.tv_yinsi = null;
  }
}
