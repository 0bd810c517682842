/*
 * Holds a reply made of a numeric code and a result. The result carries the applet's unique code,
 * name, logo, index and remote urls, update time, type, full-screen flag, and a list of file
 * entries, each a file string with a hash. Every field except lauchUrl is private with no setter,
 * so a reply can only be filled by code that writes fields directly. Name, logoUrl and
 * isFullScreen have no getters here.
 */
package com.lorsabex.hcmobile.plugins.local;

import java.util.List;

/**
 * 小程序详情: the server's answer to applet/detail, kept (with lauchUrl) as the mini record.
 */
public class MiniDetail {

    private int code;
    private ResultBean result;
    /**
     * Public and with no getter, so it is read and written directly on the record.
     */
    public String lauchUrl;

    public int getCode() {
        return code;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String uniqueCode;
        private String name;
        private String logoUrl;
        private String indexUrl;
        private String remoteUrl;
        private String updateTime;
        private String type;
        /**
         * Kept as a String, not a boolean, as the reply gives it.
         */
        private String isFullScreen;
        private List<FileBean> file;

        public String getUniqueCode() {
            return uniqueCode;
        }

        public String getIndexUrl() {
            return indexUrl;
        }

        public String getRemoteUrl() {
            return remoteUrl;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public String getType() {
            return type;
        }

        public List<FileBean> getFile() {
            return file;
        }

        /**
         * One entry of the file list: a file string with its hash, both read-only through getters.
         */
        public static class FileBean {
            private String file;
            private String hash;

            public String getFile() {
                return file;
            }

            public String getHash() {
                return hash;
            }
        }
    }
}
