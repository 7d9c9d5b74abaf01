/*
 * Moves a finished task's output file to its final place and then shows the result. For audio,
 * autoFormat picks one of three routes: a plain move, a move that keeps the original format under
 * a free name, or an ffmpeg conversion. Each route ends in showMusic. Video goes through show,
 * because the file is already in place. Both success paths run finish before starting a result
 * screen; finish refreshes the media list and writes a history record. Every failure the user sees
 * is a toast on the held activity.
 */
package www.imxiaoyu.com.musiceditor.module.index.helper;

import android.app.Activity;

import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.entity.VideoEntity;
import com.syvivel.tool.media.utils.MediaUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicFormatUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import www.imxiaoyu.com.musiceditor.core.cache.HistoryCache;
import www.imxiaoyu.com.musiceditor.core.cache.SettingsCache;
import www.imxiaoyu.com.musiceditor.core.data.MediaListObserver;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.index.entity.HistoryEntity;
import www.imxiaoyu.com.musiceditor.module.success.SuccessActivity;
import www.imxiaoyu.com.musiceditor.module.success.SuccessVideoActivity;

/**
 * 任务完成后的最后一步：把临时输出放到最终的路径（需要时转换格式），刷新媒体列表，记入处理历史，
 * 再打开结果页面
 */
public class AutoFormatHelper {

    private Activity activity;

    public AutoFormatHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * 音频任务的输出
     * 后缀和 outPath 相同时直接移过去；不同时，设置里打开了“自动转换格式”才用 ffmpeg 转成 outPath 的格式，
     * 否则保留原格式，用 outPath 的目录和名字
     *
     * @param label   任务的名字，记入处理历史
     * @param tmpPath 任务输出的文件
     * @param outPath 命名得到的最终路径，可与 tmpPath 相同
     */
    public void autoFormat(String label, String tmpPath, String outPath) {
        // Stops before any file work when the task produced nothing. No history record is written
        // on this path.
        if (!MyFileUtils.isFile(tmpPath)) {
            ToastUtils.showToast(activity, "处理失败，输出文件不存在");
            return;
        }
        String tmpSuffix = MyFileUtils.getPrefix(tmpPath);
        // The comparison ignores case, so x.MP3 and y.mp3 count as the same format and take the
        // plain move.
        if (tmpSuffix.equalsIgnoreCase(MyFileUtils.getPrefix(outPath))) {
            showMusic(label, move(tmpPath, outPath));
            return;
        }
        // With auto-format off, the output keeps its own format. For example, with outPath
        // /dir/song.mp3 and a wav temp file, the target becomes a free name in /dir built from
        // song and wav.
        if (!SettingsCache.isAutoFormat()) {
            String path = AutoNameHelper.getNotRepeatName(new File(outPath).getParent(),
                    MyFileUtils.getRealFileName(outPath), tmpSuffix);
            showMusic(label, move(tmpPath, path));
            return;
        }
        // The temp file is deleted and the result shown only inside the callback, after conversion
        // reports a path. The duration used for progress is read from the temp file.
        MusicFormatUtils.convertByProgress(activity, tmpPath, outPath, MediaUtils.getDurationByPath(tmpPath), path -> {
            MyFileUtils.deleteFile(tmpPath);
            showMusic(label, path);
        });
    }

    /**
     * 视频任务的输出：视频已在最终路径
     */
    public void show(String label, String videoPath) {
        // A null entity is treated as a missing output. No history is written and no result page
        // opens.
        VideoEntity videoEntity = MediaUtils.initVideo(videoPath);
        if (videoEntity == null) {
            ToastUtils.showToast(activity, "处理失败，输出文件不存在");
            return;
        }
        finish(label, videoPath);
        SuccessVideoActivity.startThisActivity(activity, videoEntity);
    }

    private void showMusic(String label, String path) {
        // A null path comes from a failed move and is reported the same way as a missing file.
        MusicEntity musicEntity = path == null ? null : MediaUtils.initMusic(path);
        if (musicEntity == null) {
            ToastUtils.showToast(activity, "处理失败，输出文件不存在");
            return;
        }
        finish(label, path);
        SuccessActivity.startThisActivity(activity, musicEntity);
    }

    /**
     * 刷新媒体列表，记入处理历史
     */
    private void finish(String label, String path) {
        // This runs for both the audio and the video routes, so the path passed in may be a video
        // file.
        MediaListObserver.updateMusic(File5Entity.initByFile(path));

        HistoryEntity historyEntity = new HistoryEntity();
        // A random UUID gives each record its own id. The type, description and input list are
        // left unset here.
        historyEntity.setId(UUID.randomUUID().toString());
        historyEntity.setTypeLabel(label);
        historyEntity.setTime(DateUtil.getTimeForLong());
        List<MusicEntity> outputList = new ArrayList<>();
        // The output list holds one entry, built from the same path that was just refreshed.
        outputList.add(MediaUtils.initMusic(path));
        historyEntity.setOutputList(outputList);
        HistoryCache.addHistory(activity, historyEntity);
    }

    /**
     * 移动文件，目标已存在时覆盖；失败时返回 null
     */
    private String move(String fromPath, String toPath) {
        File from = new File(fromPath);
        File to = new File(toPath);
        // Equal absolute paths mean the file is already in place. Returning early also stops the
        // delete below from removing the source itself.
        if (from.getAbsolutePath().equals(to.getAbsolutePath())) {
            return toPath;
        }
        // Clears the target first so the rename can succeed. Any file already at the target is
        // lost, even if the move then fails.
        to.delete();
        // Rename is tried first. When it fails, as File.renameTo does across storage volumes, the
        // code copies and then deletes the source. If the copy works but the delete fails, the
        // result is null even though the target now exists.
        if (from.renameTo(to) || (MyFileUtils.copyFile(fromPath, toPath) && from.delete())) {
            return toPath;
        }
        return null;
    }
}
