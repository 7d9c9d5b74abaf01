/*
 * Static helpers that load, transform and save Android Bitmaps: decoding from files, bytes or
 * resources, scaling, centre-cropping, flipping, alpha changes, circular masking, overlaying a
 * watermark on still images or on every GIF frame, and writing results back to disk. Most
 * transforms draw into a new ARGB_8888 bitmap and leave the input as it was; cropByCenter(Bitmap,
 * ...) differs, as it recycles its source. zoomImage is the shared scaling step behind
 * composeImage and both cropByCenter methods, and the path-based cropByCenter chains path2Bitmap,
 * the bitmap crop and bitmap2Path. File type checks read leading and trailing bytes rather than
 * extensions, and saveToAlbum copies a file into the DCIM Camera folder and asks the media scanner
 * to index it.
 */
package com.syvivel.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.utils.entity.SizeEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 图片工具类，对图片进行操作处理
 */
public class ImageUtils {

    /**
     * 将GIF文件添加水印
     */
    public static boolean addWatermarkForGif(String inputPath, String outPath, Bitmap bitmap){
        if(TextUtils.isEmpty(inputPath) || TextUtils.isEmpty(outPath) || bitmap == null){
            return false;
        }
        // Each frame goes through composeImage, so the watermark is stretched to the full size of
        // that frame rather than placed at a position.
        List<GifUtils.GifFrame> bis = GifUtils.gif2Bitmap(inputPath);
        if(bis == null || bis.size() <=0){
            return false;
        }
        for(int i=0;i<bis.size();i++){
            // The frame's bitmap is replaced in place, so the same list is handed straight to
            // bitmap2Gif with the composited frames.
            bis.get(i).setBitmap(composeImage(bis.get(i).getBitmap(), bitmap));
        }
        return GifUtils.bitmap2Gif(outPath,bis);
    }

    /**
     * 图片合成
     */
    public static Bitmap composeImage(Bitmap bgimg, Bitmap fgimg) {
        if(bgimg == null){
            return null;
        }
        int bgW = bgimg.getWidth();
        int bgH = bgimg.getHeight();

        // The foreground is stretched to exactly the background's width and height, so its aspect
        // ratio is not kept; fgimg must be non-null because zoomImage reads its size.
        fgimg = zoomImage(fgimg, bgW, bgH);

        Bitmap bmp = Bitmap.createBitmap(bgW, bgH, Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图
        Canvas cv = new Canvas(bmp);

        // Drawing order matters: the background goes first, and the foreground is blended over it
        // with its own alpha.
        cv.drawBitmap(bgimg, 0, 0,null);// 在 0，0坐标开始画入bgimg
        cv.drawBitmap(fgimg, 0, 0, null);// 在 0，0坐标开始画入fgimg

        cv.save();
        cv.restore();
        return bmp;
    }

    //水印工具
    //原图设置水印，并输出图片，放回Bitmap
    public static Bitmap addWatermarkToImage(Bitmap backgroundBitmap, Bitmap watermarkBitmap, int x, int y){
        if(backgroundBitmap == null){
            return null;
        }
        // Unlike composeImage, the watermark keeps its own size, and any part past the right or
        // bottom edge is clipped by the canvas bounds.
        Bitmap bmp = Bitmap.createBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图
        Canvas cv = new Canvas(bmp);

        cv.drawBitmap(backgroundBitmap, 0, 0,null);// 在 0，0坐标开始画入bgimg
        cv.drawBitmap(watermarkBitmap, x, y, null);// 在 x，y坐标开始画入水印

        cv.save();
        cv.restore();
        return bmp;
    }


    /**
     * 将本地一张图片，根据最短边进行缩放和居中裁剪，生成一张图片
     * @param path                  图片路径
     * @param outPath               输出路径
     * @param width                 要裁剪成的宽度
     * @param height                要裁剪成的高度
     */
    public static void cropByCenter(String path, String outPath, int width, int height){
        // A failed decode gives null, which the bitmap overload turns into null, so nothing is
        // written and the method returns silently.
        Bitmap bitmap = path2Bitmap(path);

        bitmap = cropByCenter(bitmap,width,height);
        if(bitmap == null){
            return;
        }

        // Output is always JPEG, whatever the extension of outPath.
        bitmap2Path(bitmap,outPath);
    }

    /**
     * 将一张图片裁剪成想要的大小，原始图片会被释放
     * @param src
     * @param width
     * @param height
     */
    public static Bitmap cropByCenter(Bitmap src, int width, int height)
    {
        // Non-positive target sizes would divide by zero or build an empty bitmap, so they return
        // null before any work.
        if(src == null || width<=0 || height <=0){
            return null;
        }
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        double srcScale = (double)srcWidth/srcHeight;
        double dstScale = (double) width/height;

        // Ratios are compared as exact doubles, so nearly equal ratios take the scale-and-crop
        // path, which then crops zero or one pixel.
        if(srcScale==dstScale){
            ALog.e("比例一样");
            Bitmap zoomed = zoomImage(src,width,height);
            // zoomImage can hand back src itself when no scaling is needed, so src is recycled
            // only when it is a different object.
            if(zoomed != src){
                src.recycle();
            }
            return zoomed;
        }else{
            int zoomWidth;
            int zoomHeight;

            // The side that is relatively shorter is scaled to the target and the other
            // overshoots; e.g. src 300x400 (0.75) to 200x200 (1.0) gives zoomHeight 400*200/300 =
            // 266 and zoomWidth 200.
            if(srcScale < dstScale){
                ALog.e("以宽度为基准");
                zoomHeight = srcHeight * width /srcWidth;
                zoomWidth = width;
            }else{
                ALog.e("以高度为基准");
                // E.g. src 400x300 (1.33) to 200x200 gives zoomWidth 400*200/300 = 266 (integer
                // division) and zoomHeight 200.
                zoomWidth = srcWidth * height /srcHeight;
                zoomHeight = height;
            }
            ALog.e("开始裁剪zoomWidth:{}X{}",zoomWidth,zoomHeight);
            Bitmap zoomBitmap = zoomImage(src,zoomWidth,zoomHeight);
            int targetX;
            int targetY;

            // Only the overshooting axis is offset; for the 266x200 case targetX = (266-200)/2 =
            // 33, cropping columns 33 to 232.
            if(zoomWidth >width){
                targetX = (zoomWidth-width)/2;
                targetY = 0;
            }else{
                targetX = 0;
                targetY = (zoomHeight - height)/2;
            }
            ALog.e("开始裁剪targetX:{}",targetX);
            ALog.e("targetY:{}",targetY);
            ALog.e("targetWidth:{}",width);
            ALog.e("targetHeight:{}",height);

            // The crop rectangle fits inside zoomBitmap because one zoomed side equals the target
            // and the other is at least as large.
            Bitmap output = Bitmap.createBitmap(zoomBitmap, targetX, targetY, width, height);
            ALog.e("如果需要，可以释放原始 Bitmap");
            // Once a cropped result comes back, src is recycled unless it is the result itself, and
            // callers must not draw or read it again.
            if(src != output){
                src.recycle();
            }
            // createBitmap may return its source object, so each identity check keeps the returned
            // bitmap from being recycled.
            if(zoomBitmap != output){
                zoomBitmap.recycle();
            }
            return output;
        }

    }

    /**
     * 图片缩放到指定范围（图片会失真）
     */
    public static Bitmap zoomImage(Bitmap bitmap, double newWidth, double newHeight) {
        // 获取这个图片的宽和高
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        // Scales are per axis, so differing ratios distort the image; the final pixel size comes
        // from the matrix and may round away from the requested size.
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        // The true flag turns on filtering for smoother scaling.
        Bitmap bitmapOut = Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, true);
        return bitmapOut;
    }

    /**
     * 获取图片类型
     */
    public static String getImageType(File file){
        // GIF is checked first; anything that is neither GIF nor JPG, including an unreadable
        // file, is reported as png.
        if(isGifFile(file)){
            return "gif";
        }else if(isJpgFile(file)){
            return "jpg";
        }else{
            return "png";
        }
    }

    /**
     * 按比例设置整张图片的透明度
     *
     * @param icon    图片Bitmap类型
     * @param progress 透明比例（0-100，100为完全不透明）
     */
    public static Bitmap getTransparentBitmap(Bitmap icon, int progress) {
        int width = icon.getWidth();
        int height = icon.getHeight();
        int[] pixels = new int[width * height];
        icon.getPixels(pixels, 0, width, 0, 0, width, height);
        // progress 50 gives 255*50/100 = 127; the value is not clamped, so only 0 to 100 maps onto
        // the 0 to 255 alpha range.
        int transparency = 255 * progress / 100;
        int m = 0;
        while (m < pixels.length) {
            // The original alpha is discarded and every pixel gets the same alpha, so fully
            // transparent pixels become visible with whatever RGB they held.
            pixels[m] = transparency << 24 | (pixels[m] & 0x00FFFFFF);
            m++;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * 判断文件是否为GIF文件
     *
     * @return 检查后的结果
     */
    public static boolean isGifFile(File file) {
        try {
            FileInputStream is = new FileInputStream(file);
            int[] fileBytes = new int[5];
            fileBytes[0] = is.read();
            fileBytes[1] = is.read();
            fileBytes[2] = is.read();
            fileBytes[3] = is.read();
            // available() is the count of unread bytes, so skipping one fewer lands on the last
            // byte; a 100-byte file has 96 left after four reads, skips 95 and reads byte 99.
            is.skip(is.available() - 1);
            fileBytes[4] = is.read();
            is.close();
            // Four leading bytes and the final byte must all match fixed values; a short file
            // reads -1 for missing bytes and fails the match.
            if (fileBytes[0] == 71 && fileBytes[1] == 73
                    && fileBytes[2] == 70 && fileBytes[3] == 56
                    && fileBytes[4] == 59) {
                return true;
            } else {
                return false;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();

        }
        // Every exception path falls through to false, so a missing or unreadable file is simply
        // not a GIF.
        return false;
    }

    /**
     * 判断文件是否为JPG文件，检查前两位和后两位
     * FF D8 FF E0 4A 46 49 46 00 01
     * FF D9 61
     */
    public static boolean isJpgFile(File file) {
        try {
            FileInputStream is = new FileInputStream(file);
            int[] fileBytes = new int[4];
            fileBytes[0] = is.read();
            fileBytes[1] = is.read();

            // With two bytes already read, skipping available()-2 leaves exactly the last two; a
            // 100-byte file has 98 left, skips 96 and reads bytes 98 and 99.
            is.skip(is.available() - 2);

            fileBytes[2] = is.read();
            fileBytes[3] = is.read();

            is.close();
            // 255, 216 and 255, 217 are the decimal forms of the FF D8 start and FF D9 end bytes
            // from the method comment.
            if (fileBytes[0] == 255 && fileBytes[1] == 216
                    && fileBytes[2] == 255 && fileBytes[3] == 217) {
                return true;
            } else {
                return false;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 图片翻转，水平翻转
     */
    public static Bitmap flipHorizontal(Bitmap bitmap){
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap outputBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBmp);
        Matrix mMatrix = new Matrix();
        //水平镜像
        mMatrix.postScale(-1, 1);
        // The -1 x scale mirrors the pixels; the result is the same size, so source and target
        // rects below match and no scaling happens when drawing.
        Bitmap refectImage = Bitmap.createBitmap(bitmap, 0, 0, width, height, mMatrix, true);
        int clipW = refectImage.getWidth();
        int clipH = refectImage.getHeight();

        Rect rect = new Rect(0, 0, clipW, clipH);
        Rect canvasRect = new Rect(0, 0, width, height);

        // Drawing into a fresh ARGB_8888 bitmap means the output is always that config, whatever
        // the input's config.
        canvas.drawBitmap(refectImage, rect, canvasRect, null);
        return outputBmp;
    }

    /**
     * 图片翻转，垂直翻转
     */
    public static Bitmap flipVertical(Bitmap bitmap){
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap outputBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBmp);
        Matrix mMatrix = new Matrix();
        //垂直镜像
        mMatrix.postScale(1, -1);
        // The -1 y scale mirrors top to bottom; as in flipHorizontal, the copy onto the ARGB_8888
        // canvas is one to one.
        Bitmap refectImage = Bitmap.createBitmap(bitmap, 0, 0, width, height, mMatrix, true);
        int clipW = refectImage.getWidth();
        int clipH = refectImage.getHeight();

        Rect rect = new Rect(0, 0, clipW, clipH);
        Rect canvasRect = new Rect(0, 0, width, height);


        canvas.drawBitmap(refectImage, rect, canvasRect, null);
        return outputBmp;
    }

    /**
     * byte转图片
     */
    public static Bitmap byte2Bitmap(byte[] bytes) {
        // bytes must be non-null; data BitmapFactory cannot decode yields null.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * drawable转bitmap
     */
    public static Bitmap drawable2Bitmap(Context context, int drawableId){
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
        return bitmap;
    }

    /**
     * path转bitmap
     */
    public static Bitmap path2Bitmap(String path){
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap;
    }

    /**
     * bitmap转path
     */
    public static boolean bitmap2Path(Bitmap bitmap, String path){
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            // JPEG has no alpha channel, so transparent areas lose their transparency; quality 100
            // is the highest setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Flush and close run in finally so the stream is released on both the success and the
            // FileNotFoundException path.
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * bitmap转path
     */
    public static boolean bitmap2Path(Bitmap bitmap, String path, String type) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            // Only the exact string "png" picks PNG; every other value, including the "gif" that
            // getImageType can return, is written as JPEG, and type must be non-null.
            if (type.equals("png")){
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }

            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 将bitmap中间区域截取成一个圆
     * @param bitmap
     * @return
     */
    public static Bitmap bitmap2RoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;//矩形内切圆的半径

        int left, top, right, bottom;//剪裁的四个边界

        // The clip is the largest centred square; for 300x200 it is left 50, top 0, right 250,
        // bottom 200 with radius 100.
        if (width > height) {
            left = (width - height) / 2;
            top = 0;
            right = left + height;
            bottom = height;

            // Integer division happens before the float conversion, so an odd side such as 201
            // gives a radius of 100.
            roundPx = height / 2;
        } else if (height > width) {
            left = 0;
            top = (height - width) / 2;
            right = width;
            bottom = top + width;

            roundPx = width / 2;
        } else {
            left = 0;
            top = 0;
            right = width;
            bottom = height;

            roundPx = height / 2;
        }


        //创建输出的bitmap
        Bitmap outPutBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(outPutBitmap);

        Paint paint = new Paint();

        //剪裁的矩形
        Rect clipRect = new Rect(left, top, right, bottom);
        //画布矩形
        RectF canvasRect = new RectF(clipRect);

        paint.setAntiAlias(true);
        //背景设置
        canvas.drawARGB(0, 0, 0, 0);
        // Only the paint's full alpha matters here, since SRC_IN later replaces this colour with
        // the bitmap's pixels.
        paint.setColor(0xff424242);
        //在画布上画出圆角矩形边框（实际是裁剪）
        canvas.drawRoundRect(canvasRect, roundPx, roundPx, paint);
        // SRC_IN keeps the bitmap only where the circle was drawn, so pixels outside it stay
        // transparent while the output keeps the full source size.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, clipRect, clipRect, paint);
        return outPutBitmap;

    }

    /**
     * 将图片复制到系统相册并通知媒体库扫描
     * @param context
     * @param filePath
     */
    public static void saveToAlbum(Activity context, String filePath) {
        if (filePath == null) {
            return;
        }
        File file;
        String cameraPath = Environment.getExternalStorageDirectory()
                + File.separator + Environment.DIRECTORY_DCIM
                + File.separator + "Camera/";
        file = new File(filePath);
        // The copy keeps the source file name, so a file of the same name already in the Camera
        // folder is the copy target.
        String path = cameraPath + file.getName();
        // The copy runs outside the try, so only the broadcast and toast steps are covered by the
        // catch below.
        MyFileUtils.copyFile(filePath, path);
        try {
            // The scan broadcast makes the media library index the copied file so gallery apps can
            // list it.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(path));
            intent.setData(uri);
            context.sendBroadcast(intent);

            ToastPopup toastPopup = new ToastPopup(context);
            toastPopup.setContent("图片已保存到系统相册，您可以打开相册查看");
            toastPopup.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取位图宽高
     * @param bitmap
     * @return
     */
    public static SizeEntity getBitmapSize(Bitmap bitmap){
        if(bitmap == null){
            // A null bitmap gives a SizeEntity built with its default constructor and no setters
            // called.
            return new SizeEntity();
        }else{
            SizeEntity brEntity = new SizeEntity();
            brEntity.setWidth(bitmap.getWidth());
            brEntity.setHeight(bitmap.getHeight());
            return  brEntity;
        }
    }

    /**
     * 获取图片Bitmap宽高
     * @param path
     * @return
     */
    public static SizeEntity getBitmapSize(String path){
        // The whole image is decoded just to read its size, and a failed decode follows the null
        // branch above.
        Bitmap bitmap = ImageUtils.path2Bitmap(path);
        return  getBitmapSize(bitmap);
    }
}
