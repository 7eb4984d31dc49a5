/*
 * Binds the home fragment's views: the constructor looks up each required view in the inflated
 * source by id, checks its type and stores it in the matching field of the fragment, and unbind
 * sets those same fields back to null. One instance supports one bind and one unbind.
 */
package com.fenlazo.buscommon;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlazo.view.CommentExpandableListView;
import com.ruffian.library.RTextView;

public class MainHomeFragment_ViewBinding implements Unbinder {
    /**
     * Becomes null on unbind, which is how a second unbind call is detected.
     */
    private MainHomeFragment target;

    public MainHomeFragment_ViewBinding(MainHomeFragment target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException when the id is absent from the layout or the
        // view has the wrong class, and the quoted field name appears in that message, so layout
        // mismatches fail here rather than at first use.
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
        target.tv_appname = Utils.findRequiredViewAsType(source, R.id.tv_appname, "field 'tv_appname'", TextView.class);
        target.ivGonggao = Utils.findRequiredViewAsType(source, R.id.iv_gonggao, "field 'ivGonggao'", RTextView.class);
        target.ivShishigongjiao = Utils.findRequiredViewAsType(source, R.id.iv_shishigongjiao, "field 'ivShishigongjiao'", RTextView.class);
        target.iv_agedman = Utils.findRequiredViewAsType(source, R.id.iv_agedman, "field 'iv_agedman'", RTextView.class);
        target.iv_xinkabanli = Utils.findRequiredViewAsType(source, R.id.iv_xinkabanli, "field 'iv_xinkabanli'", RTextView.class);
        target.ivMachongzhi = Utils.findRequiredViewAsType(source, R.id.iv_machongzhi, "field 'ivMachongzhi'", RTextView.class);
        target.iv_icchongzhi = Utils.findRequiredViewAsType(source, R.id.iv_icchongzhi, "field 'iv_icchongzhi'", RTextView.class);
        target.scrollview = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollview'", ScrollView.class);
        target.iv_busCodeIcon = Utils.findRequiredViewAsType(source, R.id.iv_busCodeIcon, "field 'iv_busCodeIcon'", ImageView.class);
        target.iv_kefu = Utils.findRequiredViewAsType(source, R.id.iv_kefu, "field 'iv_kefu'", ImageView.class);
        target.lv_busStation = Utils.findRequiredViewAsType(source, R.id.lv_busStation, "field 'lv_busStation'", CommentExpandableListView.class);
    }

    @Override
    public void unbind() {
        MainHomeFragment target = this.target;
        // A second call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field drops the fragment's references to the old view tree; this list must
        // mirror the fields set in the constructor.
        target.viewPager = null;
        target.tv_appname = null;
        target.ivGonggao = null;
        target.ivShishigongjiao = null;
        target.iv_agedman = null;
        target.iv_xinkabanli = null;
        target.ivMachongzhi = null;
        target.iv_icchongzhi = null;
        target.scrollview = null;
        target.iv_busCodeIcon = null;
        target.iv_kefu = null;
        target.lv_busStation = null;
    }
}
