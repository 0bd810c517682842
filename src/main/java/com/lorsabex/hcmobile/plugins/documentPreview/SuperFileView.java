/*
 * Shows a local file inside this frame through a TbsReaderView from the Tencent X5 SDK. The reader
 * is made on the first displayFile call and reused for later calls. When the reader declines the
 * file's extension, the file goes to FileUtil.previewFileWithSystemApp instead. onStopDisplay
 * stops the reader if one was ever made.
 */
package com.lorsabex.hcmobile.plugins.documentPreview;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.lorsabex.hcmobile.util.FileUtil;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

/**
 * 文档显示控件：X5 的 TbsReaderView 能打开该类型时在页内显示，否则交给系统应用打开
 */
public class SuperFileView extends FrameLayout implements TbsReaderView.ReaderCallback {
    private TbsReaderView mTbsReaderView;

    public SuperFileView(Context context) {
        super(context);
    }

    public SuperFileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void displayFile(File file) {
        String path = file.getAbsolutePath();
        // Index 1 of getFileNameFromUrl's result is used as the extension. A null there sends the
        // file straight to the system app.
        String ext = FileUtil.getFileNameFromUrl(path)[1];
        if (mTbsReaderView == null) {
            // Made once and added to fill this frame, with this view as its ReaderCallback.
            mTbsReaderView = new TbsReaderView(getContext(), this);
            addView(mTbsReaderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // The reader is asked about the extension in lower case, so "PDF" and "pdf" are treated
        // alike.
        if (ext != null && mTbsReaderView.preOpen(ext.toLowerCase(), false)) {
            Bundle bundle = new Bundle();
            bundle.putString(TbsReaderView.KEY_FILE_PATH, path);
            // The reader gets the file's absolute path and the app's cache folder as its temp
            // path.
            bundle.putString(TbsReaderView.KEY_TEMP_PATH, getContext().getCacheDir().getAbsolutePath());
            mTbsReaderView.openFile(bundle);
        } else {
            Log.d("powyin", "x5 can not open " + path);
            FileUtil.previewFileWithSystemApp(getContext(), path);
        }
    }

    public void onStopDisplay() {
        if (mTbsReaderView != null) {
            mTbsReaderView.onStop();
        }
    }

    /**
     * Reader callbacks are received and ignored.
     */
    @Override
    public void onCallBackAction(Integer action, Object args, Object result) {
    }
}
