/*
 * Full-screen viewer for a single file given as a local path or URL. show() turns a Cordova path
 * into a local one and starts the activity with path, type and title extras. Once storage
 * permission is granted, type picks the view: 0 and 1 play media, 2 shows an image with Picasso,
 * and 3 shows a document in SuperFileView, downloading it first when the path starts with http.
 * Each view is a ViewStub inflated on demand. onDestroy cancels the collected download
 * subscriptions and stops the document view.
 */
package com.lorsabex.hcmobile.plugins.documentPreview;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.lorsabex.hcmobile.MainActivity;
import com.lorsabex.hcmobile.center.dialog.TopProgressDialog;
import com.lorsabex.hcmobile.net.DownInfo;
import com.lorsabex.hcmobile.net.HttpManager;
import com.lorsabex.hcmobile.net.Progress;
import com.lorsabex.hcmobile.permissions.BasePermissionsAppCompatActivityActivity;
import com.lorsabex.hcmobile.util.FileUtil;
import com.lorsabex.hcmobile.util.Util;
import com.lorsabex.inner_hcmobile.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.Collections;
import java.util.Map;

public class FileDisplayActivity extends BasePermissionsAppCompatActivityActivity {

    private String mFilePath;

    /**
     * Display kind, 0 when the extra is missing; FileManager passes 0 for audio, 1 for video, 2
     * for photo and 3 for document.
     */
    private int type;
    /**
     * Set only when the document stub is inflated and null otherwise, hence the null check in
     * onDestroy.
     */
    private SuperFileView mSuperFileView;
    private String mTitle;
    // The document download and its progress, disposed when the screen is destroyed.
    private final CompositeDisposable mDisposables = new CompositeDisposable();


    /**
     * Casts context to MainActivity to reach its Cordova web view, so any other Context throws
     * ClassCastException.
     */
    static public void show(Context context, String path, int type, String title) {
        String filePath = FileUtil.cdvFileToLocal(((MainActivity) context).mSystemWebView.getCordovaWebView(), path);
        Intent intent = new Intent(context, FileDisplayActivity.class);
        Bundle b = new Bundle();
        b.putString("path", filePath);
        b.putInt("type", type);
        b.putString("title", title);
        intent.putExtras(b);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_display);

        Intent intent = getIntent();
        mFilePath = intent.getStringExtra("path");
        type = intent.getIntExtra("type", 0);
        mTitle = intent.getStringExtra("title");

        Log.d("powyin", "show path " + mFilePath);
        // The content view is built only after permission is granted; on refusal a toast appears
        // and no stub is inflated.
        Util.askPermission(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                "需要读写储存卡权限").observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        switchFileType();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(FileDisplayActivity.this, "无法获取读写存储卡权限", Toast.LENGTH_SHORT).show();
                    }
                });

        // Reads mFilePath at click time, so it sees any prefix change made by the show methods.
        findViewById(R.id.hc_file_manager_click_user_system).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    FileUtil.previewFileWithSystemApp(FileDisplayActivity.this, mFilePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.hc_file_manager_click_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    FileDisplayActivity.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        TextView urlView = (TextView) findViewById(R.id.hc_file_manager_url);
        urlView.setText(mFilePath);
        // The error view starts hidden and is shown only when a document download or open fails.
        findViewById(R.id.hc_file_manager_error).setVisibility(View.GONE);
    }


    /**
     * Any type outside 0 to 3 inflates nothing, leaving only the header controls.
     */
    private void switchFileType() {
        switch (type) {
            case 0:
                showMedia();
                break;
            case 1:
                showMedia();
                break;
            case 2:
                showImage();
                break;
            case 3:
                showDocument();
                break;
        }
    }


    private void showMedia() {
        Log.d("powyin", "show as showMedia" + mFilePath);
        ((ViewStub) findViewById(R.id.hc_file_vs_med)).inflate();
        // The player lives inside the inflated stub, so it can only be found after inflate().
        HcPlayer player = (HcPlayer) findViewById(R.id.hc_player);
        try {
            if(!mFilePath.startsWith("file")&&mFilePath.startsWith("/")){
                mFilePath = "file://"+mFilePath;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("powyin", "show as showMedia-2" + mFilePath);
        player.loadData(mFilePath, null);
        player.play();
    }


    private void showImage() {
        Log.d("powyin", "show as showImage" + mFilePath);
        ((ViewStub) findViewById(R.id.hc_file_vs_img)).inflate();

        ImageView imageView = (ImageView) findViewById(R.id.hc_file_manager_image);
        try {
            // As in the media branch, only a bare local path gets "file://"; http URLs stay.
            if(!mFilePath.startsWith("file")&&mFilePath.startsWith("/")){
                mFilePath = "file://"+mFilePath;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Picasso.with(this).load(mFilePath).into(imageView);

    }


    private void showDocument() {
        Log.e("powyin", "show as showDocument" + mFilePath);
        ((ViewStub) findViewById(R.id.hc_file_vs_doc)).inflate();
        mSuperFileView = (SuperFileView) findViewById(R.id.hc_file_superFileView);
        // A remote document is downloaded to a local file named from a hash of the URL and shown
        // only after the download finishes.
        if (mFilePath != null && mFilePath.startsWith("http")) {
            String key = Util.hashKey(mFilePath);
            String fileName = FileUtil.getFileNameFromUrl(mFilePath)[1];
            // A null name part is replaced by an empty string before the target file is chosen.
            final File file = FileUtil.getRandomFilePath(this, key, fileName == null ? "" : fileName, false);
            // fileDownLoad takes a URL-to-file map; this one holds just the single document.
            Map<String, File> map = Collections.singletonMap(mFilePath, file);

            mDisposables.add(HttpManager.fileDownLoad(map).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<DownInfo>() {

                        // Per-subscription flag so displayFile runs at most once, even if FINISH
                        // is emitted again.
                        boolean isOpen = false;

                        @Override
                        public void accept(DownInfo downInfo) throws Exception {
                            switch (downInfo.status) {
                                case START:
                                    TopProgressDialog.getInstance(FileDisplayActivity.this).onLoading("文件下载中");
                                    // The progress subscription joins the same disposable set, so
                                    // progress updates also stop when the activity is destroyed.
                                    mDisposables.add(downInfo.progress.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Progress>() {
                                        @Override
                                        public void accept(Progress progress) throws Exception {
                                            TopProgressDialog.getInstance(FileDisplayActivity.this).onProgress(progress.progress);
                                        }
                                    }));
                                    break;
                                case FINISH:
                                    if (!isOpen) {
                                        isOpen = true;
                                        TopProgressDialog.getInstance(FileDisplayActivity.this).onLoadSuccess("下载成功,正在打开中", false);
                                        mSuperFileView.displayFile(file);
                                        Log.e("powyin", "show " + file.getAbsolutePath());
                                    }
                                    break;
                                case ERROR:
                                    // On failure the dialog reports it and the error view is made
                                    // visible; nothing is displayed.
                                    TopProgressDialog.getInstance(FileDisplayActivity.this).onLoadFailure("文件无法下载 打开失败", false);
                                    findViewById(R.id.hc_file_manager_error).setVisibility(View.VISIBLE);
                                    break;
                            }
                        }
                    }));
        }
        // Not an else branch: a null path matches neither condition and nothing is displayed.
        if (mFilePath != null && !mFilePath.startsWith("http")) {
            try {
                if(mFilePath.startsWith("file://")){
                    mFilePath = mFilePath.substring(7);
                }

                File file = new File(mFilePath);
                // When the literal path is missing, its decoded form is tried, so
                // "/sdcard/a%20b.pdf" becomes "/sdcard/a b.pdf"; that file is passed on even if it
                // does not exist either.
                if (!file.exists()) {
                    file = new File(Uri.decode(mFilePath));
                }
                mSuperFileView.displayFile(file);
            } catch (Exception e) {
                e.printStackTrace();
                findViewById(R.id.hc_file_manager_error).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing cancels an unfinished download, so its callbacks no longer reach the destroyed
        // views or the dialog.
        mDisposables.dispose();
        if (mSuperFileView != null) {
            mSuperFileView.onStopDisplay();
        }
    }

    /**
     * In landscape a back press only rotates to portrait; a second press in portrait leaves the
     * screen.
     */
    @Override
    public void onBackPressed() {
        //处理屏幕旋转时点击返回键的问题
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //设置竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

}
