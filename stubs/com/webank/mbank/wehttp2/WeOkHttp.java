package com.webank.mbank.wehttp2;

/**
 * Stand-in for WeBank's HTTP client (wehttp2): it keeps its options; the requests made through it
 * have no server here (see AuthUploadRequest).
 */
public class WeOkHttp {
    private final Config config = new Config();

    public Config config() {
        return config;
    }

    public static class Config {
        private long connectTimeout, readTimeout, writeTimeout;
        private WeLog.Level level;

        public Config timeout(long connect, long read, long write) {
            connectTimeout = connect;
            readTimeout = read;
            writeTimeout = write;
            return this;
        }

        public Config log(WeLog.Level level) {
            this.level = level;
            return this;
        }
    }
}
