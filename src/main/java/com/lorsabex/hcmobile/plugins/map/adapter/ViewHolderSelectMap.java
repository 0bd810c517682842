/*
 * Declares a PowViewHolder for RoutePlanConfig items whose getItemViewRes returns 0 instead of a
 * layout id and whose loadData binds nothing from the config.
 */
package com.lorsabex.hcmobile.plugins.map.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.powyin.scroll.adapter.AdapterDelegate;
import com.powyin.scroll.adapter.PowViewHolder;
import com.lorsabex.hcmobile.plugins.map.dialog.RoutePlanConfig;

public class ViewHolderSelectMap extends PowViewHolder<RoutePlanConfig> {
    public ViewHolderSelectMap(Activity activity, ViewGroup viewGroup) {
        super(activity, viewGroup);
    }

    @Override
    protected int getItemViewRes() {
        return 0;
    }

    @Override
    public void loadData(AdapterDelegate<? super RoutePlanConfig> adapterDelegate, RoutePlanConfig config, int i) {

    }
}
