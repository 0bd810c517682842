/*
 * Receives one result: code 1 with data on success, otherwise an error.
 */
package com.selnevan.ocr.plugin;

public interface OcrCallback {
    void result(int code, Object data);
}
