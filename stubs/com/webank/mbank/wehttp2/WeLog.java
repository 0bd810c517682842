package com.webank.mbank.wehttp2;

/** Stand-in for wehttp2's log options. */
public class WeLog {
    public enum Level {
        BODY
    }
}
