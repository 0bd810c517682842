/*
 * Binds a SearchInfo into the same row layout that SelectListviewAdapter uses, as a PowViewHolder
 * for the powyin scroll adapter. The highlight comes from each item's isSelect flag rather than
 * from a stored index, so the caller marks the chosen item on the data itself.
 */
package com.lorsabex.hcmobile.plugins.map.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.powyin.scroll.adapter.AdapterDelegate;
import com.powyin.scroll.adapter.PowViewHolder;
import com.lorsabex.hcmobile.plugins.map.mode.SearchInfo;
import com.lorsabex.inner_hcmobile.R;

public class ViewHolderLocationSelect extends PowViewHolder<SearchInfo> {

    RelativeLayout relativeLayout;
    ImageView iv_left;
    TextView tv_select;
    TextView tv_name;
    TextView tv_address;

    public ViewHolderLocationSelect(Activity activity, ViewGroup parent) {
        super(activity, parent);
        relativeLayout = findViewById(R.id.hc_map_select_relativelayout);
        iv_left = findViewById(R.id.hc_map_select_iv_left);
        tv_select = findViewById(R.id.hc_map_select_tv_select);
        tv_name = findViewById(R.id.hc_map_select_tv_name);
        tv_address = findViewById(R.id.hc_map_select_tv_address);

        // The row and the select label are both registered as click targets, the same two views
        // that SelectListviewAdapter gives listeners.
        registerItemClick(R.id.hc_map_select_relativelayout, R.id.hc_map_select_tv_select);
    }

    @Override
    protected int getItemViewRes() {
        return R.layout.hc_plugin_poi_select_listview_adapter_layout;
    }

    @Override
    public void loadData(AdapterDelegate<? super SearchInfo> delegate, SearchInfo info, int pos) {
        if (info.isSelect) {
            relativeLayout.setBackgroundColor(Color.parseColor("#eeeeee"));
        } else {
            relativeLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        tv_name.setText(info.name);
        // The address view stays visible and is set as is, even when empty, unlike the adapters
        // that hide it.
        tv_address.setText(info.address);
    }
}
