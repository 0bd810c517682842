/*
 * Lists SearchInfo candidates in a ListView with one highlighted row and reports taps to a Handler
 * given by the caller. selectIndex, set by setIndex or by a row tap, decides which row getView
 * paints light grey (#eeeeee), while the others are white. A row tap records its position as
 * selected, repaints that row and sends message what=1 with the SearchInfo. A tap on the select
 * label sends what=-1 with the same SearchInfo. Rows are reused through a HolderView kept in each
 * view's tag.
 */
package com.lorsabex.hcmobile.plugins.map.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsabex.hcmobile.plugins.map.mode.SearchInfo;
import com.lorsabex.inner_hcmobile.R;

import java.util.ArrayList;

public class SelectListviewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context mContext;
    private Handler handler;
    private ArrayList<SearchInfo> list;
    /**
     * Position of the highlighted row. It starts at 0, so the first row is highlighted before any
     * tap.
     */
    private int selectIndex = 0;

    public SelectListviewAdapter(Context context, Handler mHandler, ArrayList<SearchInfo> list) {
        mContext = context;
        handler = mHandler;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * Only stores the index; rows take the new highlight the next time getView binds them.
     */
    public void setIndex(int index) {
        selectIndex = index;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    class HolderView {
        RelativeLayout relativeLayout;
        TextView tv_name;
        TextView tv_address;
        ImageView iv_left;
        TextView tv_select;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // Declared final so the row click listener below can repaint this holder's layout.
        final HolderView holderView;
        if (convertView == null) {
            holderView = new HolderView();
            convertView = inflater.inflate(R.layout.hc_plugin_poi_select_listview_adapter_layout, null);
            holderView.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.hc_map_select_relativelayout);
            holderView.iv_left = (ImageView) convertView.findViewById(R.id.hc_map_select_iv_left);
            holderView.tv_select = (TextView) convertView.findViewById(R.id.hc_map_select_tv_select);
            holderView.tv_name = (TextView) convertView.findViewById(R.id.hc_map_select_tv_name);
            holderView.tv_address = (TextView) convertView.findViewById(R.id.hc_map_select_tv_address);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }
        // A position beyond the end of the list is returned unbound.
        if (list.size() > position) {

            // Both colours are set explicitly because a reused view may still carry another row's
            // highlight.
            if (selectIndex == position) {
                holderView.relativeLayout.setBackgroundColor(Color.parseColor("#eeeeee"));
            } else {
                holderView.relativeLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            holderView.tv_name.setText(list.get(position).getName());
            String address = list.get(position).getAddress();
            if (!TextUtils.isEmpty(address)) {
                holderView.tv_address.setVisibility(View.VISIBLE);
                holderView.tv_address.setText(address);
            } else {
                holderView.tv_address.setVisibility(View.GONE);
            }
            holderView.relativeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Updates the index first so that later binds agree with it. Only this row is
                    // repainted now; other rows follow selectIndex when getView next binds them.
                    selectIndex = position;
                    holderView.relativeLayout.setBackgroundColor(Color.parseColor("#eeeeee"));
                    Message message = new Message();
                    message.what = 1;
                    message.obj = list.get(position);
                    handler.sendMessage(message);
                }
            });
            // Unlike the right icon in SearchListviewAdapter, this sends the whole SearchInfo with
            // what=-1, not just its name.
            holderView.tv_select.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Message message = new Message();
                    message.what = -1;
                    message.obj = list.get(position);
                    handler.sendMessage(message);
                }
            });

        }
        return convertView;
    }
}
