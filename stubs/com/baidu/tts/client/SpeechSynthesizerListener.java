/*
 * Stand-in for the Baidu TTS SDK (com.baidu.tts.client), which is not served on Maven Central.
 */
package com.baidu.tts.client;

/** Synthesis and playback callbacks, called on the synthesizer's own thread. */
public interface SpeechSynthesizerListener {

    void onSynthesizeStart(String utteranceId);

    /** A chunk of 16 kHz mono 16-bit PCM; startIndex and endIndex locate it in the text. */
    void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int startIndex, int endIndex);

    void onSynthesizeFinish(String utteranceId);

    void onSpeechStart(String utteranceId);

    void onSpeechProgressChanged(String utteranceId, int progress);

    void onSpeechFinish(String utteranceId);

    void onError(String utteranceId, SpeechError error);
}
