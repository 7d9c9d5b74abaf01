/*
 * A custom view that draws two audio tracks on a shared time axis. A horizontal drag either gives
 * the ad a new start time or scrolls the axis. Tracks come from getAdMixByMusic, which reads
 * per-frame gains from mp3, aac or wav files and scales them; the setters store a track and
 * redraw. Time maps to pixels through zoomLevel, in milliseconds per dp. levelEnlarge and
 * levelNarrow step it and save it to JoinAdCache. During a drag only touchTime changes, and onDraw
 * applies it as an offset. On release the offset is folded into startTime or the ad's startTime,
 * then reset.
 */
package www.imxiaoyu.com.musiceditor.module.tool.mix2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.ColorUtils;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.DensityUtils;
import com.syvivel.tool.media.entity.MusicEntity;

import java.io.File;
import java.io.IOException;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.impl.OnTListener;
import www.imxiaoyu.com.musiceditor.common.util.online.CheapAAC;
import www.imxiaoyu.com.musiceditor.common.util.online.CheapMP3;
import www.imxiaoyu.com.musiceditor.common.util.online.CheapWAV;
import www.imxiaoyu.com.musiceditor.core.cache.tool.JoinAdCache;

/**
 * 植入广告的音轨控件：上面一行是背景音乐，下面一行是广告素材；
 * 左右拖动广告素材改变它的开始时间，拖动其他地方滚动时间轴
 */
public class AudioAdMixView extends View {

    /**
     * 一条音轨，时间单位为毫秒
     */
    public static class AdMixEntity {
        public String pathUrl;//音频地址
        public double[] dbData;//音波数据 0~1，为空时画成一条默认音波

        /**
         * Where the track begins on the axis. In this class, only the ad track's value is changed,
         * and only by dragging.
         */
        public long startTime;//开始时间
        public long musicTime;//音乐时间
    }

    private AdMixEntity bgMusic;
    private AdMixEntity adMusic;

    /**
     * Read from the cache when the view is built, so the last chosen zoom carries over. It divides
     * time in timeToPx, so it must not be 0.
     */
    private int zoomLevel = JoinAdCache.getZoomLevel();//缩放率 毫秒/dp
    /**
     * The committed scroll offset. The release handler never lets it go below 0.
     */
    private int startTime = 0;//时间轴从哪里开始 毫秒
    /**
     * Play position in milliseconds, drawn as a line. It is not clamped, so a value outside the
     * visible range is drawn off-screen.
     */
    private int playTime;

    /**
     * Touch x at ACTION_DOWN, in pixels. Every later move is measured from here, not from the
     * previous move.
     */
    private float downX;
    private boolean isDragAd;//按下时是否落在广告素材上
    /**
     * Positive when the finger is to the left of downX.
     */
    private int touchTime = 0;//拖动中的时间差值

    private OnTListener<AdMixEntity> onDataChangeListener;

    public AudioAdMixView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 由音乐生成一条音轨，开始时间为 0
     */
    public AdMixEntity getAdMixByMusic(MusicEntity music) {
        // Reads the whole file's waveform on the calling thread. startTime stays at its default of
        // 0.
        AdMixEntity entity = new AdMixEntity();
        entity.pathUrl = music.getPath();
        entity.musicTime = music.getTime();
        entity.dbData = readWave(music.getPath());
        return entity;
    }

    /**
     * 读出每帧的音量并缩放到 0~1；只支持 mp3、aac、wav，其他格式返回 null
     */
    private static double[] readWave(String path) {
        // The extension check ignores case, so a.MP3 goes to the mp3 reader.
        String lower = path.toLowerCase();
        int[] gains;
        try {
            if (lower.endsWith(".mp3")) {
                CheapMP3 mp3 = new CheapMP3();
                mp3.ReadFile(new File(path));
                gains = mp3.getFrameGains();
            } else if (lower.endsWith(".aac")) {
                CheapAAC aac = new CheapAAC();
                aac.ReadFile(new File(path));
                gains = aac.getFrameGains();
            } else if (lower.endsWith(".wav")) {
                CheapWAV wav = new CheapWAV();
                wav.ReadFile(new File(path));
                gains = wav.getFrameGains();
            } else {
                return null;
            }
        } catch (IOException e) {
            ALog.e("读取音波失败：" + path);
            return null;
        }
        // A file with no frames would produce an empty array, so null is returned instead.
        // drawTrack then draws its flat default.
        if (gains.length == 0) {
            return null;
        }
        // Starting max at 1 avoids dividing by zero when every gain is 0 and keeps every value
        // between 0 and 1. For example, gains {0, 5, 10} give {0, 0.5, 1}.
        double max = 1;
        for (int gain : gains) {
            max = Math.max(max, gain);
        }
        double[] data = new double[gains.length];
        for (int i = 0; i < gains.length; i++) {
            data[i] = gains[i] / max;
        }
        return data;
    }

    public AdMixEntity getBgMusic() {
        return bgMusic;
    }

    /**
     * The entity is stored by reference. Later edits made through it appear once updateChange or
     * another redraw runs.
     */
    public void setBgMusic(AdMixEntity bgMusic) {
        this.bgMusic = bgMusic;
        invalidate();
    }

    public AdMixEntity getAdMusic() {
        return adMusic;
    }

    public void setAdMusic(AdMixEntity adMusic) {
        this.adMusic = adMusic;
        invalidate();
    }

    public void setOnDataChangeListener(OnTListener<AdMixEntity> onDataChangeListener) {
        this.onDataChangeListener = onDataChangeListener;
    }

    /**
     * 音轨在外部改动后刷新
     */
    public void updateChange() {
        invalidate();
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
        invalidate();
    }

    /**
     * 放大，最细到 AudioMixView.ZOOM_LEVEL_8
     */
    public void levelEnlarge() {
        // Each call moves one level finer. At ZOOM_LEVEL_8, or at any value not listed, the zoom
        // stays as it is.
        switch (zoomLevel) {
            case AudioMixView.ZOOM_LEVEL_2:
                zoomLevel = AudioMixView.ZOOM_LEVEL_3;
                break;
            case AudioMixView.ZOOM_LEVEL_3:
                zoomLevel = AudioMixView.ZOOM_LEVEL_4;
                break;
            case AudioMixView.ZOOM_LEVEL_4:
                zoomLevel = AudioMixView.ZOOM_LEVEL_5;
                break;
            case AudioMixView.ZOOM_LEVEL_5:
                zoomLevel = AudioMixView.ZOOM_LEVEL_6;
                break;
            case AudioMixView.ZOOM_LEVEL_6:
                zoomLevel = AudioMixView.ZOOM_LEVEL_7;
                break;
            case AudioMixView.ZOOM_LEVEL_7:
                zoomLevel = AudioMixView.ZOOM_LEVEL_8;
                break;
            default:
                break;
        }
        // Saved on every call, even when the level did not change.
        JoinAdCache.setZoomLevel(zoomLevel);
        invalidate();
    }

    /**
     * 缩小，最粗到 AudioMixView.ZOOM_LEVEL_2
     */
    public void levelNarrow() {
        // Mirrors levelEnlarge. ZOOM_LEVEL_2 and any unlisted value stay unchanged.
        switch (zoomLevel) {
            case AudioMixView.ZOOM_LEVEL_3:
                zoomLevel = AudioMixView.ZOOM_LEVEL_2;
                break;
            case AudioMixView.ZOOM_LEVEL_4:
                zoomLevel = AudioMixView.ZOOM_LEVEL_3;
                break;
            case AudioMixView.ZOOM_LEVEL_5:
                zoomLevel = AudioMixView.ZOOM_LEVEL_4;
                break;
            case AudioMixView.ZOOM_LEVEL_6:
                zoomLevel = AudioMixView.ZOOM_LEVEL_5;
                break;
            case AudioMixView.ZOOM_LEVEL_7:
                zoomLevel = AudioMixView.ZOOM_LEVEL_6;
                break;
            case AudioMixView.ZOOM_LEVEL_8:
                zoomLevel = AudioMixView.ZOOM_LEVEL_7;
                break;
            default:
                break;
        }
        JoinAdCache.setZoomLevel(zoomLevel);
        invalidate();
    }

    /**
     * 时间换成距离时间轴起点的像素
     */
    private int timeToPx(long time) {
        // Divides in float before converting dp to pixels. For example, 1500 ms at 100 ms/dp is 15
        // dp. A negative time gives a negative x, which lands left of the view.
        return DensityUtils.dip2px((float) time / zoomLevel);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing before layout, while the sizes are still 0, because the track height and
        // the tick loop depend on them.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }

        // 拖动空白处时，时间轴跟着手指走
        int base = startTime + (isDragAd ? 0 : touchTime);
        // Clamping stops the axis from showing times before 0 when the user scrolls left past the
        // start.
        if (base < 0) {
            base = 0;
        }

        // 时间刻度，每 60dp 一个
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(ColorUtils.getColor(R.color.gray_6666));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(DensityUtils.dip2px(10));
        // Tick spacing in milliseconds for 60 dp. For example, at 100 ms/dp a tick comes every
        // 6000 ms.
        int scaleTime = 60 * zoomLevel;
        // Rounds down to the previous tick. For example, base 7500 with 6000 ms ticks gives 6000,
        // so the first label may sit partly off the left edge.
        int first = base - base % scaleTime;
        // Keeps going until a tick's x passes the right edge. Each label is centred on its tick.
        for (int time = first; timeToPx(time - base) < getWidth(); time += scaleTime) {
            String str = DateUtil.long2String(time, "mm:ss");
            float length = textPaint.measureText(str);
            canvas.drawText(str, timeToPx(time - base) - length / 2f, DensityUtils.dip2px(10), textPaint);
        }

        int top = DensityUtils.dip2px(14);
        // The area below the 14 dp label band is split evenly, with the background track on top
        // and the ad track below.
        int trackHeight = (getHeight() - top) / 2;
        drawTrack(canvas, bgMusic, base, top, trackHeight, ColorUtils.getColor(R.color.blue_99d9));
        // While the ad is dragged, only the ad row gets the touch offset, so the ad slides and the
        // background stays still. While scrolling, both rows share the shifted base.
        drawTrack(canvas, adMusic, base + (isDragAd ? touchTime : 0), top + trackHeight, trackHeight,
                ColorUtils.getColor(R.color.red_4d42));

        // 播放位置
        Paint linePaint = new Paint();
        linePaint.setColor(ColorUtils.getColor(R.color.green_A48C));
        // Uses the same base as the tracks, so the play line moves with the axis during a scroll.
        int playX = timeToPx(playTime - base);
        int lineWidth = DensityUtils.dip2px(1);
        canvas.drawRect(playX - lineWidth, top, playX + lineWidth, getHeight(), linePaint);
    }

    /**
     * 在 top 开始、高 height 的一行里画一条音轨，每个像素一根竖线
     */
    private void drawTrack(Canvas canvas, AdMixEntity entity, int base, int top, int height, int color) {
        // A track with no length is skipped and draws nothing.
        if (entity == null || entity.musicTime <= 0) {
            return;
        }
        Paint paint = new Paint();
        paint.setColor(color);
        int startPx = timeToPx(entity.startTime - base);
        int widthPx = timeToPx(entity.musicTime);
        int centerY = top + height / 2;
        // Leaves a 2 dp margin at the top and bottom of the row.
        int half = height / 2 - DensityUtils.dip2px(2);
        for (int x = 0; x < widthPx; x++) {
            double value = 0.5;
            if (entity.dbData != null && entity.dbData.length > 0) {
                // Maps each pixel to a sample by ratio. The long product avoids int overflow, and
                // x < widthPx keeps the index below the array length. For example, with 1000
                // samples over 250 px, x=10 reads sample 40.
                value = entity.dbData[(int) ((long) x * entity.dbData.length / widthPx)];
            }
            // At least 1 px, so silent parts still show a thin line.
            int h = Math.max(1, (int) (half * value));
            canvas.drawLine(startPx + x, centerY - h, startPx + x, centerY + h, paint);
        }
    }

    /**
     * x 处的时间（毫秒）
     */
    private long pxToTime(float x) {
        // The inverse of timeToPx. It uses the committed startTime, not the drag offset. px2dip
        // yields whole dp, so the result moves in steps of zoomLevel ms.
        return (long) DensityUtils.px2dip(x) * zoomLevel + startTime;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                touchTime = 0;
                int top = DensityUtils.dip2px(14);
                // Any y below the middle of the track area counts as the ad row.
                boolean inAdRow = event.getY() > top + (getHeight() - top) / 2f;
                long time = pxToTime(downX);
                // A drag grabs the ad only if the press lands in the ad row within the ad's time
                // span, with both ends included.
                isDragAd = adMusic != null && inAdRow
                        && time >= adMusic.startTime && time <= adMusic.startTime + adMusic.musicTime;
                break;
            }
            case MotionEvent.ACTION_MOVE:
                // 手指左移为正，时间轴向后滚；广告素材则向前移
                touchTime = DensityUtils.px2dip(downX - event.getX()) * zoomLevel;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Takes the final offset from the release point. ACTION_CANCEL commits the drag
                // the same way a lift does.
                touchTime = DensityUtils.px2dip(downX - event.getX()) * zoomLevel;
                if (isDragAd) {
                    // Subtracted because a left drag moves the ad earlier, then clamped at 0. For
                    // example, an ad at 3000 ms dragged left 10 dp at 100 ms/dp gives touchTime
                    // 1000 and a new start of 2000.
                    adMusic.startTime = Math.max(0, adMusic.startTime - touchTime);
                    if (onDataChangeListener != null) {
                        onDataChangeListener.callback(adMusic);
                    }
                } else {
                    // Added because a left drag scrolls to later times, and also clamped at 0.
                    startTime = Math.max(0, startTime + touchTime);
                }
                // Reset so onDraw stops applying an offset that is now part of the saved times.
                touchTime = 0;
                isDragAd = false;
                invalidate();
                break;
            default:
                break;
        }
        // Consumes every event so the view keeps receiving the move and up events of the same
        // gesture.
        return true;
    }
}
