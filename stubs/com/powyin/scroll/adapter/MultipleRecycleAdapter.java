// Stand-in for the powyin scroll adapter's com.powyin.scroll.adapter.MultipleRecycleAdapter: a
// RecyclerView adapter over a list whose rows are made by the first holder class whose data type
// (its PowViewHolder type argument) takes the item.
package com.powyin.scroll.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MultipleRecycleAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AdapterDelegate<T> {
    private final Activity mActivity;
    private final Class<? extends PowViewHolder>[] mHolderClasses;
    private final Class<?>[] mDataClasses;
    private final List<T> mData = new ArrayList<>();
    private OnItemClickListener<T> mListener;

    @SafeVarargs
    private MultipleRecycleAdapter(Activity activity, Class<? extends PowViewHolder>... holders) {
        mActivity = activity;
        mHolderClasses = holders;
        mDataClasses = new Class<?>[holders.length];
        for (int i = 0; i < holders.length; i++) {
            mDataClasses[i] = dataClassOf(holders[i]);
        }
    }

    @SafeVarargs
    public static <T> MultipleRecycleAdapter<T> getByViewHolder(Activity activity, Class<? extends PowViewHolder>... holders) {
        return new MultipleRecycleAdapter<>(activity, holders);
    }

    private static Class<?> dataClassOf(Class<?> holder) {
        for (Class<?> c = holder; c != null && c != PowViewHolder.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == PowViewHolder.class) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    return (Class<?>) arg;
                }
            }
        }
        return Object.class;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mListener = listener;
    }

    public List<T> getDataList() {
        return mData;
    }

    public void loadData(List<T> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    public void addData(int index, T data) {
        mData.add(index, data);
        notifyDataSetChanged();
    }

    public int getDataCount() {
        return mData.size();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        T item = mData.get(position);
        for (int i = 0; i < mDataClasses.length; i++) {
            if (mDataClasses[i].isInstance(item)) {
                return i;
            }
        }
        throw new IllegalStateException("no holder for " + item);
    }

    private static class Holder extends RecyclerView.ViewHolder {
        final PowViewHolder powHolder;

        Holder(PowViewHolder powHolder) {
            super(powHolder.mItemView);
            this.powHolder = powHolder;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            PowViewHolder holder = mHolderClasses[viewType].getConstructor(Activity.class, ViewGroup.class).newInstance(mActivity, parent);
            return new Holder(holder);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        final PowViewHolder<T> holder = ((Holder) viewHolder).powHolder;
        holder.mData = mData.get(position);
        holder.loadData(this, holder.mData, position);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int at = viewHolder.getAdapterPosition();
                if (mListener != null && at >= 0 && at < mData.size()) {
                    mListener.onClick(holder, mData.get(at), at, v.getId());
                }
            }
        };
        if (holder.mClickIds == null) {
            holder.mItemView.setOnClickListener(click);
        } else {
            for (int id : holder.mClickIds) {
                View view = holder.mItemView.findViewById(id);
                if (view != null) {
                    view.setOnClickListener(click);
                }
            }
        }
    }
}
