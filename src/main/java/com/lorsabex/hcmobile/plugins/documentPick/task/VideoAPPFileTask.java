/*
 * Collects the video files kept in the app's external cache directory and delivers them to a
 * Handler, merged with the cached app-video entry at index 1 of BitmapList.videoCacheList.
 * saveVideoFile fills the scan-order lists, doInBackground sorts the paths newest first and
 * rebuilds the ids in that order, and folderFile filters, merges and sends the result. The lists
 * are fields that are never cleared, so each instance suits a single run, which AsyncTask
 * enforces.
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

public class VideoAPPFileTask extends AsyncTask<Integer, Integer, Object> {

    private Handler handler;
    private Context mContext;
    private String[] fileNames = {"手机视频", "应用视频"};
    private ContentResolver mContentResolver;

    /**
     * Sorted paths and their ids, aligned by index for folderFile.
     */
    List<String> pathList = new ArrayList<String>();
    List<Long> idList = new ArrayList<Long>();

    /**
     * Scan-order paths and ids, used as a lookup table from path to id.
     */
    List<String> pathTempList = new ArrayList<String>();
    List<Long> idTempList = new ArrayList<Long>();

    public VideoAPPFileTask(Context mContext,Handler handler) {
        this.mContext = mContext;
        this.handler = handler;
        mContentResolver = mContext.getContentResolver();
    }

    @Override

    protected Object doInBackground(Integer... params) {
        // getExternalCacheDir() is null when external storage is missing; saveVideoFile then
        // collects nothing.
        File file = mContext.getExternalCacheDir();
        saveVideoFile(file);
        // Sorts descending by lastModified: with s1 at 500 ms and s2 at 900 ms, compare returns a
        // positive value and s2 sorts first. The times are read again here, not taken from
        // idTempList.
        Collections.sort(pathList, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                Long time = new File(s1).lastModified();
                return Long.valueOf(new File(s2).lastModified()).compareTo(time);
            }
        });
        // Each path occurs once in pathTempList, so indexOf finds its own id and idList ends up as
        // long as pathList.
        for (String path : pathList) {
            if (pathTempList.contains(path)) {
                int temp = pathTempList.indexOf(path);
                idList.add(idTempList.get(temp));
            }
        }
        folderFile();
        return null;
    }

    //遍历视频
    private void saveVideoFile(File dir) {
        // Gathers only top-level files and files under subdirectories named video, at any depth
        // through further video folders.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.exists())
                break;
            if (file.isFile()) {
                if (file.isFile()) {
                    // The id is the file's modification time in milliseconds, not a MediaStore id.
                    long time = file.lastModified();
                    idTempList.add(time);
                    pathTempList.add(file.getAbsolutePath());
                    pathList.add(file.getAbsolutePath());
                }
            } else {
                if (file.getName().equals("video")) {
                    saveVideoFile(file);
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
     * Builds the app-video FileList from the sorted scan and reconciles it with entry 1 of
     * videoCacheList. It then sends either code -3 with a list or code -4 with no object.
     */
    private void folderFile() {
        //应用视频
        FileList list = new FileList();
        list.folderFileName = fileNames[1];
        list.isShow = false;
        //筛选应用缓存目录下的有效文件
        for(int i=0;i<idList.size();i++) {
            String path = pathList.get(i);
            long imageId =  idList.get(i);

            // A file counts only if getFolderFileName gives a name and the file exists with at
            // least one byte.
            String folderFileName = BitmapUtil.getFolderFileName(path);
            if(folderFileName!=null) {
                File file = new File(path);
                if(file.exists()&&file.length()>0) {
                    list.imagePathCacheMap.put(imageId, path);//缓存视频地址
                    list.imagePathCacheList.add(imageId);
                }
            }
        }
        //没有扫描到文件时清空缓存
        if(list.imagePathCacheList.size()<=0) {
            if (BitmapList.videoCacheList.size() > 1 && BitmapList.videoCacheList.get(1).imagePathCacheList.size() == 0) {
                Message msg = new Message();
                msg.what = -4;
                handler.sendMessage(msg);
                return;
            } else if (BitmapList.videoCacheList.size() > 1 && BitmapList.videoCacheList.get(1).imagePathCacheList.size() > 0) {
                BitmapList.videoCacheList.get(1).imagePathCacheList.clear();
                BitmapList.videoCacheList.get(1).imagePathCacheMap.clear();
                BitmapList.videoCacheList.get(1).imagePathCacheThumbnailMap.clear();
                Message msg = new Message();
                msg.what = -4;
                handler.sendMessage(msg);
                return;
            }
        }
        // A non-empty entry 1 triggers the merge: surviving cached items keep their order and
        // thumbnails, and new items are placed around them.
        if (BitmapList.videoCacheList.size() > 1 && BitmapList.videoCacheList.get(1).imagePathCacheList.size() > 0) {
            FileList fileList = new FileList();
            fileList.isShow = false;
            FileList cacheFileList = BitmapList.videoCacheList.get(1);

            int cacheSize = cacheFileList.imagePathCacheList.size();
            int newFileListSize = list.imagePathCacheList.size();

            // Drops cached items whose file is gone or empty; the folder name is copied from the
            // cache as long as at least one item survives.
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
            for (int i = 0; i < newFileListSize; i++) {
                long newFileId = list.imagePathCacheList.get(i);
                // Because a match breaks the loop, the branch at the last index is reached only
                // when no cached id equals newFileId.
                for (int j = 0; j < cacheSize; j++) {
                    if (cacheFileList.imagePathCacheList.get(j).longValue() == newFileId) {
                        fileList.imagePathCacheMap.put(newFileId, list.imagePathCacheMap.get(newFileId));
                        break;
                    } else {
                        if (j == cacheSize - 1) {
                            String newFileIdPath = list.imagePathCacheMap.get(newFileId);
                            // With no cached entry left the list is empty, and the new id starts it.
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
                            // Maps the path after placement; new items get no thumbnail entry.
                            fileList.imagePathCacheMap.put(newFileId, list.imagePathCacheMap.get(newFileId));
                            break;
                        }
                    }
                }
            }

            // The merged list goes out with code -3 in place of the raw scan.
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
