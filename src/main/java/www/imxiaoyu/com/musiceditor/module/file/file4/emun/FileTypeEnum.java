/*
 * Maps each file category to a numeric type code (1 to 6, in declaration order) and a display
 * label, read back through getType and getName.
 */
package www.imxiaoyu.com.musiceditor.module.file.file4.emun;

/**
 * 类型，1=普通文件，2=音乐文件
 * 3=视频文件，4=文件夹
 */
public enum  FileTypeEnum {

    FILE(1, "普通文件"),
    MUSIC(2, "音乐文件"),
    VIDEO(3, "视频文件"),
    FOLDER(4, "文件夹"),
    IMAGE(5, "图片"),
    MUSIC_NOT(6, "不支持的音乐文件"),
    ;

    private final String name;
    private final int type;

    FileTypeEnum(int type, String name) {
        this.type = type;
        this.name = name;
    }

    /**
     * 获取名称
     * @return
     */
    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
