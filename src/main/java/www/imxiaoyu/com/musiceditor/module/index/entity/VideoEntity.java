package www.imxiaoyu.com.musiceditor.module.index.entity;

/**
 * 视频文件（旧版的选择页面使用）
 */
public class VideoEntity {
    //视频路径
    private String path;
    //视频名字
    private String name;
    //分辨率
    private String resolution;
    //文件大小
    private long size;
    //时长（毫秒）
    private long duration;

    public VideoEntity(String path, String name, String resolution, long size, long duration) {
        this.path = path;
        this.name = name;
        this.resolution = resolution;
        this.size = size;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public long getDuration() {
        return duration;
    }
}
