package www.imxiaoyu.com.musiceditor.common.util;

import android.os.Environment;

import com.syvivel.common.utils.StringUtils;

import java.io.File;
import java.util.UUID;

import www.imxiaoyu.com.musiceditor.R;

/**
 * 软件的目录
 * The layout is the one PathUtil builds: the app folder (R.string.my_edit) under the external
 * storage root holds the cut, splice, convert, other, video and cache folders. Each folder getter
 * creates its folder when it is missing, since callers write into it right away and the cache
 * folder is deleted when the home screen closes.
 */
public class MyPathConfig {

    /**
     * 获取内部存储区路径
     */
    public static String sdInternalPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * 存储根目录，不创建
     */
    public static String getPath() {
        return sdInternalPath();
    }

    /**
     * 主目录（我的剪辑）
     */
    public static String getMusicEditorPath() {
        return mkdirs(getPath() + File.separator + StringUtils.get(R.string.my_edit));
    }

    /**
     * 音频裁剪
     */
    public static String getCutPath() {
        return child(StringUtils.get(R.string.cut_music));
    }

    /**
     * 音频合成
     */
    public static String getSplicePath() {
        return child(StringUtils.get(R.string.composition_music));
    }

    /**
     * 音频转换
     */
    public static String getConvertPath() {
        return child(StringUtils.get(R.string.conversion));
    }

    /**
     * 其他（混并）
     */
    public static String getOtherPath() {
        return child(StringUtils.get(R.string.mix_music));
    }

    /**
     * 我的视频
     */
    public static String getVideoPath() {
        return child(StringUtils.get(R.string.video));
    }

    /**
     * 临时缓存目录
     */
    public static String getCachePath() {
        return child("cache");
    }

    /**
     * 缓存目录下一个新的文件路径，文件本身不创建，例如 ".../cache/<uuid>.wav"
     */
    public static String getCachePathBySuffix(String suffix) {
        return getCachePath() + File.separator + UUID.randomUUID().toString() + "." + suffix;
    }

    /**
     * 嗅探大师的下载目录（与选择页“其他”里的嗅探大师目录相同），属于其他应用，不创建
     */
    public static String getSniffDownPath() {
        return getPath() + File.separator + "嗅探大师" + File.separator + "下载";
    }

    private static String child(String name) {
        return mkdirs(getMusicEditorPath() + File.separator + name);
    }

    private static String mkdirs(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }
}
