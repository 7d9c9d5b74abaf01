/*
 * Turns an Android Uri into a local File. On Android Q and later, a file Uri maps straight to its
 * path and a content Uri is always copied into the cache directory. Earlier versions dispatch on
 * the scheme, query the provider for a DATA path and a display name, and copy the content to the
 * cache only when the path is missing or names an empty or absent file. Failures end in a null
 * result or a log line, not an exception to the caller.
 */
package www.imxiaoyu.com.musiceditor.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.FileUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UriToFile {

    /**
     * Creates a temporal file from what is being read in the inputStream.
     *
     * @param context     Activity context.
     * @param inputStream Stream to read the file from.
     * @param fileName    Name of the file to create in the cache directory.
     * @return The new temporal file, or null if the stream is null.
     * @throws IOException
     */
    private static File createTemporalFileFrom(Context context, InputStream inputStream, String fileName) throws IOException {
        File targetFile = null;
        OutputStream outputStream = null;
        if (inputStream != null) {
            int read;
            byte[] buffer = new byte[8 * 1024];
            File cacheDir = new File(MyPathConfig.getCachePath());
            // getName drops any directory part of the name, so "../x/a.mp3" becomes "a.mp3".
            targetFile = new File(cacheDir, new File(fileName).getName());
            String cacheDirPath = cacheDir.getCanonicalPath();
            // The trailing separator keeps a sibling such as "cache2" from passing a prefix test
            // against "cache".
            if (!cacheDirPath.endsWith(File.separator)) {
                cacheDirPath = cacheDirPath + File.separator;
            }
            if (!targetFile.getCanonicalPath().startsWith(cacheDirPath)) {
                throw new IOException("Invalid file name: " + fileName);
            }
            // Any earlier copy with the same name is replaced, not appended to.
            if (targetFile.exists()) {
                targetFile.delete();
            }
            outputStream = new FileOutputStream(targetFile);
            try {
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
                outputStream.flush();
            } finally {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return targetFile;
    }

    /**
     * Prefers the provider's own file path and falls back to a cache copy. Any exception is
     * swallowed, and the method then returns whatever file was set before the failure, possibly
     * null.
     */
    private static File getFileFromContentUri(Context context, Uri contentUri) {
        if (contentUri == null) {
            return null;
        }
        File file = null;
        String filePath;
        String[] filePathColumn = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME};
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(contentUri, filePathColumn, null, null, null);
            if (cursor != null) {
                boolean hasRow = cursor.moveToFirst();

                int columnIndex = 0;
                // Both DATA and DISPLAY_NAME are read from the first row. A column the provider
                // lacks, or no row at all, leaves that value null, so the copy below is tried.
                if (filePathColumn[columnIndex] != null) columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                filePath = hasRow && columnIndex >= 0 ? cursor.getString(columnIndex) : null;

                String fileName = null;
                columnIndex = 1;
                if (filePathColumn[columnIndex] != null)
                    columnIndex = cursor.getColumnIndex(filePathColumn[columnIndex]);
                fileName = hasRow && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                // Without a DISPLAY_NAME the copy is named as from Q onward: time and MIME extension.
                if (TextUtils.isEmpty(fileName)) fileName = System.currentTimeMillis() + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(contentUri));

                cursor.close();
                // The path is kept only if the file exists with at least one byte.
                if (!TextUtils.isEmpty(filePath)) file = new File(filePath);
                // No usable local path: copy the content into the cache directory instead
                if (file == null || !file.exists() || file.length() <= 0 || TextUtils.isEmpty(filePath)) {
                    filePath = getPathFromInputStreamUri(context, contentUri, fileName);
                }
                if (!TextUtils.isEmpty(filePath)) {
                    file = new File(filePath);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return file;
    }

    /**
     * Only the "content" and "file" schemes give a file. Any other scheme, or none, gives null.
     */
    private static File getFileFromUri(Context context, Uri uri) {
        if (uri == null || uri.getScheme() == null) {
            return null;
        }
        switch (uri.getScheme()) {
            case "content":
                return getFileFromContentUri(context, uri);
            case "file":
                return new File(uri.getPath());
            default:
                return null;
        }
    }

    /**
     * Returns the path of the cache copy, or null when the Uri has no authority or the copy fails.
     */
    private static String getPathFromInputStreamUri(Context context, Uri uri, String fileName) {
        InputStream inputStream = null;
        String filePath = null;

        if (uri.getAuthority() != null) {
            try {
                inputStream = context.getContentResolver().openInputStream(uri); // context needed
                File photoFile = createTemporalFileFrom(context, inputStream, fileName);

                filePath = photoFile.getPath();

            } catch (Exception e) {
                ALog.e(e.toString());
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception e) {
                    ALog.e(e.toString());
                }
            }
        }

        return filePath;
    }


    /**
     * TODO 获取文件，主要针对高版本的过渡
     *
     * @param uri
     * @param context
     * @return
     */
    public static File uriToFile(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        File file = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
                file = new File(uri.getPath());
            } else if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                // 把文件保存到沙盒
                ContentResolver contentResolver = context.getContentResolver();

                // Both operands before "." are numbers, so they are added before string
                // concatenation: a clock value T plus a rounded value from 1000 to 2000 gives a
                // name such as (T+1500).mp3.
                String displayName = System.currentTimeMillis() + Math.round((Math.random() + 1) * 1000) + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri));
                try {
                    // Opening the descriptor checks that the Uri can be read. A null result only
                    // raises a toast, and the copy is still tried.
                    AssetFileDescriptor f = contentResolver.openAssetFileDescriptor(uri, "r");
                    if (f == null) {
                        ALog.e("文件无访问权限");
                        ToastUtils.showToast(context, "文件无访问权限");
                    } else {
                        f.close();
                    }
                    File cache = new File(MyPathConfig.getCachePath(), displayName);
                    // The result is set only after the copy returns, so an IOException from either
                    // stream leaves it null. android.os.FileUtils.copy exists from Q onward, which
                    // this branch guarantees.
                    try (InputStream is = contentResolver.openInputStream(uri);
                         FileOutputStream fos = new FileOutputStream(cache)) {
                        FileUtils.copy(is, fos);
                        file = cache;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            file = getFileFromUri(context, uri);
        }

        return file;
    }
}
