/*
 * Declares the Java side of a native audio engine: the static block loads three native libraries,
 * and every `native` method here is resolved against them. A caller first calls `init` with a
 * source path, an optional save path, a length and a mode flag. It then drives the engine with
 * play, pause, stop and release, and with speed and effect calls. Each effect has an `update`
 * method that sets its parameters and a `remove` method that drops it. The three public callback
 * methods forward progress to whichever `OnFmodPlayListener` was set for that event, if any.
 */
package com.qualavel;

/**
 * FMOD音频处理工具类
 */

public class FmodJniUtils {
    static {
        // The libraries load in this order when the class is first initialised. If any one fails
        // to load, class initialisation fails, and every later use of the class fails too.
        System.loadLibrary("fmodL");
        System.loadLibrary("fmod");
        System.loadLibrary("sound");
    }


    //------------native方法

    /**
     * 初始化
     *
     * @param path     文件路径
     * @param savePath 保存路径
     * @param duraTion 文件长度
     * @param model    是否是保存模式
     */
    public native void init(String path, String savePath, int duraTion, boolean model);

    /**
     * 更新播放速度
     *
     * @param speed 播放速度
     */
    public native void updateSpeed(float speed);

    /**
     * 播放
     *
     * @param startTime 播放开始时间
     */
    public native void play(int startTime);

    /**
     * 暂停播放
     */
    public native void pause();

    /**
     * 播放状态
     *
     * @return 返回是否在播放状态
     */
    public native boolean isPlay();

    /**
     * 释放播放
     */
    public native void release();

    /**
     * 停止播放
     */
    public native void stop();


    /**
     * The `update`/`remove` pairs below each take raw floats with no checks on the Java side, so
     * ranges and units are whatever the native side accepts.
     */
    public native void updatePitchShift(float pitch, float fftsize);

    public native void removePitchShift();

    public native void updateITEcho(float wetDryMix, float feedBack, float leftDelay, float rightDelay);

    public native void removeITEcho();

    public native void updateChorus(float mix, float rate, float depth);

    public native void removeChorus();

    public native void updateITLowPass(float cutoff, float resonance);

    public native void removeITLowPass();

    public native void updateNormalize(float maxAmp, float fadeTime, float threshold);

    public native void removeNormalize();

    public native void updateDistortion(float level);

    public native void removeDistortion();

    public native void updateSfxReverb(float decayTime, float earlyDelay, float lateDelay, float hfReference,
                                       float hfDecayRatio, float diffusion, float density, float lowShelfFrequency,
                                       float lowShelfGain, float highCut, float earlyLateMix, float wetLevel, float dryLevel);

    public native void removeSfxReverb();

    public native void updateLowPass(float cutoff, float resonance);

    public native void removeLowPass();

    public native void updateFlange(float mix, float depth, float rate);

    public native void removeFlange();

    public native void updateEcho(float delay, float feedback, float wetLevel, float dryLevel);

    public native void removeEcho();

    public native void updateTremolo(float frequency, float depth, float shape, float skew, float duty, float square, float phase, float spread);

    public native void removeTremolo();

    public native void updateLimiter(float release, float maximizerGain, float cellingGain, float cellingEnabled);

    public native void removeLimiter();

    /**
     * @param type 波形类型
     * @param rate 频率
     */
    public native void updateOscillator(int type, float rate);

    public native void removeOscillator();

    public native void updateThreeEQ(float lowGain, float midGain, float highGain, float lowCrossover, float highCrossover, float crossoverSlope);

    public native void removeThreeEQ();


    /**
     * Holds at most one listener, replaced by `setOnInitListener`; null means the init callback is
     * ignored.
     */
    private OnFmodPlayListener onInitListener;

    /**
     * 初始化完成调用
     */
    public void initFinish(int startPosition, int duration) {
        // The listener receives (0, 0) here, not `startPosition` and `duration`, so it cannot
        // learn the length from this call.
        if (onInitListener != null) {
            onInitListener.onClick(0, 0);
        }

    }

    /**
     * Receives playback progress from `playPosition`; null means progress reports are dropped.
     */
    private OnFmodPlayListener onPlayListener;

    /**
     * 音频位置变化
     *
     * @param currentPosition 当前播放位置
     * @param duration        总长度
     */
    public void playPosition(int currentPosition, int duration) {
        if (onPlayListener != null) {
            onPlayListener.onClick(currentPosition, duration);
        }
    }

    /**
     * Receives progress from `savePosition`; it is set only through `setOnSaveListener`.
     */
    private OnFmodPlayListener onSaveListener;

    public void savePosition(int currentPosition, int duration) {
        if (onSaveListener != null) {
            onSaveListener.onClick(currentPosition, duration);
        }
    }


    /**
     * Shared callback shape for init, play and save events; `onClick` carries a position and a
     * total length.
     */
    public interface OnFmodPlayListener {
        void onClick(int currentPosition, int duration);
    }

    public void setOnInitListener(OnFmodPlayListener onInitListener) {
        this.onInitListener = onInitListener;
    }

    public void setOnSaveListener(OnFmodPlayListener onSaveListener) {
        this.onSaveListener = onSaveListener;
    }

    public void setOnPlayListener(OnFmodPlayListener onPlayListener) {
        this.onPlayListener = onPlayListener;
    }

}
