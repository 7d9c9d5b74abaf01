/*
 * Shows several audio tracks on a shared horizontal timeline, drawing a time ruler, one colored
 * waveform per track and a playback line. Adding a file decodes MP3, AAC or WAV frame gains into
 * normalized 0..1 amplitudes stored in the track's dbData. onDraw converts milliseconds to pixels
 * through zoomLevel (ms per dp) and the scroll offset startTime. onTouchEvent either scrolls the
 * whole timeline or, while a track is selected, drags that track; a short tap toggles selection.
 * Adding, removing and releasing a touch pass the live list to the registered listener through
 * callbackDataChange.
 */
package www.imxiaoyu.com.musiceditor.module.tool.mix2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syvivel.common.utils.ColorUtils;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.DensityUtils;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.tool.media.utils.MediaUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import www.imxiaoyu.com.musiceditor.R;
import www.imxiaoyu.com.musiceditor.common.impl.OnTListListener;
import www.imxiaoyu.com.musiceditor.common.util.online.CheapAAC;
import www.imxiaoyu.com.musiceditor.common.util.online.CheapMP3;
import www.imxiaoyu.com.musiceditor.common.util.online.CheapWAV;

public class AudioMixView extends View {

    /**
     * Zoom levels in ms per dp, so a smaller value shows more detail; levelEnlarge steps toward
     * ZOOM_LEVEL_8 and levelNarrow toward ZOOM_LEVEL_2.
     */
    public static final int ZOOM_LEVEL_2 = 2000;
    public static final int ZOOM_LEVEL_3 = 1500;
    public static final int ZOOM_LEVEL_4 = 1000;
    public static final int ZOOM_LEVEL_5 = 500;//中间
    public static final int ZOOM_LEVEL_6 = 200;
    public static final int ZOOM_LEVEL_7 = 100;
    public static final int ZOOM_LEVEL_8 = 50;

    private float downX, downY;
    /**
     * Must hold one of the ZOOM_LEVEL constants: onDraw's switch leaves scaleTime at 0 for any
     * other value, and the modulo by scaleTime would then throw ArithmeticException.
     */
    private int zoomLevel = 500;//缩放率 毫秒/dp

    /**
     * Scroll offset of the view's left edge in ms, clamped to 0 or more when a touch is released.
     */
    private int startTime = 0;//从那开始 毫秒
    /**
     * Scroll offset of a drag still in progress; onDraw adds it to startTime, and ACTION_UP
     * commits it into startTime and resets it to 0.
     */
    private int touchTime = 0;//触摸差值，用于标记

    private List<AudioMixEntity> audioMixEntityList = new ArrayList<>();

    private int playTime;

    private long maxTime = 0;

    private OnTListListener<AudioMixEntity> onDataChangeListener;

    /**
     * One track: startTime places it on the timeline in ms, musicTime sets its drawn width, and
     * dbData holds amplitudes that are stretched across that width.
     */
    public static class AudioMixEntity {
        public String uid;//标识
        public String pathUrl;//音频地址
        public double[] dbData;//分贝数据

        public long startTime;//开始时间
        public long musicTime;//音乐时间

        public int db = 100;//音量

        public long fadeInTime;//渐入 ms
        public long fadeOutTime;//渐出 ms

        public AudioMixEntity() {
            // A random uid tells entities apart for selection and removal, even when two entities
            // use the same file.
            this.uid = UUID.randomUUID().toString();
            this.startTime = 0;
            this.fadeInTime = 0;
            this.fadeOutTime = 0;
        }


    }

    public AudioMixView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioMixView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AudioMixView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
    }

    private List<Integer> audioColorList;

    /**
     * Builds the nine-color palette on first use and picks by index modulo its size, so track 10
     * (p = 9) reuses the first color and p = 10 gives the second.
     */
    private int getColor(int p) {

        if (audioColorList == null) {//颜色处理
            audioColorList = new ArrayList<>();
            audioColorList.add(ColorUtils.getColor(R.color.red_4d42));
            audioColorList.add(ColorUtils.getColor(R.color.green_bb9c));
            audioColorList.add(ColorUtils.getColor(R.color.blue_99d9));
            audioColorList.add(ColorUtils.getColor(R.color.purple_5cb5));
            audioColorList.add(ColorUtils.getColor(R.color.green_ca75));
            audioColorList.add(ColorUtils.getColor(R.color.gray_495e));
            audioColorList.add(ColorUtils.getColor(R.color.yellow_c330));
            audioColorList.add(ColorUtils.getColor(R.color.orange_7f31));
            audioColorList.add(ColorUtils.getColor(R.color.gray_a5a5));
        }
        p = p % audioColorList.size();
        return audioColorList.get(p);
    }

    /**
     * Shows a toast and returns on a null path or a missing file; otherwise it measures the
     * duration, builds dbData from the decoded frame gains, appends the entity and redraws.
     */
    public void addAudio(String filePath) {
        if (filePath == null) {
            ToastUtils.showToast(getContext(), "音乐为空");
            return;
        }

        if (!MyFileUtils.isFile(filePath)) {
            ToastUtils.showToast(getContext(), "音乐文件不存在，请检查后重新导入");
            return;
        }
        AudioMixEntity entity = new AudioMixEntity();
        entity.pathUrl = filePath;
        entity.musicTime = MediaUtils.getDurationByPath(filePath);
        //绘制音波
        try {
            String realPath = filePath;
            String path = realPath.toLowerCase();
            int frames = 0;
            int[] frameGains = new int[0];

            // Set by each of the three decoders, so here it means that one supported format was
            // read, not only MP3.
            boolean isMp3 = false;
            if (path.endsWith(".mp3")) {
                CheapMP3 mp3 = new CheapMP3();
                mp3.ReadFile(new File(realPath));
                frames = mp3.getNumFrames();
                frameGains = mp3.getFrameGains();
                isMp3 = true;
            }
            if (path.endsWith(".aac")) {
                CheapAAC aac = new CheapAAC();
                aac.ReadFile(new File(realPath));
                frames = aac.getNumFrames();
                frameGains = aac.getFrameGains();
                isMp3 = true;
            }
            if (path.endsWith(".wav")) {
                CheapWAV wav = new CheapWAV();
                wav.ReadFile(new File(realPath));
                frames = wav.getNumFrames();
                frameGains = wav.getFrameGains();
                isMp3 = true;
            }


            // For any other extension it draws a flat placeholder wave of 0.5 with one sample per
            // ms of duration; above the threshold it keeps a single sample.
            if (!isMp3) {
                //不支持
                int durationByPath = MediaUtils.getDurationByPath(realPath);
                int DEFAULT_COUNT = 1;
                if (durationByPath <= 856641696) {
                    DEFAULT_COUNT = durationByPath;
                }

                entity.dbData = new double[DEFAULT_COUNT];
                for (int i = 0; i < entity.dbData.length; i++) {
                    entity.dbData[i] = 0.5;
                }

                // Returns early so the entity is not appended a second time by the code after the
                // try block.
                audioMixEntityList.add(entity);
                callbackDataChange();
                invalidate();
                return;
            }

            // Three-point moving average with two-point averages at the ends; gains 10, 20, 60
            // become 15, 30, 40.
            double[] smoothedGains = new double[frames];
            if (frames == 1) {
                smoothedGains[0] = frameGains[0];
            } else if (frames == 2) {
                smoothedGains[0] = frameGains[0];
                smoothedGains[1] = frameGains[1];
            } else if (frames > 2) {
                smoothedGains[0] = (double) (frameGains[0] / 2.0) + (double) (frameGains[1] / 2.0);
                for (int i = 1; i < frames - 1; i++) {
                    smoothedGains[i] = (double) (frameGains[i - 1] / 3.0) +
                            (double) (frameGains[i] / 3.0) +
                            (double) (frameGains[i + 1] / 3.0);
                }
                smoothedGains[frames - 1] = (double) (frameGains[frames - 2] / 2.0) +
                        (double) (frameGains[frames - 1] / 2.0);
            }

            // Make sure the range is no more than 0 - 255
            double maxGain = 1.0;
            for (int i = 0; i < frames; i++) {
                if (smoothedGains[i] > maxGain) {
                    maxGain = smoothedGains[i];
                }
            }
            // maxGain starts at 1.0, so the scale factor stays 1 unless a smoothed peak exceeds
            // 255; a peak of 510 gives 0.5.
            double scaleFactor = 1.0;
            if (maxGain > 255.0) {
                scaleFactor = 255.0 / maxGain;
            }

            // Build histogram of 256 bins and figure out the new scaled max
            maxGain = 0;
            // Histogram of the scaled gains clamped into 0..255; maxGain becomes the highest bin
            // actually used.
            int[] gainHist = new int[256];
            for (int i = 0; i < frames; i++) {
                int smoothedGain = (int) (smoothedGains[i] * scaleFactor);
                if (smoothedGain < 0)
                    smoothedGain = 0;
                if (smoothedGain > 255)
                    smoothedGain = 255;

                if (smoothedGain > maxGain)
                    maxGain = smoothedGain;

                gainHist[smoothedGain]++;
            }

            // Re-calibrate the min to be 5%
            double minGain = 0;
            int sum = 0;
            // Raises minGain until the bins below it hold frames/20 frames, about 5%; with 1000
            // frames it stops once 50 are counted. With fewer than 20 frames the target is 0 and
            // minGain stays 0.
            while (minGain < 255 && sum < frames / 20) {
                sum += gainHist[(int) minGain];
                minGain++;
            }

            // Re-calibrate the max to be 99%
            sum = 0;
            // Lowers maxGain until frames/100 of the loudest frames are passed, but stops once it
            // reaches 2, so rare spikes don't flatten the rest of the wave.
            while (maxGain > 2 && sum < frames / 100) {
                sum += gainHist[(int) maxGain];
                maxGain--;
            }

            entity.dbData = new double[frames];

            // Each value is mapped to (scaled - min) / range, clamped to 0..1 and then squared,
            // which shrinks quiet parts: 0.5 becomes 0.25.
            double range = maxGain - minGain;
            for (int i = 0; i < frames; i++) {
                double value = (smoothedGains[i] * scaleFactor - minGain) / range;
                if (value < 0.0)
                    value = 0.0;
                if (value > 1.0)
                    value = 1.0;

                entity.dbData[i] = value * value;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        audioMixEntityList.add(entity);

        callbackDataChange();

        invalidate();
    }


    /**
     * Appends an already built entity without decoding; only the existence of its file is checked.
     */
    public void addAudio(AudioMixEntity entity) {
        if (entity == null) {
            ToastUtils.showToast(getContext(), "音乐为空");
            return;
        }
        if (!MyFileUtils.isFile(entity.pathUrl)) {
            ToastUtils.showToast(getContext(), "音乐文件不存在，请检查后重新导入");
            return;
        }
        audioMixEntityList.add(entity);
        callbackDataChange();

        invalidate();
    }

    /**
     * Uid of the selected track, or empty when none; it decides whether a drag scrolls the
     * timeline or moves that track.
     */
    private String selectAudioUid = "";

    /**
     * 数据变更回调
     */
    public void callbackDataChange() {
        if (onDataChangeListener != null) {
            // Passes the view's own list, so the listener sees any later changes to it.
            onDataChangeListener.callback(audioMixEntityList);
        }
    }

    /**
     * Returns the internal list itself; callers that edit entities through it should call
     * updateChange to redraw.
     */
    public List<AudioMixEntity> getDataList() {
        return audioMixEntityList;
    }
    /**
     * 放大
     */
    public void levelEnlarge() {
        // Each call moves one level toward finer detail and does nothing at ZOOM_LEVEL_8.
        switch (zoomLevel) {
            case ZOOM_LEVEL_2:
                zoomLevel = ZOOM_LEVEL_3;
                break;
            case ZOOM_LEVEL_3:
                zoomLevel = ZOOM_LEVEL_4;
                break;
            case ZOOM_LEVEL_4:
                zoomLevel = ZOOM_LEVEL_5;
                break;
            case ZOOM_LEVEL_5:
                zoomLevel = ZOOM_LEVEL_6;
                break;
            case ZOOM_LEVEL_6:
                zoomLevel = ZOOM_LEVEL_7;
                break;
            case ZOOM_LEVEL_7:
                zoomLevel = ZOOM_LEVEL_8;
                break;
            case ZOOM_LEVEL_8:
                break;

        }
        invalidate();
    }

    /**
     * 缩小
     */
    public void levelNarrow() {
        // Each call moves one level toward a wider view and does nothing at ZOOM_LEVEL_2.
        switch (zoomLevel) {
            case ZOOM_LEVEL_2:
                break;
            case ZOOM_LEVEL_3:
                zoomLevel = ZOOM_LEVEL_2;
                break;
            case ZOOM_LEVEL_4:
                zoomLevel = ZOOM_LEVEL_3;
                break;
            case ZOOM_LEVEL_5:
                zoomLevel = ZOOM_LEVEL_4;
                break;
            case ZOOM_LEVEL_6:
                zoomLevel = ZOOM_LEVEL_5;
                break;
            case ZOOM_LEVEL_7:
                zoomLevel = ZOOM_LEVEL_6;
                break;
            case ZOOM_LEVEL_8:
                zoomLevel = ZOOM_LEVEL_7;
                break;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (getWidth() == 0 || getHeight() == 0)
            return;

        //时间
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(ColorUtils.getColor(R.color.gray_6666));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(DensityUtils.dip2px(10));

        //每60dp一个时间刻度
        int[] timeArray = new int[8];
        int scaleTime = 0;
        // The ms between ruler labels is always zoomLevel × 60, so labels sit 60dp apart; at 500
        // ms/dp that is 30000 ms.
        switch (zoomLevel) {
            case ZOOM_LEVEL_2:
                scaleTime = 2 * 60 * 1000;
                break;
            case ZOOM_LEVEL_3:
                scaleTime = 90 * 1000;
                break;
            case ZOOM_LEVEL_4:
                scaleTime = 60 * 1000;
                break;
            case ZOOM_LEVEL_5:
                scaleTime = 30 * 1000;
                break;
            case ZOOM_LEVEL_6:
                scaleTime = 12 * 1000;
                break;
            case ZOOM_LEVEL_7:
                scaleTime = 6 * 1000;
                break;
            case ZOOM_LEVEL_8:
                scaleTime = 3 * 1000;
                break;
        }

        // The time at the left edge, including a scroll still in progress, never below 0.
        int base = startTime + touchTime;
        if (base < 0){
            base = 0;
        }
        int minX = base;
        int max = timeArray.length;

        // Rounds down to a multiple of scaleTime so the first label falls at or before the left
        // edge: a base of 45000 with a scale of 30000 gives labels at 30000, 60000 and on, the
        // first at -30dp.
        int _minX = minX - minX % scaleTime;

        timeArray[0] = _minX;

        //保留当前时间
        int first = timeArray[0];
        for (int i = 1; i < max; i++) {
            timeArray[i] = first + i * scaleTime;
        }

        //绘制时间线
        for (int i = 0; i < max; i++) {
            int time = timeArray[i];
            String str = DateUtil.long2String(time, "mm:ss");
            float length = textPaint.measureText(str);
            // Centers each label on its tick by subtracting half of its measured width, with the
            // baseline 10dp from the top.
            canvas.drawText(str,
                    DensityUtils.dip2px(60 * (float) (time - base) / (float) scaleTime) - length / 2f,
                    DensityUtils.dip2px(10),
                    textPaint);
        }

        //绘制音频波形
        for (int index = 0; index < audioMixEntityList.size(); index++) {
            AudioMixEntity entity = audioMixEntityList.get(index);

            // Only the selected track is shifted further by the drag offset; during a move that
            // offset is (downX - x), so dragging right moves the track right.
            int touchX = base;
            if (entity.uid.equals(selectAudioUid)) {
                touchX += touchSelectTime;
            }


            // Integer division truncates to whole dp: 1250 ms at 500 ms/dp gives 2dp.
            int startPxX = DensityUtils.dip2px(entity.startTime / zoomLevel);
            int timePxX = DensityUtils.dip2px(entity.musicTime / zoomLevel);

            int startPx = startPxX - DensityUtils.dip2px(touchX / zoomLevel);


            int mPadding = DensityUtils.dip2px(12);

            // Waveforms use the height between 12dp paddings; centerY is half of that height and
            // is also the largest half-amplitude.
            int targetHeight = getHeight() - mPadding - mPadding;
            Paint paint = new Paint();
            paint.setAntiAlias(false);
            paint.setColor(getColor(index));


            //绘制
            if (entity.dbData == null) {
                //默认
                int DEFAULT_COUNT = 4096;
                entity.dbData = new double[DEFAULT_COUNT];
                for (int i = 0; i < entity.dbData.length; i++) {
                    entity.dbData[i] = 0.5;
                }
            }
            // Samples per pixel column; the loop steps by this amount so it draws roughly one line
            // per column across timePxX. A zero width makes it infinite, and only the first sample
            // is drawn.
            double v = entity.dbData.length / (double) timePxX;


            int centerY = targetHeight / 2;

            if (entity.dbData.length <= 0)
                continue;

            if (v <= 0)
                continue;

            //波形顶部偏移
            int offsetY = mPadding + mPadding / 2;
            int xCount = 0;
            // Each column is a vertical line centered on centerY plus offsetY; with centerY 100 an
            // amplitude of 0.25 spans from 75 to 125 before the offset.
            for (double i = 0; i < entity.dbData.length; i += v) {
                double data1 = (int) (centerY * entity.dbData[(int) i]);
                double data2 = (int) (centerY * entity.dbData[(int) i]);
                canvas.drawLine(startPx + xCount, centerY - (int) (data1) + offsetY, startPx + xCount, centerY + (int) (data2) + offsetY, paint);
                xCount++;
            }

            // The selected track gets a dark 4dp frame drawn as four rectangles: top, bottom, left
            // and right.
            if (TextUtils.equals(entity.uid, selectAudioUid)) {
                Paint borderPaint = new Paint();
                borderPaint.setAntiAlias(false);
                borderPaint.setColor(0xff1d1d26);

                int borderWidth = DensityUtils.dip2px(4);
                canvas.drawRect(startPx, offsetY, startPx + timePxX, offsetY + borderWidth, borderPaint);
                canvas.drawRect(startPx, getHeight() - borderWidth, startPx + timePxX, getHeight(), borderPaint);
                canvas.drawRect(startPx, offsetY, startPx + borderWidth, getHeight(), borderPaint);
                canvas.drawRect(startPx + timePxX, offsetY, startPx + timePxX - borderWidth, getHeight(), borderPaint);
            }
        }

        // The playhead uses startTime but not touchTime, so it does not follow a scroll still in
        // progress; it is drawn 2dp wide around its position.
        int playPx = DensityUtils.dip2px(playTime / zoomLevel);
        int allPx = DensityUtils.dip2px(startTime / zoomLevel);

        Paint mLinePaint = new Paint();
        mLinePaint.setAntiAlias(false);
        mLinePaint.setColor(ColorUtils.getColor(R.color.green_A48C));
        int padding = DensityUtils.dip2px(12);
        int lineWidth = DensityUtils.dip2px(1);
        canvas.drawRect(playPx - allPx - lineWidth, padding, playPx - allPx + lineWidth, getHeight() + lineWidth, mLinePaint);
    }

    /**
     * Drag offset in ms of the selected track while the finger is down; it is reset on down and on
     * up.
     */
    private int touchSelectTime = 0;


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down records the anchor, move updates the temporary offsets and redraws, and up commits
        // them, handles taps and notifies the listener.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();

                touchTime = 0;//距离差值
                touchSelectTime = 0;

                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();

                //滑动差值
                if (TextUtils.isEmpty(selectAudioUid)) {
                    // The pixel distance is turned into dp and then into ms: a 30dp drag left at
                    // 500 ms/dp scrolls 15000 ms later.
                    touchTime = DensityUtils.px2dip(downX - x) * zoomLevel;
                } else {
                    touchSelectTime = DensityUtils.px2dip(downX - x) * zoomLevel;
                }

                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                x = event.getX();

                //滑动差值
                if (TextUtils.isEmpty(selectAudioUid)) {
                    touchTime = DensityUtils.px2dip(downX - x) * zoomLevel;
                    startTime += touchTime;
                } else {
                    // The sign is the reverse of the move case because onDraw subtracts the drag
                    // offset from the track's position, while startTime is increased directly
                    // here.
                    touchSelectTime = DensityUtils.px2dip(x - downX) * zoomLevel;
                    for (int index = 0; index < audioMixEntityList.size(); index++) {
                        AudioMixEntity entity = audioMixEntityList.get(index);
                        if (TextUtils.equals(entity.uid, selectAudioUid)) {
                            entity.startTime += touchSelectTime;
                        }
                        // The clamp to 0 runs for every entity, not only the selected one.
                        if (entity.startTime < 0) {
                            entity.startTime = 0;
                        }
                    }
                }

                touchTime = 0;
                touchSelectTime = 0;
                if (startTime < 0) {
                    startTime = 0;
                }

                float tab;
                // The absolute drag distance; under 2dp the release counts as a tap.
                if (x - downX > 0) {
                    tab = x - downX;
                } else {
                    tab = -(x - downX);
                }
                //点击
                if (tab < DensityUtils.dip2px(2)) {
                    if (TextUtils.isEmpty(selectAudioUid)) {
                        for (int index = 0; index < audioMixEntityList.size(); index++) {
                            AudioMixEntity entity = audioMixEntityList.get(index);
                            //存在选中
                            float pos = DensityUtils.px2dip(x) * zoomLevel + startTime;
                            if (pos > entity.startTime && pos < entity.startTime + entity.musicTime) {
                                selectAudioUid = entity.uid;
                            }
                        }
                    } else {
                        // While a track is selected, any tap clears the selection, wherever it
                        // lands.
                        selectAudioUid = "";
                    }
                }

                // Fires on every release, including a plain scroll that changed no entity.
                callbackDataChange();
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Redraws after entities returned by getDataList have been changed from outside.
     */
    public void updateChange() {
        invalidate();
    }

    public void setPlayTime(int playTime) {
        // Expects ms; onDraw converts it with the current zoomLevel.
        this.playTime = playTime;

        invalidate();
    }

    public void removeAudio(AudioMixEntity entity) {
        if (entity == null)
            return;

        // Walks backward so removing by index doesn't skip the next element, dropping every entity
        // with the same uid.
        for (int index = audioMixEntityList.size() - 1; index >= 0; --index) {
            if (audioMixEntityList.get(index).uid.equals(entity.uid)) {
                audioMixEntityList.remove(index);
            }
        }
        // Then removes by equals; AudioMixEntity keeps Object's identity equals, so this matters
        // only for the same instance.
        audioMixEntityList.remove(entity);

        callbackDataChange();

        invalidate();
    }

    /**
     * Copies the given entries into the internal list, and null clears it; unlike add and remove,
     * no data-change callback fires here.
     */
    public void setData(List<AudioMixEntity> dataList) {
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        audioMixEntityList.clear();
        audioMixEntityList.addAll(dataList);

        invalidate();
    }

    public void setOnDataChangeListener(OnTListListener<AudioMixEntity> onDataChangeListener) {
        this.onDataChangeListener = onDataChangeListener;
    }
}
