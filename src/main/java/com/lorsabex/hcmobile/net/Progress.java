package com.lorsabex.hcmobile.net;

/**
 * How far a download has come: progress of this file, progressTootle of all files of the same call
 * (each 0 to 1).
 */
public class Progress {
    public float progress;
    /**
     * Worked out as (index + progress) / count, index counting from 0.
     */
    public float progressTootle;

    public Progress(float progress, float progressTootle) {
        this.progress = progress;
        this.progressTootle = progressTootle;
    }
}
