/*
 * Keeps one native engine at a time in a single field, shared by both playback and saving.
 * `initWav` and `save` each tear down any current engine before building a new one. Each wires
 * forwarding listeners that read this object's listener fields at callback time, so the setters
 * work before or after init. Both measure the file's length with `MediaPlayer` before calling
 * `init`, in non-save or save mode. `updateFmodDspSetting` turns an effect entity into update or
 * remove calls on the current engine. Play, pause, stop and query calls do nothing while no engine
 * exists.
 */
package com.qualavel;

import android.media.MediaPlayer;

import com.qualavel.entity.FmodDspEntity;

import java.io.IOException;

/**
 * Fmod主要使用类
 */

public class FmodUtils {
    /**
     * The single live engine; it becomes null after `release` or `releaseSave` succeeds and is
     * replaced by `initWav` or `save`.
     */
    private FmodJniUtils fmodJniUtils;
    private String wavPath;
    private String saveWavPath;


    /**
     * Outer listeners set by callers; the wrappers installed on each new engine look them up on
     * every callback, so replacing one takes effect at once.
     */
    private FmodJniUtils.OnFmodPlayListener onInitListener;
    private FmodJniUtils.OnFmodPlayListener onPlayListener;

    /**
     * 初始化音频
     */
    public void initWav(String wavPath) {
        // Stops and frees any previous engine, whether it came from playback or saving, before
        // this one replaces it in the shared field.
        this.release();
        this.wavPath = wavPath;
        fmodJniUtils = new FmodJniUtils();
        fmodJniUtils.setOnInitListener(new FmodJniUtils.OnFmodPlayListener() {
            @Override
            public void onClick(int currentPosition, int duration) {
                if (onInitListener != null) {
                    onInitListener.onClick(currentPosition, duration);
                }
            }
        });
        fmodJniUtils.setOnPlayListener(new FmodJniUtils.OnFmodPlayListener() {
            @Override
            public void onClick(int currentPosition, int duration) {
                if (onPlayListener != null) {
                    onPlayListener.onClick(currentPosition, duration);
                }
            }
        });
        // Passes a null save path and `false`, which selects plain playback. The length comes from
        // a blocking `MediaPlayer.prepare` on the calling thread.
        fmodJniUtils.init(wavPath, null, FmodUtils.getDuraTionFroPath(wavPath), false);

    }

    /**
     * 获取音频长度
     */
    public static int getDuraTionFroPath(String url) {
        // Returns the length reported by `MediaPlayer.getDuration`, which is in milliseconds.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            // Each of the four exceptions is printed and swallowed, so the method always goes on
            // to `getDuration` and `release` whether or not preparing worked.
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int duration = mediaPlayer.getDuration();
        mediaPlayer.release();
        return duration;

    }

    /**
     * 更新引擎设置
     */
    public boolean updateFmodDspSetting(FmodDspEntity fmodDspEntity) {
        // Applies to whichever engine is current, for playback or saving; it returns false when
        // there is none.
        return updateFmodDspSetting(fmodJniUtils, fmodDspEntity);
    }

    /**
     * Returns false only when there is no engine; otherwise it returns true after issuing every
     * call. The instance is passed in, so any engine can be configured, not only the field.
     */
    public boolean updateFmodDspSetting(FmodJniUtils fmodJniUtils, FmodDspEntity fmodDspEntity) {
        if (fmodJniUtils == null) {
            return false;
        }

        // A null entity is treated as a default `FmodDspEntity`, so speed and all eight effects
        // below are still set from its getters.
        if (fmodDspEntity == null) {
            fmodDspEntity = new FmodDspEntity();
        }
        // Speed is applied on every call, unlike the effects, which depend on whether their
        // sub-entity is present.
        fmodJniUtils.updateSpeed(fmodDspEntity.getSpeed());


        // Each of the eight effects follows the same rule: a non-null sub-entity calls `update`
        // with its values, and a null one calls `remove`. Normalize, distortion, low pass, echo,
        // limiter and three-band EQ are never touched here and keep whatever state they had.
        if (fmodDspEntity.getChorusEntity() != null) {
            fmodJniUtils.updateChorus(fmodDspEntity.getChorusEntity().getChorusMix(), fmodDspEntity.getChorusEntity().getChorusRate(), fmodDspEntity.getChorusEntity().getChorusDepth());
        } else {
            fmodJniUtils.removeChorus();
        }

        if (fmodDspEntity.getFlangeEntity() != null) {
            fmodJniUtils.updateFlange(fmodDspEntity.getFlangeEntity().getFlangeMix(), fmodDspEntity.getFlangeEntity().getFlangeDepth(), fmodDspEntity.getFlangeEntity().getFlangeRate());
        } else {
            fmodJniUtils.removeFlange();
        }

        if (fmodDspEntity.getItEchoEntity() != null) {
            fmodJniUtils.updateITEcho(fmodDspEntity.getItEchoEntity().getItEchoWetdryMix(), fmodDspEntity.getItEchoEntity().getItEchoFeedback(), fmodDspEntity.getItEchoEntity().getItEchoLeftDelay(), fmodDspEntity.getItEchoEntity().getItEchoRightDelay());
        } else {
            fmodJniUtils.removeITEcho();
        }

        if (fmodDspEntity.getItLowPassEntity() != null) {
            fmodJniUtils.updateITLowPass(fmodDspEntity.getItLowPassEntity().getITLowPassCutoff(), fmodDspEntity.getItLowPassEntity().getITLowPassResonance());
        } else {
            fmodJniUtils.removeITLowPass();
        }

        if (fmodDspEntity.getOscillatorEntity() != null) {
            fmodJniUtils.updateOscillator(fmodDspEntity.getOscillatorEntity().getOscillatorType(), fmodDspEntity.getOscillatorEntity().getOscillatorRate());
        } else {
            fmodJniUtils.removeOscillator();
        }

        if (fmodDspEntity.getPitchShiftEntity() != null) {
            fmodJniUtils.updatePitchShift(fmodDspEntity.getPitchShiftEntity().getPitchShiftPitch(), fmodDspEntity.getPitchShiftEntity().getPitchShiftFftSize());
        } else {
            fmodJniUtils.removePitchShift();
        }

        if (fmodDspEntity.getSfxReverbEntity() != null) {
            fmodJniUtils.updateSfxReverb(fmodDspEntity.getSfxReverbEntity().getSfxReverbDecayTime(), fmodDspEntity.getSfxReverbEntity().getSfxReverbEarlyDelay(), fmodDspEntity.getSfxReverbEntity().getSfxReverbLateDelay(), fmodDspEntity.getSfxReverbEntity().getSfxReverbHFReference(), fmodDspEntity.getSfxReverbEntity().getSfxReverbHFDecayRatio(), fmodDspEntity.getSfxReverbEntity().getSfxReverbDiffusion(), fmodDspEntity.getSfxReverbEntity().getSfxReverbDensity(), fmodDspEntity.getSfxReverbEntity().getSfxReverbLowshelfFrequency(), fmodDspEntity.getSfxReverbEntity().getSfxReverbLowshelfGain(), fmodDspEntity.getSfxReverbEntity().getSfxReverbHighCut(), fmodDspEntity.getSfxReverbEntity().getSfxReverbEarlyLateMix(), fmodDspEntity.getSfxReverbEntity().getSfxReverbWetLevel(), fmodDspEntity.getSfxReverbEntity().getSfxReverbDryLevel());
        } else {
            fmodJniUtils.removeSfxReverb();
        }

        if (fmodDspEntity.getTremoloEntity() != null) {
            fmodJniUtils.updateTremolo(fmodDspEntity.getTremoloEntity().getTremoloFrequency(), fmodDspEntity.getTremoloEntity().getTremoloDepth(), fmodDspEntity.getTremoloEntity().getTremoloShape(), fmodDspEntity.getTremoloEntity().getTremoloSkew(), fmodDspEntity.getTremoloEntity().getTremoloDuty(), fmodDspEntity.getTremoloEntity().getTremoloSquare(), fmodDspEntity.getTremoloEntity().getTremoloPhase(), fmodDspEntity.getTremoloEntity().getTremoloSpread());
        } else {
            fmodJniUtils.removeTremolo();
        }

        return true;
    }


    /**
     * 播放音频
     */
    public void play(int startTime) {
        // Like pause, stop and `isPlay`, this does nothing (or returns false) while no engine
        // exists.
        if (fmodJniUtils != null) {
            fmodJniUtils.play(startTime);
        }
    }

    /**
     * 暂停播放音频
     */
    public void pause() {
        if (fmodJniUtils != null) {
            fmodJniUtils.pause();
        }
    }

    /**
     * 停止播放音频
     */
    public void stop() {
        if (fmodJniUtils != null) {
            fmodJniUtils.stop();
        }
    }

    /**
     * 是否在播放状态
     */
    public boolean isPlay() {
        if (fmodJniUtils != null) {
            return fmodJniUtils.isPlay();
        }
        return false;
    }

    /**
     * 释放播放方法，FMOD-JNIUTILS不为空会释放
     */
    public void release() {
        // Stops before releasing. If either call throws, the exception is printed and the field
        // keeps the old instance, so a later `release` tries again.
        try {
            if (fmodJniUtils != null) {
                fmodJniUtils.stop();
                fmodJniUtils.release();
                fmodJniUtils = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 判断是否处于保存状态
     */
    private boolean isSaving;

    /**
     * `isSaving` is set true by `save` and changes otherwise only through `setSaving`; it gates
     * the save path's progress forwarding.
     */
    public boolean isSaving() {
        return isSaving;
    }

    public void setSaving(boolean saving) {
        isSaving = saving;
    }

    /**
     * 更新保存引擎设置
     */
    public boolean updateSaveFmodDspSetting(FmodDspEntity fmodDspEntity) {
        // Uses the same shared engine field as `updateFmodDspSetting`, so it configures whichever
        // engine is current.
        return updateFmodDspSetting(fmodJniUtils, fmodDspEntity);
    }

    /**
     * 保存音频
     *
     * @param wavPath     原音频文件
     * @param savePath    保存音频的文件
     * @param fmodDspInfo 音效参数
     */
    public void save(String wavPath, String savePath, FmodDspEntity fmodDspInfo) {
        // Any current engine, including one from `initWav`, is torn down here, so playback and
        // saving cannot run at the same time on this object.
        this.releaseSave();

        isSaving = true;
        saveWavPath = savePath;

        fmodJniUtils = new FmodJniUtils();
        fmodJniUtils.setOnInitListener(new FmodJniUtils.OnFmodPlayListener() {
            @Override
            public void onClick(int currentPosition, int duration) {
                if (onInitListener != null) {
                    onInitListener.onClick(currentPosition, duration);
                }
                if (currentPosition >= duration) {
                    if (isSaving) {

                    }
                }
            }
        });
        // Progress is forwarded only while `isSaving` is true. When the position reaches the
        // length, the engine is released: with duration 5000, a report of 4999 is only forwarded,
        // while 5000 is forwarded and then triggers `releaseSave`.
        fmodJniUtils.setOnPlayListener(new FmodJniUtils.OnFmodPlayListener() {
            @Override
            public void onClick(int currentPosition, int duration) {
                if (!isSaving) {
                    return;
                }
                if (onPlayListener != null) {
                    onPlayListener.onClick(currentPosition, duration);
                }
                if (currentPosition >= duration) {
                    releaseSave();
                }
            }
        });
        // Passes `true` and a save path, which selects save mode. As in `initWav`, the length
        // comes from `MediaPlayer` first.
        fmodJniUtils.init(wavPath, saveWavPath, FmodUtils.getDuraTionFroPath(wavPath), true);

    }

    /**
     * 释放播放方法，FMOD-JNIUTILS不为空会释放
     */
    public void releaseSave() {
        // Behaves the same as `release`, including keeping the old instance if `stop` or `release`
        // throws.
        try {
            if (fmodJniUtils != null) {
                fmodJniUtils.stop();
                fmodJniUtils.release();
                fmodJniUtils = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Always starts the current engine at position 0. For a save this covers the whole file, so
     * the save play listener's end-of-file check can trigger.
     */
    public void savePlay() {
        if (fmodJniUtils != null) {
            fmodJniUtils.play(0);
        }
    }

    /**
     * These setters may be called at any time; the wrappers on the current engine pick up the new
     * listener on the next callback.
     */
    public void setOnInitListener(FmodJniUtils.OnFmodPlayListener onInitListener) {
        this.onInitListener = onInitListener;
    }

    public void setOnPlayListener(FmodJniUtils.OnFmodPlayListener onPlayListener) {
        this.onPlayListener = onPlayListener;
    }

}
