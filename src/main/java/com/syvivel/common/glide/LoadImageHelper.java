/*
 * Turns a web address, a file path or a drawable resource id into a Uri and passes it to the
 * inherited setImage. The round variants pass an extra true flag to setImage, and the other
 * variants use the two-argument form.
 */
package com.syvivel.common.glide;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.ImageView;

import com.syvivel.common.glide.base.BaseLoadImageHelper;

public class LoadImageHelper extends BaseLoadImageHelper {

    public static void loadImage(Context mContext, ImageView mImg, String url) {
        if (url == null) {
            // Uri.parse needs a non-null string, so a null url becomes an empty Uri.
            url = "";
        }
        Uri uri = Uri.parse(url);
        setImage(mContext, mImg, uri);
    }

    /**
     * Like loadImage, a null url becomes an empty string.
     */
    public static void loadRoundImage(Context mContext, ImageView mImg, String url) {
        if (url == null) {
            url = "";
        }
        Uri uri = Uri.parse(url);
        setImage(mContext, mImg, uri, true);
    }

    /**
     * 加载本地圆形图片
     *
     * @param mContext
     * @param mImg
     * @param imgPath
     */
    public static void loadLocalRoundImage(Context mContext, ImageView mImg, String imgPath) {
        Uri uri = Uri.parse("file://" + imgPath);
        setImage(mContext, mImg, uri, true);
    }


    public static void loadRoundImage(Context mContext, ImageView mImg, int imgRID) {
        Resources r = mContext.getResources();
        Uri uri = Uri.parse("android.resource://"
                + r.getResourcePackageName(imgRID) + "/"
                + r.getResourceTypeName(imgRID) + "/"
                + r.getResourceEntryName(imgRID));
        setImage(mContext, mImg, uri, true);
    }


    /**
     * 加载本地图片
     *
     * @param mContext
     * @param mImg
     * @param imgPath
     */
    public static void loadLocalImage(Context mContext, ImageView mImg, String imgPath) {
        Uri uri = Uri.parse("file://" + imgPath);
        setImage(mContext, mImg, uri);
    }

}
