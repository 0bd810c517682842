/*
 * Receives a status, 1 for success or -1 for failure, and its payload.
 */
package com.selnevan.face;

public interface RespoCallback {
    public void  result(int status, Object msg);
}
