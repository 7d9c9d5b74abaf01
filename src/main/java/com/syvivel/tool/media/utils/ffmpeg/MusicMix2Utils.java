/*
 * Mixes several audio files into one output file in three stages chained through nested listener
 * callbacks. mix first rejects any missing or empty input, then has MusicFormatUtils convert every
 * input to PCM at 48000, 320 and 2 channels under cacheFolder. mixByPcmMain then runs mixByPcm on
 * an XyObservable task. mixByPcm lays each PCM onto one shared byte timeline in 100K blocks,
 * applies fades and sums the blocks with mixByBuff. The result is wrapped as WAV and converted to
 * the output format. Progress from the three stages is scaled into one range, and the caller's
 * onFinish comes from the final conversion's finish.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import android.app.Activity;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DoubleUtils;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.config.FormatConfig;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.popup.ProgressPopup;
import com.syvivel.tool.media.utils.MediaUtils;
import com.syvivel.tool.media.utils.PcmToWavUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 音乐混音
 * 1、将所有音频转为统一格式的PCM（48000采样率、320比特率、双声道）
 * 2、对PCM按字节分组混音（可带淡入淡出），PCM转为WAV格式，然后再转为输出格式
 */
public class MusicMix2Utils {
    //默认的buf缓存大小(100K)
    private static final int DEFAULT_BUFFER_POOL_SIZE = 1024*100;


    //对每一帧采样集合进行淡入处理，并返回处理结果
    public static byte[] fadeIn(int position, int fadeStart, int fadeLength, byte[] buf) {
        // Steps two bytes at a time because each sample is 16-bit little-endian. The gain rises
        // from 0 at fadeStart towards 1 at fadeStart + fadeLength. For example, fadeLength 1000 and
        // position + i = fadeStart + 250 give gain 0.25.
        for (int i = 0; i < buf.length; i+=2) {
            // Positions are absolute byte offsets on the mix timeline: position is where buf[0]
            // sits, so position + i is the offset of sample i. Only samples inside [fadeStart,
            // fadeStart + fadeLength) are scaled, and the rest are left as they are.
            if (position + i >= fadeStart && position + i < fadeStart + fadeLength) {
                // in fade
                double f = (double) (i + position - fadeStart) / (double) fadeLength;
                // Rounding to four decimals turns a gain such as 0.33333 into 0.3333 before the
                // sample is multiplied.
                f = DoubleUtils.round(f, 4);
                //转化为一个16Audio格式的采样点数据 它的范围就是-32768和32767
                short s = (short)(buf[i]& 0xff | buf[i+1]<<8);
                // The cast truncates toward zero, so 1001 at gain 0.25 becomes 250.
                s = (short)(s * f);
                // Written back low byte first; buf is changed in place and is also the return
                // value.
                buf[i] = (byte)s;
                buf[i+1] = ((byte)(s >> 8));
            }
        }
        return buf;
    }

    //对每一帧采样集合进行淡出处理，并返回处理结果
    public static byte[] fadeOut(int position, int fadeEnd, int fadeLength, byte[] buf) {
        // The fade window is [fadeEnd - fadeLength, fadeEnd). The gain falls from 1 at the
        // window start to 2/fadeLength on the last sample.
        for (int i = 0; i < buf.length; i+=2) {
            // With fadeEnd 10000 and fadeLength 1000, a sample at offset 9500 gets (10000 - 9500)
            // / 1000 = 0.5.
            if (position + i >= fadeEnd - fadeLength && position + i < fadeEnd) {
                // Guards the two-byte read below, so an odd trailing byte is left untouched.
                if(i+1 < buf.length) {
                    // in fade
                    double f = (double) (fadeEnd - i - position) / (double) fadeLength;
                    f = DoubleUtils.round(f, 4);
                    //转化为一个16Audio格式的采样点数据 它的范围就是-32768和32767
                    short s = (short) (buf[i] & 0xff | buf[i + 1] << 8);
                    s = (short) (s * f);
                    buf[i] = (byte) s;
                    buf[i + 1] = ((byte) (s >> 8));
                }
            }
        }
        return buf;
    }

    //判断两段时间是否有重叠区域
    public static boolean isOverlap(int range1start, int range1end, int range2start, int range2end) {
        // Both ranges are treated as closed, so ranges that only touch count as overlapping: (0,
        // 10) and (10, 20) return true on this first test. The four tests check whether a start or
        // end of one range falls inside the other, which also catches full containment.
        if (range1start <= range2start && range2start <= range1end) {
            return true;
        } else if (range1start <= range2end && range2end <= range1end) {
            return true;
        } else if (range2start <= range1start && range1start <= range2end) {
            return true;
        } else if (range2start <= range1end && range1end <= range2end) {
            return true;
        }
        // Reached only for disjoint ranges, e.g. (0, 10) and (11, 20).
        return false;
    }

    /**
     * Wraps the listener-based mix in a progress popup that every outcome dismisses. An error is
     * shown as a toast, a cancel just closes the popup, and only success hands outputPath to
     * listener.
     */
    public static void mix(Activity activity, List<MixInfoEntity> listMixInfoEntity, String outputPath, String cacheFolder, OnStringListener listener) {
        ProgressPopup progressPopup = new ProgressPopup(activity);
        progressPopup.show();
        //混音
        mix(listMixInfoEntity, outputPath, cacheFolder, new OnFFmpegRunListener() {
            @Override
            public void onCancel() {
                progressPopup.dismiss();
            }

            @Override
            public void onFinish() {
                progressPopup.dismiss();
                listener.callback(outputPath);
            }

            @Override
            public void onError(String str) {
                progressPopup.dismiss();
                ToastUtils.showToast(activity, StrUtils.format("混音失败：{}", str));
            }

            @Override
            public void progress(int currentTime, int totalTime) {
                progressPopup.setPercent(currentTime, totalTime);
            }
        });
    }

    /**
     * @param listMixInfoEntity 混音信息集合
     * @param outputPath 输出文件地址
     * @param cacheFolder 缓存目录
     * @param onFFmpegRunListener 监听返回
     */
    public static void mix(List<MixInfoEntity> listMixInfoEntity, String outputPath, String cacheFolder, OnFFmpegRunListener onFFmpegRunListener) {
        //获取所有文件列表
        List<MusicEntity> listMusicEntity = new ArrayList<>();
        //临时文件集合
        final List<String> listPcmFile = new ArrayList<>();
        //音量信息集合
        List<Integer> listDbValue = new ArrayList<>();
        // Validation stops at the first missing or zero-length file and reports it through onError
        // before any conversion starts.
        for (MixInfoEntity mixInfoEntity : listMixInfoEntity) {
            if(!MyFileUtils.isFile(mixInfoEntity.path) || new File(mixInfoEntity.path).length() <= 0) {
                ALog.e("混音失败，文件（{}）不存在", mixInfoEntity.path);
                onFFmpegRunListener.onError(StrUtils.format("混音失败，文件（{}）不存在", mixInfoEntity.path));
                return;
            }
            // Entries are appended in input order, so index i of listMusicEntity, listPcmFile and
            // listDbValue all describe listMixInfoEntity entry i; the onFinish below relies on
            // that pairing.
            listMusicEntity.add(MediaUtils.initMusic(mixInfoEntity.path));
            //将混音文件转为同一个格式
            listPcmFile.add(StrUtils.format("{}{}{}.pcm", cacheFolder, File.separator, UUID.randomUUID().toString()));
            //设置音量
            listDbValue.add(mixInfoEntity.dbValue);
        }
        //将所有音频文件格式转为一致（PCM 48000 320 2）
        MusicFormatUtils.toPcmOfList(listMusicEntity, listPcmFile, listDbValue, 48000, 320, 2, new OnFFmpegRunListener() {
            @Override
            public void onCancel() {
                onFFmpegRunListener.onCancel();
            }

            @Override
            public void onError(String str) {
                onFFmpegRunListener.onError(str);
            }

            @Override
            public void onFinish() {
                //集合混音信息
                List<MixInfoEntity> listPcmMixInfoEntity = new ArrayList<>();
                // Rebuilds the entries with the converted PCM paths in place of the sources and
                // keeps each entry's fade lengths, dbValue and start time. dbValue reached the
                // conversion through listDbValue; mixByPcm does not read it.
                for(int i=0; i<listMixInfoEntity.size(); i++) {
                    //构建混音信息
                    listPcmMixInfoEntity.add(new MixInfoEntity( listPcmFile.get(i), listMixInfoEntity.get(i).fadeStartTime, listMixInfoEntity.get(i).fadeStopTime, listMixInfoEntity.get(i).dbValue, listMixInfoEntity.get(i).startTime));
                }
                //真正混音
                mixByPcmMain(listPcmMixInfoEntity, outputPath, cacheFolder, new OnFFmpegRunListener() {
                    @Override
                    public void onCancel() {
                        onFFmpegRunListener.onCancel();
                    }

                    @Override
                    public void onError(String str) {
                        onFFmpegRunListener.onError(str);
                    }

                    @Override
                    public void onFinish() {
                        onFFmpegRunListener.onFinish();
                    }

                    @Override
                    public void progress(int currentTime, int totalTime) {
                        ALog.e("混音进度：{}/{}", currentTime, totalTime);
                        // Scales the mixing stage into the last four fifths: (4c + t) / 5t runs
                        // from 0.2 at c = 0 to 1.0 at c = t, after the PCM conversion stage.
                        onFFmpegRunListener.progress(currentTime*4+totalTime, totalTime*5);
                    }
                });
            }

            @Override
            public void progress(int currentTime, int totalTime) {
                // The PCM conversion stage fills the first fifth: c / 5t reaches 0.2 when c = t.
                onFFmpegRunListener.progress(currentTime, totalTime*5);
            }
        });

    }

    //音频混音
    public static byte[] mixByBuff(int buffSize,  byte[][] mixBuf) {
        // buffSize must be even and every mixBuf row must hold at least buffSize bytes, because
        // byte i + 1 is read from each row.
        byte[] buf = new byte[buffSize];
        //将字节数据转为16Audio格式的采样点
        for (int i = 0; i < buf.length; i+=2) {
            float fvalue = 0.0f;
            //表示有多少个音频需要混音
            for (int j = 0; j < mixBuf.length; j++) {
                // Each sample is normalised by dividing by 32768 and the values are summed, so two
                // samples of 16384 add up to 1.0.
                fvalue += (short) (mixBuf[j][i] & 0xff | mixBuf[j][i + 1] << 8) / 32768.0f;
            }
            // Clamping makes loud overlaps saturate instead of wrapping: 20000 + 20000 sums to
            // about 1.22, is clamped to 1.0 and gives 32767, while 16384 and -8192 give 0.25 and
            // 8191.
            fvalue = fvalue < -1.0f ? -1.0f : (fvalue > 1.0f ? 1.0f : fvalue);
            short s = (short)(fvalue * 32767);
            buf[i] = (byte)s;
            buf[i+1] = ((byte)(s >> 8));
        }
        return buf;
    }

    //真正混音，对PCM通用格式的文件分组混音
    private static void mixByPcm(List<MixInfoEntity> listMixInfoEntity, String outputPath, OnFFmpegRunListener onFFmpegRunListener) throws IOException {
        long totalSize = 0;
        //计算最大文件大小
        for (int i=0; i<listMixInfoEntity.size(); i++) {
            // The output length is the latest end of any entry: its start offset in bytes plus its
            // PCM length. An entry of 300000 bytes at offset 0 and one of 200000 bytes at offset
            // 150000 give 350000.
            long endSize = new File(listMixInfoEntity.get(i).path).length() + FormatConfig.time2LenByDefault(listMixInfoEntity.get(i).startTime);
            if(endSize > totalSize) {
                totalSize = endSize;
            }
        }

        ALog.e("开始混音总时长{}毫秒,预计总大小：{}", FormatConfig.len2TimeByDefault(totalSize), totalSize);

        // One stream per entry, read strictly forward. Each block reads only the next bytes the
        // entry needs, so successive blocks consume each file in order.
        InputStream[] inputFiles  = new InputStream[listMixInfoEntity.size()];
        OutputStream fos = null;
        try {
        for (int i=0; i<listMixInfoEntity.size(); i++) {
            //打开输入流
            inputFiles[i] = new FileInputStream(new File(listMixInfoEntity.get(i).path));
        }

        fos = new FileOutputStream(outputPath);

        byte[][] mixBuf = new byte[listMixInfoEntity.size()][];
        // Each pass covers one block of the timeline. A total of 350000 gives three blocks of
        // 102400 and a last block of 42800, sized by the clamp below.
        for(long position=0; position<totalSize; position+=DEFAULT_BUFFER_POOL_SIZE) {
            ALog.e("执行分组处理，当前为第{}组，共计{}组", position/DEFAULT_BUFFER_POOL_SIZE, totalSize/DEFAULT_BUFFER_POOL_SIZE);
            // Progress counts whole blocks and is reported before each block is mixed.
            onFFmpegRunListener.progress((int)position/DEFAULT_BUFFER_POOL_SIZE, (int)totalSize/DEFAULT_BUFFER_POOL_SIZE);
            int buffSize = (int)(totalSize - position);
            if(buffSize > DEFAULT_BUFFER_POOL_SIZE) {
                buffSize = DEFAULT_BUFFER_POOL_SIZE;
            }
            for (int i = 0; i < listMixInfoEntity.size(); i++) {

                // A fresh zeroed row for each entry in each block, so any part of the block the
                // entry does not cover stays silent.
                mixBuf[i] = new byte[DEFAULT_BUFFER_POOL_SIZE];
                //文件在总线中的开始位置，单位字节
                long startAt = FormatConfig.time2LenByDefault(listMixInfoEntity.get(i).startTime);
                //文件在总线中的结束位置，单位字节
                long endAt = startAt + new File(listMixInfoEntity.get(i).path).length();
                // True when the entry's span [startAt, endAt) reaches into this block. With
                // position 102400 and startAt 150000, srcpos is 47600, so the data lands at row
                // offset 47600 and 102400 - 47600 = 54800 bytes are read, or fewer if the file is
                // shorter.
                if (position < endAt && position + buffSize >= startAt) {
                    //源数据从缓冲区第几个字节开始填充，为负数则表示文件早于该缓冲区开始
                    long srcpos =  startAt - position;
                    //改文件填充的大小
                    int readLen = 0;
                    //buf资源存到的位置
                    int readStart = 0;
                    //文件长度
                    long fileLen = new File(listMixInfoEntity.get(i).path).length();
                    //表示从缓冲区的开始填充
                    if(srcpos >= 0) {
                        //表示该文件在最终文件第一位开始
                        readStart = (int)srcpos;
                        //获取此次得到所有数据最大长度
                        readLen = (int) (buffSize - srcpos);
                        //如果大于文件，则全部读取
                        if(readLen > fileLen) {
                            readLen = (int) (fileLen);
                        }
                    }else {
                        //表示该文件在此次开始时间小于此缓冲区时间，即文件早于缓冲时间开始
                        //表明缓冲应该从0开始存储
                        //表示该文件早于该缓冲区就开始了，则从该缓冲区开始时将该文件加入
                        //readStart始终为0
                        //判断该缓冲区是否为该文件最后一个缓冲区，如果是，则读取到该文件最后，如果不是，则读取到该缓冲区结束
                        readLen = (int) (endAt - startAt);
                        //是否为该音源最后一段
                        if(readLen > buffSize) {
                            readLen = buffSize;
                        }
                        //判断读取到末尾了
                        if(position - startAt  + buffSize > fileLen) {
                            // Limits the read to what is left of the file. In the example, at
                            // position 204800 the entry has already used 204800 - 150000 = 54800
                            // bytes, so fileLen - 54800 remain.
                            readLen = (int)( fileLen - (position - startAt));
                        }
                        // An entry already playing fills the row from offset 0.
                        srcpos = 0;
                        readStart = 0;
                    }
                    byte[] readBuf = new byte[readLen];

                    // read may return fewer than readLen bytes. Only readCount bytes are copied, and
                    // the rest of the row stays silent.
                    int readCount = inputFiles[i].read(readBuf);
                    // Fades run only when at least one fade length is positive. The fade-in window
                    // starts at the entry's startAt and the fade-out window ends at its endAt,
                    // both in timeline bytes; a length of 0 leaves that side unchanged.
                    if (listMixInfoEntity.get(i).fadeStartTime > 0 || listMixInfoEntity.get(i).fadeStopTime > 0) {
                        //淡入
                        int fadeInLen = (int)FormatConfig.time2LenByDefault(listMixInfoEntity.get(i).fadeStartTime);
                        //淡出
                        int fadeOutLen = (int)FormatConfig.time2LenByDefault(listMixInfoEntity.get(i).fadeStopTime);
                        //该段数据在总线中的起始位置
                        int readPosition = (int) position + readStart;
                        // readPosition is the timeline offset of readBuf[0], so the overlap tests
                        // and the fade functions share the same absolute coordinates.
                        if (isOverlap(readPosition, readPosition + readCount, (int) startAt, (int) startAt + fadeInLen)) {
                            ALog.e("淡入时间范围内");
                            readBuf = fadeIn(readPosition, (int) startAt, fadeInLen, readBuf);
                        }
                        if (isOverlap(readPosition, readPosition + readCount, (int) endAt - (int) fadeOutLen, (int) endAt)) {
                            ALog.e("淡出时间范围内");
                            readBuf = fadeOut(readPosition, (int) endAt, fadeOutLen, readBuf);
                        }
                        //记录数据到最终缓冲区在该文件中数据
                        System.arraycopy(readBuf, 0, mixBuf[i], readStart, readCount);
                    } else {
                        //记录数据到最终缓冲区在该文件中数据
                        ALog.e("写入序号为：{}", srcpos);
                        //将此次缓冲数据记录到存储
                        System.arraycopy(readBuf, 0, mixBuf[i], (int)srcpos, readCount);
                    }
                }
            }
            // Only buffSize bytes are mixed and written, so the short last block does not pad the
            // output.
            fos.write(mixByBuff(buffSize, mixBuf));
        }

        fos.flush();
        } finally {
            // Inputs and output are closed whether the loop completes or throws, and a thrown
            // IOException still reaches the caller.
            for(int i=0; i<inputFiles.length; i++) {
                MyFileUtils.closeQuietly(inputFiles[i]);
            }
            if(null != fos) {
                fos.close();
            }
        }
        // Reached only after a normal close, so onFinish means the PCM file is complete.
        onFFmpegRunListener.onFinish();
    }

    //混音主体，主要对处理失败进行处理
    public static void mixByPcmMain(List<MixInfoEntity> listMixInfoEntity, String outputPath, String cacheFolder, OnFFmpegRunListener onFFmpegRunListener) {
        //临时文件集合
        String tmpFile = StrUtils.format("{}{}{}.pcm", cacheFolder, File.separator, UUID.randomUUID().toString());
        // Both temp names are random under cacheFolder: the PCM receives the mix, and the WAV is
        // what the final conversion reads.
        String wavTmpFile = StrUtils.format("{}{}{}.wav", cacheFolder, File.separator, UUID.randomUUID().toString());
        // The mixing happens in run(). The finish override starts the format conversion, and the
        // error override forwards to the listener.
        XyObservable.addTaskNotFinish(new XyCallBack() {
            @Override
            public void error(String str) {
                onFFmpegRunListener.onError(str);
            }

            @Override
            public void finish(String str) {
                //将wav转为输出文件的格式
                ALog.e("开始抓换格式:{}", new File(wavTmpFile).length());
                MusicFormatUtils.convertByDefaultConfig(wavTmpFile, outputPath, new OnFFmpegRunListener() {
                    @Override
                    public void onCancel() {
                        onFFmpegRunListener.onCancel();
                    }

                    @Override
                    public void onError(String str) {
                        //回调失败事件
                        onFFmpegRunListener.onError(str);
                    }

                    @Override
                    public void onFinish() {
                        //回调完成事件
                        onFFmpegRunListener.onFinish();
                    }

                    @Override
                    public void progress(int currentTime, int totalTime) {
                        // The final conversion fills the last fifth: (c + 4t) / 5t runs from 0.8
                        // to 1.0.
                        onFFmpegRunListener.progress(currentTime+totalTime*4, totalTime*5);
                    }
                });
            }

            @Override
            public void progress(long currentTime, long totalTime, long bytesPerSecond) {
                // Mixing fills the first four fifths: 4c / 5t reaches 0.8 when c = t. The int cast
                // applies to currentTime before the multiply.
                onFFmpegRunListener.progress((int)currentTime*4, (int)(totalTime*5));
            }

            @Override
            public void run() {
                try {
                    mixByPcm(listMixInfoEntity, tmpFile, new OnFFmpegRunListener() {
                        @Override
                        public void onCancel() {
                            setError("取消");
                        }

                        @Override
                        public void onError(String str) {
                            setError(str);
                        }

                        @Override
                        public void onFinish() {
                            try {
                                //将pcm格式转为wav
                                ALog.e("pcm转wav");
                                // The WAV header uses 48000 Hz and 2 channels, as requested from
                                // toPcmOfList, and 16 bits, the sample size mixByBuff writes.
                                PcmToWavUtils pcmToWavUtil = new PcmToWavUtils(48000, 2, 16);
                                pcmToWavUtil.convertToWave(tmpFile, wavTmpFile);
                                ALog.e("pcm转wav成功");
                            } catch (IOException e) {
                                setError(e.toString());
                                throw new RuntimeException(e);
                            }
                            // Reached only when the WAV was written; an IOException above reports
                            // the error and rethrows instead.
                            setFinish();
                        }

                        @Override
                        public void progress(int currentTime, int totalTime) {
                            setProgress(currentTime, totalTime, 0);
                        }
                    });
                } catch (IOException e) {
                    //回调失败事件
                    setError(e.toString());
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * One input's placement. fadeStartTime, fadeStopTime and startTime are time values that
     * mixByPcm turns into byte lengths with FormatConfig.time2LenByDefault. A fade of 0 disables
     * that side. dbValue defaults to 100 and is only used for the PCM conversion.
     */
    public static class MixInfoEntity{
        public MixInfoEntity() {}
        /**
         * The argument order differs from the field order: the fades come before dbValue, and
         * startTime comes last.
         */
        public MixInfoEntity(String path, long fadeStartTime, long fadeStopTime, int dbValue, long startTime) {
            this.path = path;
            this.fadeStartTime = fadeStartTime;
            this.fadeStopTime = fadeStopTime;
            this.dbValue = dbValue;
            this.startTime = startTime;
        }
        //文件地址
        public String path;
        //淡入
        public long fadeStartTime = 0;
        //淡出
        public long fadeStopTime = 0;
        //音量
        public int dbValue = 100;
        //开始时间
        public long startTime = 0;
    }
}
