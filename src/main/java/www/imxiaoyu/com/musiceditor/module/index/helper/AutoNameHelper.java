package www.imxiaoyu.com.musiceditor.module.index.helper;

import android.app.Activity;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.MyFileUtils;

import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.cache.SettingsCache;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.InputNamePopupWindow;

/**
 * 输出文件的命名：名字为 前缀+名字，放在指定的目录里，已有同名文件时加 (1)、(2)……
 * 设置里打开“自动命名”时直接回调路径，关闭时先弹窗让用户修改名字；回调的都是完整路径
 */
public class AutoNameHelper {

    private Activity activity;

    public AutoNameHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param folder   保存的目录
     * @param prefix   名字的前缀，如 "均衡器_"
     * @param name     名字，一般是源文件的名字
     * @param suffix   后缀名，如 mp3
     * @param listener 回调完整路径
     */
    public void getAutoName(String folder, String prefix, String name, String suffix, OnStringListener listener) {
        getAutoName(false, folder, prefix, name, suffix, listener);
    }

    /**
     * @param isAuto 为 true 时不管“自动命名”设置，都直接命名
     */
    public void getAutoName(boolean isAuto, String folder, String prefix, String name, String suffix, OnStringListener listener) {
        // A '/' or line break would turn the name into a path or break it, so both become spaces.
        String defaultName = ((prefix == null ? "" : prefix) + (name == null ? "" : name))
                .replaceAll("[/\r\n]", " ");
        if (isAuto || SettingsCache.isAutoName(activity)) {
            listener.callback(getNotRepeatName(folder, defaultName, suffix));
            return;
        }
        new InputNamePopupWindow(activity).show(folder, defaultName, suffix, listener);
    }

    /**
     * 音效等工具的输出，放在“其他”目录
     */
    public void getOrderAutoName(String prefix, String name, String suffix, OnStringListener listener) {
        getAutoName(MyPathConfig.getOtherPath(), prefix, name, suffix, listener);
    }

    /**
     * 视频工具的输出，放在“视频”目录，格式为 mp4
     */
    public void getAutoVideoName(String prefix, String name, OnStringListener listener) {
        getAutoName(MyPathConfig.getVideoPath(), prefix, name, "mp4", listener);
    }

    /**
     * 保留原来的文件名和后缀，在目录里取一个不重复的路径
     * @param fileName 带后缀的文件名，如 test.mp3
     */
    public String getAutoNameNotFormat(String folder, String fileName) {
        return getNotRepeatName(folder, MyFileUtils.getRealFileName(fileName), MyFileUtils.getPrefix(fileName));
    }

    /**
     * folder/name.suffix，已存在时依次为 name(1).suffix、name(2).suffix……
     */
    public static String getNotRepeatName(String folder, String name, String suffix) {
        return MyFileUtils.getNoRepeatPath(folder, name, suffix);
    }
}
