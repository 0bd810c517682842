/*
 * Pairs a file's URL with its hash, both set by the constructor. Neither can change later, since
 * the fields are private and have no setters.
 */
package com.lorsabex.hcmobile.plugins.local;

/**
 * 小程序的一个文件: its URL and hash.
 */
public class DownloadInfo {

    private String url;
    private String hash;

    public DownloadInfo(String url, String hash) {
        this.url = url;
        this.hash = hash;
    }

    public String getUrl() {
        return url;
    }

    public String getHash() {
        return hash;
    }
}
