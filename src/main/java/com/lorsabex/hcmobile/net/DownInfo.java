package com.lorsabex.hcmobile.net;

import java.io.File;

import io.reactivex.Observable;

/**
 * One state of a file download: its url, the file it goes to, the state and, from START on, its
 * progress.
 */
public class DownInfo {
    public String url;
    /**
     * On ERROR this file has already been removed.
     */
    public File localFilePath;
    public NetState status;
    /**
     * It has completed by the time FINISH or ERROR is emitted.
     */
    public Observable<Progress> progress;

    public DownInfo(String url, File localFilePath, NetState status, Observable<Progress> progress) {
        this.url = url;
        this.localFilePath = localFilePath;
        this.status = status;
        this.progress = progress;
    }
}
