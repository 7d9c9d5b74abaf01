/*
 * Builds a photo slideshow video. The user collects images in a reorderable grid, picks a
 * per-image duration, an output resolution, a crop mode and a time mode, and can attach background
 * music. Each of these settings and the image list is written to VideAlbumCache whenever it
 * changes and read back when the screen opens, so the last session is restored. Preview and save
 * run the same checks, then build an audio track that matches the time mode, then turn the images
 * into frame-sized JPEGs on a background task. Save always converts the images; preview does so
 * only in center-crop mode. The resulting paths go to VideoAlbumReviewActivity for preview or to
 * VideoAlbumUtils for encoding.
 */
package www.imxiaoyu.com.musiceditor.module.tool.video;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.syvivel.common.base.adapter.XBaseRecViewHolder;
import com.syvivel.common.base.adapter.XRecyclerAdapter;
import com.syvivel.common.base.popup.EditorPopupWindow;
import com.syvivel.common.base.popup.MenuBottomPopup;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.glide.LoadImageHelper;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.ColorUtils;
import com.syvivel.common.utils.DensityUtils;
import com.syvivel.common.utils.ImageUtils;
import com.syvivel.common.utils.MusicTimeUtils;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.popup.ProgressPopup;
import com.syvivel.tool.media.utils.MediaUtils;
import com.syvivel.tool.media.utils.ffmpeg.CustomDurationUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicSpaceUtils;
import com.syvivel.tool.media.utils.ffmpeg.VideoAlbumUtils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.common.util.MyPathConfig;
import www.imxiaoyu.com.musiceditor.core.cache.VideAlbumCache;
import www.imxiaoyu.com.musiceditor.core.event.base.BaseEvent;
import www.imxiaoyu.com.musiceditor.module.file.file5.File5Activity;
import www.imxiaoyu.com.musiceditor.module.file.file5.entity.File5Entity;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoFormatHelper;
import www.imxiaoyu.com.musiceditor.module.index.helper.AutoNameHelper;
import www.imxiaoyu.com.musiceditor.module.tool.convert.popup.SelectStringPopupWindow;
import www.imxiaoyu.com.musiceditor.module.tool.video.popup.ResolutionRatioPopupWindow;

/**
 * Screen state lives in the fields below and is mirrored into VideAlbumCache. The adapter must
 * exist before any setter that refreshes the list or the total-time label runs.
 */
public class VideoAlbumActivity extends BaseAppActivity implements View.OnClickListener {
    private static final int INTENT_ALBUM = 10086;
    private static final int INTENT_CROP = 10001;
    private RecyclerView rlvFile;
    private VideAlbumAdapter adapter;
    /**
     * Request code passed to Matisse in openGallery and matched in onActivityResult to tell the
     * picker's result apart from other results.
     */
    public static final int FILE_SELECT_CODE = 256;

    private TextView tvShow;
    private TextView tvRate;
    private TextView tvName;
    private TextView tvTime;
    private TextView tvCropModel;
    private TextView tvTimeModel;
    private TextView tvAllTime;

    /**
     * Output frame size in pixels. These defaults are replaced by the cached resolution in
     * onCreateActivity. The values drive center cropping, the letterbox canvas, the crop screen
     * and the aspect ratio of the grid thumbnails.
     */
    private int videoWidth = 400;
    private int videoHeight = 300;
    /**
     * Both modes stay null until setCropModel and setTimeModel run in onCreateActivity. Change
     * them only through those setters, so the label and the cache stay in step.
     */
    private CropModel nowCropModel;
    private TimeModel nowTimeModel;

    private SelectStringPopupWindow selectStringPopupWindow;

    /**
     * Null means no background music. Every assignment is paired with VideAlbumCache.setMusic, so
     * the cached value matches this field.
     */
    private MusicEntity musicEntity;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_album;
    }

    @Override
    protected void initData() {
        // Restores the music chosen earlier. startThisActivity writes it to the cache before
        // launching, unless it was given null.
        musicEntity = VideAlbumCache.getMusic();
    }

    @Override
    protected void initView() {
        rlvFile = findView(R.id.rlv_file);

        tvShow = findView(R.id.tv_show);
        tvRate = findView(R.id.tv_rate);
        tvCropModel = findView(R.id.tv_crop_model);
        tvTimeModel = findView(R.id.tv_time_model);
        tvAllTime = findView(R.id.tv_all_time);
        tvTime = findView(R.id.tv_time);
        tvName = findView(R.id.tv_name);

        findView(R.id.lly_select_img, this);
        findView(R.id.lly_rate, this);
        findView(R.id.lly_select_time, this);
        findView(R.id.lly_select_music, this);
        findView(R.id.lly_crop_model, this);
        findView(R.id.lly_time_model, this);

        findView(R.id.tv_save, this);
        findView(R.id.tv_play, this);

        // getTime re-parses this label text on every call, so the label is the only live source of
        // the per-image duration.
        tvTime.setText(VideAlbumCache.getTime());
    }

    @Override
    protected void onCreateActivity() {
        initTitle("视频相册");
        setTitleBack();
        setTitleMore();

        // initList must run first: updateSize does not need the adapter, but setVideoRate calls
        // adapter.notifyDataSetChanged and setTimeModel and updateAlbumTime read the adapter size.
        initList();

        selectStringPopupWindow = new SelectStringPopupWindow(getActivity());

        updateSize();

        setVideoRate(VideAlbumCache.getRate());

        setCropModel(VideAlbumCache.getCropModel());
        setTimeModel(VideAlbumCache.getTimeModel());

        updateAlbumTime();

    }

    // 计算全部时间
    private void updateAlbumTime() {
        // In music mode the total is the track's own length, or blank when no track is loaded. In
        // image mode it is image count × seconds per image in milliseconds. For example, 4 images
        // at 2.5 s gives 4 × 2.5 × 1000 = 10000 ms.
        if(XyObjUtils.equals(nowTimeModel, TimeModel.MUSIC)){
            if(XyObjUtils.isEmpty(musicEntity)){
                tvAllTime.setText("");
            }else{
                tvAllTime.setText(StrUtils.format("（{}）",
                        MusicTimeUtils.intToChineseSecond(musicEntity.getTime())));
            }
        }else {
            tvAllTime.setText(StrUtils.format("（{}）",
                    MusicTimeUtils.intToChineseSecond((int) (adapter.getDataSize() * getTime() * 1000))));
        }
    }

    private void initList() {
        // Three-column grid; each cell's size is set in showItemView from the video aspect ratio.
        rlvFile.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new VideAlbumAdapter(getActivity());
        rlvFile.setAdapter(adapter);
        adapter.touchHelper.attachToRecyclerView(rlvFile);
        List<String> img = VideAlbumCache.getImg();
        // Walks backwards so that removing index i does not shift the entries still to be checked.
        // Cached paths whose files no longer exist are dropped, and the pruned list is written
        // back before it is shown.
        for (int i = img.size() - 1; i >= 0; i--){
            String s = img.get(i);
            if(!MyFileUtils.isFile(s)){
                img.remove(i);
            }
        }
        VideAlbumCache.setImg(img);
        adapter.setData(img);
        updateTxtShow();
    }

    private void updateTxtShow() {
        // Shows the empty-list hint only when no images remain. Every change to the list calls
        // this method, which is what keeps the cached image list in sync with the adapter.
        if (adapter.getDataSize() > 0) {
            tvShow.setVisibility(View.GONE);
        } else {
            tvShow.setVisibility(View.VISIBLE);
        }
        VideAlbumCache.setImg(adapter.getDataSource());
    }

    /**
     * A null entity leaves the previously cached music in place, so the screen reopens with the
     * last track.
     */
    public static void startThisActivity(Activity activity, MusicEntity entity) {
        if(entity != null){
            VideAlbumCache.setMusic(entity);
        }

        Intent intent = new Intent(activity, VideoAlbumActivity.class);
        activity.startActivity(intent);
    }


    /****************************************************************************************************************
     * 			事件
     ***************************************************************************************************************/
    @Override
    public void onMainEvent(int code, Object object) {
        switch (code) {
            // Closes this screen when the app asks to return to the index page.
            case BaseEvent.EVENT_GO_INDEX:
                finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lly_select_img:
                // 选择图片
                openGallery();
                break;
            case R.id.lly_select_music:
                // 导入背景音乐
                if(XyObjUtils.isEmpty(musicEntity)){
                    inputMusic();
                }else{
                    MenuBottomPopup menuBottomPopup = new MenuBottomPopup(getActivity());
                    menuBottomPopup.addMenu("切换背景音乐", view -> inputMusic());
                    menuBottomPopup.addMenu("移除背景音乐", view -> {
                        musicEntity = null;
                        VideAlbumCache.setMusic(null);
                        updateSize();
                        updateAlbumTime();
                    });
                    menuBottomPopup.show();

                }
                break;
            case R.id.lly_rate:
                // 分辨率
                ResolutionRatioPopupWindow resolutionRatioPopupWindow = new ResolutionRatioPopupWindow(getActivity());
                resolutionRatioPopupWindow.show(new OnStringListener() {
                    @Override
                    public void callback(String text) {
                        // The custom option takes free text such as "1280X720". It is lowercased,
                        // split on "x", and each part must lie within 100..8000. Input like "720x"
                        // splits into one part and is rejected, and "50x720" is out of range; both
                        // show a toast and reopen the editor. A non-numeric part throws and lands
                        // in the catch, where it is only logged.
                        if (StrUtils.equals(text, "自定义")) {
                            EditorPopupWindow editorPopupWindow = new EditorPopupWindow(getActivity());
                            editorPopupWindow.getEtContent().setHint("字母x分开，如：720x640");
                            editorPopupWindow.setTitle("自定义分辨率");
                            editorPopupWindow.setOnClickRightListener(view -> {
                                String input = editorPopupWindow.getEtContent().getText().toString();
                                if (StrUtils.isEmpty(input)) {
                                    ToastUtils.showToast(getContext(), "分辨率不能为空");
                                    editorPopupWindow.show();
                                } else {
                                    try {
                                        input = input.toLowerCase();
                                        String[] parts = input.split("x");
                                        if (XyObjUtils.isEmpty(parts) || parts.length != 2) {
                                            ToastUtils.showToast(getContext(), "您输入的分辨率有误，请输入正确分辨率，例如：720x320");
                                            editorPopupWindow.show();
                                        } else {
                                            int width = Integer.parseInt(parts[0]);
                                            int height = Integer.parseInt(parts[1]);
                                            if (width > 8000 || height > 8000 || width < 100 || height < 100) {
                                                ToastUtils.showToast(getContext(), "您输入的分辨率超出范围，请确保分辨率的参数在100至8000之间");
                                                editorPopupWindow.show();
                                            } else {
                                                // The input is passed on already lowercased, because
                                                // setVideoRate splits only on a lowercase "x".
                                                setVideoRate(input);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            editorPopupWindow.showForAlpha();
                        } else {
                            setVideoRate(text);
                        }
                    }
                });
                break;
            case R.id.lly_select_time:
                // 间隔时间
                selectStringPopupWindow.setInput("输入时间，如：5", tvTime.getText().toString());
                List<String> data = new ArrayList<String>();
                data.add("1秒");
                data.add("2秒");
                data.add("3秒");
                data.add("5秒");
                data.add("8秒");
                data.add("10秒");
                data.add("15秒");
                data.add("20秒");
                data.add("30秒");
                selectStringPopupWindow.showFormatList("请选择图片切换时间", data, new OnStringListener() {
                    @Override
                    public void callback(String s) {
                        double value;
                        // Removes the seconds suffix so both "5秒" and "5" parse. The value is then
                        // stored back as a formatted label, and getTime reads it from there later.
                        s = s.replaceAll("秒", "");
                        try {
                            value = Double.parseDouble(s);
                            tvTime.setText(StrUtils.format("{}秒", value));
                            VideAlbumCache.setTime(tvTime.getText().toString());
                            updateAlbumTime();
                        } catch (Exception e) {
                            ToastUtils.showToast(getContext(), "格式错误");
                        }
                    }
                });
                break;
            case R.id.tv_save:
                // 保存
                save();
                break;
            case R.id.tv_play:
                // 播放
                play();
                break;
            case R.id.lly_crop_model:
                // 裁剪模式
                MenuBottomPopup menuBottomPopup = new MenuBottomPopup(getActivity());
                menuBottomPopup.addMenu("不裁剪", view -> setCropModel(CropModel.NOT));
                menuBottomPopup.addMenu("居中裁剪", view -> setCropModel(CropModel.CENTER));
                menuBottomPopup.show();
                break;
            case R.id.lly_time_model:
                // 时间模式
                MenuBottomPopup menuBottomPopup2 = new MenuBottomPopup(getActivity());
                menuBottomPopup2.addMenu("图片为基准", view -> setTimeModel(TimeModel.IMAGE));
                menuBottomPopup2.addMenu("音乐为基准，图片循环切换", view -> setTimeModel(TimeModel.MUSIC));
                menuBottomPopup2.show();
                break;
        }
    }

    /**
     * Uses the first selected file that MediaUtils.initMusic turns into a non-empty entity and
     * ignores the rest. Files it cannot read are skipped.
     */
    private void inputMusic() {
        File5Activity.selectMusic(getActivity(), fileEntities -> {
            for (File5Entity file5Entity : fileEntities) {
                MusicEntity picked = MediaUtils.initMusic(file5Entity.getPath());
                if (XyObjUtils.isNotEmpty(picked)) {
                    musicEntity = picked;
                    VideAlbumCache.setMusic(musicEntity);
                    updateSize();
                    updateAlbumTime();
                    break;
                }
            }
        });

    }

    /**
     * Refreshes the music label. A loaded track with an empty name leaves whatever text the label
     * already had.
     */
    private void updateSize() {
        if(musicEntity == null){
            tvName.setText("导入音乐");
        }else{
            if(StrUtils.isNotEmpty(musicEntity.getName())){
                tvName.setText(musicEntity.getName());
            }
        }
    }

    /**
     * Returns seconds per image as a double, for example "2.5秒" → 2.5. Empty or unparsable text
     * returns 0 and shows a toast on each call. The callers' minimum-length check then rejects
     * that 0.
     */
    private double getTime(){
        String text = tvTime.getText().toString();
        if(StrUtils.isEmpty(text)){
            return 0;
        }else{
            text = text.replaceAll("秒", "");
            try {
                double value = Double.parseDouble(text);
                return value;
            }catch (Exception e){
                ToastUtils.showToast(getContext(), "格式错误");
                return 0;
            }
        }
    }

    public void play() {
        // 校验
        if(adapter.getDataSize() <= 0){
            ToastUtils.showToast(getContext(), "请先导入图片");
            return;
        }

        // The video must last at least 5 s: 2 images × 2 s = 4 s is refused, while 3 × 2 s = 6 s
        // passes.
        if((double) adapter.getDataSize() * getTime() < 5){
            ToastUtils.showToast(getContext(), "视频总时长不能低于5秒，请检车设置后重试");
            return;
        }

        // The popup's button switches to image mode and calls play again, so the checks rerun
        // under the new mode.
        if(XyObjUtils.equals(nowTimeModel, TimeModel.MUSIC) && XyObjUtils.isEmpty(musicEntity)){
            // 音乐模式却没放音乐
            ToastPopup toastPopup = new ToastPopup(getActivity());
            toastPopup.setContent("当前尚未导入音乐，如您不需要背景音乐，可以将时间模式设置为“图片为基准”模式");
            toastPopup.show();
            toastPopup.setOnClickRightListener("切换模式", view -> {
                setTimeModel(TimeModel.IMAGE);
                play();
            });
            return;
        }

        // This branch runs only in image mode, because music mode without a track returned above.
        // It generates a filler track as long as the images, for example 6 images × 2 s → 12000
        // ms, into a fresh cached WAV file.
        if(XyObjUtils.isEmpty(musicEntity)){
            // 如果没放音乐，就填充音乐
            String outputPath = MyPathConfig.getCachePathBySuffix("wav");
            // 根据图片数量自动获取背景音乐时间
            MusicSpaceUtils.getSpaceByMp3OfPopup(getActivity(),
                    (int)(getTime() * (double) adapter.getDataSize() * 1000), outputPath,
                    new OnStringListener() {
                        @Override
                        public void callback(String finalPath) {
                            playByMusic(finalPath);
                        }
                    });
        }else{

            // 图片为基准时，先把音乐调整为图片总时长，再用调整后的音乐预览
            if(XyObjUtils.equals(nowTimeModel, TimeModel.IMAGE)){
                // Fits the chosen track to the images' total length, writing a new cached WAV, and
                // previews with that file instead of the original.
                CustomDurationUtils.customByProgress(getActivity(), musicEntity,
                        MyPathConfig.getCachePathBySuffix("wav"), MyPathConfig.getCachePath(),
                        (int)(getTime() * (double) adapter.getDataSize() * 1000), 2000L, new OnStringListener() {
                    @Override
                    public void callback(String finalPath) {
                        playByMusic(finalPath);
                    }
                });
            }else{
                // Music mode previews with the original track unchanged.
                playByMusic(musicEntity.getPath());
            }
        }
    }

    private void playByMusic(String finalPath){
        // Without cropping, the preview gets the original image paths. Letterboxing to the frame
        // is applied only on save, in saveForImage.
        if(XyObjUtils.equals(nowCropModel, CropModel.NOT)){
            // 不裁剪
            VideoAlbumReviewActivity.startThisActivity(getActivity(), MediaUtils.initMusic(finalPath),
                    videoWidth, videoHeight, String.valueOf(getTime()), adapter.getDataSource());
            return;
        }else{
            // 裁剪
            List<String> listForCrop = new ArrayList<>();
            ProgressPopup progressPopupWindow = new ProgressPopup(getActivity());
            progressPopupWindow.setToastTxt("正在裁剪图片");
            progressPopupWindow.show();
            XyObservable.addTask(new XyCallBack() {
                @Override
                public void run() {
                    int i = 0;
                    for (String photo : adapter.getDataSource()) {
                        String cropOutputPath = MyPathConfig.getCachePathBySuffix("jpg");
                        ALog.e("开始裁剪图片：{}", photo);
                        // Writes each cropped copy to a new cached JPEG. The original files are
                        // left unchanged.
                        ImageUtils.cropByCenter(photo, cropOutputPath, videoWidth, videoHeight);
                        listForCrop.add(cropOutputPath);

                        // 循环设置进度
                        i++;
                        // Reports progress after each image, so the popup advances once per image.
                        setProgress(i, adapter.getDataSize(), 0L);
                    }
                }

                @Override
                public void progress(long allNum, long progress, long surplusTime) {
                    progressPopupWindow.setPercent((int) allNum, (int) progress);
                }

                @Override
                public void finish(String result) {
                    progressPopupWindow.dismiss();
                    // 预览
                    VideoAlbumReviewActivity.startThisActivity(getActivity(), MediaUtils.initMusic(finalPath),
                            videoWidth, videoHeight, String.valueOf(getTime()), listForCrop);
                }
            });
        }


    }

    /**
     * 保存
     */
    private void save() {
        // 校验
        if(adapter.getDataSize() <= 0){
            // Same checks as play, so saving fails for the same reasons previewing would.
            ToastUtils.showToast(getContext(), "请先导入图片");
            return;
        }

        if((double) adapter.getDataSize() * getTime() < 5){
            ToastUtils.showToast(getContext(), "视频总时长不能低于5秒，请检车设置后重试");
            return;
        }

        if(XyObjUtils.equals(nowTimeModel, TimeModel.MUSIC) && XyObjUtils.isEmpty(musicEntity)){
            // 音乐模式却没放音乐
            ToastPopup toastPopup = new ToastPopup(getActivity());
            toastPopup.setContent("当前尚未导入音乐，如您不需要背景音乐，可以将时间模式设置为“图片为基准”模式");
            toastPopup.show();
            toastPopup.setOnClickRightListener("切换模式", view -> {
                setTimeModel(TimeModel.IMAGE);
                save();
            });
            return;
        }

        // AutoNameHelper chooses an output path in the video folder with the given prefix and the
        // mp4 extension, then passes it on to saveForMusic.
        AutoNameHelper autoNameHelper = new AutoNameHelper(getActivity());
        autoNameHelper.getAutoName(MyPathConfig.getVideoPath(), "视频相册_", "", "mp4",
                new OnStringListener() {
                    @Override
                    public void callback(String outputPath) {
                        saveForMusic(outputPath);
                    }
                });
    }

    private void saveForMusic(String outputPath) {
        // Music mode uses the track file directly. save has already ensured a track is loaded in
        // this mode.
        if(XyObjUtils.equals(nowTimeModel, TimeModel.MUSIC)){
            saveForImage(musicEntity.getPath(), outputPath);
            return;
        }

        ProgressPopup progressPopupWindow = new ProgressPopup(getActivity());
        progressPopupWindow.setToastTxt("音乐准备中");
        progressPopupWindow.show();
        // The prepared audio goes to a new cached WAV file, and saveForImage runs only from
        // onFinish. On error or cancel the popup closes and the save stops there.
        String finalPath = MyPathConfig.getCachePathBySuffix("wav");
        OnFFmpegRunListener listener = new OnFFmpegRunListener() {
            @Override
            public void onError(String errorInfo) {
                progressPopupWindow.dismiss();
            }

            @Override
            public void onFinish() {
                progressPopupWindow.dismiss();
                saveForImage(finalPath, outputPath);
            }

            @Override
            public void onCancel() {
                progressPopupWindow.dismiss();
            }

            @Override
            public void progress(int allProgress, int nowProgress) {
                progressPopupWindow.setPercent(allProgress, nowProgress);
            }
        };
        // With no track this generates filler of images × seconds in milliseconds. With a track it
        // fits the track to that same length. Both write to finalPath.
        if(XyObjUtils.isEmpty(this.musicEntity)){
            int duration = (int)(getTime() * (double) adapter.getDataSize() * 1000);
            MusicSpaceUtils.getSpaceByMp3(duration, finalPath, listener);
        }else{
            CustomDurationUtils.custom(musicEntity, finalPath, MyPathConfig.getCachePath(),
                    (int)(getTime() * (double) adapter.getDataSize() * 1000), 2000L, listener);
        }
    }

    private void saveForImage(String inputMusic, String outputPath) {
        ProgressPopup progressPopupWindow = new ProgressPopup(getActivity());
        progressPopupWindow.setToastTxt("图片准备中");
        progressPopupWindow.show();
        XyObservable.addTaskNotFinish(new XyCallBack() {
            @Override
            public void run() {
                List<String> listForCrop = new ArrayList<>();
                int i = 0;
                // Each image becomes a new cached JPEG at frame size. Without cropping it is
                // scaled and centered on black (testImage); with centre cropping it is cut to the
                // frame (cropByCenter).
                for (String photo : adapter.getDataSource()) {
                    String cropOutputPath = MyPathConfig.getCachePathBySuffix("jpg");
                    ALog.e("开始裁剪图片：{}", photo);
                    if(XyObjUtils.equals(nowCropModel, CropModel.NOT)){
                        testImage(photo, cropOutputPath);
                    }else{
                        ImageUtils.cropByCenter(photo, cropOutputPath, videoWidth, videoHeight);
                    }
                    listForCrop.add(cropOutputPath);

                    // 循环设置进度
                    i++;
                    setProgress(i, adapter.getDataSize(), 0L);
                }
                // The list crosses from the background task to finish as a JSON string, and finish
                // decodes it back into paths.
                setFinish(new Gson().toJson(listForCrop));
            }

            @Override
            public void error(String errorInfo) {
                progressPopupWindow.dismiss();
            }

            @Override
            public void progress(long count, long currentCount, long step) {
                progressPopupWindow.setPercent((int) count, (int) currentCount);
            }

            @Override
            public void finish(String value) {
                progressPopupWindow.dismiss();
                String[] strings = new Gson().fromJson(value, String[].class);
                // List.of gives an unmodifiable list; saveForImageFroCrop only reads it and copies
                // entries into its own list.
                List<String> images = List.of(strings);
                saveForImageFroCrop(inputMusic, outputPath, images);
            }
        });
    }

    private void saveForImageFroCrop(String inputMusic, String outputPath, List<String> images) {
        List<String> allImage = new ArrayList<>();
        // 校验图片时间和音乐时间
        if(XyObjUtils.equals(nowTimeModel, TimeModel.IMAGE)){
            // 图片为基准，音乐通过静音填充
            allImage.addAll(images);
            saveForCompose(inputMusic, outputPath, allImage);
            return;
        }

        // 首先计算音乐的总时间
        int musicTime = MediaUtils.getDurationByPath(inputMusic);

        double imageTime = getTime();
        int size = adapter.getDataSize();
        double allImageTime = 0;
        // 再校验图片
        int i = 0;
        // Repeats the images in order until the frames cover the music. For example, 3 images at 2
        // s with a 7000 ms track gives img0 (2000), img1 (4000), img2 (6000), img0 (8000): four
        // frames, 8 s ≥ 7 s.
        while (allImageTime < musicTime){
            i = i % size;
            allImage.add(images.get(i));
            i++;
            allImageTime += imageTime * 1000;
        }

        saveForCompose(inputMusic, outputPath, allImage);

    }

    private void saveForCompose(String music, String outputPath, List<String> images) {
        // The resolution is passed as the label text "WxH", and each image lasts getTime()
        // seconds. When encoding finishes, the result is shown through AutoFormatHelper under the
        // "视频相册" label.
        VideoAlbumUtils.albumByProgress(getActivity(), music,
                outputPath, MyPathConfig.getCachePath(), tvRate.getText().toString(), images, getTime(),
                value -> {
                    AutoFormatHelper autoFormatHelper = new AutoFormatHelper(getActivity());
                    autoFormatHelper.show("视频相册", value);
                });
    }

    /**
     * Grid adapter over image paths. Each cell has crop, remove and drag-handle controls, and
     * every change is persisted through updateTxtShow.
     */
    class VideAlbumAdapter extends XRecyclerAdapter<String> implements VideoAlbumActivity.ItemTouchHelperAdapter {

        /**
         * The callback holds this adapter, and touchHelper uses the callback. initList attaches
         * touchHelper to the RecyclerView so dragging works.
         */
        private ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(this);

        public ItemTouchHelper touchHelper = new ItemTouchHelper(callback);

        public VideAlbumAdapter(Activity activity) {
            super(activity);
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.item_video_album;
        }

        @Override
        public void showItemView(XBaseRecViewHolder holder, String data, int position) {
            ImageView ivImg = holder.findView(R.id.iv_img);

            CardView cardView = holder.findView(R.id.cv_img);
            // Cells are 100dp wide, with height following the video aspect ratio. For example, 300
            // px wide at 400x300 gives 300 × 300 / 400 = 225 px, using integer division.
            int width = DensityUtils.dip2px(100.0F);
            int height = videoHeight * width / videoWidth;

            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) cardView.getLayoutParams();
            // 修改控件宽
            linearParams.width = width;
            // 修改控件高
            linearParams.height = height;
            cardView.setLayoutParams(linearParams);

            LoadImageHelper.loadLocalImage(getActivity(), ivImg, data);

            // Crops to the current frame size into a new uniquely named cached JPEG. On return,
            // every entry still equal to the original path is replaced, duplicates included, and
            // the list is persisted.
            holder.findView(R.id.rly_corp, view -> CropActivity.startActivity(getActivity(), 1, data,
                    MyPathConfig.getCachePath() + File.separator + UUID.randomUUID().toString() + ".jpg",
                    videoWidth, videoHeight, videoWidth, videoHeight, new OnStringListener() {
                        @Override
                        public void callback(String path) {
                            for (int i = 0; i < adapter.getDataSize(); i++){
                                if(XyObjUtils.equals(adapter.getDataSource().get(i), data)){
                                    adapter.updateElement(path, i);
                                    updateTxtShow();
                                }
                            }
                        }
                    }));

            holder.findView(R.id.rly_remove, view -> {
                // Reads the live adapter position at click time, because drags and removals shift
                // items after this cell was bound. NO_POSITION means the item is already leaving
                // the list, so the click is ignored.
                int nowPosition = holder.getAdapterPosition();
                if (nowPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                adapter.removeElement(nowPosition);
                updateTxtShow();
                updateAlbumTime();
            });

            ((ImageView) holder.findView(R.id.iv_drag)).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // 按下拖动手柄即开始拖动
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        // Dragging starts only from the handle, because long-press drag is turned
                        // off in the callback. Returning false leaves the touch event unconsumed.
                        touchHelper.startDrag(holder);
                    }
                    return false;
                }
            });
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Shifts the item one step at a time with adjacent swaps, so the other items keep
            // their order. For example, moving 0 to 2 in [A,B,C] gives [B,A,C], then [B,C,A].
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(getDataSource(), i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(getDataSource(), i, i - 1);
                }
            }
            // Tells the RecyclerView about the single move, then persists the new order.
            notifyItemMoved(fromPosition, toPosition);
            updateTxtShow();
        }

        @Override
        public void onItemDismiss(int position) {
            // 删除的时候执行该方法
        }

        public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
            private final VideAlbumAdapter mAdapter;

            public SimpleItemTouchHelperCallback(VideAlbumAdapter adapter) {
                mAdapter = adapter;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // All four drag directions are allowed because items move across columns as well
                // as rows in the grid.
                int dragFlags = (ItemTouchHelper.UP | ItemTouchHelper.DOWN
                        | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
                int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
                return makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // 不开启长按拖拽
                return false;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                // Returning true accepts each step, so ItemTouchHelper keeps calling this as the
                // item crosses further cells during one drag.
                mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
            }
        }
    }


    /**
     * Connects SimpleItemTouchHelperCallback to the adapter, so the callback can report moves and
     * swipes without knowing the list type.
     */
    public interface ItemTouchHelperAdapter {
        void onItemMove(int fromPosition, int toPosition);

        void onItemDismiss(int position);
    }


    /**
     * 按比例缩放图片，并居中放到黑色背景上
     */
    private void testImage(String inputPath, String outputPath) {
        try {
            // 读取原图
            Bitmap bitmap = ImageUtils.path2Bitmap(inputPath);
            // 创建画布
            Bitmap bitmap1 = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
            bitmap1.eraseColor(ColorUtils.getColor(R.color.black));
            // The source's width and height are used below to fit it inside the frame.
            int w1 = bitmap.getWidth();
            int h1 = bitmap.getHeight();
            // 计算长宽比
            int w2 = videoWidth;
            int h2 = videoHeight;

            // Width-to-height ratios are scaled by 10000 so they can be compared as integers;
            // 1000x500 gives 20000 and a 400x300 frame gives 13333.
            int w3 = w1 * 10000 / h1;
            int w4 = w2 * 10000 / h2;

            int w = w2;
            int h = h2;

            // A relatively wider image fills the frame width, and its height scales down: 1000x500
            // into 400x300 gives 400x200, leaving 50 px bands top and bottom. Otherwise the image
            // fills the frame height and its width scales.
            if(w3 > w4){
                // 长度多
                h = h1 * w2 / w1;
            }else{
                // 高度太小
                w = w1 * h2 / h1;

            }

            ALog.e("videoWidth：" + videoWidth);
            ALog.e("videoHeight：" + videoHeight);
            ALog.e("最终宽度：" + w);
            ALog.e("最终高度：" + h);

            // The scaled image is drawn centered over the black canvas, and the result is written
            // as the output file.
            Bitmap bitmap2 = ImageUtils.zoomImage(bitmap, w, h);
            Bitmap bitmap3 = composeImage(bitmap1, bitmap2);

            ImageUtils.bitmap2Path(bitmap3, outputPath);

            // Both bitmaps have already been drawn into bitmap3 by composeImage, so they can be
            // released once the file is written.
            if(bitmap1 != null){
                bitmap1.recycle();
            }

            if(bitmap2 != null){
                bitmap2.recycle();
            }

        }catch (Exception e) {

        }
    }

    /**
     * Returns a new bitmap the size of the bottom one, with the top one drawn centered on it. A
     * null bottom returns null.
     */
    public static Bitmap composeImage(Bitmap bottomBitmap, Bitmap topBitmap){
        if(bottomBitmap == null){
            return null;
        }

        Bitmap outBitmap = Bitmap.createBitmap(bottomBitmap.getWidth(), bottomBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(outBitmap);
        canvas.drawBitmap(bottomBitmap, 0, 0, null);

        // Offsets center the top image. For example, 400x300 under 400x200 gives left 0 and top
        // 50. A top image larger than the bottom gives negative offsets, so its edges are clipped
        // evenly.
        int left = (bottomBitmap.getWidth() - topBitmap.getWidth()) / 2;
        int top = (bottomBitmap.getHeight() - topBitmap.getHeight()) / 2;
        canvas.drawBitmap(topBitmap, left, top, null);
        // 保存
        canvas.save();
        canvas.restore();

        return outBitmap;
    }

    /**
     * NOT letterboxes images on save and shows the originals in preview. CENTER crops each image
     * to the frame size.
     */
    public enum CropModel {
        NOT,
        CENTER
    }

    /**
     * Updates the label, the field and the cache together, so the chosen mode comes back when the
     * screen reopens.
     */
    public void setCropModel(CropModel cropModel) {
        switch (cropModel){
            case NOT:
                // 不裁剪
                this.tvCropModel.setText("不裁剪");
                break;
            case CENTER:
                // 居中裁剪
                this.tvCropModel.setText("居中裁剪");
                break;
        }
        this.nowCropModel = cropModel;
        VideAlbumCache.setCropModel(cropModel);
    }

    /**
     * IMAGE makes the video last images × seconds and fits the audio to that. MUSIC makes the
     * video last as long as the track and repeats the images to fill it.
     */
    public enum TimeModel {
        IMAGE, MUSIC
    }

    public void setTimeModel(TimeModel timeModel) {
        switch (timeModel){
            case IMAGE:
                tvTimeModel.setText("图片为基准");
                break;
            case MUSIC:
                tvTimeModel.setText("音乐为基准");
                break;
        }
        this.nowTimeModel = timeModel;
        VideAlbumCache.setTimeModel(timeModel);

        // The total-time label depends on the mode, so it is recomputed here.
        updateAlbumTime();
    }

    private void setVideoRate(String text){
        // Turns "1280x720" into the JSON text ["1280","720"] and parses that with Gson. Only a
        // lowercase "x" is treated as a separator.
        text = "[\"" + text.replaceAll("x", "\",\"") + "\"]";
        String[] strings = new Gson().fromJson(text, String[].class);
        if (strings == null || strings.length < 2) {
            ToastUtils.showToast(getContext(), "格式错误");
        } else {
            try {
                videoWidth = Integer.parseInt(strings[0]);
                videoHeight = Integer.parseInt(strings[1]);
                tvRate.setText(StrUtils.format("{}x{}", videoWidth, videoHeight));
                // Redraws every cell, because thumbnail height follows the new aspect ratio.
                adapter.notifyDataSetChanged();
                // The normalized label text is cached, so a later restore parses a clean "WxH"
                // string.
                VideAlbumCache.setRate(tvRate.getText().toString());
            } catch (Exception e) {
                ToastUtils.showToast(getContext(), "格式错误");
            }
        }
    }

    /****************************************************************************************************************
     * 			相册
     ***************************************************************************************************************/
    private void openGallery() {
        // Images only, up to 9 per pick, shown with the Glide engine; the result arrives in
        // onActivityResult under FILE_SELECT_CODE.
        Matisse.from(VideoAlbumActivity.this)
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(9)
                .gridExpectedSize(400)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .theme(R.style.Matisse_Dracula)
                .imageEngine(new GlideEngine())
                .forResult(FILE_SELECT_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for the picker's own request code is handled here.
        if(requestCode == FILE_SELECT_CODE && resultCode == Activity.RESULT_OK){
            List<Uri> mSelected;
            mSelected = Matisse.obtainResult(data);
            // An empty selection closes the whole screen, not only the picker.
            if (mSelected == null || mSelected.isEmpty()) {
                ALog.e("没选中");
                finish();
            }
            if(XyObjUtils.isNotEmpty(mSelected)){
                // Each URI is resolved to a file path and appended, and the list is persisted
                // after each one. The total time is recomputed once after the loop.
                for (Uri uri : mSelected) {
                    String realPath = getRealFilePath(getActivity(), uri);
                    adapter.addElement(realPath);
                    updateTxtShow();
                }
                updateAlbumTime();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * file: URIs and URIs without a scheme return their path directly. content: URIs are looked up
     * in the MediaStore DATA column. Other schemes, or a query with no row or no such column,
     * return null.
     */
    public static String getRealFilePath( final Context context, final Uri uri ) {
        if ( null == uri ) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if ( scheme == null ) data = uri.getPath();
        else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
            data = uri.getPath();
        } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
            Cursor cursor = context.getContentResolver().query( uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );
            if ( null != cursor ) {
                if ( cursor.moveToFirst() ) {
                    int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
                    if ( index > -1 ) {
                        data = cursor.getString( index );
                    }
                }
                // The cursor is closed whenever the query returns one, whether or not a row was
                // found.
                cursor.close();
            }
        }
        return data;
    }
}
