/*
 * Lists SearchInfo search results in a ListView and reports taps to a Handler given by the caller.
 * getView reuses rows through a HolderView stored as the row's tag, picks the left icon from
 * whether the item has a POI id and a point, and hides the address when it is empty. A row tap
 * sends message what=1 carrying the SearchInfo, and a tap on the right icon sends what=-1 carrying
 * only the item's name. The list is held by reference, so the caller's changes to it show up on
 * the next getCount and getView.
 */
package com.lorsabex.hcmobile.plugins.map.adapter;

import android.content.Context;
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

public class SearchListviewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context mContext;
    private Handler handler;
    private ArrayList<SearchInfo> list;

    public SearchListviewAdapter(Context context, Handler mHandler, ArrayList<SearchInfo> list) {
        mContext = context;
        handler = mHandler;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // The id is just the position, so row 3 has id 3 whatever item sits there.
        return position;
    }

    class HolderView {
        RelativeLayout relativeLayout;
        TextView tv_name;
        TextView tv_address;
        ImageView iv_left;
        ImageView iv_right;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holderView = null;
        // First use of this row view: inflate it once and keep its children in a HolderView tag,
        // so reused rows skip the findViewById lookups.
        if (convertView == null) {
            holderView = new HolderView();
            convertView = inflater.inflate(R.layout.hc_plugin_poi_search_listview_adapter_layout, null);
            holderView.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.hc_map_poi_relativelayout);
            holderView.iv_left = (ImageView) convertView.findViewById(R.id.hc_map_poi_iv_left);
            holderView.iv_right = (ImageView) convertView.findViewById(R.id.hc_map_poi_iv_right);
            holderView.tv_name = (TextView) convertView.findViewById(R.id.hc_map_poi_tv_name);
            holderView.tv_address = (TextView) convertView.findViewById(R.id.hc_map_poi_tv_address);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }
        // Guards against a position past the current end of the list; such a row is returned
        // without being bound.
        if (list.size() > position) {
            SearchInfo info = list.get(position);

            // Icon rule: a POI id with a point gives the location icon, neither gives the search
            // icon, and an id without a point gives the group icon. An empty id with a point
            // matches no branch, and the icon is left as it was.
            if (info.getPoiId().length() > 0 && info.getPoint() != null) {//POI
                holderView.iv_left.setImageResource(R.mipmap.hc_map_loaction);
            } else if (info.getPoiId().length() == 0 && info.getPoint() == null) {//搜索
                holderView.iv_left.setImageResource(R.mipmap.hc_map_search);
            } else if (info.getPoiId().length() > 0 && info.getPoint() == null) {//输入提示
                holderView.iv_left.setImageResource(R.mipmap.hc_map_group);
            }

            holderView.tv_name.setText(list.get(position).getName());
            String address = list.get(position).getAddress();
            if (!TextUtils.isEmpty(address)) {
                holderView.tv_address.setVisibility(View.VISIBLE);
                holderView.tv_address.setText(address);
            } else {
                holderView.tv_address.setVisibility(View.GONE);
            }
            // Listeners are set on every bind and replace the ones from the view's previous
            // position. The final position is read from list at click time, not at bind time.
            holderView.relativeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = list.get(position);
                    handler.sendMessage(message);
                }
            });
            holderView.iv_right.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Message message = new Message();
                    message.what = -1;
                    message.obj = list.get(position).getName();
                    handler.sendMessage(message);
                }
            });

        }
        return convertView;
    }
}
