/*
 * Loads an image Uri into an ImageView with Glide, optionally cropped to a circle; the
 * three-argument overload loads it uncropped.
 */
package com.syvivel.common.glide.base;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide 加载图片
 */
public class BaseLoadImageHelper {

    public static void setImage(Context context, ImageView imageView, Uri uri) {
        setImage(context, imageView, uri, false);
    }

    /**
     * @param isRound 是否裁成圆形
     */
    public static void setImage(Context context, ImageView imageView, Uri uri, boolean isRound) {
        if (isRound) {
            // circleCropTransform center-crops before masking, so non-square images lose their
            // edges.
            Glide.with(context).load(uri).apply(RequestOptions.circleCropTransform()).into(imageView);
        } else {
            Glide.with(context).load(uri).into(imageView);
        }
    }
}
