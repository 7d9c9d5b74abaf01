package com.touch;

import java.io.File;

/**
 * Stands in for the SoundTouch library's Android wrapper (com.touch.SoundTouch): processFile
 * hands a WAV file on to Debian's soundstretch, with the speed as a rate change (tempo and pitch
 * together) and the pitch in semitones.
 */
public class SoundTouch {

    private float speed = 1f;
    private float pitchSemiTones;

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setPitchSemiTones(float pitchSemiTones) {
        this.pitchSemiTones = pitchSemiTones;
    }

    /** Writes the processed WAV; returns 0 on success, -1 on failure. */
    public int processFile(String inputFile, String outputFile) {
        try {
            Process process = new ProcessBuilder("soundstretch", inputFile, outputFile,
                    "-rate=" + (speed - 1f) * 100f, "-pitch=" + pitchSemiTones)
                    .redirectInput(new File("/dev/null"))
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            return process.waitFor() == 0 ? 0 : -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
