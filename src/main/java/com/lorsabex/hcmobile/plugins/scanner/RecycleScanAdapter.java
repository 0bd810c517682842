/*
 * Shows scanned strings as numbered rows, each with a delete icon. The adapter works on the
 * caller's list itself, so deleting a row removes the entry from that shared list. It then
 * refreshes the rows and pushes the new count into both of MipcaActivityCapture's text setters.
 */
package com.lorsabex.hcmobile.plugins.scanner;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsabex.inner_hcmobile.R;

import java.util.List;

public class RecycleScanAdapter extends RecyclerView.Adapter<RecycleScanAdapter.MyViewHolder> {
    private Context context;
    private View itemView;
    private List<String> list;

    public RecycleScanAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(context).inflate(R.layout.hcmobile_scan_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The addition runs before the concatenation, so position 0 shows as "1.SN: value".
        holder.textView.setText(position + 1 + ".SN: " + list.get(position));
        holder.deleteItem.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The position is the one captured when the row was bound. notifyDataSetChanged
                // rebinds every row, so the captured indexes line up with the shortened list
                // again.
                list.remove(position);
                notifyItemRemoved(position);
                notifyDataSetChanged();
                MipcaActivityCapture.setTextStyleOne(String.valueOf(list.size()));
                MipcaActivityCapture.setTextStyleTwo(String.valueOf(list.size()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView deleteItem;

        public MyViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text_view);
            deleteItem = (ImageView) itemView.findViewById(R.id.delete_item);
        }
    }
}
