/*
 * Scans the app's external cache directory for audio files, orders them newest first and reports
 * them to a Handler as the app-audio group, which is kept in slot 1 of BitmapList.audioCacheList.
 * doInBackground collects paths and modification times, sorts the paths, pairs each path with its
 * id and then calls folderFile. folderFile drops missing or empty files and merges what is left
 * with the slot 1 cache. The merged list is sent in a -3 message. An empty scan is sent as -4 when
 * slot 1 exists, and the cache is changed here only by clearing it.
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

public class AudioAPPFileTask extends AsyncTask<Object, Integer, Object> {
    private Context mContext;
    private ContentResolver mContentResolver;
    private Handler handler;
    private String[] fileNames = {"手机音频", "应用音频"};
    /**
     * pathList is the one that gets sorted. pathTempList and idTempList keep scan order so that
     * each path's id can be found again after the sort.
     */
    List<String> pathList = new ArrayList<>();
    List<Long> idList = new ArrayList<>();

    List<String> pathTempList = new ArrayList<>();
    List<Long> idTempList = new ArrayList<>();

    public AudioAPPFileTask(Context context, Handler mhandler) {
        mContext = context;
        handler = mhandler;
        mContentResolver = mContext.getContentResolver();
    }


    @Override
    protected Object doInBackground(Object... params) {
        // getExternalCacheDir returns null when external storage is unavailable; saveAudioFile
        // then collects nothing.
        saveAudioFile(mContext.getExternalCacheDir());
        // Sorts newest first, because rhs is compared to lhs: a file modified at 200 sorts before
        // one modified at 100. Each comparison reads both files' times from disk.
        Collections.sort(pathList, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                Long lhdate = new File(lhs).lastModified();
                Long rhdate = new File(rhs).lastModified();
                return rhdate.compareTo(lhdate);
            }
        });

        // Rebuilds idList in the sorted order. The scan visits each file once, so each absolute
        // path appears once in pathTempList and indexOf finds its own id.
        for (String s : pathList){
            if(pathTempList.contains(s)){
                int i = pathTempList.indexOf(s);
                idList.add(idTempList.get(i));
            }
        }

        folderFile();
        return null;
    }

    /**
     * 收集目录下的文件，只进入名为 audio 的子目录，以修改时间作为id
     */
    private void saveAudioFile(File file) {
        // A null directory, or one that listFiles cannot read, yields nothing. Files directly in
        // the given folder are collected too, and at each level only subfolders named audio are
        // entered.
        File[] files = file == null ? null : file.listFiles();
        if (files == null) {
            return;
        }
        for (File fil : files) {
            if (fil.exists()) {
                if (fil.isFile()) {
                    if (fil.isFile()) {
                        long lastTime = fil.lastModified();
                        idTempList.add(lastTime);
                        pathTempList.add(fil.getAbsolutePath());
                        pathList.add(fil.getAbsolutePath());
                    }
                } else {
                    if (fil.getName().equals("audio")){
                        saveAudioFile(fil);
                    }
                }
            } else {
                // At the first entry that no longer exists, the rest of this folder is skipped.
                break;
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object o) {

    }

    private void folderFile() {
        FileList fileList = new FileList();
        fileList.folderFileName = fileNames[1];
        fileList.isShow = false;
        // idList and pathList share indexes here, both in newest-first order. A file is kept only
        // if getFolderFileName is non-null and the file still exists with at least one byte.
        for (int index = 0; index < idList.size(); index++) {
            String path = pathList.get(index);
            Long id = idList.get(index);
            String folderFileName = BitmapUtil.getFolderFileName(path);
            if (folderFileName != null) {
                File file = new File(path);
                if (file.exists()) {
                    long size = file.length();
                    if (size > 0) {
                        fileList.imagePathCacheMap.put(id, path);
                        fileList.imagePathCacheList.add(id);
                    }
                }
            }
        }
        /*没有找到文件时，清空已有缓存并通知*/
        if (fileList.imagePathCacheList.size() <= 0) {
            if ((BitmapList.audioCacheList.size() > 1) && (BitmapList.audioCacheList.get(1).imagePathCacheList.size() == 0)) {
                Message message = new Message();
                message.what = -4;
                handler.sendMessage(message);
                return;
            } else if ((BitmapList.audioCacheList.size() > 1) && (BitmapList.audioCacheList.get(1).imagePathCacheList.size() > 0)) {
                BitmapList.audioCacheList.get(1).imagePathCacheList.clear();
                BitmapList.audioCacheList.get(1).imagePathCacheMap.clear();
                BitmapList.audioCacheList.get(1).imagePathCacheThumbnailMap.clear();
                Message message = new Message();
                message.what = -4;
                handler.sendMessage(message);
                return;
            }
        }
        // The merge starts from the cached order, minus files that have vanished or become empty,
        // and keeps their thumbnails. Each scanned id is then either matched or placed by
        // modification time.
        if ((BitmapList.audioCacheList.size() > 1) && (BitmapList.audioCacheList.get(1).imagePathCacheList.size() > 0)) {//已经存在缓存集合了
            FileList fileListOne = new FileList();
            fileListOne.isShow = false;
            FileList AlbumFileList = BitmapList.audioCacheList.get(1);//缓存集合
            final int albumFileSize = AlbumFileList.imagePathCacheList.size();//缓存集合数据
            int fileSize = fileList.imagePathCacheList.size();
            //缓存集合数据循环,判断文件实际存在，排除不存在的文件路径
            for (int i = 0; i < albumFileSize; i++) {
                Long AlbumFileId = AlbumFileList.imagePathCacheList.get(i);
                String AlbumFilePath= AlbumFileList.imagePathCacheMap.get(AlbumFileId);
                File file = new File(AlbumFilePath);
                if (file.exists()) {
                    long size = file.length();
                    if (size > 0) {
                        fileListOne.imagePathCacheList.add(AlbumFileId);//缓存集合id
                        fileListOne.imagePathCacheMap.put(AlbumFileId, AlbumFileList.imagePathCacheMap.get(AlbumFileId));//缓存集合路径
                        fileListOne.imagePathCacheThumbnailMap.put(AlbumFileId, AlbumFileList.imagePathCacheThumbnailMap.get(AlbumFileId));//缓存集合缩放图
                        fileListOne.folderFileName = AlbumFileList.folderFileName;
                    }
                }
            }
            /*判断搜索的文件在缓存集合中是否存在，不存在时按修改时间插入到新建缓存集合的指定位置*/
            for (int index = 0; index < fileSize; index++) {
                Long fileListid = fileList.imagePathCacheList.get(index);
                // A scanned id is compared with every cached id. Only when the last cached id also
                // fails to match is the file treated as new.
                for (int index1 = 0; index1 < albumFileSize; index1++) {
                    Long Oldid = AlbumFileList.imagePathCacheList.get(index1);
                    if (Oldid.longValue() == fileListid.longValue()) {
                        // A matched id only refreshes its path. Its position and thumbnail come
                        // from the cache.
                        fileListOne.imagePathCacheMap.put(fileListid, fileList.imagePathCacheMap.get(fileListid));
                        break;
                    } else if (index1 != (albumFileSize - 1)) {
                        continue;
                    } else {
                        /*缓存中没有该id，按修改时间判断位置*/
                        String path = fileList.imagePathCacheMap.get(fileListid);
                        // With every cached file gone the list is empty, and the new id starts it.
                        if (fileListOne.imagePathCacheList.isEmpty()) {
                            fileListOne.imagePathCacheList.add(fileListid);
                            fileListOne.imagePathCacheMap.put(fileListid, path);
                            fileListOne.folderFileName = fileList.folderFileName;
                            break;
                        }
                        String firstPath = fileListOne.imagePathCacheMap.get(fileListOne.imagePathCacheList.get(0));
                        String lastPath = fileListOne.imagePathCacheMap.get(fileListOne.imagePathCacheList.get(fileListOne.imagePathCacheList.size()-1));
                        File file = new File(path);
                        File firstFile = new File(firstPath);
                        File lastFile = new File(lastPath);
                        // Insertion by time: with kept times 50, 40 and 30, a file at 60 goes to
                        // the front. A file at 45 fails the first test, is scanned from index 1
                        // and lands before 40. A file at 20 is appended.
                        if(file.lastModified() > firstFile.lastModified()){
                            fileListOne.imagePathCacheList.add(0, fileListid);
                        }else if(file.lastModified() >= lastFile.lastModified()){
                            for (int k = 1; k < fileListOne.imagePathCacheList.size(); k++){
                                String imgPath = fileListOne.imagePathCacheMap.get(fileListOne.imagePathCacheList.get(k));
                                File imgFile = new File(imgPath);
                                if(file.lastModified() > imgFile.lastModified()){
                                    fileListOne.imagePathCacheList.add(k, fileListid);
                                    break;
                                }
                            }
                        }else{
                            fileListOne.imagePathCacheList.add(fileListid);//缓存集合id
                        }
                        fileListOne.imagePathCacheMap.put(fileListid, fileList.imagePathCacheMap.get(fileListid));//缓存集合文件路径
                        break;
                    }
                }
            }
            // The receiver has to store the merged list itself; this task never puts it into
            // audioCacheList.
            Message message = new Message();
            message.what = -3;//合并缓存后返回
            message.obj = fileListOne;
            handler.sendMessage(message);
        } else {
            Message message = new Message();
            message.what = -3;//无缓存时返回
            message.obj = fileList;
            handler.sendMessage(message);
        }
    }
}
