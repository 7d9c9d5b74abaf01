/*
 * Stores each setting as its own preference entry, one key per setting, through
 * BaseSharedPreferences' typed getters and setters. Every getter passes its own default, so a
 * value that was never saved reads as that default. Changing a default therefore changes the
 * setting for every user who never touched it. Some methods take the caller's Context and the rest
 * use the app-wide SystemUtils.context.
 */
package www.imxiaoyu.com.musiceditor.core.cache;

import android.content.Context;

import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.SystemUtils;

/**
 * The settings screen's switches and the values tools remember between runs. Defaults: history,
 * auto name, delete lock, speech toast and an open points module are on; background play, auto
 * format, rename with suffix, hidden points module, hidden tips and mix fade are off.
 */
public class SettingsCache extends BaseSharedPreferences {

    /**
     * The CACHE_SETTINGS_ prefix keeps these names apart from other caches' keys, such as
     * SeparateCache's CACHE_SEPARATE_LIST. Renaming a key leaves the saved value under the old
     * name, and the setting falls back to its default.
     */
    private static final String CACHE_HISTORY = "CACHE_SETTINGS_HISTORY";
    private static final String CACHE_BACKSTAGE_PLAY = "CACHE_SETTINGS_BACKSTAGE_PLAY";
    private static final String CACHE_AUTO_NAME = "CACHE_SETTINGS_AUTO_NAME";
    private static final String CACHE_AUTO_FORMAT = "CACHE_SETTINGS_AUTO_FORMAT";
    private static final String CACHE_RENAME_PREFIX = "CACHE_SETTINGS_RENAME_PREFIX";
    private static final String CACHE_DELETE_LOCKING = "CACHE_SETTINGS_DELETE_LOCKING";
    private static final String CACHE_SHOW_MEMBER = "CACHE_SETTINGS_SHOW_MEMBER";
    private static final String CACHE_NOT_SHOW_TIPS = "CACHE_SETTINGS_NOT_SHOW_TIPS";
    private static final String CACHE_MEMBER_VIEW_OPEN = "CACHE_SETTINGS_MEMBER_VIEW_OPEN";
    private static final String CACHE_SPEECH_TOAST = "CACHE_SETTINGS_SPEECH_TOAST";
    private static final String CACHE_BIG_FILE_AGREEMENT = "CACHE_SETTINGS_BIG_FILE_AGREEMENT";
    private static final String CACHE_SEPARATE_NUMBER = "CACHE_SETTINGS_SEPARATE_NUMBER";
    private static final String CACHE_PLAY_MODEL = "CACHE_SETTINGS_PLAY_MODEL";
    private static final String CACHE_SELECT_MEDIA_PAGE = "CACHE_SETTINGS_SELECT_MEDIA_PAGE";
    private static final String CACHE_FADE_TIME = "CACHE_SETTINGS_FADE_TIME";
    private static final String CACHE_MIX_FADE_MODEL = "CACHE_SETTINGS_MIX_FADE_MODEL";
    private static final String CACHE_MIX_FADE_TIME = "CACHE_SETTINGS_MIX_FADE_TIME";

    /** 记录历史资源 */
    public static boolean isHistory(Context context) {
        // Default true: history is recorded until the user turns it off.
        return getBoolean(context, CACHE_HISTORY, true);
    }

    public static void setHistoryStatus(Context context, boolean is) {
        setBoolean(context, CACHE_HISTORY, is);
    }

    /** 后台播放音乐 */
    public static boolean isBackstagePlay(Context context) {
        // Default false: playback is not kept going in the background unless enabled.
        return getBoolean(context, CACHE_BACKSTAGE_PLAY, false);
    }

    public static void setBackstagePlay(Context context, boolean is) {
        setBoolean(context, CACHE_BACKSTAGE_PLAY, is);
    }

    /** 自动命名 */
    public static boolean isAutoName(Context context) {
        // Default true: auto naming is on until it is switched off.
        return getBoolean(context, CACHE_AUTO_NAME, true);
    }

    public static void setAutoName(Context context, boolean is) {
        setBoolean(context, CACHE_AUTO_NAME, is);
    }

    /** 自动转换格式 */
    public static boolean isAutoFormat() {
        return getBoolean(SystemUtils.context, CACHE_AUTO_FORMAT, false);
    }

    public static void setAutoFormat(boolean is) {
        setBoolean(SystemUtils.context, CACHE_AUTO_FORMAT, is);
    }

    /** 重命名时带上后缀（完整文件名）；关闭时只改名字部分 */
    public static boolean isRenamePrefix(Context context) {
        return getBoolean(context, CACHE_RENAME_PREFIX, false);
    }

    public static void setRenamePrefix(Context context, boolean is) {
        setBoolean(context, CACHE_RENAME_PREFIX, is);
    }

    /** 误删锁定：只能删除、重命名音乐剪辑目录里的文件 */
    public static boolean isDeleteLocking() {
        return getBoolean(SystemUtils.context, CACHE_DELETE_LOCKING, true);
    }

    public static void setDeleteLocking(boolean is) {
        setBoolean(SystemUtils.context, CACHE_DELETE_LOCKING, is);
    }

    /** true 表示隐藏免费功能的积分模块 */
    public static boolean isShowMember() {
        return getBoolean(SystemUtils.context, CACHE_SHOW_MEMBER, false);
    }

    public static void setShowMember(boolean is) {
        setBoolean(SystemUtils.context, CACHE_SHOW_MEMBER, is);
    }

    /** true 表示不显示温馨提示 */
    public static boolean isNotShowTips() {
        return getBoolean(SystemUtils.context, CACHE_NOT_SHOW_TIPS, false);
    }

    /**
     * 存的是“不显示”：传入 true 隐藏提示
     */
    public static void setShowTips(boolean notShow) {
        setBoolean(SystemUtils.context, CACHE_NOT_SHOW_TIPS, notShow);
    }

    /** 积分模块展开 */
    public static boolean isMemberViewOpen() {
        // Default true, so the points module starts expanded.
        return getBoolean(SystemUtils.context, CACHE_MEMBER_VIEW_OPEN, true);
    }

    public static void setMemberViewOpen(boolean is) {
        setBoolean(SystemUtils.context, CACHE_MEMBER_VIEW_OPEN, is);
    }

    /** 语音合成的提示是否还要显示 */
    public static boolean isSpeechToast(Context context) {
        return getBoolean(context, CACHE_SPEECH_TOAST, true);
    }

    public static void setSpeechToast(Context context, boolean is) {
        setBoolean(context, CACHE_SPEECH_TOAST, is);
    }

    /** 大文件分享协议是否已同意 */
    public static boolean getBigFileAgreement(Context context) {
        // Stays false until setBigFileAgreement is called with true; nothing in this class sets it
        // back.
        return getBoolean(context, CACHE_BIG_FILE_AGREEMENT, false);
    }

    public static void setBigFileAgreement(Context context, boolean is) {
        setBoolean(context, CACHE_BIG_FILE_AGREEMENT, is);
    }

    /** 看视频得到的分离次数 */
    public static int getSeparateNumber() {
        // Defaults to 0 on a fresh install. setSeparateNumber stores whatever it is given, and
        // nothing here clamps it.
        return getInt(SystemUtils.context, CACHE_SEPARATE_NUMBER, 0);
    }

    public static void setSeparateNumber(int number) {
        setInt(SystemUtils.context, CACHE_SEPARATE_NUMBER, number);
    }

    /** 播放模式，PlayModelEnum 的 type，默认单次播放 */
    public static int getPlayModel() {
        // Any int is stored and returned as is; mapping it to a play mode is left to the caller.
        return getInt(SystemUtils.context, CACHE_PLAY_MODEL, 0);
    }

    public static void setPlayModel(int model) {
        setInt(SystemUtils.context, CACHE_PLAY_MODEL, model);
    }

    /** 选择文件页面上次所在的页 */
    public static int getSelectMediaPage() {
        // Returns page index 0, the first page, until a page has been saved.
        return getInt(SystemUtils.context, CACHE_SELECT_MEDIA_PAGE, 0);
    }

    public static void setSelectMediaPage(int page) {
        setInt(SystemUtils.context, CACHE_SELECT_MEDIA_PAGE, page);
    }

    /** 合成时淡入淡出的衔接时间（秒），默认 2 */
    public static int getFadeTime() {
        // The default of 2 applies only when nothing has been stored; a saved 0 comes back as 0.
        return getInt(SystemUtils.context, CACHE_FADE_TIME, 2);
    }

    public static void setFadeTime(int second) {
        setInt(SystemUtils.context, CACHE_FADE_TIME, second);
    }

    /** 混音是否淡入淡出 */
    public static boolean getMixFadeModel() {
        return getBoolean(SystemUtils.context, CACHE_MIX_FADE_MODEL, false);
    }

    public static void setMixFadeModel(boolean is) {
        setBoolean(SystemUtils.context, CACHE_MIX_FADE_MODEL, is);
    }

    /** 混音的淡入淡出时间（秒），默认 2 */
    public static int getMixFadeTime() {
        // Stored under its own key, separate from getFadeTime, so changing one leaves the other
        // unchanged even though both default to 2.
        return getInt(SystemUtils.context, CACHE_MIX_FADE_TIME, 2);
    }

    public static void setMixFadeTime(int second) {
        setInt(SystemUtils.context, CACHE_MIX_FADE_TIME, second);
    }
}
