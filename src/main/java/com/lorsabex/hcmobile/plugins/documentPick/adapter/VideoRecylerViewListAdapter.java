/*
 * Feeds a RecyclerView with video rows from the shared BitmapList.videoCacheList, flattening its
 * first two groups into one list where the first row of each group also shows a folder header.
 * onBindViewHolder turns a flat position into a group and an index, and the holder's bindBean
 * fills the row with name, size, date, the selection check mark and a thumbnail. showVideoImage
 * either shows a thumbnail path already cached in the group's thumbnail map, or finds or creates
 * one on a worker thread and posts it back to views still tagged with that video id. Taps report
 * to the supplied Handler: message 0 carries a video path, and empty message 2 follows each change
 * to HCConstants.selectFileList.
 */
package com.lorsabex.hcmobile.plugins.documentPick.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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
import com.lorsabex.hcmobile.plugins.file.BitmapUtil;
import com.lorsabex.inner_hcmobile.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Executors;

public class VideoRecylerViewListAdapter extends  RecyclerView.Adapter {
    private ContentResolver mContentResolver;
    /**
     * Tags that bindBean puts on each row's itemView: FIRST_STICKY_VIEW on the first group's first
     * row, HAS_STICKY_VIEW on the second group's first row, NONE_STICKY_VIEW on every other row;
     * nothing in this class reads them back.
     */
    public static final int FIRST_STICKY_VIEW = 1;
    public static final int HAS_STICKY_VIEW = 2;
    public static final int NONE_STICKY_VIEW = 3;
    private Context mContext;
    /**
     * Gets message 0 with a video path on a thumbnail tap and empty message 2 after each selection
     * change; it also runs thumbnail updates whose image view is not attached to a window.
     */
    private Handler handler;
    private LayoutInflater mLayoutInflater;
    public VideoRecylerViewListAdapter(Context context, Handler handler,LayoutInflater layoutInflater){
        this.mContext = context;
        this.handler = handler;
        this.mLayoutInflater = layoutInflater;
        // Kept for the worker threads, which query MediaStore's video thumbnail table through it.
        mContentResolver = context.getContentResolver();

    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every row uses the same layout whatever the viewType, because the header is part of each
        // row and is only shown or hidden in bindBean.
        return new ContactsViewHolder(mLayoutInflater.inflate(R.layout.hc_listview_adpater_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Example: with 5 videos in group 0 and 3 in group 1, position 6 gives len 5 and 6-5=1,
        // which is below 3, so the row binds group 1 index 1; positions 0 to 4 keep group 0 and
        // their own index.
        int type = 0;
        int index = position;
        if(BitmapList.videoCacheList!=null){
            int length = BitmapList.videoCacheList.size();
            if(length>0){
                int len = BitmapList.videoCacheList.get(0).imagePathCacheList.size();
                // Group 1 is chosen only when the position lies past group 0 and still inside
                // group 1; otherwise type stays 0 with the flat position.
                if(len<=index && length>1){
                    int len2 = BitmapList.videoCacheList.get(1).imagePathCacheList.size();
                    if(len2>(index-len)){
                        position = index-len;
                        type = 1;
                    }
                }
            }
        }

        if (holder instanceof ContactsViewHolder) {
            ((ContactsViewHolder) holder).bindBean(type,position);
        } else {
            throw new IllegalStateException("Illegal state Exception onBindviewHolder");
        }
    }

    @Override
    public int getItemCount() {
        // Sums only groups 0 and 1; a null or empty cache gives 0. Rows of a collapsed group are
        // still counted, since bindBean hides their content instead of removing them.
        int count = 0;
        if(BitmapList.videoCacheList!=null) {
            if (BitmapList.videoCacheList.size() > 0) {
                count = count + BitmapList.videoCacheList.get(0).imagePathCacheList.size();
            }
            if (BitmapList.videoCacheList.size() > 1) {
                count = count + BitmapList.videoCacheList.get(1).imagePathCacheList.size();
            }
        }
        return count;
    }
    /**
     * Shows the thumbnail for video index of group type; an index past the group's list does
     * nothing.
     */
    private void showVideoImage(int index,int type,ImageView imageView,ImageView imageView_micro){
        if(BitmapList.videoCacheList.get(type).imagePathCacheList.size()>index) {
            Long videoId = BitmapList.videoCacheList.get(type).imagePathCacheList.get(index);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                        // The id is read from the list again when the task runs on the worker
                        // thread, not taken from videoId captured at bind time.
                        long id = BitmapList.videoCacheList.get(type).imagePathCacheList.get(index);
                        String videoName = BitmapList.videoCacheList.get(type).imagePathCacheMap.get(id);
                        Uri uri = null;
                        String path = null;
                        HashMap<Long, String> mHashThumbTem = BitmapList.videoCacheList.get(type).imagePathCacheThumbnailMap;
                        // The lookup runs only when the group has a thumbnail map; if it is null,
                        // uri stays null and nothing is posted to the UI.
                        if (mHashThumbTem != null) {
                            // Asks MediaStore for the stored thumbnail file of this video id; a
                            // path whose file no longer exists is dropped so the fallback below
                            // creates one.
                            Cursor cursor = mContentResolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, new String[]
                                            {MediaStore.Video.Thumbnails.DATA}, MediaStore.Video.Thumbnails.VIDEO_ID + "=" + id
                                    , null, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                                File file = new File(path);
                                if (!file.exists()) {
                                    path = null;
                                }
                            }
                            // The cursor is closed whether or not a row was found.
                            if (cursor != null) {
                                cursor.close();
                            }
                            // Fallback: a JPEG in the app's thumbnail folder, named by
                            // BitmapUtil.getFileNameOnly of the video path plus ".jpg"; an
                            // existing file with that name is reused without being regenerated.
                            if (path == null) {
                                String base = BitmapUtil.getAppPath(mContext) + "/thumbnail/";
                                File base_file = new File(base);
                                if (!base_file.exists()) {
                                    base_file.mkdirs();
                                }
                                String thumbnail = base + BitmapUtil.getFileNameOnly(videoName) + ".jpg";
                                path = thumbnail;
                                File thumbnailFile = new File(thumbnail);
                                if (!thumbnailFile.exists()) {
                                    // Creates a small MICRO_KIND frame from the video file; when
                                    // it returns null nothing is saved, and the existence check
                                    // below keeps uri null.
                                    Bitmap bm = ThumbnailUtils
                                            .createVideoThumbnail(videoName
                                                    , MediaStore.Images.Thumbnails.MICRO_KIND);
                                    if (bm != null) {
                                        BitmapUtil.saveBitmap(thumbnail, bm);
                                    }
                                }
                            }
                            // uri is set only for a file that exists, so a failed save or
                            // extraction posts no update.
                            if (path != null) {
                                File file = new File(path);
                                if (file.exists()) {
                                    uri = Uri.fromFile(file);
                                }
                            }
                        }
                    if (uri != null) {
                        //这个地方要显示UI
                        final Uri finalUri = uri;
                        final String finalPath = path;
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                // The thumbnail map is read on the main thread while rows bind, so
                                // it is written here too, never from the loading threads.
                                BitmapList.videoCacheList.get(type).imagePathCacheThumbnailMap.put(id,finalPath);
                                // findViewWithTag returns the view itself only while its tag still
                                // equals this id; bindBean retags recycled views, so a row already
                                // rebound to another video is left untouched.
                                ImageView imageView_tmp = (ImageView) imageView.findViewWithTag(id);
                                if(imageView_tmp!=null) {
                                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    imageView_tmp.setImageURI(finalUri);
                                }
                                ImageView imageView_micro_tmp = (ImageView) imageView_micro.findViewWithTag(id);
                                if(imageView_micro_tmp!=null){
                                    imageView_micro_tmp.setVisibility(View.VISIBLE);
                                }
                            }
                        };
                        // An attached view runs the update through its own post on the UI thread;
                        // a detached one has no attach info, so the adapter's handler runs it
                        // instead.
                        if(imageView.isAttachedToWindow()){
                            imageView.post(runnable);
                        }else {
                            VideoRecylerViewListAdapter.this.handler.post(runnable);
                        }
                    }
                }
            };
            // A cached non-null path is shown at once without checking that the file exists; a
            // missing key or a null value sends the lookup to a worker thread.
            if(BitmapList.videoCacheList.get(type).imagePathCacheThumbnailMap.containsKey(videoId)) {
                String mCacheFilePath = BitmapList.videoCacheList.get(type).imagePathCacheThumbnailMap.get(videoId);
                if(mCacheFilePath!=null) {
                    Uri uri = Uri.fromFile(new File(mCacheFilePath));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageURI(uri);
                    imageView_micro.setVisibility(View.VISIBLE);
                }else{
                    // Each background load creates a new cached thread pool for that single task.
                    Executors.newCachedThreadPool().execute(runnable);
                }
            }else{
                Executors.newCachedThreadPool().execute(runnable);
            }
        }
    }
    /**
     * Holds the row's header views and item views, found once when the row is inflated.
     */
    private class ContactsViewHolder extends RecyclerView.ViewHolder {
        LinearLayout lv_header;
        TextView tv_header;
        ImageView iv_header;
        LinearLayout linearlayout;
        ImageView imageView_check;
        ImageView imageView_show;
        ImageView imageView_micro;
        TextView textView_name;
        TextView textView_size;
        TextView textView_time;
        ContactsViewHolder(View itemView) {
            super(itemView);
            lv_header = itemView.findViewById(R.id.hc_fragmeng_header_lv);
            tv_header = itemView.findViewById(R.id.hc_fragmeng_header_tv);
            iv_header = itemView.findViewById(R.id.hc_fragmeng_header_iv);
            linearlayout = itemView.findViewById(R.id.hc_listview_adpater_linerlayout);
            imageView_check = itemView.findViewById(R.id.hc_listview_adpater_image_check);
            imageView_show = itemView.findViewById(R.id.hc_listview_adpater_imageshow);
            imageView_micro = itemView.findViewById(R.id.hc_listview_adapter_imageview_micro);
            textView_name = itemView.findViewById(R.id.hc_listview_adpater_tv_name);
            textView_size = itemView.findViewById(R.id.hc_listview_adpater_tv_size);
            textView_time = itemView.findViewById(R.id.hc_listview_adpater_tv_time);
            // The placeholder icon is drawn with FIT_XY; a loaded thumbnail switches the view to
            // CENTER_CROP.
            imageView_show.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        /**
         * Binds row index of group type: header on index 0 of each group, then the video details
         * when the group is expanded.
         */
        void bindBean(final int type , final int index) {
            if(type==0 && index ==0){
                lv_header.setVisibility(View.VISIBLE);
                tv_header.setText(BitmapList.videoCacheList.get(type).folderFileName);
                if(BitmapList.videoCacheList.get(type).isShow) {
                    iv_header.setImageResource(R.mipmap.hc_file_down);
                }else{
                    iv_header.setImageResource(R.mipmap.hc_file_right);
                }
                // The first group's header toggles nothing; a recycled holder may still carry the
                // second group's listener.
                lv_header.setOnClickListener(null);
                itemView.setTag(FIRST_STICKY_VIEW);
            }else if(type==1 && index ==0){
                lv_header.setVisibility(View.VISIBLE);
                tv_header.setText(BitmapList.videoCacheList.get(type).folderFileName);
                if(BitmapList.videoCacheList.get(type).isShow) {
                    iv_header.setImageResource(R.mipmap.hc_file_down);
                }else{
                    iv_header.setImageResource(R.mipmap.hc_file_right);
                }
                // Only the second group's header toggles its group: it flips isShow and the arrow
                // icon.
                itemView.setTag(HAS_STICKY_VIEW);
                lv_header.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(BitmapList.videoCacheList.get(type).isShow){
                            iv_header.setImageResource(R.mipmap.hc_file_right);
                            BitmapList.videoCacheList.get(type).isShow = false;
                        }else{
                            iv_header.setImageResource(R.mipmap.hc_file_down);
                            BitmapList.videoCacheList.get(type).isShow = true;
                        }
                        // Rebinds every row so the group's rows show or hide; the item count stays
                        // the same.
                        notifyDataSetChanged();
                    }
                });
            }else{
                lv_header.setVisibility(View.GONE);
                itemView.setTag(NONE_STICKY_VIEW);
            }
            itemView.setContentDescription(BitmapList.videoCacheList.get(type).folderFileName);
            // A collapsed group keeps its rows but hides their content, leaving only a header on
            // its first row.
            if(BitmapList.videoCacheList.get(type).isShow){
                linearlayout.setVisibility(View.VISIBLE);
                // The small overlay icon stays hidden until a thumbnail for this video id has been
                // shown.
                imageView_micro.setVisibility(View.GONE);
                imageView_show.setImageResource(R.mipmap.hc_file_vedio);
                // videoId and path are captured as finals for the tap listeners and the image
                // views' tags.
                final Long videoId = BitmapList.videoCacheList.get(type).imagePathCacheList.get(index);
                final String path = BitmapList.videoCacheList.get(type).imagePathCacheMap.get(videoId);
                File file = new File(path);
                String filename = file.getName();
                if(TextUtils.isEmpty(filename)){
                    filename = "";
                }
                // Size in MB, truncated rather than rounded to two decimals; e.g. 1,572,864 bytes
                // gives "1.5", which is kept as is because it is not longer than point+3 characters.
                String size = String.valueOf(file.length()/1024f/1024f);
                int point = size.indexOf(".");
                if(point>0){
                    // Example: "3.14159" is cut to point+3 characters, giving "3.14".
                    if(size.length()>point+3){
                        String last = size.substring(0,point+3);
                        if(last.equals("0.00")){
                            // append the first non-zero digit so tiny sizes don't show as 0.00
                            for(int j=4;j<size.length();j++){
                                String current = size.substring(j,j+1);
                                if(current.equals("0")){
                                }else{
                                    last = last + current;
                                    break;
                                }
                            }
                        }
                        size = last;
                    }
                }
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                // For a file that is gone, File.lastModified returns 0 and File.length returns 0,
                // so the row shows the epoch date and a zero size.
                String time = format.format(new Date(file.lastModified()));
                textView_name.setText(filename);
                textView_size.setText(size+"MB");
                textView_time.setText(time);
                // These tags let the thumbnail task's findViewWithTag recognise whether the views
                // still show this video.
                imageView_show.setTag(videoId);
                imageView_micro.setTag(videoId);
                // Selection is kept by video file path in the shared list, so the check mark
                // survives rebinding and scrolling.
                if(HCConstants.selectFileList.contains(path)){
                    imageView_check.setImageResource(R.mipmap.hc_file_check);
                }else {
                    imageView_check.setImageResource(R.mipmap.hc_file_uncheck);
                }
                showVideoImage(index,type,imageView_show,imageView_micro);
                imageView_show.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Message 0 hands the video path to the handler when the thumbnail is
                        // tapped.
                        Message message = new Message();
                        message.what = 0;
                        message.obj = BitmapList.videoCacheList.get(type).imagePathCacheMap.get(videoId);
                        handler.sendMessage(message);
                    }
                });
                linearlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the row toggles selection; each change updates the check mark
                        // and sends empty message 2.
                        if(HCConstants.selectFileList.contains(path)){
                            imageView_check.setImageResource(R.mipmap.hc_file_uncheck);
                            HCConstants.selectFileList.remove(BitmapList.videoCacheList.get(type).imagePathCacheMap.get(videoId));
                            if (handler != null) {
                                handler.sendEmptyMessage(2);
                            }
                        }else{
                            // A new selection is added only while fewer than HCConstants.maxNum
                            // files are selected.
                            if(HCConstants.selectFileList.size()<HCConstants.maxNum) {
                                HCConstants.selectFileList.add(BitmapList.videoCacheList.get(type).imagePathCacheMap.get(videoId));
                                try {
                                    // Stores the thumbnail path currently cached for this video
                                    // under the file path; it is null if no thumbnail has loaded
                                    // yet.
                                    HCConstants.hashMapThumb.put(path,BitmapList.videoCacheList.get(type).imagePathCacheThumbnailMap.get(videoId));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                imageView_check.setImageResource(R.mipmap.hc_file_check);
                                if (handler != null) {
                                    handler.sendEmptyMessage(2);
                                }
                            }else{
                                // At the limit the file is not added and a toast states the
                                // maximum count.
                                Toast.makeText(mContext, "最多只能选"+HCConstants.maxNum+"个文件", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }else{
                // Collapsed group: the row's content is hidden and only a header, if any, stays
                // visible.
                linearlayout.setVisibility(View.GONE);
            }
        }
    }
}
