// Stand-in for the powyin scroll adapter's com.powyin.scroll.adapter.AdapterDelegate: what a holder
// is bound through, and the item click listener.
package com.powyin.scroll.adapter;

public interface AdapterDelegate<T> {
    interface OnItemClickListener<T> {
        void onClick(PowViewHolder<T> holder, T data, int position, int viewId);
    }
}
