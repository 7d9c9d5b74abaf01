/*
 * Holds five string tag fields with matching getter and setter pairs and no validation. Each
 * setter stores whatever it receives, including null or an empty string.
 */
package www.imxiaoyu.com.musiceditor.module.index.entity;

/**
 * 音乐的标签信息（标题、歌手、专辑、年份、备注）
 */
public class MusicInfoV1Entity {
    //标题
    private String title;
    //歌手
    private String artist;
    //专辑
    private String album;
    //年份
    private String year;
    //备注
    private String comment;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    /**
     * The year is kept as a String. An empty or non-numeric value passes through unchanged, so
     * callers must parse it themselves.
     */
    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
