/*
 * Lists audio files from the first two folders of BitmapList.audioCacheList as one flat
 * RecyclerView list, with the first row of each folder carrying that folder's header. getItemCount
 * adds the two folders' sizes, and onBindViewHolder turns a flat position back into a folder index
 * and an index within that folder. bindBean uses these to read the file id, then its path from the
 * folder's map. Tapping a row toggles its path in the shared HCConstants.selectFileList, capped at
 * HCConstants.maxNum, and tapping its icon sends the path to the caller's Handler. The second
 * folder's header collapses or expands that folder's rows through its isShow flag.
 */
package com.lorsabex.hcmobile.plugins.documentPick.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsabex.hcmobile.plugins.documentPick.util.BitmapList;
import com.lorsabex.hcmobile.plugins.documentPick.util.HCConstants;
import com.lorsabex.inner_hcmobile.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds no copy of the data: every bind reads the static lists directly, so changes to them show
 * up only after the adapter is notified.
 */
public class AudioRecylerViewListAdapter extends RecyclerView.Adapter {
    /**
     * Receives message what 0, with the tapped path as obj, when a row's icon is tapped, and empty
     * message 2 after each selection change.
     */
    private Handler handler;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private ContentResolver mContentResolver;
    /**
     * Row kinds, set as the item view's tag in bindBean: the first folder's header row, the second
     * folder's header row, and any other row; nothing in this adapter reads them back.
     */
    public static final int FIRST_STICKY_VIEW = 1;
    public static final int HAS_STICKY_VIEW = 2;
    public static final int NONE_STICKY_VIEW = 3;

    public AudioRecylerViewListAdapter(Context context, Handler handler, LayoutInflater mInflater) {
        mContext = context;
        this.handler = handler;
        this.mLayoutInflater = mInflater;
        mContentResolver = context.getContentResolver();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; every row
        // uses this one layout, with its header part shown or hidden in bindBean.
        return new ContactsViewHolder(mLayoutInflater.inflate(R.layout.hc_listview_adpater_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Example: folder sizes of 3 and 5 give 8 rows. Position 4 is not below 3, and 4 - 3 = 1
        // is below 5, so the row is folder 1, index 1. With no folders, both values stay 0 and the
        // position is passed through.
        int realPosition = position;
        int folderId = 0;
        if (BitmapList.audioCacheList != null) {
            int size = BitmapList.audioCacheList.size();
            if (size > 0) {
                //第一个文件夹音频数据长度
                int num = BitmapList.audioCacheList.get(0).imagePathCacheList.size();
                if (num > position) {
                    realPosition = position;
                    folderId = 0;
                } else {
                    if (size > 1) {
                        num = BitmapList.audioCacheList.get(1).imagePathCacheList.size();
                        if (num > position - BitmapList.audioCacheList.get(0).imagePathCacheList.size()) {
                            folderId = 1;
                            realPosition = position - BitmapList.audioCacheList.get(0).imagePathCacheList.size();
                        }
                    }
                }
            }
        }
        if (holder instanceof ContactsViewHolder) {
            ((ContactsViewHolder) holder).bindBean(folderId, realPosition);
        } else {
            throw new IllegalStateException("Illegal state Exception onBindviewHolder");
        }
    }

    @Override
    public int getItemCount() {
        // Only folders 0 and 1 are counted, so any further folders in the list are not shown. A
        // collapsed folder still counts all its rows; bindBean hides their bodies.
        int length = 0;
        if (BitmapList.audioCacheList != null) {
            if (BitmapList.audioCacheList.size() > 0) {
                length += BitmapList.audioCacheList.get(0).imagePathCacheList.size();
            }
            if (BitmapList.audioCacheList.size() > 1) {
                length += BitmapList.audioCacheList.get(1).imagePathCacheList.size();
            }
        }
        return length;
    }

    private class ContactsViewHolder extends RecyclerView.ViewHolder {
        TextView tv_header, textView_name, textView_size, textView_time;
        ImageView iv_header, imageView_check, imageView_show, imageView_micro;
        LinearLayout lv_header, linearlayout;

        ContactsViewHolder(View view) {
            super(view);
            lv_header = (LinearLayout) view.findViewById(R.id.hc_fragmeng_header_lv);
            tv_header = (TextView) view.findViewById(R.id.hc_fragmeng_header_tv);
            iv_header = (ImageView) view.findViewById(R.id.hc_fragmeng_header_iv);
            linearlayout = (LinearLayout) view.findViewById(R.id.hc_listview_adpater_linerlayout);
            imageView_check = (ImageView) view.findViewById(R.id.hc_listview_adpater_image_check);
            imageView_show = (ImageView) view.findViewById(R.id.hc_listview_adpater_imageshow);
            imageView_micro = (ImageView) view.findViewById(R.id.hc_listview_adapter_imageview_micro);
            textView_name = (TextView) view.findViewById(R.id.hc_listview_adpater_tv_name);
            textView_size = (TextView) view.findViewById(R.id.hc_listview_adpater_tv_size);
            textView_time = (TextView) view.findViewById(R.id.hc_listview_adpater_tv_time);

            imageView_show.setScaleType(ImageView.ScaleType.FIT_XY);

        }

        /**
         * folderIndex and position come from onBindViewHolder's mapping. The header is set GONE on
         * every row that is not index 0 of its folder, because holders are reused.
         */
        void bindBean(final int folderIndex, final int position) {
            // Only the second folder's header can collapse; the first folder's header has no click
            // listener (one a recycled holder kept from the second folder's header is cleared).
            if (folderIndex == 0 && position == 0) {
                lv_header.setVisibility(View.VISIBLE);
                tv_header.setText(BitmapList.audioCacheList.get(folderIndex).folderFileName);
                lv_header.setOnClickListener(null);
                itemView.setTag(FIRST_STICKY_VIEW);
            } else if (folderIndex == 1 && position == 0) {
                lv_header.setVisibility(View.VISIBLE);
                tv_header.setText(BitmapList.audioCacheList.get(folderIndex).folderFileName);
                itemView.setTag(HAS_STICKY_VIEW);
                lv_header.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (BitmapList.audioCacheList.get(folderIndex).isShow) {
                            iv_header.setImageResource(R.mipmap.hc_file_right);
                            BitmapList.audioCacheList.get(folderIndex).isShow = false;
                        } else {
                            iv_header.setImageResource(R.mipmap.hc_file_down);
                            BitmapList.audioCacheList.get(folderIndex).isShow = true;
                        }
                        notifyDataSetChanged();
                    }
                });
            } else {
                lv_header.setVisibility(View.GONE);
                itemView.setTag(NONE_STICKY_VIEW);
            }
            // Every row, not just header rows, gets its folder's name as the item view's content
            // description.
            itemView.setContentDescription(BitmapList.audioCacheList.get(folderIndex).folderFileName);

            // A collapsed folder hides only each row's body; index 0 still shows the header, so
            // the folder can be expanded again.
            if (BitmapList.audioCacheList.get(folderIndex).isShow) {
                linearlayout.setVisibility(View.VISIBLE);
                imageView_show.setImageResource(R.mipmap.hc_file_music);
                showAudioMessage(position, folderIndex, textView_name, textView_size, textView_time, imageView_check);

                // The row's path is looked up by id in the folder's map and captured by both
                // listeners. The listeners are made anew on each bind, so a reused holder always
                // acts on its current row.
                final Long id = BitmapList.audioCacheList.get(folderIndex).imagePathCacheList.get(position);
                final String path = BitmapList.audioCacheList.get(folderIndex).imagePathCacheMap.get(id);
                imageView_show.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = path;
                        handler.sendMessage(msg);
                    }
                });

                linearlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unchecking always succeeds. Checking is refused with a toast once the
                        // list already holds maxNum paths; with maxNum 9, for example, a tenth
                        // pick is rejected.
                        if (HCConstants.selectFileList.contains(path)) {
                            imageView_check.setImageResource(R.mipmap.hc_file_uncheck);
                            HCConstants.selectFileList.remove(path);
                            if (handler != null) {
                                handler.sendEmptyMessage(2);
                            }
                        } else {
                            if (HCConstants.selectFileList.size() >= HCConstants.maxNum) {
                                Toast.makeText(mContext, "最多只能选" + HCConstants.maxNum + "个文件", Toast.LENGTH_LONG).show();
                            } else {
                                HCConstants.selectFileList.add(path);
                                try {
                                    // imagePathCacheMap.get(id) is the same lookup that gave path,
                                    // so this entry maps the path to itself.
                                    HCConstants.hashMapThumb.put(path, BitmapList.audioCacheList.get(folderIndex).imagePathCacheMap.get(id));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                imageView_check.setImageResource(R.mipmap.hc_file_check);
                                if (handler != null) {
                                    handler.sendEmptyMessage(2);
                                }
                            }
                        }
                    }
                });
            } else {
                linearlayout.setVisibility(View.GONE);
            }
        }
    }

    private void showAudioMessage(int position, int folderIndex, TextView textView_name, TextView textView_size, TextView textView_time, ImageView imageView_check) {
        // If the index is past the folder's list, the row's texts and check icon keep whatever the
        // recycled holder last showed.
        if (BitmapList.audioCacheList.get(folderIndex).imagePathCacheList.size() > position) {
            //进行数据处理
            Long audioId = BitmapList.audioCacheList.get(folderIndex).imagePathCacheList.get(position);
            String path = BitmapList.audioCacheList.get(folderIndex).imagePathCacheMap.get(audioId);

            if (HCConstants.selectFileList.contains(path)) {
                imageView_check.setImageResource(R.mipmap.hc_file_check);
            } else {
                imageView_check.setImageResource(R.mipmap.hc_file_uncheck);
            }

            File file = new File(path);
            String name = file.getName();
            if (TextUtils.isEmpty(name)) {
                name = "";
            }
            // The size in KB is cut to two decimals from the float's string form. For example,
            // 2000 bytes give 1.953125, cut to 1.95. 10 bytes give 0.009765625, whose cut 0.00
            // becomes 0.009 through the loop below. A 0-byte or missing file gives 0.0, which is
            // too short to cut.
            String size = String.valueOf(((float) file.length()) / 1024);
            int point = size.indexOf(".");
            if (point > 0 && size.length() > point + 2 + 1) {
                String cut = size.substring(0, point + 2 + 1);
                boolean addedDigit = false;
                if (cut.equals("0.00")) {
                    // keep the first non-zero digit after "0.00" so tiny files don't show as zero
                    for (int i = point + 2 + 1; i < size.length(); i++) {
                        String c = size.substring(i, i + 1);
                        if (!c.equals("0")) {
                            addedDigit = true;
                            size = cut + c;
                            break;
                        }
                    }
                }
                if (!addedDigit) {
                    size = cut;
                }
            }

            // The date is formatted in the device's default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String time = format.format(new Date(file.lastModified()));

            textView_name.setText(name);
            textView_size.setText(size + "KB");
            textView_time.setText(time);
        }
    }
}
