/*
 * Stand-in for the Baidu TTS SDK (com.baidu.tts.client), which is not served on Maven Central.
 */
package com.baidu.tts.client;

/** Synthesis mode; the stand-in synthesizes locally whatever the mode. */
public enum TtsMode {
    ONLINE
}
