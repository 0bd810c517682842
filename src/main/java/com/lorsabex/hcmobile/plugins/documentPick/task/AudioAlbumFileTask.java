/*
 * Reads each audio row from the device's external MediaStore, orders the rows by newest
 * modification first and reports them to a Handler as the phone-audio group, which is kept in slot
 * 0 of BitmapList.audioCacheList. doInBackground fills the id and path lists from the cursor,
 * sorts the paths, pairs the ids back to them and calls folderFile. folderFile drops missing or
 * empty files and merges the rest with the slot 0 cache. A -1 message carries the resulting list
 * and a -2 message means nothing was found. The cache is not written here.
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

import com.lorsabex.hcmobile.plugins.documentPick.util.BitmapList;
import com.lorsabex.hcmobile.plugins.documentPick.util.FileList;
import com.lorsabex.hcmobile.plugins.file.BitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AudioAlbumFileTask extends AsyncTask<Object, Integer, Object> {
    private Context mContext;
    private ContentResolver mContentResolver;
    private Handler handler;
    private String[] fileNames = {"手机音频", "应用音频"};
    List<String> pathList = new ArrayList<>();
    List<Long> idList = new ArrayList<>();

    List<String> pathTempList = new ArrayList<>();
    List<Long> idTempList = new ArrayList<>();

    public AudioAlbumFileTask(Context context, Handler mhandler) {
        mContext = context;
        handler = mhandler;
        mContentResolver = mContext.getContentResolver();
    }

    @Override
    protected Object doInBackground(Object... params) {
        String[] musicProjection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA};
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // query returns null when the provider is unavailable; that counts as no audio.
        Cursor cursor = mContentResolver.query(musicUri, musicProjection, null, null,
                MediaStore.Audio.Media.TITLE_KEY);
        // moveToFirst returns false for an empty cursor, so both a null and an empty query take
        // the else branch.
        if (cursor != null && cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            do {
                // Here the id is the MediaStore _ID, so cached and scanned entries are matched by
                // row id, while their order still comes from file modification times.
                long fileId = cursor.getLong(idIndex);
                String filePath = cursor.getString(dataIndex);
                idTempList.add(fileId);
                pathTempList.add(filePath);
                pathList.add(filePath);
            } while (cursor.moveToNext());

            // The query's TITLE_KEY order only sets the scan order in the temp lists. The order
            // that is reported is newest modification first, because rhs is compared to lhs.
            Collections.sort(pathList, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    Long lhdate = new File(lhs).lastModified();
                    Long rhdate = new File(rhs).lastModified();
                    return rhdate.compareTo(lhdate);
                }
            });

            // Rebuilds idList in sorted order by finding each path's first position in the
            // unsorted list.
            for (String s : pathList){
                if(pathTempList.contains(s)){
                    int i = pathTempList.indexOf(s);
                    idList.add(idTempList.get(i));
                }
            }

            folderFile();

            // The cursor is closed only after folderFile has sent its message.
            if (cursor != null) {
                cursor.close();
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // With no rows, -2 is sent only when slot 0 is missing or empty. A filled cache gets
            // no message, so the receiver keeps showing what it already has.
            if ((BitmapList.audioCacheList.size() <= 0) || (BitmapList.audioCacheList.get(0).imagePathCacheList.size() <= 0)) {
                Message message = new Message();
                message.what = -2;
                handler.sendMessage(message);
                return null;
            }
        }
        return null;
    }

    /**
     * 收集目录下的文件，只进入名为 audio 的子目录，以修改时间作为id
     */
    private void saveAudioFile(File file) {
        File[] files = file.listFiles();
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
        fileList.folderFileName = fileNames[0];
        // A row is kept only if getFolderFileName is non-null and the file still exists with at
        // least one byte, so stale MediaStore rows are dropped.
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
        /*没有找到文件且没有缓存时通知*/
        if (fileList.imagePathCacheList.size() <= 0) {
            // && binds tighter than ||, so this reads: no slots at all, or slot 0 present with no
            // ids. A non-empty cache falls through, and the merge below then sends -1 with only
            // the cached files that are still on disk.
            if ((BitmapList.audioCacheList.size() == 0) || (BitmapList.audioCacheList.size() > 0) && (BitmapList.audioCacheList.get(0).imagePathCacheList.size() == 0)) {
                Message message = new Message();
                message.what = -2;
                handler.sendMessage(message);
                return;
            }
        }

        // The merge starts from the cached slot 0 order, minus files that have vanished or become
        // empty, and keeps their thumbnails and folder name. Each scanned id is then matched or
        // placed.
        if ((BitmapList.audioCacheList.size() > 0) && (BitmapList.audioCacheList.get(0).imagePathCacheList.size() > 0)) {//已经存在缓存集合了
            FileList fileListOne = new FileList();
            FileList AlbumFileList = BitmapList.audioCacheList.get(0);//缓存集合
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
                // A scanned id counts as new only after it has been compared with the last cached
                // id without a match. A match just refreshes the stored path.
                for (int index1 = 0; index1 < albumFileSize; index1++) {
                    Long Oldid = AlbumFileList.imagePathCacheList.get(index1);
                    if (Oldid.longValue() == fileListid.longValue()) {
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
                        // With kept times 90 and 70, a file at 95 goes to the front, a file at 80
                        // is scanned from index 1 and lands before 70, and a file at 60 is
                        // appended. If every kept file after index 0 has the new file's time, the
                        // loop finds nothing older and adds no id.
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

                        // The path is mapped even when the loop above added no id.
                        fileListOne.imagePathCacheMap.put(fileListid, fileList.imagePathCacheMap.get(fileListid));//缓存集合文件路径
                        break;
                    }
                }
            }
            Message message = new Message();
            // -1 carries the merged list, which the receiver stores in slot 0 while keeping that
            // slot's isShow.
            message.what = -1;//合并缓存后返回
            message.obj = fileListOne;
            handler.sendMessage(message);
        } else {
            Message message = new Message();
            message.what = -1;//无缓存时返回
            message.obj = fileList;
            handler.sendMessage(message);
        }
    }
}
