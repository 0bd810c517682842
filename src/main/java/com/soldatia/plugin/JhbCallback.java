/*
 * Carries an integer result code and an untyped payload back to whoever started an asynchronous
 * step.
 */
package com.soldatia.plugin;

public interface JhbCallback {
    void result(int code, Object data);
}
