/*
 * Wraps one FmodUtils instance so callers can load an audio file, play it with live DSP settings,
 * and render the same audio with effects to a file. initWav releases the engine, then loads the
 * file on a background task with two listeners that post messages to a Handler. The Handler
 * decides from the message whether loading finished or progress arrived, and from
 * fmodUtils.isSaving() whether the playback or the save route applies. saveMusic starts a render
 * whose progress and finish are reported through that same Handler, because initWav is the only
 * place here that registers the FmodUtils listeners.
 */
package www.imxiaoyu.com.musiceditor.module.tool.processing.hepler;

import android.os.Handler;
import android.os.Message;

import com.qualavel.FmodJniUtils;
import com.qualavel.FmodUtils;
import com.qualavel.entity.FmodDspEntity;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;

public class FmodHelper {

    /**
     * One engine shared by playback and saving, so release(), releaseSave() and both update
     * methods act on whatever that engine currently holds.
     */
    private FmodUtils fmodUtils = new FmodUtils();

    private String musicPath; // 待测试的音乐
    private String saveMusicPath; // 保存音乐路径

    private FmodJniUtils.OnFmodPlayListener onPlayListener;
    private FmodJniUtils.OnFmodPlayListener onSaveListener;

    private OnBooleanListener onInitListener;
    private OnBooleanListener onSaveInitListener;
    private OnStringListener onSaveFinishListener;

    /**
     * fmodDspEntity is applied each time a playback load completes; saveFspEntity is applied after
     * a save load completes.
     */
    public FmodDspEntity fmodDspEntity = new FmodDspEntity();
    public FmodDspEntity saveFspEntity = new FmodDspEntity();

    // 加载音频文件
    public void initWav(String musicPath) {
        initWav(musicPath, 0);
    }

    // 加载音频文件
    public void initWav(String musicPath, final int playTime) {
        // Clearing the save flag first makes the Handler treat the coming load-complete message as
        // playback.
        fmodUtils.setSaving(false);
        this.musicPath = musicPath;
        fmodUtils.release();
        if (onInitListener != null) {
            // Tells the caller the audio is not ready yet; callback(true) follows from the Handler
            // once loading completes.
            onInitListener.callback(false);
        }
        // 跨线程通信
        final Handler testHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // obj true marks a finished load and false marks a progress report; arg1 and arg2
                // carry pos and max in both cases.
                boolean isInit = (boolean) msg.obj;
                int pos = msg.arg1;
                int max = msg.arg2;
                if (isInit) {
                    // 初始化
                    if (fmodUtils.isSaving()) {
                        // 保存
                        if (onSaveInitListener != null) {
                            onSaveInitListener.callback(true);
                        }
                        // 设置新的fspEntity
                        fmodUtils.savePlay();
                        // 修改一次数据
                        if (!fmodUtils.updateSaveFmodDspSetting(saveFspEntity)) {
                            ALog.e("保存参数写入失败");
                        }
                    } else {
                        // 播放
                        // 设置新的fspEntity
                        fmodUtils.updateFmodDspSetting(fmodDspEntity);
                        // playTime is the caller's start position; the one-argument overload
                        // passes 0.
                        fmodUtils.play(playTime);
                        if (onInitListener != null) {
                            onInitListener.callback(true);
                        }
                    }
                } else {
                    // 播放进度
                    if (fmodUtils.isSaving()) {
                        // 保存
                        if (onSaveListener != null) {
                            onSaveListener.onClick(pos, max);
                        }
                        // For example pos 100 and max 100 with a path set: the finish listener
                        // receives the path, which is then cleared so later messages with pos >=
                        // max do not report again, and the save is released.
                        if (pos >= max && saveMusicPath != null) {
                            if (onSaveFinishListener != null) {
                                onSaveFinishListener.callback(saveMusicPath);
                                saveMusicPath = null;
                                fmodUtils.releaseSave();
                            }
                        }
                    } else {
                        // 播放
                        if (onPlayListener != null) {
                            onPlayListener.onClick(pos, max);
                        }
                    }
                }
            }
        };

        // 初始化音乐
        XyObservable.addTask(new XyCallBack() {

            @Override
            public void run() {
                // 注册完成方法
                fmodUtils.setOnInitListener(new FmodJniUtils.OnFmodPlayListener() {

                    @Override
                    public void onClick(int pos, int max) {
                        // Only completion is forwarded; for example 40/100 is dropped and 100/100
                        // posts an init message.
                        if (pos >= max) {
                            Message message = new Message();
                            message.obj = true;
                            message.arg1 = pos;
                            message.arg2 = max;
                            testHandler.sendMessage(message);
                        }
                    }
                });
                // 注册返回数据
                fmodUtils.setOnPlayListener(new FmodJniUtils.OnFmodPlayListener() {

                    @Override
                    public void onClick(int pos, int max) {
                        Message message = new Message();
                        message.obj = false;
                        message.arg1 = pos;
                        message.arg2 = max;
                        testHandler.sendMessage(message);
                    }
                });
                // Both listeners are registered before loading starts, so callbacks raised while
                // loading reach the Handler.
                fmodUtils.initWav(musicPath);
            }

            @Override
            public void finish(String msg) {
            }
        });
    }

    public void pause() {
        if (fmodUtils != null) {
            fmodUtils.pause();
        }
    }

    public void play(int playTime) {
        fmodUtils.setSaving(false);
        // If the engine reports it is playing, it just plays from playTime; otherwise the last
        // musicPath is reloaded and the Handler starts playback when loading completes.
        if (fmodUtils != null && fmodUtils.isPlay()) {
            fmodUtils.play(playTime);
        } else {
            initWav(musicPath, playTime);
        }
    }

    public void release() {
        if (fmodUtils != null) {
            fmodUtils.release();
        }
    }

    /**
     * 将指定效果保存到文件
     *
     * @param srcPath
     * @param descPath
     * @param fspEntity
     */
    public void saveMusic(final String srcPath, final String descPath, final FmodDspEntity fspEntity) {
        // The previous save is released before a new one starts; the stored path and entity are
        // later read by the Handler to apply settings and report the finish.
        fmodUtils.releaseSave();
        this.saveMusicPath = descPath;
        this.saveFspEntity = fspEntity;
        XyObservable.addTask(new XyCallBack() {
            @Override
            public void run() {
                fmodUtils.save(srcPath, descPath, fspEntity);
            }

            @Override
            public void finish(String msg) {

            }
        });
    }

    public void savePlay() {
        fmodUtils.savePlay();
    }

    public void setOnInitListener(OnBooleanListener onInitListener) {
        this.onInitListener = onInitListener;
    }

    public void setOnPlayListener(FmodJniUtils.OnFmodPlayListener onPlayListener) {
        this.onPlayListener = onPlayListener;
    }

    /**
     * 保存完毕后回调
     *
     * @param onSaveFinishListener
     */
    public void setOnSaveFinishListener(OnStringListener onSaveFinishListener) {
        this.onSaveFinishListener = onSaveFinishListener;
    }

    /**
     * 保存初始化回调
     *
     * @param onSaveInitListener
     */
    public void setOnSaveInitListener(OnBooleanListener onSaveInitListener) {
        this.onSaveInitListener = onSaveInitListener;
    }

    public void setOnSaveListener(FmodJniUtils.OnFmodPlayListener onSaveListener) {
        this.onSaveListener = onSaveListener;
    }

    public void stop() {
        if (fmodUtils != null) {
            fmodUtils.stop();
        }
    }

    public void updateFmodDspEntity(FmodDspEntity fmodDspEntity) {
        // Stored as well as applied, so the next initWav reapplies these settings when loading
        // completes.
        this.fmodDspEntity = fmodDspEntity;
        if (fmodUtils != null) {
            fmodUtils.updateFmodDspSetting(fmodDspEntity);
        }
    }

    public void updateSaveFmodDspSetting(FmodDspEntity fmodDspEntity) {
        // 初始化后修改参数
        if (fmodUtils != null) {
            fmodUtils.updateSaveFmodDspSetting(fmodDspEntity);
        }

    }
}
