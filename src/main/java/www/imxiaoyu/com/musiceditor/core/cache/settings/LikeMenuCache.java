/*
 * Keeps the favourite tool list as a JSON array of ToolTypeEnum codes and the last file-menu tab
 * as a boolean. Both live in shared preferences under the two keys below. The tool groups are not
 * stored; they are rebuilt from fixed lists on every call. The per-music menu takes those groups,
 * drops the tools in NOT_BY_MUSIC, and puts a file-action group in front.
 */
package www.imxiaoyu.com.musiceditor.core.cache.settings;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import www.imxiaoyu.com.musiceditor.core.emun.ToolTypeEnum;
import www.imxiaoyu.com.musiceditor.module.index.entity.ToolGroupEntity;

/**
 * The tool tab's favourites and its groups of all tools, as ToolTypeEnum type codes. The per-file
 * menu shows the tools that act on the chosen music plus the file actions.
 */
public class LikeMenuCache extends BaseSharedPreferences {

    private static final String CACHE_LIKE_MENU_LIST = "CACHE_LIKE_MENU_LIST";
    private static final String CACHE_LIKE_MENU_TYPE = "CACHE_LIKE_MENU_TYPE";

    /** 未编辑过常用功能时的列表 */
    private static final ToolTypeEnum[] DEFAULT_MENU = {ToolTypeEnum.CUT, ToolTypeEnum.COMPOSE,
            ToolTypeEnum.CONVERT, ToolTypeEnum.MIX};

    /** 不使用当前音乐的工具，不在单个文件的菜单里 */
    private static final List<ToolTypeEnum> NOT_BY_MUSIC = Arrays.asList(ToolTypeEnum.TEXT_TO_MUSIC,
            ToolTypeEnum.RECORD, ToolTypeEnum.SPACE, ToolTypeEnum.VIDEO_TO_MUSIC,
            ToolTypeEnum.VIDEO_INVERT, ToolTypeEnum.VIDEO_SPEED);

    /**
     * 常用功能，按用户排好的顺序
     */
    public static List<Integer> getMenuList() {
        // Gson returns null for the empty default string, so a list that was never saved falls
        // through to the default below.
        String json = getString(SystemUtils.context, CACHE_LIKE_MENU_LIST, "");
        List<Integer> list = new Gson().fromJson(json, new TypeToken<List<Integer>>() {}.getType());
        // Only null triggers the default of CUT, COMPOSE, CONVERT, MIX. A saved empty array parses
        // to an empty list, so a user who cleared every favourite stays with none.
        if (list == null) {
            list = new ArrayList<>();
            for (ToolTypeEnum item : DEFAULT_MENU) {
                list.add(item.getType());
            }
        }
        // A new list is built on each call, so callers can change it freely; nothing is stored
        // until setMenuList.
        return list;
    }

    public static void setMenuList(List<Integer> list) {
        // The order and content are stored exactly as given, including duplicates or unknown
        // codes.
        setString(SystemUtils.context, CACHE_LIKE_MENU_LIST, new Gson().toJson(list));
    }

    /**
     * 文件菜单上次打开的页：true 为全部工具，false 为常用功能
     */
    public static boolean getMenuType() {
        // The default is true, so the first menu ever opened shows the all-tools tab.
        return getBoolean(SystemUtils.context, CACHE_LIKE_MENU_TYPE, true);
    }

    public static void setMenuType(boolean isAllTool) {
        setBoolean(SystemUtils.context, CACHE_LIKE_MENU_TYPE, isAllTool);
    }

    /**
     * 工具页的全部分组
     */
    public static List<ToolGroupEntity> getAllToolList() {
        // Each call builds four new groups in a fixed order, so callers may change the result
        // without touching later calls.
        List<ToolGroupEntity> list = new ArrayList<>();
        list.add(group("音频编辑", ToolTypeEnum.CUT, ToolTypeEnum.COMPOSE, ToolTypeEnum.CONVERT,
                ToolTypeEnum.MIX, ToolTypeEnum.TOUCH, ToolTypeEnum.FADE, ToolTypeEnum.SOUND,
                ToolTypeEnum.CUSTOM_DURATION, ToolTypeEnum.MUSIC_INVERT, ToolTypeEnum.MUSIC_INFO,
                ToolTypeEnum.JOIN_AD, ToolTypeEnum.SPACE));
        list.add(group("音效处理", ToolTypeEnum.EQUALIZER, ToolTypeEnum.NOISE_REDUCTION,
                ToolTypeEnum.ECHO, ToolTypeEnum.CHORUS, ToolTypeEnum.MUSIC_RADIO,
                ToolTypeEnum.STEREO_SURROUND, ToolTypeEnum.STEREO_SEPARATION, ToolTypeEnum.STEREO_COMPOSE));
        list.add(group("人声与文字", ToolTypeEnum.SEPARATE, ToolTypeEnum.RECORD,
                ToolTypeEnum.TEXT_TO_MUSIC, ToolTypeEnum.MUSIC_TO_TXT, ToolTypeEnum.SHARE_FILE));
        list.add(group("视频工具", ToolTypeEnum.VIDEO_TO_MUSIC, ToolTypeEnum.VIDEO_MUSIC_COMPOSE,
                ToolTypeEnum.VIDEO_INVERT, ToolTypeEnum.VIDEO_SPEED, ToolTypeEnum.VIDEO_ALBUM));
        return list;
    }

    /**
     * 单个音乐的菜单：文件操作，加上会用到这首音乐的工具
     */
    public static List<ToolGroupEntity> getAllToolListByMusic() {
        List<ToolGroupEntity> list = new ArrayList<>();
        list.add(group("文件操作", ToolTypeEnum.SHARE, ToolTypeEnum.OUTPUT_TO_PATH,
                ToolTypeEnum.RENAME, ToolTypeEnum.DELETE));
        // Example: the video group keeps only VIDEO_MUSIC_COMPOSE and VIDEO_ALBUM, and the audio
        // edit group loses SPACE.
        for (ToolGroupEntity item : getAllToolList()) {
            List<Integer> menu = new ArrayList<>();
            for (Integer type : item.getMenuList()) {
                // byType gives null for an unknown code, and NOT_BY_MUSIC never contains null, so
                // unknown codes are kept.
                if (!NOT_BY_MUSIC.contains(byType(type))) {
                    menu.add(type);
                }
            }
            // A group left with no tools by the filter is dropped rather than shown empty.
            if (!menu.isEmpty()) {
                list.add(new ToolGroupEntity(item.getName(), menu));
            }
        }
        return list;
    }

    /**
     * 工具页全部工具的类型，按分组顺序
     */
    public static List<Integer> getAllToolListToInteger() {
        // The file actions (SHARE, RENAME and the others) are not in these groups, so they never
        // appear here.
        List<Integer> list = new ArrayList<>();
        for (ToolGroupEntity item : getAllToolList()) {
            list.addAll(item.getMenuList());
        }
        return list;
    }

    private static ToolGroupEntity group(String name, ToolTypeEnum... tools) {
        List<Integer> menu = new ArrayList<>();
        for (ToolTypeEnum item : tools) {
            menu.add(item.getType());
        }
        return new ToolGroupEntity(name, menu);
    }

    /**
     * This is a linear search that returns the first constant with a matching code, or null when
     * none matches.
     */
    private static ToolTypeEnum byType(int type) {
        for (ToolTypeEnum item : ToolTypeEnum.values()) {
            if (item.getType() == type) {
                return item;
            }
        }
        return null;
    }
}
