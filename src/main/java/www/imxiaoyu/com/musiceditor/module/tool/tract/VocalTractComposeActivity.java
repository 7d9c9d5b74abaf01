/*
 * Merges two chosen audio tracks into one stereo file, one track feeding the left channel and one
 * the right. The two entities are kept in fields mirrored to TractComposeCache, so picks made here
 * are restored when the screen is created again; they come from the file picker or from music
 * passed in the launching intent. Save and preview both go through doCompose, which checks that
 * both sides are set, obtains an output name when no path is given, and runs
 * MusicStereoComposeUtils; its callback either plays the result in a popup or formats the saved
 * file.
 */
package www.imxiaoyu.com.musiceditor.module.tool.tract;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvivel.common.base.popup.MenuBottomPopup;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.utils.MediaUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicStereoComposeUtils;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.ad.AdUtils;
import www.imxiaoyu.com.musiceditor.core.cache.TaskCache;
import www.imxiaoyu.com.musiceditor.core.cache.TractComposeCache;
import www.imxiaoyu.com.musiceditor.core.event.base.BaseEvent;
import www.imxiaoyu.com.musiceditor.core.umeng.UMengUtils;
import www.imxiaoyu.com.musiceditor.module.file.file5.File5Activity;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoFormatHelper;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoNameHelper;
import www.imxiaoyu.com.musiceditor.module.index.popup_window.MusicPlayPopupWindow;
import www.imxiaoyu.com.musiceditor.module.member.PointView;

public class VocalTractComposeActivity extends BaseAppActivity implements  View.OnClickListener {

    /**
     * Track for each channel; null until restored from the cache, imported from the intent or
     * picked, and doCompose refuses to run while either is null.
     */
    private MusicEntity musicLeftEntity;
    private MusicEntity musicRightEntity;
    private TextView tvMusicNameLeft;
    private TextView tvMusicNameRight;

    public static void startThisActivity(Activity activity) {
        Intent intent = new Intent(activity, VocalTractComposeActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 直接打开编辑，传入音乐
     * @param activity
     * @param musicEntity
     */
    public static void startThisActivity(Activity activity, MusicEntity musicEntity) {
        // The entity travels as a JSON string under the key music, which onCreateActivity parses
        // back with Gson.
        Intent intent = new Intent(activity, VocalTractComposeActivity.class);
        intent.putExtra("music", new Gson().toJson(musicEntity));
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vocal_tract_compose;
    }

    @Override
    protected void initData() {
        // onCreateActivity writes to tvMusicNameLeft and tvMusicNameRight, so it depends on these
        // lookups having run first.
        this.findView(R.id.tv_save, this);
        this.findView(R.id.tv_play,this);
        this.findView(R.id.lly_select_music_left,this);
        this.findView(R.id.lly_select_music_right,this);
        tvMusicNameLeft = findView(R.id.tv_music_name_left);
        tvMusicNameRight = findView(R.id.tv_music_name_right);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onCreateActivity() {
        initTitle(StrUtils.get(R.string.btn_046));
        setTitleBack();
        setTitleMore();
        AdUtils.showBannerAd(getActivity(), findView(R.id.rly_xm_ad), findView(R.id.iv_ad_close), 12);
        UMengUtils.onOpenTool("立体声合成");

        // Restores earlier selections so the screen reopens showing the last left and right
        // tracks.
        if (TractComposeCache.getLeft() != null) {
            musicLeftEntity = TractComposeCache.getLeft();
            tvMusicNameLeft.setText(musicLeftEntity.getName());
        }
        if (TractComposeCache.getRight() != null) {
            musicRightEntity = TractComposeCache.getRight();
            tvMusicNameRight.setText(musicRightEntity.getName());
        }
        // Handling of the incoming music is posted to the root view with a 200 ms delay before the
        // import menu is shown.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // When the activity was started without the extra, param is null and Gson returns
                // null for it, so no menu appears.
                String param = getIntent().getStringExtra("music");
                MusicEntity musicEntity = new Gson().fromJson(param, MusicEntity.class);

                //处理传入的语音
                if (musicEntity != null) {
                    // The user picks which channel the passed-in track fills; either choice
                    // replaces that side and its cached copy and leaves the other side untouched.
                    final MenuBottomPopup menuBottomPopup = new MenuBottomPopup(getActivity());
                    menuBottomPopup.addMenu("导入为左声道", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            musicLeftEntity = musicEntity;
                            TractComposeCache.setLeft(musicLeftEntity);
                            tvMusicNameLeft.setText(musicLeftEntity.getName());
                        }
                    });
                    menuBottomPopup.addMenu("导入为右声道", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            musicRightEntity = musicEntity;
                            TractComposeCache.setRight(musicRightEntity);
                            tvMusicNameRight.setText(musicRightEntity.getName());
                        }
                    });
                    menuBottomPopup.show();
                }
            }
        }, 200);
        PointView.showNormalModel(getActivity(), (findView(R.id.rly_point)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lly_select_music_left: {
                // The picker may return several files; the loop keeps only the first one
                // MediaUtils turns into a non-empty entity, and if none qualifies the current left
                // track stays.
                File5Activity.selectMusic(getActivity(), files -> {
                    for (File5Entity file5 : files) {
                        final MusicEntity musicEntity = MediaUtils.initMusic(file5.getPath());
                        if (XyObjUtils.isNotEmpty(musicEntity)) {
                            musicLeftEntity = musicEntity;
                            TractComposeCache.setLeft(musicLeftEntity);
                            tvMusicNameLeft.setText(musicLeftEntity.getName());
                            break;
                        }
                    }
                });
                break;
            }
            case R.id.lly_select_music_right: {
                // Same rule as the left side, writing the right field and its cache.
                File5Activity.selectMusic(getActivity(), files -> {
                    for (File5Entity file5 : files) {
                        final MusicEntity musicEntity = MediaUtils.initMusic(file5.getPath());
                        if (XyObjUtils.isNotEmpty(musicEntity)) {
                            musicRightEntity = musicEntity;
                            TractComposeCache.setRight(musicRightEntity);
                            tvMusicNameRight.setText(musicRightEntity.getName());
                            break;
                        }
                    }
                });
                break;
            }
            case R.id.tv_save: {
                //保存
                doCompose(false, null);
                break;
            }
            case R.id.tv_play: {
                //预览播放
                String path = MyPathConfig.getCachePathBySuffix("wav");
                doCompose(true, path);
                break;
            }
        }
    }

    /**
     * Shared by save and preview; both channels must be set before any name is requested or any
     * file is written.
     */
    public void doCompose(final boolean isPlay, String path) {
        if (musicLeftEntity == null) {
            ToastUtils.showToast(getActivity(), StrUtils.get(R.string.toast_183));
            return;
        }
        if (musicRightEntity == null) {
            ToastUtils.showToast(getActivity(), StrUtils.get(R.string.toast_184));
            return;
        }

        // With no path the method only requests an ordered auto name for an MP3 and returns; the
        // callback re-enters with that name, so both channel checks run again before composing.
        if (StrUtils.isEmpty(path)) {
            new AutoNameHelper(getActivity()).getOrderAutoName("立体声合成", "", "mp3", name -> doCompose(isPlay, name));
            return;
        }
        //开始任务
        UMengUtils.onTask("立体合成-开始");

        final String finalPath = path;
        // Both tracks, the output path and the cache directory are handed over with ModelEnum.NOT;
        // the callback string is what preview plays, while saving formats finalPath instead.
        MusicStereoComposeUtils.compose(getActivity(), musicLeftEntity, musicRightEntity, path, MyPathConfig.getCachePath(),
                MusicStereoComposeUtils.ModelEnum.NOT, s -> {
                    //完成任务
                    UMengUtils.onTask("立体合成-成功");
                    // The task entry is cleared on success for both preview and save.
                    TaskCache.removeTask(getActivity());

                    if (isPlay) {
                        //测试播放
                        MusicPlayPopupWindow popupWindow = new MusicPlayPopupWindow(getActivity());
                        popupWindow.playByStr(s, null);
                    } else {
                        new AutoFormatHelper(getActivity()).autoFormat(StrUtils.get(R.string.btn_046), finalPath, finalPath);
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears the task entry before normal back handling; the chosen tracks stay in
        // TractComposeCache.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //结束任务
            TaskCache.removeTask(getActivity());
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMainEvent(int key, Object obj) {
        // Closes the screen when a return to the index is broadcast.
        if (key == BaseEvent.EVENT_GO_INDEX) {
            finish();
        }
    }
}
