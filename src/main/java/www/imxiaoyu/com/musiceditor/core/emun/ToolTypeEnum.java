/*
 * Catalogue of editing tools, each pairing a numeric code with a display name. The codes run
 * without gaps from 1001 to 1034 in declaration order, so a code equals 1001 plus the ordinal. For
 * example, SEPARATE is the eighth constant, ordinal 7, so its code is 1008.
 */
package www.imxiaoyu.com.musiceditor.core.emun;

public enum ToolTypeEnum {
    CUT(1001,"剪切"),
    COMPOSE(1002,"合成"),
    CONVERT(1003, "格式转换"),
    MIX(1004, "混音"),
    TOUCH(1005, "变速变调"),
    FADE(1006, "淡入淡出"),
    SOUND(1007, "修改音量"),
    SEPARATE(1008, "伴奏/人声分离"),
    TEXT_TO_MUSIC(1009, "文字转音频"),
    RECORD(1010, "录音"),
    SPACE(1011,"空白音乐"),
    SHARE_FILE(1012, "大文件分享"),
    MUSIC_INFO(1013, "修改音乐信息"),
    CUSTOM_DURATION(1014, "定制时长"),
    EQUALIZER(1015, "均衡器"),
    STEREO_SURROUND(1016, "立体声环绕"),
    STEREO_SEPARATION(1017, "立体声分离"),
    STEREO_COMPOSE(1018, "立体声合成"),
    NOISE_REDUCTION(1019, "降噪"),
    ECHO(1020, "回声效果"),
    CHORUS(1021, "合唱效果"),
    MUSIC_INVERT(1022, "音频倒放"),
    VIDEO_TO_MUSIC(1023, "视频提取音频"),
    VIDEO_MUSIC_COMPOSE(1024, "音/视频合成"),
    VIDEO_INVERT(1025, "视频倒放"),
    VIDEO_SPEED(1026, "视频加/减速"),

    VIDEO_ALBUM(1027, "视频相册"),
    SHARE(1028, "分享"),
    OUTPUT_TO_PATH(1029, "导出到路径"),
    RENAME(1030, "重命名"),
    DELETE(1031, "删除"),
    MUSIC_TO_TXT(1032, "音频转文字"),
    JOIN_AD(1033, "植入广告"),
    MUSIC_RADIO(1034, "收音机音效"),
    ;
    final int type;
    final String name;

    private ToolTypeEnum(int type, String name) {
        this.type = type;
        this.name = name;
    }

    /**
     * Both getters are final, so no constant-specific body can override them and report a
     * different name or code.
     */
    public final String getName() {
        return name;
    }

    public final int getType() {
        return type;
    }
}
