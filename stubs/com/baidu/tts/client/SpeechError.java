/*
 * Stand-in for the Baidu TTS SDK (com.baidu.tts.client), which is not served on Maven Central.
 */
package com.baidu.tts.client;

/** A failed synthesis: an error code and what went wrong. */
public class SpeechError {

    public int code;
    public String description;

    public SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        return "(" + code + ")" + description;
    }
}
