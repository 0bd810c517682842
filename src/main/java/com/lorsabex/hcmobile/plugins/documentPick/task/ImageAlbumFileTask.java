/*
 * Lists every image that the MediaStore reports on external storage, newest taken first, and sends
 * them to a Handler as one FileList. doInBackground does the whole job on the worker thread: the
 * query rows fill the list's id order and its id-to-path map, and the outcome is sent as code -1
 * with the list or as code -2 with no object.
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

public class ImageAlbumFileTask extends AsyncTask<Integer, Integer, Object> {

    private Handler handler;
    private Context mContext;
    private String[] fileNames = {"手机相册","应用图片"};
    private ContentResolver mContentResolver;

    public ImageAlbumFileTask(Context mContext,Handler handler) {
        this.mContext = mContext;
        this.handler = handler;
        if(null != mContext) {
            mContentResolver = mContext.getContentResolver();
        }
    }

    @Override
    protected Object doInBackground(Integer... params) {
        // Without a Context there is no resolver, so the task returns without sending any message.
        if(mContentResolver == null) {
            return null;
        }
        BitmapUtil.getSDParth();
        //扫描手机所有图片
        String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // A null cursor (provider unavailable) counts as no files found.
        Cursor cursor = MediaStore.Images.Media.query(mContentResolver, uri, projection, null, null,
                MediaStore.Images.Media.DATE_TAKEN + " DESC");

        // moveToFirst fails on an empty result, so finding no images is reported the same way as a
        // failed query, with code -2.
        if (cursor != null && cursor.moveToFirst()) {
            FileList list = new FileList();
            list.folderFileName = fileNames[0];
            int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
            int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
            // Adds the ids in cursor order, so the list keeps the DATE_TAKEN descending order
            // while the map gives each id its file path.
            do {
                long imageId = cursor.getLong(idIndex);
                String path = cursor.getString(dataIndex);
                list.imagePathCacheMap.put(imageId, path);
                list.imagePathCacheList.add(imageId);
            } while (cursor.moveToNext());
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
