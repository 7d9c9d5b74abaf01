/*
 * Draws a row of rounded vertical bars whose heights follow the value passed to setVolume. The
 * bars are tallest at the centre and taper to the edges, with random jitter on every redraw. They
 * are filled with a vertical gradient shader set up once in the constructor.
 */
package www.imxiaoyu.com.musiceditor.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.syvivel.common.utils.DensityUtils;

/**
 * 音频波形视图
 */
public class RecordWaveView extends View {

    private final Paint pressPaint = new Paint();

    private int volume;

    public RecordWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pressPaint.setAntiAlias(false);

        // 设置纹理
        Shader shader = new LinearGradient(150, 50, 150, 300, new int[] {
                0xFFFC2F5B, 0xFFFD7F9A, 0xFFFD7F9A, 0xFFFC2F5B }, new float[] { 0,
                0.4f, 0.6f, 1 }, Shader.TileMode.CLAMP);
        // The gradient runs from y 50 to y 300 in pixels regardless of view size, and CLAMP
        // repeats the end colors outside that band.
        pressPaint.setShader(shader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(getHeight() == 0 || getWidth() == 0) {
            return;
        }

        //柱形宽
        int vwidth = DensityUtils.dip2px(3);
        //柱形个数
        int vcount = getWidth() / vwidth / 2;

        // Each bar takes one bar width plus an equal gap: a 300 px view with 9 px bars gives 300 /
        // 9 / 2 = 16 bars.
        int[] value = new int[vcount];
        // 取值、计算
        for(int i = 0; i < vcount; i++) {
            // A random value between 70% and 100% of volume.
            int newval = (int) (Math.random() * volume * 0.3 + volume * 0.7);
            value[i] = newval;

            // 中间高、旁边低
            int med = vcount / 2;
            int dstn = i - med;
            if(dstn < 0) {
                dstn *= -1;
            }
            // The value is scaled by distance from the middle. With 16 bars med is 8, so bar 8
            // keeps its full value and bar 0 drops to 0.
            value[i] = value[i] * (med - dstn) / med;
        }

        for(int i = 0; i < vcount; i++) {
            float left = vwidth * i * 2;
            float right = left + vwidth;

            // 柱形高度
            int barHeight = value[i] * getHeight() / 100;
            // volume is read as a percent of view height. Bars never shrink below one bar width,
            // so edge bars still show as small rounded marks.
            if(barHeight < vwidth) {
                barHeight = vwidth;
            }

            // top and bottom centre the bar vertically.
            float top = (getHeight() - barHeight) / 2;
            float bottom = (getHeight() - barHeight) / 2 + barHeight;

            canvas.drawRoundRect(left, top, right, bottom,
                    vwidth, vwidth, pressPaint);
        }
    }

    /**
     * 设置音量
     * @param volume
     */
    public void setVolume(int volume) {
        this.volume = volume;
        // invalidate schedules onDraw, which picks fresh random heights each time.
        invalidate();
    }
}
