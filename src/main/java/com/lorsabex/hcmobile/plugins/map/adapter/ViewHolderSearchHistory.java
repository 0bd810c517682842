/*
 * Shows one search-history string per row in the hc_plugin_map_search_history_item layout, as a
 * PowViewHolder for the powyin scroll adapter. The title view is looked up once in the
 * constructor, and loadData only sets its text.
 */
package com.lorsabex.hcmobile.plugins.map.adapter;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.powyin.scroll.adapter.AdapterDelegate;
import com.powyin.scroll.adapter.PowViewHolder;
import com.lorsabex.inner_hcmobile.R;

public class ViewHolderSearchHistory extends PowViewHolder<String> {
    private TextView hc_map_search_item_title;

    public ViewHolderSearchHistory(Activity activity, ViewGroup viewGroup) {
        super(activity, viewGroup);

        this.hc_map_search_item_title = findViewById(R.id.hc_map_search_item_title);
    }

    @Override
    protected int getItemViewRes() {
        return R.layout.hc_plugin_map_search_history_item;
    }

    @Override
    public void loadData(AdapterDelegate<? super String> adapterDelegate, String text, int i) {
        hc_map_search_item_title.setText(text);
    }
}
