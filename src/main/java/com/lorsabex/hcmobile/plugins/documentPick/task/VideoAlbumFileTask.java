/*
 * Queries the MediaStore for videos whose file path contains the storage root followed by
 * /Pictures or /DCIM, and sends them to a Handler as a FileList. doInBackground runs the query on
 * the worker thread and answers with code -1 and the list, or with code -2 when nothing matched.
 * No message is sent when there is no Context.
 */
package com.lorsabex.hcmobile.plugins.documentPick.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.lorsabex.hcmobile.plugins.documentPick.util.FileList;
import com.lorsabex.hcmobile.plugins.file.BitmapUtil;

public class VideoAlbumFileTask extends AsyncTask<Integer, Integer, Object> {

    private Handler handler;
    private Context mContext;
    private String[] fileNames = {"手机视频","应用视频"};
    private ContentResolver mContentResolver;

    public VideoAlbumFileTask(Context mContext,Handler handler) {
        this.mContext = mContext;
        this.handler = handler;
        if(null != mContext) {
            mContentResolver = mContext.getContentResolver();
        }
    }

    @Override
    protected Object doInBackground(Integer... params) {
        if(mContentResolver == null) {
            return null;
        }
        String sdParth = BitmapUtil.getSDParth();
        //扫描 Pictures 和 DCIM 目录下的视频
        String[] projection = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA};
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        // Joins the two LIKE patterns with or. The leading % lets the storage root appear anywhere
        // in the path and the trailing % accepts any subfolders, so for root S the path
        // S/DCIM/Camera/a.mp4 matches the second pattern.
        String selection = MediaStore.Video.Media.DATA + " like ? or " +
                MediaStore.Video.Media.DATA + " like ?";
        String[] selectionArgs = { "%" + sdParth + "/Pictures%", "%" + sdParth + "/DCIM%" };

        // A null cursor (provider unavailable) counts as no files found.
        Cursor cursor = mContentResolver.query(uri, projection, selection, selectionArgs,
                MediaStore.Video.Media.DATE_TAKEN + " DESC");

        if (cursor != null && cursor.moveToFirst()) {
            FileList list = new FileList();
            list.folderFileName = fileNames[0];
            // The Images column constants name the same _id and _data columns that the Video
            // projection requests, so both indexes are found.
            int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
            int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
            do {
                // Adds ids to the list in cursor order, newest taken first, each mapped to its
                // path.
                long imageId = cursor.getLong(idIndex);
                String path = cursor.getString(dataIndex);
                list.imagePathCacheMap.put(imageId, path);
                list.imagePathCacheList.add(imageId);
            } while (cursor.moveToNext());
            // The list holds only values already read from the cursor, so closing the cursor after
            // sending leaves the list intact.
            Message msg = new Message();
            msg.what = -1;
            msg.obj = list;
            handler.sendMessage(msg);
            if (cursor != null) {
                cursor.close();
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
            Message err = new Message();
            err.what = -2;
            handler.sendMessage(err);
        }
        return null;
    }
    @Override
    protected void onPostExecute(Object o) {

    }
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
