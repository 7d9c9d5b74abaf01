/*
 * Opens the video menu popup for one file row in browse mode. It keeps the adapter, the File and
 * the row position from bind time. On click it builds a VideoEntity from the path through
 * VideoUtils.initVideo and shows it in a new VideoMenuPopupWindow. It then registers a
 * VideoDeleteListener and a VideoRenameListener, which reach back through this object's fields.
 */
package www.imxiaoyu.com.musiceditor.module.file.adapter;

import android.app.Activity;
import android.view.View;

import java.io.File;

import www.imxiaoyu.com.musiceditor.common.util.VideoUtils;
import com.syvivel.tool.media.entity.VideoEntity;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.VideoMenuPopupWindow;

class VideoItemClickListener implements View.OnClickListener {

    final FileAdapter adapter;
    final File entity;
    /**
     * This is the adapter index when the row was bound, and VideoDeleteListener removes the
     * element at this index.
     */
    final int position;

    VideoItemClickListener(FileAdapter adapter, File entity, int position) {
        this.adapter = adapter;
        this.entity = entity;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        VideoEntity videoEntity = VideoUtils.initVideo(entity.getPath());
        Activity activity = adapter.getActivity();
        VideoMenuPopupWindow videoMenuPopupWindow = new VideoMenuPopupWindow(activity);
        videoMenuPopupWindow.showVideo(videoEntity);
        VideoDeleteListener musicDeleteListener = new VideoDeleteListener(VideoItemClickListener.this);
        videoMenuPopupWindow.setOnDeleteListener(musicDeleteListener);
        VideoRenameListener videoRenameListener = new VideoRenameListener(VideoItemClickListener.this);
        videoMenuPopupWindow.setOnRenameListener(videoRenameListener);
    }
}
