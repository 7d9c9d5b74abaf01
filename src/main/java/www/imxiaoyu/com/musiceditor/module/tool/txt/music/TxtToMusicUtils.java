/*
 * Turns a list of sentences into one audio file with the Baidu online speech synthesizer.
 * saveByOne and saveByList show a progress popup and start a chain of tasks, one per sentence.
 * Each task appends its raw PCM chunks to a single shared cache file, and when it finishes it
 * starts the task for the next index. After the last sentence, the PCM is wrapped into a wav file.
 * If the requested output is not a wav, one more FFmpeg format conversion follows. Progress is
 * counted in characters, and doubled when that conversion is needed, so a single percentage covers
 * both stages.
 */
package www.imxiaoyu.com.musiceditor.module.tool.txt.music;

import android.app.Activity;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.popup.ProgressPopup;
import com.syvivel.tool.media.utils.MediaUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicFormatUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.common.util.Pcm2WavUtils;

/**
 *
 * 文字转语音
 */
public class TxtToMusicUtils {

    /**
     * Configures the shared synthesizer instance for online auth and synthesis, with PCM output,
     * so that the data callbacks deliver raw PCM bytes that can be concatenated directly.
     */
    private static SpeechSynthesizer initSpeechSynthesizer(Activity activity) {
        SpeechSynthesizer syn = SpeechSynthesizer.getInstance();
        syn.setContext(activity);
        syn.setAppId("YOUR_APP_ID");
        syn.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY");
        // 设置TtsMode，此处选在线
        syn.auth(TtsMode.ONLINE);
        syn.initTts(TtsMode.ONLINE);
        syn.setParam(SpeechSynthesizer.PARAM_AUDIO_ENCODE, SpeechSynthesizer.AUDIO_ENCODE_PCM);
        syn.setParam(SpeechSynthesizer.PARAM_AUDIO_RATE, SpeechSynthesizer.AUDIO_BITRATE_PCM);
        return syn;
    }

    /**
     * 把文字一句话转换成音频
     */
    public static void saveByOne(Activity activity, String content, String outPath, int speaker, int speed, int pitch, int volume, OnStringListener listener) {
        // An empty single sentence is rejected here with a toast, so the listener is never called
        // and no popup is shown.
        if (StrUtils.isEmpty(content)) {
            ToastUtils.showToast(activity, "内容不能为空");
            return;
        }
        List<String> contentList = new ArrayList<>();
        contentList.add(content);
        // Wraps the one sentence in a list so that both entry points share a single pipeline.
        saveByList(activity, contentList, outPath, speaker, speed, pitch, volume, listener);
    }

    /**
     * 把文字List转换成音频
     * @param speaker 说话人
     * @param speed 语速
     * @param pitch 语调
     * @param volume 音量
     */
    public static void saveByList(Activity activity, List<String> contentList, String outPath, int speaker, int speed, int pitch, int volume, OnStringListener listener) {
        // Returns before the popup is created, so an empty list leaves no dangling dialog.
        if (XyObjUtils.isEmpty(contentList)) {
            ToastUtils.showToast(activity, "内容不能为空");
            return;
        }
        ProgressPopup progressPopup = new ProgressPopup(activity);
        progressPopup.show();
        SpeechSynthesizer synthesizer = initSpeechSynthesizer(activity);
        // Every terminal callback dismisses the popup. Only onFinish hands outPath to the caller's
        // listener, so on error or cancel the listener is never called.
        saveSpeechSynthesizer(synthesizer, contentList, outPath, speaker, speed, pitch, volume, new OnFFmpegRunListener() {
            @Override
            public void onFinish() {
                progressPopup.dismiss();
                listener.callback(outPath);
            }
            @Override
            public void onError(String s) {
                progressPopup.dismiss();
                ToastUtils.showToast(activity, StrUtils.format("转换失败：{}", s));
            }
            @Override
            public void onCancel() {
                progressPopup.dismiss();
            }
            @Override
            public void progress(int index, int allCount) {
                progressPopup.setPercent(index, allCount);
            }
        });
    }

    private static void saveSpeechSynthesizer(SpeechSynthesizer synthesizer, List<String> contentList, String outPath, int speaker, int speed, int pitch, int volume, OnFFmpegRunListener onFFmpegRunListener) {
        // The synthesizer takes its parameters as strings, so the ints are concatenated with an
        // empty string. They are set once, and every sentence in the list uses them.
        synthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, speaker + "");
        synthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, speed + "");
        synthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, pitch + "");
        synthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, volume + "");
        // A single PCM cache path is chosen here and passed to every sentence, so all sentences
        // accumulate into one file in list order.
        String cachePcm = MyPathConfig.getCachePathBySuffix("pcm");
        //按字数估算总进度
        int allLen = 0;
        for (String content : contentList) {
            allLen += content.length();
        }
        // The suffix check is case-sensitive. For example, sentences "hello" and "ab" give allLen
        // 7, and an output of "x.mp3" raises it to 14, so synthesis fills the first half of the
        // bar.
        if (!outPath.endsWith("wav")) {
            //不是wav还需要再转换一次格式，进度总量翻倍
            allLen *= 2;
        }
        saveSpeechSynthesizerForRun(synthesizer, contentList, cachePcm, outPath, 0, 0, allLen, onFFmpegRunListener);
    }

    /**
     * Recursive step: position is the index of the sentence to synthesize, and finishLen is the
     * total character count of the sentences already done. Each call either queues that sentence
     * or, once position passes the end, queues the final wav/format stage.
     */
    private static void saveSpeechSynthesizerForRun(SpeechSynthesizer synthesizer, List<String> contentList, String cachePcm,
                                                    String outPath, int position, int finishLen, int allLen, OnFFmpegRunListener onFFmpegRunListener) {
        if (position >= contentList.size()) {
            //都生成好了
            XyObservable.addTaskNotFinish(new XyCallBack() {
                @Override
                public void run() {
                    // When the target is itself a wav, the wav is written straight to outPath,
                    // which makes finish detect a match and skip conversion.
                    String cacheWav = MyPathConfig.getCachePathBySuffix("wav");
                    if (outPath.endsWith("wav")) {
                        cacheWav = outPath;
                    }
                    Pcm2WavUtils pcm2WavUtils = new Pcm2WavUtils();
                    pcm2WavUtils.convertPcm2Wav(cachePcm, cacheWav, 16000, 1, 16);
                    // The produced wav path is passed on to finish, which compares it with outPath
                    // to decide whether a conversion is still needed.
                    setFinish(cacheWav);
                }
                @Override
                public void finish(String path) {
                    // Released on both outcomes of the last stage, before any listener is
                    // notified.
                    synthesizer.release();
                    if (StrUtils.equals(path, outPath)) {
                        //文件都匹配上了，不需要再次转换了
                        onFFmpegRunListener.onFinish();
                        return;
                    }
                    ALog.e("还没完成，还需要转一次格式");
                    //否则还需要转换格式
                    MusicFormatUtils.convert(path, outPath, MediaUtils.getDurationByPath(path), 48000, 320, 2, new OnFFmpegRunListener() {
                        @Override
                        public void onFinish() {
                            onFFmpegRunListener.onFinish();
                        }
                        @Override
                        public void onError(String s) {
                            onFFmpegRunListener.onError(s);
                        }
                        @Override
                        public void onCancel() {
                            onFFmpegRunListener.onCancel();
                        }
                        @Override
                        public void progress(int index, int allCount) {
                            // Maps conversion progress into the second half of the range. For
                            // example, index 30 of 100 is reported as 130 of 200.
                            onFFmpegRunListener.progress(index + allCount, allCount * 2);
                        }
                    });
                }
            });
            return;
        }
        String txt = contentList.get(position);
        // Runs as its own task. Its finish starts the next sentence, so sentences are synthesized
        // strictly one after another, never in parallel.
        XyObservable.addTaskNotFinish(new XyCallBack() {

            int index = 0;

            @Override
            public void run() {
                SpeechSynthesizerListener listener = new SpeechSynthesizerListener() {
                    @Override
                    public void onSynthesizeStart(String s) {
                        ALog.e("合成开始onSynthesizeStart："+s);
                    }
                    @Override
                    public void onSynthesizeDataArrived(String s, byte[] bytes, int i, int i1) {
                        ALog.e("进度：{}、{}", i + finishLen, allLen);
                        // The offset i is added to the characters of the earlier sentences. For
                        // example, with finishLen 5 and i 1, progress is 6 of allLen.
                        setProgress(i + finishLen, allLen, 0);
                        try {
                            File dir = new File(cachePcm).getParentFile();
                            if (dir != null && !dir.exists()) {
                                dir.mkdirs();
                            }
                            // The file is reopened and seeked to its end for each chunk, so chunks
                            // append in arrival order. An IOException ends the task with an error.
                            try (RandomAccessFile file = new RandomAccessFile(cachePcm, "rw")) {
                                file.seek(file.length());
                                file.write(bytes);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            setError(e.toString());
                        }
                        index = i;
                    }
                    @Override
                    public void onSynthesizeFinish(String s) {
                        ALog.e("合成结束onSynthesizeFinish1："+s);
                        // The end of synthesis for this sentence ends the task, which moves the
                        // chain on through finish.
                        setFinish();
                    }
                    @Override
                    public void onSpeechStart(String s) {
                        ALog.e("合成开始onSpeechStart");
                    }

                    @Override
                    public void onSpeechProgressChanged(String s, int i) {
                        ALog.e("合成进度发生变化：{},{}", i, s);
                    }
                    @Override
                    public void onSpeechFinish(String s) {
                        ALog.e("合成结束onSpeechFinish2："+s);
                    }
                    @Override
                    public void onError(String s, SpeechError speechError) {
                        ALog.e("合成出错："+s);
                        ALog.e("合成出错："+speechError.toString());
                        // Synthesis errors end the task through error, which releases the
                        // synthesizer and stops the chain, so later sentences are not synthesized.
                        setError(s);
                    }
                };
                synthesizer.setSpeechSynthesizerListener(listener);
                // Queued only once its listener is set, so its callbacks reach this task.
                synthesizer.synthesize(txt);
            }

            @Override
            public void error(String e) {
                synthesizer.release();
                onFFmpegRunListener.onError(e);
            }

            @Override
            public void finish(String s) {
                // Advances to the next index and adds this sentence's length to finishLen, so the
                // next sentence's progress starts where this one ended.
                saveSpeechSynthesizerForRun(synthesizer, contentList, cachePcm, outPath, position + 1, finishLen + contentList.get(position).length(), allLen, onFFmpegRunListener);
            }

            @Override
            public void progress(long progress, long max, long currentProgress) {
                // Narrows the long values to int, and the third value is dropped.
                onFFmpegRunListener.progress((int) progress, (int) max);
            }
        });
    }


}
