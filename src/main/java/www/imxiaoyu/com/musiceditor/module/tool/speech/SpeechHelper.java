/*
 * Drives a shared speech-synthesizer instance, either to speak text aloud or to turn a list of
 * texts into one WAV file. The constructor gets the instance and sets it up for online mode with
 * PCM output. playSpeechSynthesizer speaks one text and reports playback start, finish or error to
 * an OnSpeechListener. saveSpeechSynthesizer synthesizes the texts one at a time, appending every
 * audio chunk to a single temporary PCM file in the path field, and converts that file to WAV
 * after the last text. Each run installs its own synthesizer listener, and the task's outcome
 * comes from setFinish or setError called inside that listener.
 */
package www.imxiaoyu.com.musiceditor.module.tool.speech;

import android.app.Activity;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.syvivel.common.base.helper.BaseHelper;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import www.imxiaoyu.com.musiceditor.common.impl.OnSpeechListener;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.common.util.Pcm2WavUtils;

public class SpeechHelper extends BaseHelper {

    /**
     * This is set to null by onStop or release; after that, pause does nothing.
     */
    private SpeechSynthesizer mSpeechSynthesizer;
    /**
     * The temporary PCM file for the current save run, replaced by each public
     * saveSpeechSynthesizer call and read by both the chunk writer and the final WAV conversion.
     */
    private String path;

    public SpeechHelper(Activity activity){
        super(activity);

        // The shared instance is configured once here, before any speak or synthesize call.
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();

        initSpeechSynthesizer();
    }

    /**
     * 播放合成语音
     * @param txt   文本
     * @param person    男声/女声
     * @param speed 语速
     * @param pitch 音宽
     * @param volume    音量
     * @param onSpeechListener  监听器
     */
    public void playSpeechSynthesizer(final String txt, int person, int speed, int pitch, int volume, final OnSpeechListener onSpeechListener){

        // 设置合成的参数
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "" + person);
        // These values are set on the shared instance as strings and stay in force for later calls
        // until they are set again.
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "" + speed);
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "" + pitch);
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "" + volume);

        // The task does not end when run returns: finish or error follows only after the listener
        // below calls setFinish or setError.
        XyObservable.addTaskNotFinish(new XyCallBack() {

            private int index = 0;

            @Override
            public void run() {

                // This replaces any listener left by an earlier play or save call on the same
                // instance.
                mSpeechSynthesizer.setSpeechSynthesizerListener(new SpeechSynthesizerListener() {

                    /**
                     * 语音合成开始
                     */
                    @Override
                    public void onSynthesizeStart(final String utteranceId) {
                        ALog.e("合成开始onSynthesizeStart：" + utteranceId);
                    }

                    /**
                     * 语音数据回调
                     * utteranceId:  这一次合成的标志ID
                     * audioData：   合成的音频数据
                     * startIndex：   音频数据对应的文本在整个句子中的开始位置
                     * endIndex：     音频数据对应的文本在整个句子中的结束位置
                     */
                    @Override
                    public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int startIndex, int endIndex) {

                    }

                    /**
                     * 合成结束
                     */
                    @Override
                    public void onSynthesizeFinish(String utteranceId) {
                    }

                    /**
                     * 播放开始
                     */
                    @Override
                    public void onSpeechStart(String utteranceId) {
                        // Playback start sends progress with all zeros, so running() is reached
                        // without any real numbers.
                        setProgress(0, 0, 0);
                    }

                    /**
                     * 播放进度回调
                     * utteranceId:  这一次合成的标志ID
                     * progress：    当前句子的播放进度
                     */
                    @Override
                    public void onSpeechProgressChanged(String utteranceId, int progress) {

                    }

                    /**
                     * 播放结束
                     */
                    @Override
                    public void onSpeechFinish(String utteranceId) {
                        // The task finishes when playback ends, not when synthesis ends.
                        setFinish();
                    }

                    @Override
                    public void onError(String utteranceId, SpeechError error) {
                        ALog.e("合成出错：" + utteranceId);
                        ALog.e("合成出错：" + error.toString());
                        // The utterance id, not the error text, is what error() passes on to
                        // onSpeechListener.onError.
                        setError(utteranceId);
                    }

                });
                // speak both synthesizes and plays the text, which is why the playback callbacks
                // above are used here.
                mSpeechSynthesizer.speak(txt);
            }

            @Override
            public void running() {

                if(Objects.nonNull(onSpeechListener)){
                    // Playback reports no position, so every count is 0.
                    onSpeechListener.onRunning(0, 0, 0, 0);
                }

            }

            @Override
            public void finish(String result) {

                if(Objects.nonNull(onSpeechListener)){
                    onSpeechListener.onFinish();
                }

            }

            @Override
            public void error(String result) {
                if(Objects.nonNull(onSpeechListener)){
                    onSpeechListener.onError(result);
                }
            }

        });

    }

    /**
     * 提取文字转语音
     * @param txtList   文本条
     * @param person    男声/女声
     * @param speed 语速
     * @param pitch 音宽
     * @param volume    音量
     * @param onSpeechListener  监听器
     */
    public void saveSpeechSynthesizer(final List<String> txtList, final String outputPath, int person, int speed, int pitch, int volume, final OnSpeechListener onSpeechListener){

        // 设置合成的参数
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "" + person);
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "" + speed);
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "" + pitch);
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "" + volume);

        // A fresh UUID-named PCM file is used for each save, so audio from an earlier run is not
        // appended.
        this.path = MyPathConfig.getCachePath() + "/" + UUID.randomUUID().toString() + ".pcm";

        if(Objects.nonNull(onSpeechListener)){
            // beforeStart is called once for the whole list, not once for each text.
            onSpeechListener.beforeStart();
        }

        saveSpeechSynthesizer(txtList, outputPath, 0, onSpeechListener);
    }

    private void saveSpeechSynthesizer(final List<String> txtList, final String outputPath, final int position, final OnSpeechListener onSpeechListener){

        // Once every text has been synthesized, the accumulated PCM is converted. With an empty
        // list this happens at once, before any chunk has been written.
        if(position >= txtList.size()){

            XyObservable.addTask(new XyCallBack() {
                @Override
                public void run() {

                    Pcm2WavUtils pcm2WavUtils = new Pcm2WavUtils();
                    // The WAV is written to outputPath from the PCM at path, and only then is
                    // onFinish called.
                    pcm2WavUtils.convertPcm2Wav(path, outputPath, 16000, 1, 16);
                }

                @Override
                public void finish(String result) {
                    if(Objects.nonNull(onSpeechListener)){
                        onSpeechListener.onFinish();
                    }
                }
            });

            return;
        }

        // One task handles one text; its finish starts the next text's task, so the texts are
        // synthesized strictly in order.
        XyObservable.addTaskNotFinish(new XyCallBack() {

            // Holds the start index of the latest chunk; it is written by the synthesizer callback
            // and read by running().
            private int index = 0;

            @Override
            public void run() {

                mSpeechSynthesizer.setSpeechSynthesizerListener(new SpeechSynthesizerListener() {

                    /**
                     * 语音合成开始
                     */
                    @Override
                    public void onSynthesizeStart(final String utteranceId) {
                        ALog.e("合成开始onSynthesizeStart：" + utteranceId);
                    }

                    /**
                     * 语音数据回调
                     * utteranceId:  这一次合成的标志ID
                     * audioData：   合成的音频数据
                     * startIndex：   音频数据对应的文本在整个句子中的开始位置
                     * endIndex：     音频数据对应的文本在整个句子中的结束位置
                     */
                    @Override
                    public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int startIndex, int endIndex) {

                        try {
                            File file = new File(path);
                            // The folder is created only before the first chunk; later chunks find
                            // the file already there.
                            if (!file.exists()) {
                                if (file.getParentFile() != null) {
                                    file.getParentFile().mkdirs();  //创建文件夹
                                }
                            }
                            RandomAccessFile raf = new RandomAccessFile(path, "rw");
                            try {
                                // Seeking to the end makes every chunk, from every text, append to
                                // one file in arrival order.
                                raf.seek(raf.length());
                                raf.write(audioData);
                            } finally {
                                raf.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A write failure ends this task with an error, so the chain stops and
                            // no WAV is produced.
                            setError(e.toString());
                        }

                        // startIndex is the position of this chunk's text within the current
                        // sentence, and running() reports it.
                        index = startIndex;

                        setProgress(0, 0, 0);
                    }

                    /**
                     * 合成结束
                     */
                    @Override
                    public void onSynthesizeFinish(String utteranceId) {
                        ALog.e("合成结束onSynthesizeFinish：" + utteranceId);
                        // Synthesis end, not playback end, completes this task, because synthesize
                        // produces audio without playing it.
                        setFinish();
                    }

                    /**
                     * 播放开始
                     */
                    @Override
                    public void onSpeechStart(String utteranceId) {

                    }

                    /**
                     * 播放进度回调
                     * utteranceId:  这一次合成的标志ID
                     * progress：    当前句子的播放进度
                     */
                    @Override
                    public void onSpeechProgressChanged(String utteranceId, int progress) {

                    }

                    /**
                     * 播放结束
                     */
                    @Override
                    public void onSpeechFinish(String utteranceId) {
                    }

                    @Override
                    public void onError(String utteranceId, SpeechError error) {
                        ALog.e("合成出错：" + utteranceId);
                        ALog.e("合成出错：" + error.toString());
                        // The error path never calls the next step, so the remaining texts and the
                        // WAV conversion are skipped.
                        setError(utteranceId);

                    }
                });
                // synthesize only produces audio data, which reaches onSynthesizeDataArrived to be
                // saved.
                mSpeechSynthesizer.synthesize(txtList.get(position));
            }

            @Override
            public void running() {

                if(Objects.nonNull(onSpeechListener)){
                    // Reports the 1-based text number, the text count, the chunk position and the
                    // text length; for the second of three texts with 40 characters and a chunk at
                    // 12, this is onRunning(2, 3, 12, 40).
                    onSpeechListener.onRunning(position + 1, txtList.size(), index, txtList.get(position).length());
                }

            }

            @Override
            public void finish(String result) {
                // Recursion moves on to the next text; position reaching txtList.size() triggers
                // the WAV conversion.
                saveSpeechSynthesizer(txtList, outputPath, position + 1, onSpeechListener);
            }

            @Override
            public void error(String result) {
                if(Objects.nonNull(onSpeechListener)){
                    onSpeechListener.onError(result);
                }
            }
        });
    }

    public void onStop(){
        // Releases the instance and clears the field so that pause() does nothing afterwards.
        if(mSpeechSynthesizer != null) {
            mSpeechSynthesizer.release();
            mSpeechSynthesizer = null;
        }
    }

    public void pause(){
        if(mSpeechSynthesizer != null){
            // The null check covers calls made after onStop or release.
            mSpeechSynthesizer.pause();
        }
    }

    private void initSpeechSynthesizer(){

        // The context is set before authorization and initialization, which follow in order.
        mSpeechSynthesizer.setContext(getActivity());
        // 关于该字段的取值：TtsMode.MIX表示离在线模式，TtsMode.ONLINE表示纯在线模式
        mSpeechSynthesizer.setAppId("YOUR_APP_ID");
        // The credentials are set before auth and initTts below, and both of those use online
        // mode.
        mSpeechSynthesizer.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY");
        // 授权检测
        mSpeechSynthesizer.auth(TtsMode.ONLINE);

        // 初始化tts
        mSpeechSynthesizer.initTts(TtsMode.ONLINE);

        // 设置音频保存参数
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_AUDIO_ENCODE, SpeechSynthesizer.AUDIO_ENCODE_PCM);
        // PCM encoding means the chunks appended in saveSpeechSynthesizer are raw PCM with no
        // header.
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_AUDIO_RATE, SpeechSynthesizer.AUDIO_BITRATE_PCM);
    }

    public void release() {
        // Does the same as onStop: releases the instance once and then leaves the field null.
        if(mSpeechSynthesizer != null) {
            mSpeechSynthesizer.release();
            mSpeechSynthesizer = null;
        }
    }

}
