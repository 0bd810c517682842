/*
 * Binds an AMap input-tip result into a search list row and chooses between two sub-layouts by the
 * kind of tip. getTipType sorts a Tip into 0, 1 or 2 from its POI id and point. loadData uses that
 * code to set the icon, show either the single-line poi text or the title-and-address block, and
 * fill it. getTipType is public and static, so it can classify a Tip without a holder.
 */
package com.lorsabex.hcmobile.plugins.map.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.powyin.scroll.adapter.AdapterDelegate;
import com.powyin.scroll.adapter.PowViewHolder;
import com.lorsabex.inner_hcmobile.R;

public class ViewHolderSearchTip extends PowViewHolder<Tip> {
    private ImageView hc_map_search_item_image;
    private TextView hc_map_search_item_title;
    private TextView hc_map_search_item_address;
    private TextView hc_map_search_type_poi;
    private LinearLayout hc_map_search_type_location;


    public ViewHolderSearchTip(Activity activity, ViewGroup viewGroup) {
        super(activity, viewGroup);

        this.hc_map_search_item_image = findViewById(R.id.hc_map_search_item_image);
        this.hc_map_search_item_title = findViewById(R.id.hc_map_search_item_title);
        this.hc_map_search_item_address = findViewById(R.id.hc_map_search_item_address);
        this.hc_map_search_type_poi = findViewById(R.id.hc_map_search_type_poi);
        this.hc_map_search_type_location = findViewById(R.id.hc_map_search_type_location);
    }

    @Override
    protected int getItemViewRes() {
        return R.layout.hc_plugin_map_search_item;
    }

    @Override
    public void loadData(AdapterDelegate<? super Tip> adapterDelegate, Tip tip, int i) {
        final int type = getTipType(tip);
        // Each case hides the block it does not use, since a reused row may have shown the other
        // one. Case 1 fills the second line from the district and case 2 fills it from the
        // address.
        switch (type) {
            case 0: {//搜索
                hc_map_search_item_image.setImageResource(R.mipmap.hc_map_search_type_poi);
                hc_map_search_type_poi.setVisibility(View.VISIBLE);
                hc_map_search_type_location.setVisibility(View.GONE);

                hc_map_search_type_poi.setText(tip.getName());
            }
            break;
            case 1: {//输入提示
                hc_map_search_item_image.setImageResource(R.mipmap.hc_map_search_type_road);
                hc_map_search_type_poi.setVisibility(View.GONE);
                hc_map_search_type_location.setVisibility(View.VISIBLE);

                hc_map_search_item_title.setText(tip.getName());
                hc_map_search_item_address.setText(tip.getDistrict());
            }
            break;
            case 2: {//POI
                hc_map_search_item_image.setImageResource(R.mipmap.hc_map_search_type_address);
                hc_map_search_type_poi.setVisibility(View.GONE);
                hc_map_search_type_location.setVisibility(View.VISIBLE);

                hc_map_search_item_title.setText(tip.getName());
                hc_map_search_item_address.setText(tip.getAddress());
            }
            break;
            default:
                break;
        }
    }

    /**
     * Examples: POI id "B0" with a point gives 2, and the same id with no point gives 1. An empty
     * or null id gives 0 whether or not a point is set, since TextUtils.isEmpty treats null as
     * empty. Only 0 to 2 are returned, so loadData's default branch is not reached.
     */
    public static int getTipType(Tip tip) {
        if (!TextUtils.isEmpty(tip.getPoiID()) && tip.getPoint() != null) {
            //POI
            return 2;
        } else if (!TextUtils.isEmpty(tip.getPoiID()) && tip.getPoint() == null) {
            //输入提示
            return 1;
        } else {
            //搜索
            return 0;
        }
    }
}
