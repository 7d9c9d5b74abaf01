/*
 * Draws a bar spectrum from the byte buffer handed to updateVisualizer, which stores the array and
 * requests a redraw. onDraw turns byte pairs into magnitudes, folds and smooths them into 256
 * bars, and draws each bar upward from two-thirds of the height, with a translucent reflection
 * below it. The point arrays persist across frames, and mPoints2 keeps each bar's previous top so
 * that a bar falls at most 24 pixels per frame.
 */
package www.imxiaoyu.com.musiceditor.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class VisualizerView extends View{
    private byte[] mBytes;//接收的数据
    private float[] mPoints;//绘制在频谱图上柱形图相关原点坐标点值
    private float[] mPoints2;//上一帧柱形图最高点的坐标点值
    private float[] upsetPoints;//倒置柱形图原点坐标点值
    
    int length = 1024;//fft变换缓存大小
    int index = 256;//画的柱形图条数
    int downspeed = 24;//最上面point2Points的下降速度
    private Paint mForePaint = new Paint();//画笔
    private Paint upsetPaint = new Paint();//倒置图片的画笔

    public VisualizerView(Context context) {
        super(context);
        init();
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // One vertical gradient, white at the top to blue at y=400 and mirrored beyond, is shared
        // by both paints; the reflection paint is made translucent with alpha 150 of 255.
        LinearGradient lg = new LinearGradient(0, 0, 0, 400, new int[]{
        		Color.WHITE, Color.rgb(0, 128, 255)}, null, Shader.TileMode.MIRROR);
        mBytes = null;//初始化
        mForePaint.setStrokeWidth(2f);//设置线条宽度
        mForePaint.setAntiAlias(true);//设置抗锯齿
        mForePaint.setShader(lg);      
        
        upsetPaint.setStrokeWidth(2f);
        upsetPaint.setAntiAlias(true);
        upsetPaint.setShader(lg);
        upsetPaint.setAlpha(150);//设置透明度       
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mBytes == null || mBytes.length < 3){
            return;
        }

        byte[] model = new byte[length/2+1];
        model[0] = (byte)Math.abs(mBytes[1]);

        // Each magnitude is the hypotenuse of a byte pair, read up to mBytes index 255. Values
        // above 127 wrap negative on the byte cast (150 becomes -106), and the clamp below turns
        // those into 127.
        for(int i = 2, j = 1; i < length/4; ){
            model[j] = (byte) Math.hypot(mBytes[i], mBytes[i+1]);
            i+=2;
            j++;
        }

        //计算快速傅里叶变换缓冲集合
        byte[] newModel = new byte[length/2+1];
        newModel[0] = (byte)Math.abs(model[1]);

        // Each bin takes the larger of two model entries and averages it with the previous bin.
        // Model holds data only up to index 127, so bins from 64 on read zeros and halve toward
        // zero.
        for(int i = 2, j = 1; i < length/2; ){
            newModel[j] = (byte)Math.max(model[i], model[i+1]);

            if(j>0){
                newModel[j] = (byte)((newModel[j] + newModel[j-1])/2);              
            }
            i+=2;
            j++;
        }
        if(mPoints == null || mPoints.length < index*4){
            mPoints = new float[index*4];
            upsetPoints = new float[index*4];
            mPoints2 = new float[index*4];
        }
        for(int i = 0; i < index; i++){         
            if(newModel[i] < 0){
                newModel[i] = 127;
            }
            if(newModel[i] > 127){
                newModel[i] = 127;
            }

            // The gain grows linearly with bar index, from 2.5 at bar 0 to 9.75 at bar 128 and
            // about 16.9 at bar 255. Quiet bars under 5 use a flat 4.
            double sigma = i*14.5/(double)index+2.5;                              
            float magnification = (float) sigma;
            magnification = newModel[i] < 5 ? 4 : magnification;
            mPoints[i * 4] = getWidth() * i / index;//柱形图的起点x坐标
            mPoints[i * 4 + 1] = getHeight() / 3 * 2;//起点y坐标，=0表示在屏幕顶部，在底部用getHeight()
            mPoints[i * 4 + 2] = getWidth() * i / index;//终点x坐标
            // The bar grows upward from the baseline. In a 600-pixel view the baseline is 400, so
            // bar 128 with value 10 ends at 400 + 1 - 97.5 = 303.5.
            mPoints[i * 4 + 3] = getHeight() / 3 * 2 + 1 - newModel[i] * magnification;//终点y坐标

            //倒置矩形的起点x坐标
            upsetPoints[i * 4] = mPoints[i * 4];
            upsetPoints[i*4 + 1] = mPoints[i*4 + 1] + 4;            
            upsetPoints[i * 4 + 2] = mPoints[i*4 + 2];
            upsetPoints[i*4 + 3] = mPoints[i*4 + 3] + newModel[i] * magnification*3/2;
            
            mPoints2[i*4] = mPoints[i*4];
            mPoints2[i*4 + 1] = mPoints[i*4];
            mPoints2[i*4 + 2] = mPoints[i*4];
           
            //与上一帧比较，限制柱形的下降速度
            if(mPoints2[i*4 + 3] > 0){
                if(mPoints[i*4 + 3] > mPoints2[i*4 + 3]+downspeed){
                    mPoints[i*4 + 3] = mPoints2[i*4 + 3] + downspeed;                   
                    upsetPoints[i*4 + 3] = (getHeight() * 2 - mPoints[i*4 + 3])/2 - downspeed/2;
                }
            }

            mPoints2[i*4 + 3] = mPoints[i*4 + 3];
        }

        canvas.drawLines(mPoints, mForePaint);//画线集合
        canvas.drawLines(upsetPoints, upsetPaint);//画倒置线集合
    }

    public void updateVisualizer(byte[] bytes) {
        mBytes = bytes;
        invalidate(); //重绘一次
    }
}
