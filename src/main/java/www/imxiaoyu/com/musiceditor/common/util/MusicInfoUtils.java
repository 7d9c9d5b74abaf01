/*
 * Reads and writes five text tags of an audio file through jaudiotagger. Reading turns missing
 * tags into empty strings. Writing creates a tag when the file has none, and an empty value
 * removes that field instead of storing an empty one. Any failure is logged and reported as null
 * or false.
 */
package www.imxiaoyu.com.musiceditor.common.util;

import com.syvivel.common.utils.ALog;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;

import www.imxiaoyu.com.musiceditor.module.index.entity.MusicInfoV1Entity;

/**
 * 音乐的标签信息（标题、歌手、专辑、年份、备注），用 jaudiotagger 读写
 */
public class MusicInfoUtils {

    /**
     * 读取标签；文件读不了（格式不支持、文件损坏）时返回 null，没有标签时各项为空字符串
     */
    public static MusicInfoV1Entity getMusicInfo(String path) {
        try {
            AudioFile audioFile = AudioFileIO.read(new File(path));
            // May be null for a file with no tag; field turns that into empty strings.
            Tag tag = audioFile.getTag();
            MusicInfoV1Entity entity = new MusicInfoV1Entity();
            entity.setTitle(field(tag, FieldKey.TITLE));
            entity.setArtist(field(tag, FieldKey.ARTIST));
            entity.setAlbum(field(tag, FieldKey.ALBUM));
            entity.setYear(field(tag, FieldKey.YEAR));
            entity.setComment(field(tag, FieldKey.COMMENT));
            return entity;
        } catch (Exception e) {
            ALog.e("读取音乐信息失败：{}", e.toString());
            return null;
        }
    }

    /**
     * 写入标签并保存到文件；空的项被删除。成功返回 true
     */
    public static boolean setMusicInfo(String path, MusicInfoV1Entity entity) {
        try {
            AudioFile audioFile = AudioFileIO.read(new File(path));
            // Gives a tag to write into even when the file had none.
            Tag tag = audioFile.getTagOrCreateAndSetDefault();
            set(tag, FieldKey.TITLE, entity.getTitle());
            set(tag, FieldKey.ARTIST, entity.getArtist());
            set(tag, FieldKey.ALBUM, entity.getAlbum());
            set(tag, FieldKey.YEAR, entity.getYear());
            set(tag, FieldKey.COMMENT, entity.getComment());
            // The changes reach the file only here; an exception from any earlier step skips it
            // and returns false, as does a null entity.
            audioFile.commit();
            return true;
        } catch (Exception e) {
            ALog.e("写入音乐信息失败：{}", e.toString());
            return false;
        }
    }

    /**
     * Null tag and null value both come back as "", so callers never get null fields.
     */
    private static String field(Tag tag, FieldKey key) {
        if (tag == null) {
            return "";
        }
        String value = tag.getFirst(key);
        return value == null ? "" : value;
    }

    private static void set(Tag tag, FieldKey key, String value) throws Exception {
        if (value == null || value.isEmpty()) {
            tag.deleteField(key);
        } else {
            tag.setField(key, value);
        }
    }
}
