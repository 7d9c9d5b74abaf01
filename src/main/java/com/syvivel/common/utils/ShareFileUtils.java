/*
 * Opens the system share chooser for either a file, passed as a content Uri with a MIME type
 * guessed from its extension, or plain text.
 */
package com.syvivel.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 调用系统分享
 */
public class ShareFileUtils {

    /**
     * 分享文件，经清单里 authority 为 “包名.fileprovider” 的 FileProvider 给出地址；
     * 文件不在其路径内时抛 IllegalArgumentException
     */
    public static void shareFile(Activity activity, String path) {
        File file = new File(path);
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MyFileUtils.getPrefix(file).toLowerCase());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type == null ? "*/*" : type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this grant the receiving app could not open the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, file.getName()));
    }

    /**
     * 分享一段文字（含链接）
     */
    public static void shareUrl(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A null title lets the system show its default chooser heading.
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
