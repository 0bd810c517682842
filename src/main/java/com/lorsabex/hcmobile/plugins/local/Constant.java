/*
 * Static helpers for local files: deleting files and directory trees, listing a directory oldest
 * first, checking existence, hex MD5 of a string, and zip extraction. The methods share no state.
 * getDirAllFile gets its order from fileSortByTime, and unzip calls FileUtil.ensureFileExist for
 * each entry before writing to it.
 */
package com.lorsabex.hcmobile.plugins.local;

import android.text.TextUtils;
import android.util.Log;

import com.lorsabex.hcmobile.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class Constant {
    /**
     * Java文件操作 删除文件
     */
    public static boolean deleteFile(String fileName,String path) {
        boolean status;
        SecurityManager checker = new SecurityManager();
        File file = new File(path+fileName);
        if (file.exists()) {
            checker.checkDelete(file.toString());
            if (file.isFile()) {
                try {
                    file.delete();
                    status =  true;
                } catch (SecurityException e) {
                    e.printStackTrace();
                    status=false;
                }
            }else {
                status = false;
            }
        }else{
            status = false;
        }
        return status;
    }

    /**
     * Works depth-first, removing files and subdirectories before the directory itself, because
     * File.delete only removes an empty directory. Returns quietly for null, missing or
     * non-directory input.
     */
    public static void deleteDirWihtFile(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete(); // 删除所有文件
            else if (file.isDirectory())
                deleteDirWihtFile(file); // 递规的方式删除文件夹
        }
        dir.delete();// 删除目录本身
    }

    public static List<File> getDirAllFile(File dir){
        List<File> list = new ArrayList<>();
        File []files = dir.listFiles();
        // listFiles returns null when dir is not a directory or cannot be read, and that case
        // gives an empty list.
        if(files == null){
            return list;
        }
        for (File file : files){
            list.add(file);
        }
        fileSortByTime(list);
        return list;
    }


    /**
     * Sorts in place, oldest lastModified first; e.g. times 300, 100, 200 become 100, 200, 300.
     * Long.compare avoids the overflow that subtracting two long times and casting to int could
     * cause.
     */
    public static void fileSortByTime( List<File> list){
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                return Long.compare(file1.lastModified(), file2.lastModified());
            }
        });
    }



    /**
     * Any exception during the check, such as a denied access, counts as not existing.
     */
    public static boolean fileIsExists(String path){
        try{
            File f=new File(path);
            if(!f.exists()){
                return false;
            }
        }catch (Exception e) {
            return false;
        }
        return true;
    }

    public static String md5(String s) {
        // Null or empty input yields an empty string rather than a hash.
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(s.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                int i = b & 0xff;
                String p = Integer.toHexString(i);
                // Pads single-digit values so that each byte gives two hex digits, e.g. 10 becomes
                // "a" and then "0a", for a 32-character result.
                if (p.length() == 1) {
                    p = "0" + p;
                }

                sb.append(p);
            }

            return sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Returns true once all entries have been handled and false on any exception; files written
     * before a failure stay on disk. A file already at an entry's path is truncated and rewritten
     * by FileOutputStream.
     */
    public static boolean unzip(File zipFile, File destDir, @SuppressWarnings("unused") boolean overwrite) {
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(zipFile, "GBK");// 防止中文错误
            byte[] chunk = new byte[512];
            @SuppressWarnings("unchecked")
            Enumeration<ZipEntry> enumeration = zipfile.getEntries();
            while (enumeration.hasMoreElements()) {
                ZipEntry entry = enumeration.nextElement();
                // The canonical check below resolves "..", so with destination "/d" an entry
                // "../x" maps to "/x" and is skipped. Appending the separator also rejects
                // siblings such as "/d2" and the destination directory itself.
                File file = new File(destDir.getAbsolutePath() + "/"+ entry.getName());
                // Skip entries that would land outside the destination directory
                if (!file.getCanonicalPath().startsWith(destDir.getCanonicalPath() + File.separator)) {
                    continue;
                }
                FileUtil.ensureFileExist(file, entry.isDirectory());

                if (!entry.isDirectory()) {
                    OutputStream os = new FileOutputStream(file);
                    InputStream inputStream = zipfile.getInputStream(entry);
                    int count;
                    // Read the data.
                    while ((count = inputStream.read(chunk, 0, 512)) != -1) {
                        os.write(chunk, 0, count);
                    }
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        os.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d("powyin","uncompressed  "+file.getCanonicalPath());
                }
            }
            Log.e("解压完毕","解压完毕");
            return true;
        } catch (final Exception e) {
            e.printStackTrace();
            System.out.println("unzip fail!");
            Log.d("powyin","unzip fail!  "+zipFile);
            return false;
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
