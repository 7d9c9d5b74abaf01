/*
 * Shows an audio file's waveform as mirrored vertical columns around the view's middle, with a
 * translucent mask outside the selected range. setPath must run first: it reads per-frame gains
 * through the MP3, AAC or WAV reader chosen by extension, smooths and normalizes them into heights
 * from 0 to 1, and sets maxFrames. When no gains can be read, it falls back to flat frames sized
 * from the media duration. startX and stopX are shared by the setters, setPath and onDraw, which
 * clamps them to the width before drawing.
 */
package www.imxiaoyu.com.musiceditor.common.widget;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.tool.media.utils.MediaUtils;

import java.io.File;
import java.io.IOException;

import www.imxiaoyu.com.musiceditor.common.util.online.CheapAAC;
import www.imxiaoyu.com.musiceditor.common.util.online.CheapMP3;
import www.imxiaoyu.com.musiceditor.common.util.online.CheapWAV;

public class WaveformView extends View {
    Paint paint;
    private double[] heights;
    private int maxFrames = -1;
    private int startX, stopX;
    
    int widthPixels, heightPixels;//view 的宽高 width and height

    public WaveformView(Context context, AttributeSet set) {
        super(context, set);

        paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(1);
	    
        // After each layout pass the size goes into widthPixels and heightPixels; onDraw reads
        // getWidth and getHeight itself.
        getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
			
					@Override
					public void onGlobalLayout() {
				            widthPixels = getWidth();
				            heightPixels = getHeight();
					}
				});
    }
    private boolean checkMemoryIsSufficient(int countFrames){
    	boolean result = false;
        try {
        	//获取每个应用的内存基线信息。当应用使用的内存超过该值时，就会报OOM 获取当前应用最大能使用的内存。
            int memoryClass = ((ActivityManager)getContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass(); 
            //获取最大内存  
            Runtime currRuntime = Runtime.getRuntime();
            long maxmemory = currRuntime.maxMemory();
            //获取空闲内存  
            long freememory = currRuntime.freeMemory();
            //已使用内存  
            long totalmemory1 = currRuntime.totalMemory() - freememory; 
            
            //已使用内存  
            long totalmemory = currRuntime.totalMemory() - currRuntime.freeMemory(); 
            // Each frame costs one 8-byte double in heights, so 1,000,000 frames add 8,000,000
            // bytes to the heap already in use. The check passes while that sum stays within
            // maxMemory, and any exception counts as insufficient.
            long buffer = (long) countFrames * 8;
            long usedMemory = (totalmemory + buffer);
            if(usedMemory <= maxmemory){
            	result = true;
            } else {
            	result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Returns null when the path is empty, is not a file, is larger than 104,857,600 bytes, or has
     * an extension other than mp3, aac or wav; the first three cases also show a toast. Extensions
     * match without regard to case. On success it also sets maxFrames, which setPath relies on.
     */
    private int[] getFrameGains(String mFile) throws IOException{
    	if(StrUtils.isEmpty(mFile) || !MyFileUtils.isFile(mFile)){
    		ToastUtils.showToast(getContext(), "文件不存在。");
    		return null;
    	}
		File inputFile = new File(mFile);
		if(inputFile.length() > 1024 * 1024 * 100){//大于100M不提供预览
			ToastUtils.showToast(getContext(), "文件过大，绘制波形图失败，但不影响您的正常剪切。");
			return null;
		}
		if (mFile.toLowerCase().endsWith(".mp3")){
			CheapMP3 cheapMP3 = new CheapMP3();
			cheapMP3.ReadFile(inputFile); 
			maxFrames = cheapMP3.getNumFrames();
			return cheapMP3.getFrameGains();
		}

		if (mFile.toLowerCase().endsWith(".aac")){
			CheapAAC cheapAAC = new CheapAAC(); 
			cheapAAC.ReadFile(inputFile); 
			maxFrames = cheapAAC.getNumFrames();
			return cheapAAC.getFrameGains();
		}

		if (mFile.toLowerCase().endsWith(".wav")){
			CheapWAV cheapWAV = new CheapWAV(); 
			cheapWAV.ReadFile(inputFile); 
			maxFrames = cheapWAV.getNumFrames();
			return cheapWAV.getFrameGains();
		}
		//其他格式不支持
        return null;
    }
    public int getMaxFrames(){
    	return maxFrames;
    }
    public int getStartX() {
        return startX;
    }

    public int getStopX() {
        return stopX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint wavePaint = new Paint();
        wavePaint.setAntiAlias(false);
        wavePaint.setColor(0xddd94766);

        Paint maskPaint = new Paint();;
        maskPaint.setAntiAlias(false);
        maskPaint.setColor(0x881d1d26);

        int measuredHeight = getHeight();
        int measuredWidth = getWidth();

        int maxPos = maxFrames;

        // Frames per pixel column: 10,000 frames on 500 pixels gives 20, so each column samples
        // every twentieth frame, while 250 frames gives 0.5 and each frame fills two columns.
        double repeatFrameByPixel = (double) maxPos / (double) measuredWidth;
        int heightDivid2 = measuredHeight/2;

        // Clamping runs before the early returns, so the fields keep the clamped values even when
        // nothing is drawn. A stopX of zero or less selects up to the full width.
        if (stopX <= 0) stopX = measuredWidth;
        if (startX > measuredWidth) startX = measuredWidth;
        if (stopX < startX) stopX = startX;
        if (stopX > measuredWidth) stopX = measuredWidth;
        
        if(maxPos <= 0){
        	return;
        }
        if(repeatFrameByPixel <= 0){
        	return;
        }
        int index = 0;
        for (double i = 0; i < maxFrames; i += repeatFrameByPixel) {
            // The first line rises from the middle by the frame's height times half the view
            // height, and the second mirrors it downward.
            canvas.drawLine(index,
    				heightDivid2 - (int)(heightDivid2 * heights[(int)i]), 
    				index,
    				heightDivid2, 
    				wavePaint);
            
            canvas.drawLine(index,
		    		heightDivid2, 
		    		index,
		    		heightDivid2 + (int)(heightDivid2 * heights[(int)i]), 
		    		wavePaint);
            
            //选中区域之外加遮罩
            if(index <= startX){
            	canvas.drawLine(index, 0, index, measuredHeight, maskPaint);
            } else if(index >= stopX){
            	canvas.drawLine(index, 0, index, measuredHeight, maskPaint);
            }
            index++;
        }
    }

    public void setPath(String mFile) throws IOException{
    	int[] frameGains = getFrameGains(mFile);
    	// Without gains there is one frame per millisecond of duration. It drops to a single frame
    	// above the fixed bound, when the memory check fails, or when the allocation throws.
    	if(frameGains == null){//无法读取波形数据时使用这里
    		int time = MediaUtils.getDurationByPath(mFile);
    		maxFrames = time;//设置好预览图，默认一格一毫秒，
    		if(856641696 < maxFrames){//调整间距。直接强覆盖了。
    			maxFrames = 1;
    		}
    		if(!checkMemoryIsSufficient(maxFrames)){
    			maxFrames = 1;
    			heights = new double[1];
    		} else {
        		try {
        			heights = new double[maxFrames];
    			} catch (Throwable e) {
    				maxFrames = 1;
    				heights = new double[1];
    			}
    		}
    		for (int i = 0; i < maxFrames; i++) {
   			 // A height of 6 makes each column reach six half-heights from the middle, so every
   			 // column drawn covers the whole view height.
   			 heights[i] = 6;//先画平线，因为不显示波形图了。
    		}
    		startX = 0;
        	// stopX holds a frame count here; onDraw clamps it to the width, so a selection left
        	// unchanged spans the whole view.
        	stopX = maxFrames;
	        invalidate();
	        return;
    	}

        double[] smoothedGains = new double[maxFrames];
        if (maxFrames == 1) {
            smoothedGains[0] = frameGains[0];
        } else if (maxFrames == 2) {
            smoothedGains[0] = frameGains[0];
            smoothedGains[1] = frameGains[1];
        } else if (maxFrames > 2) {
            // End frames average two neighbours and inner frames average three, so gains 3, 6, 9
            // smooth to 4.5, 6, 7.5.
            smoothedGains[0] = (double)(
            	    (frameGains[0] / 2.0) +
            	    (frameGains[1] / 2.0));
            for (int i = 1; i < maxFrames - 1; i++) {
            	smoothedGains[i] = (frameGains[i - 1]/ 3.0 +
            						frameGains[i  ]/ 3.0 +
                					frameGains[i + 1]/ 3.0);
            }
            smoothedGains[maxFrames - 1] = (double)(
            		(frameGains[maxFrames - 2] / 2.0) +
                	(frameGains[maxFrames - 1] / 2.0));
        }

        // Compute the max gain and the scale factor.
        double maxGain = 1.0;
        for (int i = 0; i < maxFrames; i++) {
            if (smoothedGains[i] > maxGain) {
                maxGain = smoothedGains[i];
            }
        }
        // maxGain starts at 1.0, so scaleFactor stays 1 unless a smoothed gain passes 255; a peak
        // of 510 gives 0.5.
        double scaleFactor = 1.0;
        if (maxGain > 255.0) {
            scaleFactor = 255 / maxGain;
        }

        // Build histogram of 256 bins and figure out the new scaled max.
        maxGain = 0;
        int gainHist[] = new int[256];
        for (int i = 0; i < maxFrames; i++) {
            int smoothedGain = (int)(smoothedGains[i] * scaleFactor);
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
        // Walks up the histogram until at least maxFrames/20 frames are counted (50 of 1000), so
        // the quietest 5% map to zero. With fewer than 20 frames the target is 0 and minGain stays
        // 0.
        while (minGain < 255 && sum < maxFrames / 20) {
            sum += gainHist[(int)minGain];
            minGain++;
        }

        // Re-calibrate the max to be 99%
        sum = 0;
        // The peak moves down until maxFrames/100 frames are counted, but never below 2, so the
        // loudest 1% saturate at 1.
        while (maxGain > 2 && sum < maxFrames / 100) {
            sum += gainHist[(int)maxGain];
            maxGain--;
        }

        heights = new double[maxFrames];
        double range = maxGain - minGain;
        for (int i = 0; i < maxFrames; i++) {
            double value = (smoothedGains[i] * scaleFactor - minGain) / range;
            if (value < 0.0)
                value = 0.0;
            if (value > 1.0)
                value = 1.0;
            // Squaring the normalized value widens the contrast between quiet and loud frames: 0.5
            // becomes 0.25.
            heights[i] = value * value;
        }

        startX = 0;
        stopX = maxFrames;//这里的大小是需要一个动态监听view宽度的值才能生效了。View需要测量以后才知道实际的宽度。
        invalidate();
    }

    /**
     * Takes a pixel column, which onDraw clamps to the width.
     */
    public void setStartX(int mStartPos) {
        startX = mStartPos;
        invalidate();
    }

    public void setStopX(int mEndPos) {
        stopX = mEndPos;
        invalidate();
    }
}
