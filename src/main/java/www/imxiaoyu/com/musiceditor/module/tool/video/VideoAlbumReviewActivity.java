/*
 * Previews a photo-album video by playing the chosen audio while a still image changes as playback
 * moves along the seek bar. startThisActivity packs the music entity and the image list into the
 * intent as JSON, and initData parses them back. onCreateActivity posts initImage to run after the
 * content area has been measured, so the image view can be sized to the video's aspect ratio.
 * MusicPlayHelper position callbacks drive the seek bar, and the seek bar's change listener picks
 * which image to show from the current progress.
 */
package www.imxiaoyu.com.musiceditor.module.tool.video;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvivel.common.glide.LoadImageHelper;
import com.syvivel.common.utils.MusicTimeUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.tool.media.entity.MusicEntity;

import java.util.List;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.base.BaseAppActivity;
import www.imxiaoyu.com.musiceditor.common.impl.OnPlayPositionListener;
import www.imxiaoyu.com.musiceditor.module.index.helper.MusicPlayHelper;

/**
 * 相册 预览
 */
public class VideoAlbumReviewActivity extends BaseAppActivity implements View.OnClickListener{

    private Button btnPlay;
    private Button btnPause;
    private TextView tvPlay;
    private TextView tvTime;
    private SeekBar sbPlay;
    private RelativeLayout rlyContent;
    private int videoWidth;
    private int videoHeight;
    /**
     * Per-image duration parsed from the "time" extra; it is multiplied by 1000 to match the seek
     * bar's progress units.
     */
    private Double time;
    private ImageView ivImg;

    private MusicEntity musicEntity;
    private List<String> imgList;

    /**
     * Index of the image last loaded; it starts at 0 to match the first image that initImage
     * shows.
     */
    private int nowImgIndex = 0;

    public static void startThisActivity(Activity activity,
                                         MusicEntity musicEntity,
                                         int videoWidth,
                                         int videoHeight,
                                         String time,
                                         List<String> imgList
    ) {
        Intent intent = new Intent(activity, VideoAlbumReviewActivity.class);
        intent.putExtra("musicEntity", new Gson().toJson(musicEntity));
        intent.putExtra("videoWidth", videoWidth);
        intent.putExtra("videoHeight", videoHeight);
        intent.putExtra("time", time);
        intent.putExtra("imgList", new Gson().toJson(imgList));
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_album_review;
    }

    @Override
    protected void initData() {
        try {
            videoWidth = getIntent().getIntExtra("videoWidth", 800);
            videoHeight = getIntent().getIntExtra("videoHeight", 600);
            // A missing or non-numeric "time" throws here, and the catch below shows a toast and
            // finishes the activity.
            time = Double.parseDouble(getIntent().getStringExtra("time"));

            String musicEntityJson = getIntent().getStringExtra("musicEntity");
            String imgListJson = getIntent().getStringExtra("imgList");

            musicEntity = new Gson().fromJson(musicEntityJson, MusicEntity.class);
            imgList = new Gson().fromJson(imgListJson, new TypeToken<List<String>>(){}.getType());
        } catch (Exception e) {
            ToastUtils.showToast(getActivity(), "参数错误");
            finish();
        }
    }

    @Override
    protected void initView() {
        nowImgIndex = 0;
        btnPlay = findView(R.id.btn_play, this);
        btnPause = findView(R.id.btn_pause, this);
        tvPlay = findView(R.id.tv_play);
        tvTime = findView(R.id.tv_time);
        sbPlay = findView(R.id.sb_play);
        rlyContent = findView(R.id.rly_content);
        ivImg = findView(R.id.iv_img);

        sbPlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires both for user drags and for the player's position callbacks. Example: time
                // "2.5" and progress 6000 give 6000 / 2500 = 2.4, so index 2. With 3 images, index
                // 5 wraps to 5 % 3 = 2, so the album repeats.
                int playPosition = sbPlay.getProgress();
                int index = (int)(playPosition / (time * 1000));
                if (index != nowImgIndex) {
                    LoadImageHelper.loadLocalImage(getActivity(), ivImg, imgList.get(index % imgList.size()));
                    nowImgIndex = index;
                }
                tvPlay.setText(MusicTimeUtils.intToFfmpeg(playPosition));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pausing during the drag keeps the audio from moving the bar while the user holds
                // it; play on release then seeks the audio to where the bar was dropped.
                pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                play();
            }
        });

    }

    @Override
    protected void onCreateActivity() {
        initTitle("预览");
        setTitleBack();
        // Container width and height are 0 until layout, so the sizing in initImage waits for this
        // posted run.
        rlyContent.post(new Runnable() {
            @Override
            public void run() {
                initImage();
            }
        });
    }

    private void initImage() {
        sbPlay.setProgress(0);
        sbPlay.setMax(musicEntity.getTime());
        tvTime.setText(MusicTimeUtils.intToFfmpeg(musicEntity.getTime()));

        // 控制尺寸
        int w = rlyContent.getWidth();
        int h = rlyContent.getHeight();
        int vW = videoWidth;
        int vH = videoHeight;
        int w2;
        int h2;
        // Both aspect ratios are scaled by 10000 so they can be compared as integers. Example: a
        // 1000x1500 container gives 6666 and an 800x600 video gives 13333. The video is wider, so
        // the width fills 1000 and the height becomes 600*1000/800 = 750.
        int proportionW = w * 10000 / h;
        int proportionV = vW * 10000 / vH;
        if (proportionV > proportionW) {
            w2 = w;
            h2 = vH * w2 / vW;
        } else {
            h2 = h;
            w2 = vW * h2 / vH;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivImg.getLayoutParams();
        layoutParams.width = w2;
        layoutParams.height = h2;
        ivImg.setLayoutParams(layoutParams);

        MusicPlayHelper.initMusic(musicEntity.getPath());
        MusicPlayHelper.setPlayPositionListener(new OnPlayPositionListener() {
            @Override
            public void position(int position) {
                sbPlay.setProgress(position);
            }
        });

        LoadImageHelper.loadLocalImage(getActivity(), ivImg,  imgList.get(0));

        play();
    }

    private void play() {
        // Seeking to the bar's progress first makes playback resume from the current bar position,
        // whether it came from a drag or a pause.
        MusicPlayHelper.seekTo(sbPlay.getProgress());
        MusicPlayHelper.start();
        btnPlay.setVisibility(View.GONE);
        btnPause.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        MusicPlayHelper.pause();
        // Clearing the listener stops the shared helper from updating this activity's seek bar
        // after it is destroyed.
        MusicPlayHelper.setPlayPositionListener(null);
        super.onDestroy();
    }

    private void pause() {
        MusicPlayHelper.pause();
        btnPlay.setVisibility(View.VISIBLE);
        btnPause.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_play:
                play();
                break;
            case R.id.btn_pause:
                pause();
                break;
            default:
                break;
        }
    }
}
