package com.lorsabex.hcmobile.plugins.camera;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.plugins.file.BitmapUtil;
import com.lorsabex.hcmobile.plugins.file.FileUtils;
import com.lorsabex.hcmobile.plugins.file.LocalFilesystemURL;
import com.lorsabex.hcmobile.util.FileUtil;
import com.lorsabex.hcmobile.util.Util;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.common.FileResult;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes photos and records videos with the system camera and returns the captured files.
 */
public class Camera extends CordovaPlugin {

    /**
     * All four permissions are requested together for both photo and video capture.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission
            .WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    private static final int CAPTURE_IMAGE = 1;
    private static final int CAPTURE_VIDEO = 2;
    private static final int CAPTURE_NO_MEDIA_FILES = 3;

    private static final String VIDEO_3GPP = "video/3gpp";
    private static final String AUDIO_3GPP = "audio/3gpp";

    private final PendingRequests pendingRequests = new PendingRequests();

    /**
     * Gallery image count taken before capture; checkForDuplicateImage compares against it.
     */
    private int numPics;

    /**
     * 0 writes captures under DCIM/Camera on external storage, 1 under the app's external cache
     * directory; set from argument 0 on each call.
     */
    private int iPath = 0;
    private String originPath = null;
    private Uri originUri;

    private int maxSize;
    /**
     * True while a capture activity is open; onOverrideUrlLoading then returns true to block
     * WebView navigation until a result arrives.
     */
    private boolean isProces = false;
    /**
     * Constructor.
     */
    public Camera() {
    }

    @Override
    public boolean onOverrideUrlLoading(String url) {
        return isProces;
    }


    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        try {
            // Argument 0 true selects the gallery folder; argument 1 is the compression target,
            // default 256.
            this.iPath = args.optBoolean(0, false) ? 0 : 1;
            this.maxSize = args.optInt(1, 256);
            switch (action) {
                case "takePhoto":
                    captureImage(this.pendingRequests.createRequest(CAPTURE_IMAGE, null, callbackContext), callbackContext);
                    break;
                case "shootVideo":
                    captureVideo(this.pendingRequests.createRequest(CAPTURE_VIDEO, null, callbackContext), callbackContext);
                    break;
                default:
                    callbackContext.error("方法声明未定义 请重试");
                    return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void captureImage(final PendingRequests.Request req, final CallbackContext callbackContext) {
        Util.askPermission(cordova.getActivity(), PERMISSIONS, "程序需要相机权限").subscribe(new SingleObserver<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                // Counted before the camera opens so a second new gallery entry can be detected
                // and removed afterwards.
                numPics = queryImgDB(whichContentStore()).getCount();

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                Date date = new Date();

                originPath = null;
                if (iPath == 0) {
                    originPath = Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + date.getTime() + ".jpg";
                } else if (iPath == 1) {
                    originPath = cordova.getActivity().getExternalCacheDir().getAbsolutePath() + "/image";
                    originPath += "/" + date.getTime() + ".jpg";
                }
                File file = new File(originPath);
                FileUtil.ensureFileExist(file, false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    originUri = FileProvider.getUriForFile(cordova.getActivity(), HcmobileApp.getApplication().getPackageName() + ".provider", file);
                } else {
                    originUri = Uri.fromFile(file);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, originUri);
                cordova.startActivityForResult(Camera.this, intent, req.requestCode);
                isProces = true;

            }

            @Override
            public void onError(Throwable e) {
                if (callbackContext != null) {
                    // Repeated captures pass a null context, so a permission error is then not
                    // reported.
                    callbackContext.error("缺失权限");
                }
            }
        });

    }

    private void captureVideo(final PendingRequests.Request req, final CallbackContext callbackContext) {
        Util.askPermission(cordova.getActivity(), PERMISSIONS, "需要权限").subscribe(new SingleObserver<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, req.duration);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, req.quality);

                Date date = new Date();
                if (iPath == 0) {
                    originPath = Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + date.getTime() + ".mp4";
                } else {
                    originPath = cordova.getActivity().getExternalCacheDir().getAbsolutePath() + "/video";
                    originPath += "/" + date.getTime() + ".mp4";
                    FileUtil.ensureFileExist(new File(originPath), false);
                }

                File file = new File(originPath);
                FileUtil.ensureFileExist(file, false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    originUri = FileProvider.getUriForFile(cordova.getActivity(), HcmobileApp.getApplication().getPackageName() + ".provider", file);
                } else {
                    originUri = Uri.fromFile(file);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, originUri);

                cordova.startActivityForResult(Camera.this, intent, req.requestCode);
                isProces = true;

            }

            @Override
            public void onError(Throwable e) {
                if (callbackContext != null) {
                    callbackContext.error("缺失权限");
                }
            }
        });

    }

    /**
     * Called when the camera view exits.
     *
     * @param requestCode The request code originally supplied to startActivityForResult(),
     *                    allowing you to identify who this result came from.
     * @param resultCode  The integer result code returned by the child activity through its setResult().
     * @param intent      An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        // Cleared first so navigation resumes whatever the result.
        isProces = false;
        final PendingRequests.Request req = pendingRequests.get(requestCode);

        // Result received okay
        if (resultCode == Activity.RESULT_OK) {
            Runnable processActivityResult = new Runnable() {
                @Override
                public void run() {
                    switch (req.action) {
                        case CAPTURE_IMAGE:
                            try {
                                onImageActivityResult(req);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case CAPTURE_VIDEO:
                            try {
                                onVideoActivityResult(req, intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            };

            // Compression and thumbnail work runs off the UI thread.
            this.cordova.getThreadPool().execute(processActivityResult);
        }
        // If canceled
        else if (resultCode == Activity.RESULT_CANCELED) {
            // If we have partial results send them back to the user
            if (req.results.length() > 0) {
                try {
                    pendingRequests.resolveWithSuccess(req);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // user canceled the action
            else {
                pendingRequests.resolveWithFailure(req, createErrorObject(CAPTURE_NO_MEDIA_FILES, "Canceled."));
            }
        }
        // If something else
        else {
            // If we have partial results send them back to the user
            if (req.results.length() > 0) {
                try {
                    pendingRequests.resolveWithSuccess(req);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // something bad happened
            else {
                pendingRequests.resolveWithFailure(req, createErrorObject(CAPTURE_NO_MEDIA_FILES, "Did not complete!"));
            }
        }
    }


    /**
     * Called when the camera is in image capture mode.
     */
    public void onImageActivityResult(PendingRequests.Request req) throws JSONException {
        // Add image to results
        req.results.put(createMediaFile(originUri, CAPTURE_IMAGE));

        // Runs after the result is added, while numPics still holds the pre-capture count.
        checkForDuplicateImage();

        // Loops into another capture until the request's limit is reached.
        if (req.results.length() >= req.limit) {
            // Send Uri back to JavaScript for viewing image
            pendingRequests.resolveWithSuccess(req);
        } else {
            // still need to capture more images
            captureImage(req, null);
        }
    }

    /**
     * Called when the video view exits.
     */
    public void onVideoActivityResult(PendingRequests.Request req, Intent intent) throws JSONException {
        // Get the uri of the video clip
        Uri data = intent != null ? intent.getData() : null;

        // If we don't have a valid video uri
        if (data == null || !"file".equals(data.getScheme())) {
            // With no returned file URI the output file the capture was asked to write is used;
            // the null check below fires only when that is unknown too.
            data = originUri;
        }

        if (data == null) {
            pendingRequests.resolveWithFailure(req, createErrorObject(CAPTURE_NO_MEDIA_FILES, "Error: data is null"));
            return;
        }

        // Add the video file to the results
        req.results.put(createMediaFile(data, CAPTURE_VIDEO));

        if (req.results.length() >= req.limit) {
            // Send Uri back to JavaScript for viewing video
            pendingRequests.resolveWithSuccess(req);
        } else {
            // still need to capture more video clips
            captureVideo(req, null);
        }
    }

    /**
     * Creates a JSONObject that represents a File from the Uri
     *
     * @param type 图片类型
     * @param uri  the Uri of the audio/image/video
     * @return a JSONObject that represents a File
     */
    private JSONObject createMediaFile(Uri uri, int type) {
        JSONObject obj = new JSONObject();
        File file;
        if (type == CAPTURE_IMAGE) {
            // From N on the given URI is a content URI, so the known path in originPath is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                file = new File(originPath);
            } else {
                file = new File(uri.getPath());
            }
            Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
            // The compression size is never below 150, whatever argument 1 was.
            options.size = Math.max(150, this.maxSize);
            FileResult result = Tiny.getInstance().source(file).asFile().withOptions(options).compressSync();
            if (result != null && result.success) {
                File file_tiny = new File(result.outfile);
                if (file_tiny.exists()) {
                    // The compressed output replaces the original capture file, and the temporary
                    // output is removed.
                    FileUtil.copy(file_tiny, file);
                    FileUtil.deleteFile(file_tiny);
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                file = new File(originPath);
            } else {
                file = new File(uri.getPath());
            }
        }
        // The plugin manager is reached through a getPluginManager method or, failing that, a
        // public pluginManager field; if both fail pm stays null and the File lookup throws.
        Class<?> webviewClass = webView.getClass();
        PluginManager pm = null;
        try {
            Method gpm = webviewClass.getMethod("getPluginManager");
            pm = (PluginManager) gpm.invoke(webView);
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
        if (pm == null) {
            try {
                Field pmf = webviewClass.getField("pluginManager");
                pm = (PluginManager) pmf.get(webView);
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
            }
        }

        FileUtils filePlugin = (FileUtils) pm.getPlugin("File");
        LocalFilesystemURL url = filePlugin.filesystemURLforLocalPath(file.getAbsolutePath());

        try {
            obj.put("name", file.getName());
            obj.put("fullPath", Uri.fromFile(file));
            if (url != null) {
                obj.put("localURL", url.toString());
            }
            // .3gp and .3gpp files are always reported as video/3gpp.
            if (file.getAbsoluteFile().toString().endsWith(".3gp") || file.getAbsoluteFile().toString().endsWith(".3gpp")) {
                obj.put("type", VIDEO_3GPP);
            } else {
                obj.put("type", FileHelper.getMimeType(Uri.fromFile(file), this.cordova));
            }

            obj.put("lastModifiedDate", file.lastModified());
            obj.put("size", file.length());
            String filePath = file.getAbsolutePath();//文件路径
            ContentValues values = new ContentValues();
            String mediaPath = null;
            ContentResolver cr = cordova.getActivity().getContentResolver();
            String thumbnailPath = BitmapUtil.getAppPath(cordova.getActivity()) + "/thumbnail/";
            File imageThumbnailDir = new File(thumbnailPath);
            if (!imageThumbnailDir.exists()) {
                imageThumbnailDir.mkdirs();
            }
            if (obj.getString("type").contains("image")) {
                // Only captures saved under DCIM are handed to the media scanner, so they
                // appear in the gallery.
                if (iPath == 0 && originPath.contains("DCIM")) {
                    MediaScannerConnection.scanFile(cordova.getActivity(), new String[]{originPath}, null, null);

                }
                //保存图片到缓存目录
                thumbnailPath += BitmapUtil.getFileName(filePath);
                File imageThumbnail = new File(thumbnailPath);
                if (!imageThumbnail.exists()) {
                    // Thumbnails are cached by file name and reused if present.
                    Bitmap mico = BitmapUtil.getMicoBitmap(filePath, 100);
                    if (mico != null) {
                        BitmapUtil.saveBitmap(thumbnailPath, mico);
                    }
                }
                mediaPath = thumbnailPath;
            } else if (obj.getString("type").contains("video")) {
                if (iPath == 0 && filePath.contains("DCIM")) {
                    MediaScannerConnection.scanFile(cordova.getActivity(), new String[]{filePath}, null, null);
                }
                //创建视频缩略图
                thumbnailPath += BitmapUtil.getFileNameOnly(filePath) + ".jpg";
                File vedioThumbnail = new File(thumbnailPath);
                if (!vedioThumbnail.exists()) {
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MICRO_KIND);
                    if (bitmap != null) {
                        BitmapUtil.saveBitmap(thumbnailPath, bitmap);
                    }
                }
                mediaPath = thumbnailPath;
            }
            if (mediaPath != null) {
                LocalFilesystemURL urlThumb = filePlugin.filesystemURLforLocalPath(mediaPath);
                obj.put("thumbLocalURL", urlThumb.toString());
            }
        } catch (JSONException e) {
            // This should never happen
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Creates a JSONObject with the Cordova error codes.
     *
     * @param errorCode the error code
     * @param message   error message
     * @return JSONObject containing the Cordova error code and message.
     */
    private JSONObject createErrorObject(int errorCode, String message) {
        JSONObject errorObj = new JSONObject();
        try {
            errorObj.put("code", errorCode);
            errorObj.put("message", message);
        } catch (JSONException e) {
            // This will never happen.
        }
        return errorObj;
    }

    /*
     * Queries the image ids in the given content store
     */
    private Cursor queryImgDB(Uri contentStore) {
        return cordova.getActivity().getContentResolver().query(contentStore, new String[]{MediaStore.Images.Media._ID}, null, null, null);
    }

    /*
     * Removes a duplicate image from the Gallery when two new entries appeared
     * after the capture
     */
    private void checkForDuplicateImage() {
        Uri contentStore = whichContentStore();
        Cursor cursor = queryImgDB(contentStore);
        int currentNumOfImages = cursor.getCount();

        // Exactly two new gallery rows mean the camera saved an extra copy; the row whose id is
        // one below the newest is deleted.
        if (currentNumOfImages - numPics == 2) {
            cursor.moveToLast();
            int id = Integer.valueOf(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID))) - 1;
            Uri uri = Uri.parse(contentStore + "/" + id);
            cordova.getActivity().getContentResolver().delete(uri, null, null);
        }
    }

    /**
     * Determine if we are storing the images in internal or external storage
     *
     * @return Uri
     */
    private Uri whichContentStore() {
        // Uses the external image store only while external storage is mounted.
        return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.INTERNAL_CONTENT_URI;
    }


    /*
     * The webview engine has been kept alive, but the current Activity has
     * been destroyed.  We need to reload the state from the PendingRequests
     * cache.
     */
    @Override
    public Bundle onSaveInstanceState() {
        // Pending requests are saved so a result can be matched after the activity is recreated.
        return this.pendingRequests.toBundle();
    }

    @Override
    public void onRestoreStateForActivityResult(Bundle state, CallbackContext callbackContext) {
        this.pendingRequests.setLastSavedState(state, callbackContext);
    }

}
