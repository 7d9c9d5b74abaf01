/*
 * Tells whether a path names a music or video file by matching its lowercased ending against the
 * extension lists from FormatConfig.
 */
package www.imxiaoyu.com.musiceditor.common.util;

import android.text.TextUtils;

import com.syvivel.common.utils.StrUtils;
import com.syvivel.tool.media.config.FormatConfig;

/**
 * Checks a file type by its extension suffix only, in any case.
 */
public class MediaFormatUtils {

    /**
     * 判断音乐格式
     */
    public static boolean checkMusicFormat(String filePath) {
        // Null or empty paths return false before toLowerCase is reached.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        for (String format : FormatConfig.getMusicFormatList()) {
            if (filePath.toLowerCase().endsWith(StrUtils.format(".{}", format))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断视频格式
     */
    public static boolean checkVideoFormat(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        for (String format : FormatConfig.getVideoFormatList()) {
            // Only the path is lowercased, so list entries must be lowercase to match: "clip.MP4"
            // becomes "clip.mp4" and would match an entry "mp4".
            if (filePath.toLowerCase().endsWith("." + format)) {
                return true;
            }
        }
        return false;
    }

}
