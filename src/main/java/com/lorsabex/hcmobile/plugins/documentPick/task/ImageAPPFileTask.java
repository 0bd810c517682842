/*
 * Scans the app's external cache directory for images and hands the result to a Handler, merged
 * with entry 1 of BitmapList.photoCacheList when that entry holds items. doInBackground walks the
 * directory tree with saveImageFile, orders the found paths newest first and pairs each path with
 * an id taken from its modification time. folderFile then filters these files, merges them with
 * the cached entry and sends one message. The four list fields are filled in that order, read by
 * folderFile and never cleared, which fits AsyncTask's rule of one run per instance.
 */
package com.lorsabex.hcmobile.plugins.documentPick.task;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.lorsabex.hcmobile.plugins.documentPick.util.BitmapList;
import com.lorsabex.hcmobile.plugins.documentPick.util.FileList;
import com.lorsabex.hcmobile.plugins.file.BitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImageAPPFileTask extends AsyncTask<Object, Integer, Object> {

    private Handler handler;
    private Context mContext;
    private String[] fileNames = {"手机相册", "应用图片"};
    private ContentResolver mContentResolver;

    /**
     * Paths ordered newest first, with their ids at the same indexes; folderFile reads both lists
     * with one index.
     */
    List<String> pathList = new ArrayList<String>();
    List<Long> idList = new ArrayList<Long>();

    /**
     * Paths and ids in scan order, aligned by index, used only to look up the id of each sorted
     * path.
     */
    List<String> pathTempList = new ArrayList<String>();
    List<Long> idTempList = new ArrayList<Long>();

    public ImageAPPFileTask(Context mContext,Handler handler) {
        this.mContext = mContext;
        this.handler = handler;
        mContentResolver = mContext.getContentResolver();
    }

    @Override
    protected Object doInBackground(Object... params) {
        // getExternalCacheDir() is null when external storage is unavailable; saveImageFile then
        // collects nothing.
        File file = mContext.getExternalCacheDir();
        saveImageFile(file);
        // Sorts newest first because compare puts s2's time before s1's: with s1 at 100 ms and s2
        // at 300 ms the result is positive, so s2 comes first.
        Collections.sort(pathList, new Comparator<String>() {
            public int compare(String s1, String s2) {
                Long time = new File(s1).lastModified();
                return Long.valueOf(new File(s2).lastModified()).compareTo(time);
            }
        });
        // Rebuilds the ids in sorted order so that idList.get(i) belongs to pathList.get(i); each
        // path occurs once in pathTempList, so indexOf finds that path's own id.
        for (String path : pathList) {
            if (pathTempList.contains(path)) {
                int temp = pathTempList.indexOf(path);
                idList.add(idTempList.get(temp));
            }
        }
        folderFile();
        return null;
    }

    //遍历图片文件
    private void saveImageFile(File dir) {
        // Takes files directly in the cache directory and enters a subdirectory only when it is
        // named image, so cache/image/image/a.jpg is found but cache/other/a.jpg is not.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.exists())
                break;
            if (file.isFile()) {
                if (file.isFile()) {
                    // The modification time in milliseconds serves as the file's id, so two files
                    // with the same time get the same id.
                    long time = file.lastModified();
                    idTempList.add(time);
                    pathTempList.add(file.getAbsolutePath());
                    pathList.add(file.getAbsolutePath());
                }
            } else {
                if (file.getName().equals("image")) {
                    saveImageFile(file);
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Object o) {

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * Sends exactly one message: code -4 with no object when the scan finds nothing and
     * photoCacheList has more than one entry; otherwise code -3 with a FileList.
     */
    private void folderFile() {
        //应用图片
        FileList list = new FileList();
        list.folderFileName = fileNames[1];
        list.isShow = false;
        //筛选应用缓存目录下的有效文件
        for(int i=0;i<idList.size();i++) {
            String path = pathList.get(i);
            long imageId =  idList.get(i);

            // Leaves out paths for which BitmapUtil.getFolderFileName returns null, and files that
            // are missing or empty.
            String folderFileName = BitmapUtil.getFolderFileName(path);
            if(folderFileName!=null) {
                File file = new File(path);
                if(file.exists()&&file.length()>0) {
                    list.imagePathCacheMap.put(imageId, path);//缓存图片地址
                    list.imagePathCacheList.add(imageId);
                }
            }
        }
        //没有扫描到文件时清空缓存
        if(list.imagePathCacheList.size()<=0) {
            if (BitmapList.photoCacheList.size() > 1 && BitmapList.photoCacheList.get(1).imagePathCacheList.size() == 0) {
                Message msg = new Message();
                msg.what = -4;
                handler.sendMessage(msg);
                return;
            } else if (BitmapList.photoCacheList.size() > 1 && BitmapList.photoCacheList.get(1).imagePathCacheList.size() > 0) {
                BitmapList.photoCacheList.get(1).imagePathCacheList.clear();
                BitmapList.photoCacheList.get(1).imagePathCacheMap.clear();
                BitmapList.photoCacheList.get(1).imagePathCacheThumbnailMap.clear();
                Message msg = new Message();
                msg.what = -4;
                handler.sendMessage(msg);
                return;
            }
        }
        // Merging starts from the cached entries whose files still exist and are non-empty,
        // keeping their order, thumbnails and folder name.
        if (BitmapList.photoCacheList.size() > 1 && BitmapList.photoCacheList.get(1).imagePathCacheList.size() > 0) {
            FileList fileList = new FileList();
            fileList.isShow = false;
            FileList cacheFileList = BitmapList.photoCacheList.get(1);

            int cacheSize = cacheFileList.imagePathCacheList.size();
            int newFileListSize = list.imagePathCacheList.size();

            for (int i = 0; i < cacheSize; i++) {
                long cacheId = cacheFileList.imagePathCacheList.get(i);
                String cachePath = cacheFileList.imagePathCacheMap.get(cacheId);
                File cacheFile = new File(cachePath);
                if (cacheFile.exists() && cacheFile.length() > 0) {
                    fileList.imagePathCacheList.add(Long.valueOf(cacheId));
                    fileList.imagePathCacheMap.put(cacheId, cacheFileList.imagePathCacheMap.get(cacheId));
                    fileList.imagePathCacheThumbnailMap.put(cacheId, cacheFileList.imagePathCacheThumbnailMap.get(cacheId));
                    fileList.folderFileName = cacheFileList.folderFileName;
                }
            }
            // Compares each scanned id with every cached id, including the ones just dropped. A
            // match only refreshes the path in the map; an unmatched id is placed once the last
            // cached id has failed.
            for (int i = 0; i < newFileListSize; i++) {
                long newFileId = list.imagePathCacheList.get(i);
                // cacheSize is at least 1 here, so the inner loop ends either at a match or at its
                // last index.
                for (int j = 0; j < cacheSize; j++) {
                    if (cacheFileList.imagePathCacheList.get(j).longValue() == newFileId) {
                        fileList.imagePathCacheMap.put(newFileId, list.imagePathCacheMap.get(newFileId));
                        break;
                    } else {
                        if (j == cacheSize - 1) {
                            String newFileIdPath = list.imagePathCacheMap.get(newFileId);
                            // With every cached file dropped the list is empty, and the new id
                            // starts it.
                            if (fileList.imagePathCacheList.isEmpty()) {
                                fileList.imagePathCacheList.add(newFileId);
                                fileList.imagePathCacheMap.put(newFileId, newFileIdPath);
                                fileList.folderFileName = list.folderFileName;
                                break;
                            }
                            String fileListFirstPath = fileList.imagePathCacheMap.get(fileList.imagePathCacheList.get(0));
                            String fileListLastPath = fileList.imagePathCacheMap.get(fileList.imagePathCacheList.get(fileList.imagePathCacheList.size() - 1));
                            File newFileIdFile = new File(newFileIdPath);
                            File fileFirstPathFile = new File(fileListFirstPath);
                            File fileListLastPathFile = new File(fileListLastPath);

                            //按修改时间插入新文件
                            if (newFileIdFile.lastModified() > fileFirstPathFile.lastModified()) {
                                fileList.imagePathCacheList.add(0, newFileId);
                            } else if (newFileIdFile.lastModified() >= fileListLastPathFile.lastModified()) {
                                for (int k = 1; k < fileList.imagePathCacheList.size(); k++) {
                                    String fileListItem = fileList.imagePathCacheMap.get(fileList.imagePathCacheList.get(k));
                                    File fileIdFile = new File(fileListItem);
                                    if (newFileIdFile.lastModified() > fileIdFile.lastModified()) {
                                        fileList.imagePathCacheList.add(k, newFileId);
                                        break;
                                    }
                                }
                            } else {
                                fileList.imagePathCacheList.add(newFileId);
                            }
                            // Each new id gets its path recorded after placement, but no thumbnail
                            // entry.
                            fileList.imagePathCacheMap.put(newFileId, list.imagePathCacheMap.get(newFileId));
                            break;
                        }
                    }
                }
            }

            // Sends the merged list, not the raw scan, with code -3.
            Message msg = new Message();
            msg.what = -3;
            msg.obj = fileList;
            handler.sendMessage(msg);
        } else {//无缓存时直接返回扫描结果
            Message msg = new Message();
            msg.what = -3;
            msg.obj = list;
            handler.sendMessage(msg);
        }
    }
}
