package com.syvivel.ffmpeg;

/**
 * Receives the native run's progress; (-1000, -1000) reports a failed run.
 */
public interface OnCutMusicListener {

    void callback(int progress, int max);
}
