/*
 * Holds fixed option lists and audio defaults for the editor. These are file extensions grouped as
 * audio, unsupported audio, image and video, plus the bit rate, sample rate, quality label and
 * video resolution choices, all offered as strings. Each getter builds a new ArrayList on every
 * call, so callers may sort or edit the result without affecting other callers. Nothing here
 * inspects a file; matching an extension against these lists is left to the caller.
 */
package www.imxiaoyu.com.musiceditor.core.cache;

import com.syvivel.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.R;

public class FormatCache {
    //获取支持的类型
    public static List<String> getMusicFormatList() {
        // Entries are lowercase and carry no leading dot, so a match needs the extension in that
        // same form.
        List<String> formatList = new ArrayList<>();
        formatList.add("mp3");
        formatList.add("flac");
        formatList.add("aac");
        formatList.add("amr");
        formatList.add("wav");
        formatList.add("m4a");
        formatList.add("wma");
        formatList.add("ogg");
        return formatList;
    }

    //获取不支持的类型
    public static List<String> getNotMusicFormatList() {
        // Extensions grouped as not supported, in the same lowercase, dotless form as the audio
        // list.
        List<String> formatList = new ArrayList<>();
        formatList.add("kgm");
        formatList.add("kgma");
        formatList.add("qmc");
        formatList.add("qmcogg");
        formatList.add("qmc0");
        formatList.add("qmc1");
        formatList.add("qmc2");
        formatList.add("qmc3");
        formatList.add("qmc4");
        formatList.add("qmc5");
        formatList.add("qmc6");
        formatList.add("qmcflac");
        formatList.add("mflac0");
        formatList.add("mflac1");
        formatList.add("mflac2");
        formatList.add("mgg1");
        formatList.add("mgg2");
        formatList.add("mgg3");
        formatList.add("ncm");
        formatList.add("xm");
        formatList.add("mg3d");
        formatList.add("kwm");
        formatList.add("tm0");
        formatList.add("tm1");
        formatList.add("tm2");
        formatList.add("tm3");
        formatList.add("tm6");
        formatList.add("bkcmp3");
        formatList.add("bkcmp3");
        formatList.add("bkcflac");
        formatList.add("tkm");

        return formatList;
    }

    //获取图片类型
    public static List<String> getImageFormatList() {
        List<String> formatList = new ArrayList<>();
        formatList.add("jpg");
        formatList.add("png");
        formatList.add("jpeg");
        formatList.add("gif");
        return formatList;
    }

    //获取视频类型
    public static List<String> getVideoFormatList() {
        List<String> formatList = new ArrayList<>();
        formatList.add("mp4");
        formatList.add("3gp");
        formatList.add("rmvb");
        formatList.add("avi");
        formatList.add("mov");
        formatList.add("flv");
        return formatList;
    }



    public static final int DEFAULT_SAMPLING_RATE = 48000; //采样率48khz
    public static final int DEFAULT_BIT_RATE = 320;  //码率
    public static final int DEFAULT_BIT_SIZE = 16;  //位宽16bit
    public static final int DEFAULT_CHANNEL_NUM = 2;  //默认左右声道
    /**
     * Bytes per sample derived from the bit width: 16 / 8 = 2, so one stereo frame at these
     * defaults takes 2 × 2 = 4 bytes.
     */
    public static final int DEFAULT_BIT_NUM = DEFAULT_BIT_SIZE / 8;  //每个采样字节
    public static final int DEFAULT_SECOND_CONVERT =  60;
    public static final int DEFAULT_MILLISECOND_CONVERT = 1000;

    //质量获取
    public static List<String> getDefinition() {
        List<String> list = new ArrayList<>();
        // Six labels read from string resources each time the method is called; a caller's
        // selection is the index into this list.
        list.add(StringUtils.get(R.string.btn_054));
        list.add(StringUtils.get(R.string.btn_096));
        list.add(StringUtils.get(R.string.btn_097));
        list.add(StringUtils.get(R.string.btn_098));
        list.add(StringUtils.get(R.string.btn_099));
        list.add(StringUtils.get(R.string.btn_100));
        return list;
    }


    /**
     * 获取码率
     */
    public static List<String> getMusicBit() {
        List<String> bitList = new ArrayList<>();
        // The leading 0 passed to TransMusicUtils.musicTrans as ab leaves -ab out; the other
        // entries are kbps, which musicTrans suffixes with k.
        bitList.add("0");
        bitList.add("32");
        bitList.add("96");
        bitList.add("128");
        bitList.add("160");
        bitList.add("192");
        bitList.add("224");
        bitList.add("320");
        return bitList;
    }

    /**
     * 获取采样率
     */
    public static List<String> getMusicRate() {
        List<String> rateList = new ArrayList<>();
        // As with bit rates, 0 passed to musicTrans as ar leaves -ar out; the other entries are
        // rates in Hz.
        rateList.add("0");
        rateList.add("8000");
        rateList.add("11025");
        rateList.add("22050");
        rateList.add("32000");
        rateList.add("44100");
        rateList.add("47250");
        rateList.add("48000");
        rateList.add("50000");
        rateList.add("50400");
        rateList.add("96000");
        return rateList;
    }

    //获取视频分辨率
    public static List<String> getVideoResolving() {
        List<String> resolvingList = new ArrayList<>();
        // Entries are width x height strings, each size paired with its rotated form, such as
        // 320x240 and 240x320.
        resolvingList.add("320x240");
        resolvingList.add("240x320");
        resolvingList.add("640x480");
        resolvingList.add("480x640");
        resolvingList.add("480x720");
        resolvingList.add("720x480");
        resolvingList.add("800x600");
        resolvingList.add("600x800");
        resolvingList.add("1024x576");
        resolvingList.add("576x1024");
        resolvingList.add("1280x720");
        resolvingList.add("720x1280");
        resolvingList.add("1920x1080");
        resolvingList.add("1080x1920");
        return resolvingList;
    }
}
