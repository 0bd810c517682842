/*
 * Shows a centered, content-sized dialog that offers three RoutePlanConfig entries. Each entry
 * either runs the entry or, when Util.isPackageValid rejects its packageId, shows a download
 * button instead. The constructor inflates the layout and then runs checkAppInstalled, which
 * chooses those visibilities and wires the two shared listeners. A row click or a check-box change
 * calls the entry's performClick with the view's context. A download click opens the entry's
 * downLoadLink through an ACTION_VIEW intent. The url and callback reach RoutePlanConfig through
 * the two configParma methods, and each handled choice ends in dismiss, which then calls
 * RoutePlanConfig.clean.
 */
package com.lorsabex.hcmobile.plugins.map.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lorsabex.hcmobile.util.Util;
import com.lorsabex.inner_hcmobile.R;
import com.taobao.weex.bridge.JSCallback;

public class SelectMapDialog extends Dialog {

    /**
     * Fires when a visible check box changes state in either direction; a box is visible only for
     * an entry whose package passed the check. Each branch matches the box id, runs that entry
     * with the box's context and closes the dialog. An unmatched id does nothing and leaves the
     * dialog open.
     */
    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            if (id == R.id.navigation_tencent_check) {
                RoutePlanConfig.TenCent.performClick(buttonView.getContext());
                dismiss();
            } else if (id == R.id.navigation_baidu_check) {
                RoutePlanConfig.BaiDu.performClick(buttonView.getContext());
                dismiss();
            } else if (id == R.id.navigation_amap_check) {
                RoutePlanConfig.AMap.performClick(buttonView.getContext());
                dismiss();
            }
        }
    };

    /**
     * One listener serves the three rows and the three download buttons, told apart by view id. A
     * row click runs the same entry its check box would, so a row and its box lead to the same
     * place. Each handled click closes the dialog.
     */
    private final View.OnClickListener onActionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.navigation_tencent) {
                RoutePlanConfig.TenCent.performClick(v.getContext());
                dismiss();
            } else if (id == R.id.navigation_baidu) {
                RoutePlanConfig.BaiDu.performClick(v.getContext());
                dismiss();
            } else if (id == R.id.navigation_amap) {
                RoutePlanConfig.AMap.performClick(v.getContext());
                dismiss();
            } else if (id == R.id.navigation_tencent_down) {
                // The link is parsed as given into the intent data and started from the dialog's
                // context. If no activity can handle the intent, startActivity throws
                // ActivityNotFoundException before dismiss is reached.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(RoutePlanConfig.TenCent.downLoadLink));
                getContext().startActivity(intent);
                dismiss();
            } else if (id == R.id.navigation_baidu_down) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(RoutePlanConfig.BaiDu.downLoadLink));
                getContext().startActivity(intent);
                dismiss();
            } else if (id == R.id.navigation_amap_down) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(RoutePlanConfig.AMap.downLoadLink));
                getContext().startActivity(intent);
                dismiss();
            }
        }
    };

    public SelectMapDialog(Context context) {
        // Uses the light device-default dialog theme without an action bar. The layout is set at
        // once so that checkAppInstalled, called at the end, can find its views.
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        setContentView(R.layout.hc_select_map_tools);
        // A transparent window background means only the inflated layout draws, not the theme's
        // dialog frame.
        if (getWindow() != null)
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Centers the window and sizes it to its content instead of the theme's default width.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        // Must come after setContentView, since every lookup in it reads the inflated layout.
        checkAppInstalled();
    }

    /**
     * Passes the url and callback straight to RoutePlanConfig; the dialog keeps neither of them
     * itself.
     */
    public void configParmaForNavigation(String url, JSCallback jsCallback) {
        RoutePlanConfig.configParmaForNavigation(url, jsCallback);
    }

    /**
     * Same forwarding as configParmaForNavigation, but to RoutePlanConfig's router entry.
     */
    public void configParmaForRouter(String url, JSCallback jsCallback) {
        RoutePlanConfig.configParmaForRouter(url, jsCallback);
    }

    /**
     * Runs once, from the constructor, so install state is read when the dialog is built; a
     * package installed while the dialog is open keeps its download button. For each entry exactly
     * one of the check box and the download button ends up visible. All three check boxes get the
     * shared change listener, and all rows and download buttons get the shared click listener,
     * whether shown or hidden.
     */
    private void checkAppInstalled() {

        if (Util.isPackageValid(RoutePlanConfig.BaiDu.packageId)) {
            findViewById(R.id.navigation_baidu_check).setVisibility(View.VISIBLE);
            findViewById(R.id.navigation_baidu_down).setVisibility(View.GONE);
        } else {
            findViewById(R.id.navigation_baidu_check).setVisibility(View.GONE);
            findViewById(R.id.navigation_baidu_down).setVisibility(View.VISIBLE);

        }

        if (Util.isPackageValid(RoutePlanConfig.TenCent.packageId)) {
            findViewById(R.id.navigation_tencent_check).setVisibility(View.VISIBLE);
            findViewById(R.id.navigation_tencent_down).setVisibility(View.GONE);
        } else {
            findViewById(R.id.navigation_tencent_check).setVisibility(View.GONE);
            findViewById(R.id.navigation_tencent_down).setVisibility(View.VISIBLE);

        }

        if (Util.isPackageValid(RoutePlanConfig.AMap.packageId)) {
            findViewById(R.id.navigation_amap_check).setVisibility(View.VISIBLE);
            findViewById(R.id.navigation_amap_down).setVisibility(View.GONE);
        } else {
            findViewById(R.id.navigation_amap_check).setVisibility(View.GONE);
            findViewById(R.id.navigation_amap_down).setVisibility(View.VISIBLE);

        }

        ((CheckBox) findViewById(R.id.navigation_baidu_check)).setOnCheckedChangeListener(onCheckedChangeListener);
        ((CheckBox) findViewById(R.id.navigation_tencent_check)).setOnCheckedChangeListener(onCheckedChangeListener);
        ((CheckBox) findViewById(R.id.navigation_amap_check)).setOnCheckedChangeListener(onCheckedChangeListener);

        findViewById(R.id.navigation_baidu).setOnClickListener(onActionClickListener);
        findViewById(R.id.navigation_tencent).setOnClickListener(onActionClickListener);
        findViewById(R.id.navigation_amap).setOnClickListener(onActionClickListener);

        findViewById(R.id.navigation_baidu_down).setOnClickListener(onActionClickListener);
        findViewById(R.id.navigation_tencent_down).setOnClickListener(onActionClickListener);
        findViewById(R.id.navigation_amap_down).setOnClickListener(onActionClickListener);
    }

    /**
     * Back press and cancel reach here too, since Dialog.cancel calls dismiss.
     * RoutePlanConfig.clean therefore runs after every close, and only after the window has been
     * dismissed.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        RoutePlanConfig.clean();
    }
}
