/*
 * A read-only pair of a path and optional music info. With no setters here, both stay null unless
 * filled from outside the class.
 */
package www.imxiaoyu.com.musiceditor.module.index.entity;

import com.syvivel.tool.media.entity.MusicEntity;

/**
 * 搜索到的一首音乐：读得出信息时 musicEntity 不为空，否则只有路径
 */
public class MusicSoEntity {
    //文件路径
    private String path;
    //音乐信息
    private MusicEntity musicEntity;

    public String getPath() {
        return path;
    }

    public MusicEntity getMusicEntity() {
        return musicEntity;
    }
}
