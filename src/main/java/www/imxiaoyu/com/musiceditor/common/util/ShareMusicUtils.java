/*
 * Opens the system share sheet for one local audio or video file. The MIME type comes from the
 * file extension alone, and the content Uri is looked up in the media store first, falling back to
 * the app's FileProvider. The steps run in order: pick the type, resolve a Uri, then start the
 * chooser. Nothing is kept between calls.
 */
package www.imxiaoyu.com.musiceditor.common.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.syvivel.common.utils.ALog;
import com.syvivel.tool.media.config.FormatConfig;

import java.io.File;
import java.util.Locale;

/**
 * 分享音乐或视频文件给其他应用
 */
public class ShareMusicUtils {

    /**
     * 用系统的分享面板分享文件。文件在媒体库里时直接用它的 content 地址，不在时经清单里的 FileProvider 给出地址
     */
    public static void shareMusic(Activity activity, String path) {
        String type = isVideo(path) ? "video/*" : "audio/*";
        Uri uri = queryUri(activity, path);
        if (uri == null) {
            // The authority must match the provider declared in the manifest, or getUriForFile
            // throws; the path must also lie under one of that provider's configured roots.
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
        }
        share(activity, uri, type);
    }

    private static void share(Activity activity, Uri uri, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this flag the receiving app could not open a content Uri from this app.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "分享"));
    }

    private static Uri queryUri(Activity activity, String path) {
        // The query matches on the DATA column, the stored absolute path, so the path passed in
        // must be written exactly as the media store recorded it.
        Uri files = MediaStore.Files.getContentUri("external");
        try (Cursor cursor = activity.getContentResolver().query(files, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(files, cursor.getLong(0));
            }
        } catch (Exception e) {
            // Any query failure is only logged, and null then sends the caller to the FileProvider
            // fallback.
            ALog.e("查询媒体库失败：{}", e.toString());
        }
        return null;
    }

    private static boolean isVideo(String path) {
        String lower = path.toLowerCase(Locale.ROOT);
        for (String format : FormatConfig.getVideoFormatList()) {
            if (lower.endsWith("." + format)) {
                return true;
            }
        }
        return false;
    }
}
