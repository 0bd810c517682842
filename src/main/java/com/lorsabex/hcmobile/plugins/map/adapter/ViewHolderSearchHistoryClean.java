/*
 * Provides a fixed row from the hc_plugin_map_search_history_item_clean layout that accepts any
 * Object item and binds nothing to it.
 */
package com.lorsabex.hcmobile.plugins.map.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.powyin.scroll.adapter.AdapterDelegate;
import com.powyin.scroll.adapter.PowViewHolder;
import com.lorsabex.inner_hcmobile.R;

public class ViewHolderSearchHistoryClean extends PowViewHolder<Object> {

    public ViewHolderSearchHistoryClean(Activity activity, ViewGroup viewGroup) {
        super(activity, viewGroup);
    }

    @Override
    protected int getItemViewRes() {
        return R.layout.hc_plugin_map_search_history_item_clean;
    }

    /**
     * Nothing is bound, so the row shows only what its layout holds, whatever item is passed.
     */
    @Override
    public void loadData(AdapterDelegate<? super Object> adapterDelegate, Object o, int i) {

    }
}
