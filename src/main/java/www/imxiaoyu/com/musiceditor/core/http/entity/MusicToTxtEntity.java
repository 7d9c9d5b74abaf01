/*
 * Links one audio file's MusicEntity with the third-party audio-to-text record for it, under an ID
 * that the constructor fills with a random UUID string.
 */
package www.imxiaoyu.com.musiceditor.core.http.entity;

import com.syvivel.tool.media.entity.MusicEntity;

import java.util.UUID;

import www.imxiaoyu.com.musiceditor.core.bos.BaiduMusicToTxtEntity;

public class MusicToTxtEntity {


    private String id;

    private MusicEntity musicEntity;            // 音频信息

    /**
     * Null until setMusicToTxt is called, so readers have to check it before use.
     */
    private BaiduMusicToTxtEntity musicToTxt;   // 第三方 音频转文本 信息

    public MusicToTxtEntity() {
        id = UUID.randomUUID().toString();
    }


    public String getId() {
        return id;
    }

    public MusicEntity getMusicEntity() {
        return musicEntity;
    }

    public BaiduMusicToTxtEntity getMusicToTxt() {
        return musicToTxt;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMusicEntity(MusicEntity musicEntity) {
        this.musicEntity = musicEntity;
    }

    public void setMusicToTxt(BaiduMusicToTxtEntity musicToTxt) {
        this.musicToTxt = musicToTxt;
    }
}
