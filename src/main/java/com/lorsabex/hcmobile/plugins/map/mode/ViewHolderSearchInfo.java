/*
 * Binds one Tip to a search_result_item row, showing its name and, when present, its address. The
 * constructor looks up both text views once, and loadData refills them for each tip it is given.
 */
package com.lorsabex.hcmobile.plugins.map.mode;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.powyin.scroll.adapter.AdapterDelegate;
import com.powyin.scroll.adapter.PowViewHolder;
import com.lorsabex.inner_hcmobile.R;

public class ViewHolderSearchInfo extends PowViewHolder<Tip>
{
    TextView mName;
    TextView mAddress;

    public ViewHolderSearchInfo(Activity activity, ViewGroup viewGroup) {
        super(activity, viewGroup);
        mName = findViewById(R.id.name);
        mAddress = findViewById(R.id.adress);
    }

    @Override
    protected int getItemViewRes() {
        return R.layout.search_result_item;
    }

    @Override
    public void loadData(AdapterDelegate<? super Tip> adapterDelegate, Tip tip, int i) {
        mName.setText(tip.getName());
        String address = tip.getAddress();
        // A null or empty address hides the second line. Both branches set visibility, so a holder
        // loaded again with a new tip does not keep a GONE left from an earlier one.
        if(TextUtils.isEmpty(address))
        {
            mAddress.setVisibility(View.GONE);
        }
        else
        {
            mAddress.setVisibility(View.VISIBLE);
            mAddress.setText(address);
        }
    }
}
