// Stand-in for the powyin scroll adapter's com.powyin.scroll.adapter.PowViewHolder: inflates its
// layout, finds views in it and reports clicks on the views it registers (else on the whole row).
package com.powyin.scroll.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class PowViewHolder<T> {
    final View mItemView;
    int[] mClickIds;
    T mData;

    public PowViewHolder(Activity activity, ViewGroup parent) {
        mItemView = LayoutInflater.from(activity).inflate(getItemViewRes(), parent, false);
    }

    protected abstract int getItemViewRes();

    public abstract void loadData(AdapterDelegate<? super T> delegate, T data, int position);

    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(int id) {
        return (V) mItemView.findViewById(id);
    }

    public void registerItemClick(int... viewIds) {
        mClickIds = viewIds;
    }
}
