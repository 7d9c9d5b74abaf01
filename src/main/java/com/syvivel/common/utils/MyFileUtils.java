/*
 * File helpers built on java.io and DocumentFile. Copy, cut and DocumentFile copy all stream
 * through the private write, and string and byte writes go through bytes2Path; both call mkParent
 * first and truncate an existing target. moveFolder composes renameTo with copyFile,
 * getNoRepeatPath, getRealFileName and getPrefix. Errors become false or null, except string2Path,
 * which throws when content is null.
 */
package com.syvivel.common.utils;

import android.content.Context;
import android.text.format.Formatter;

import androidx.documentfile.provider.DocumentFile;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * 文件工具。写文件前会建好上级目录，写已有的文件时覆盖；出错不抛异常，返回 false 或 null
 */
public class MyFileUtils {

    /**
     * 是否为存在的普通文件（不是文件夹），null 或空串为 false
     */
    public static boolean isFile(String path) {
        return path != null && !path.isEmpty() && new File(path).isFile();
    }

    public static boolean isNotFile(String path) {
        return !isFile(path);
    }

    /**
     * 后缀，不带点，大小写不变，例如 "/a/b.c/song.MP3" 得 "MP3"；没有后缀得空串
     */
    public static String getPrefix(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int index = name.lastIndexOf('.');
        // index <= 0 also treats a name with only a leading dot as having no suffix, so ".nomedia"
        // gives "".
        return index <= 0 ? "" : name.substring(index + 1);
    }

    public static String getPrefix(File file) {
        return file == null ? "" : getPrefix(file.getName());
    }

    /**
     * 去掉目录和后缀的文件名，例如 "/a/live.set.wav" 得 "live.set"
     */
    public static String getRealFileName(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int index = name.lastIndexOf('.');
        // A leading-dot name such as ".nomedia" is returned whole.
        return index <= 0 ? name : name.substring(0, index);
    }

    /**
     * folder/name.suffix；已存在时依次试 name(1).suffix、name(2).suffix……
     */
    public static String getNoRepeatPath(String folder, String name, String suffix) {
        String ext = StringUtils.isEmpty(suffix) ? "" : "." + suffix;
        File file = new File(folder, name + ext);
        // Counts up until a name is free; with song.mp3 and song(1).mp3 present the result is
        // song(2).mp3. The name is only known to be free at the time of the check.
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, name + "(" + i + ")" + ext);
        }
        return file.getPath();
    }

    /**
     * 文件夹下的文件和文件夹个数，不是文件夹时为 0
     */
    public static int getFileCount(String path) {
        // File.list returns null for a non-directory or unreadable path, which maps to 0; only
        // direct children count.
        String[] list = path == null ? null : new File(path).list();
        return list == null ? 0 : list.length;
    }

    /**
     * 显示用的文件大小，例如 "1.5 MB"
     */
    public static String getFileSizeName(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    /**
     * 复制文件，目标已存在时覆盖；源不是文件时返回 false
     */
    public static boolean copyFile(String fromPath, String toPath) {
        if (!isFile(fromPath) || toPath == null) {
            return false;
        }
        File from = new File(fromPath);
        File to = new File(toPath);
        try {
            // Copying a file onto itself would truncate it when the output opens, so identical
            // canonical paths count as success without copying.
            if (from.getCanonicalPath().equals(to.getCanonicalPath())) {
                return true;
            }
            try (InputStream in = new FileInputStream(from)) {
                return write(in, to, Long.MAX_VALUE);
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 把 DocumentFile 的内容复制到 toPath
     */
    public static boolean copyFile(Context context, DocumentFile documentFile, String toPath) {
        try (InputStream in = context.getContentResolver().openInputStream(documentFile.getUri())) {
            // openInputStream may return null, and that, like any exception, gives false.
            return in != null && write(in, new File(toPath), Long.MAX_VALUE);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 取源文件的前 length 个字节写到 toPath，源文件不够长时整个复制
     */
    public static boolean cutFile(String fromPath, String toPath, long length) {
        if (!isFile(fromPath)) {
            return false;
        }
        try (InputStream in = new FileInputStream(fromPath)) {
            // A length of 0 or less writes an empty file; cutting 100000 bytes reads 65536 and
            // then 34464.
            return write(in, new File(toPath), length);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 按顺序把各文件首尾相接写到 toPath；有一个不是文件就停下并返回 false
     */
    public static boolean mergeFiles(List<String> paths, String toPath) {
        File to = new File(toPath);
        // The output is created before any input is checked.
        mkParent(to);
        try (OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[64 * 1024];
            for (String path : paths) {
                if (!isFile(path)) {
                    // Returning here leaves toPath holding the files already appended.
                    return false;
                }
                try (InputStream in = new FileInputStream(path)) {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 删除一个文件（或空文件夹）
     */
    public static boolean deleteFile(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File file = new File(path);
        // File.delete fails on a non-empty folder, so that case returns false.
        return file.exists() && file.delete();
    }

    /**
     * 删除文件夹及其中的一切，文件夹本身也删；给的是文件时删除该文件
     */
    public static boolean deleteDir(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        // listFiles is null for plain files, which go straight to delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Child results are ignored; only the final delete is returned, and it fails if
                // any child survived.
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * 把 fromPath 文件夹里的内容移到 toPath 文件夹，fromPath 留下空文件夹；
     * 重名的文件按 getNoRepeatPath 改名，不覆盖
     */
    public static boolean moveFolder(String fromPath, String toPath) {
        // null when fromPath is not a readable folder.
        File[] children = new File(fromPath).listFiles();
        if (children == null) {
            return false;
        }
        new File(toPath).mkdirs();
        boolean ok = true;
        for (File child : children) {
            if (child.isDirectory()) {
                // Subfolders merge into a same-named target folder, and the emptied source
                // subfolder is then removed; that delete result is not counted.
                ok &= moveFolder(child.getPath(), new File(toPath, child.getName()).getPath());
                child.delete();
                continue;
            }
            File target = new File(toPath, child.getName());
            if (target.exists()) {
                // Name and suffix are split so the counter goes before the extension: a clash on
                // a.txt gives a(1).txt.
                target = new File(getNoRepeatPath(toPath, getRealFileName(child.getName()), getPrefix(child)));
            }
            // renameTo can fail, for example across file systems, so the fallback copies and then
            // deletes the original, and ok turns false if either step fails.
            if (!child.renameTo(target)) {
                ok &= copyFile(child.getPath(), target.getPath()) && child.delete();
            }
        }
        return ok;
    }

    /**
     * 把字符串（UTF-8）写到文件
     */
    public static boolean string2Path(String path, String content) {
        return bytes2Path(content.getBytes(StandardCharsets.UTF_8), new File(path));
    }

    /**
     * 把字节写到 folder/name，返回文件路径，失败返回 null
     */
    public static String byte2File(byte[] bytes, String folder, String name) {
        File file = new File(folder, name);
        // null bytes short-circuit before any file is touched.
        return bytes != null && bytes2Path(bytes, file) ? file.getPath() : null;
    }

    /**
     * 读出整个文件，失败返回 null
     */
    public static byte[] file2byte(String path) {
        if (!isFile(path)) {
            return null;
        }
        // The whole file is read into memory.
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    private static boolean bytes2Path(byte[] bytes, File file) {
        mkParent(file);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 最多写 max 个字节
     */
    private static boolean write(InputStream in, File to, long max) throws IOException {
        mkParent(to);
        try (OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[64 * 1024];
            long left = max;
            int len;
            // Each read asks for no more than the bytes still allowed, so output stops exactly at
            // max; the int cast cannot overflow because the value is at most 65536.
            while (left > 0 && (len = in.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
                out.write(buffer, 0, len);
                left -= len;
            }
        }
        return true;
    }

    /** Closes a stream, if there is one, ignoring a failure to close. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    private static void mkParent(File file) {
        // getAbsoluteFile gives a relative path such as "a.txt" a parent, the working directory; a
        // mkdirs failure is not checked and shows up when the stream opens.
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }
}
