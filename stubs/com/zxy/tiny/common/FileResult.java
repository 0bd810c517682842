package com.zxy.tiny.common;

/**
 * Stands in for zxy Tiny's file result (not served here): whether the compression worked and
 * the file it wrote.
 */
public class FileResult {
    public boolean success;
    public String outfile;
}
