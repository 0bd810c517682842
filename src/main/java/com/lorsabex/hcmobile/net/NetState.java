package com.lorsabex.hcmobile.net;

/**
 * The state of a download: started (its progress follows), finished, failed.
 */
public enum NetState {
    /**
     * A file served from the cache gets only FINISH.
     */
    START, FINISH, ERROR
}
