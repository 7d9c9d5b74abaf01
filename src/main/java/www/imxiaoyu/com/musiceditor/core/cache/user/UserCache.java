/*
 * Persists the logged-in user, their points record and four membership check values in shared
 * preferences, storing entities as Gson JSON strings. Membership is held as two time/key pairs:
 * setIsMember(true) copies the stored check time into the "last" pair and writes the current time
 * as the new pair. Each key is a WeChatConfig.md5Password digest of the time, user id, phone and
 * getMd5KeyV1(). A false flag or a missing user clears all four values. getIsMember recomputes
 * both keys and calls setIsMember(true) on a match, so every successful read advances the pair.
 */
package www.imxiaoyu.com.musiceditor.core.cache.user;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.xyad.core.XyAdUtils;

import www.imxiaoyu.com.musiceditor.core.config.WeChatConfig;
import www.imxiaoyu.com.musiceditor.core.entity.AppPointEntity;
import www.imxiaoyu.com.musiceditor.module.index.entity.MusicEditorUserEntity;

public class UserCache extends BaseSharedPreferences {

    /**
     * Holds the user entity as JSON; isLogin and isOldUser both depend on it.
     */
    private static final String CACHE_USER = "CACHE_USER";
    private static final String CACHE_USER_POINT = "CACHE_USER_POINT";

    private static final String CACHE_USER_MEMBER_TIME = "CACHE_USER_MEMBER_TIME"; //会员 检测时间
    private static final String CACHE_USER_MEMBER_KEY = "CACHE_USER_MEMBER_KEY"; //会员 检测时间 校验值
    private static final String CACHE_USER_MEMBER_LAST_TIME = "CACHE_USER_MEMBER_LAST_TIME"; //上一次 检测时间
    private static final String CACHE_USER_MEMBER_LAST_KEY = "CACHE_USER_MEMBER_LAST_KEY"; //上一次 检测时间 校验值

    /**
     * 保存 用户的 信息
     * @param context
     * @param model
     */
    public static void setUser(Activity context, MusicEditorUserEntity model) {
        Gson gson = new Gson();
        String json = gson.toJson(model);
        setString(context, CACHE_USER, json);
        // Called after the write, so the update follows the newly stored JSON.
        UserDataHelper.update();
    }

    public static MusicEditorUserEntity getUser(Context context) {
        Gson gson = new Gson();
        // A missing entry yields null, so the method returns null rather than an empty entity.
        String json = getString(context, CACHE_USER, null);
        MusicEditorUserEntity model = null;
        if (json != null) {
            model = gson.fromJson(json, MusicEditorUserEntity.class);
        }
        return model;
    }

    public static void setIsMember(Context context, boolean isMember) {
        //保存 会员 状态
        ALog.e("会员状态保存成功1:"+isMember);
        MusicEditorUserEntity user = UserCache.getUser(context);
        ALog.e("会员状态保存成功2:"+(new Gson().toJson(user)));
        // XyAdUtils.setMemberState is reached only on the member branch, never when clearing.
        if (!isMember || user == null) {
            //不是会员 或 未登录 - 清除 会员 校验信息
            ALog.e("会员状态保存成功3");
            setString(context, CACHE_USER_MEMBER_TIME, null);
            setString(context, CACHE_USER_MEMBER_KEY, null);
            setString(context, CACHE_USER_MEMBER_LAST_TIME, null);
            setString(context, CACHE_USER_MEMBER_LAST_KEY, null);
            ALog.e("会员状态保存成功4");
        } else {
            ALog.e("会员状态保存成功5");
            //是会员
            XyAdUtils.setMemberState(isMember);
            ALog.e("会员状态保存成功6");
            String time = getString(context, CACHE_USER_MEMBER_TIME, null);
            ALog.e("会员状态保存成功7");
            getString(context, CACHE_USER_MEMBER_KEY, null);
            getString(context, CACHE_USER_MEMBER_LAST_TIME, null);
            getString(context, CACHE_USER_MEMBER_LAST_KEY, null);
            ALog.e("会员状态保存成功8");
            if (TextUtils.isEmpty(time)) {
                //没有 检测时间 时，取 当前时间 前 100 秒
                time = "" + (DateUtil.getTimeForInt() - 100);
            }
            ALog.e("会员状态保存成功9");
            //记录最后一次 刷会员的信息
            setString(context, CACHE_USER_MEMBER_LAST_TIME, time);
            // The key binds the time to this user's id and phone, so values copied from another
            // account fail in getIsMember.
            setString(context, CACHE_USER_MEMBER_LAST_KEY, WeChatConfig.md5Password("last_time_" + time + "_me_"+user.getUserId()+"_me_"+user.getUserPhone()+"_me_" + WeChatConfig.getMd5KeyV1()));
            ALog.e("会员状态保存成功10");
            //记录最后一次 检测时间
            int timeInt = DateUtil.getTimeForInt();
            // For a first call at time 1200, the last pair gets 1100 (now minus 100) and the
            // current pair gets 1200, which satisfies timeInt >= lastTimeInt when read back.
            setString(context, CACHE_USER_MEMBER_TIME, timeInt+"");
            setString(context, CACHE_USER_MEMBER_KEY, WeChatConfig.md5Password("time_" + timeInt + "_me_"+user.getUserId()+"_me_"+user.getUserPhone()+"_me_" + WeChatConfig.getMd5KeyV1()));
            ALog.e("会员状态保存成功11");
        }
    }
    public static boolean getIsMember(Context context) {
        //读取 会员 状态
        boolean isMember = false;
        // Returns false without a stored user, when any value is empty, when the times are out of
        // order, or when either key differs.
        MusicEditorUserEntity user = UserCache.getUser(context);
        if (null != user) {
            String time = getString(context, CACHE_USER_MEMBER_TIME, null);
            String key = getString(context, CACHE_USER_MEMBER_KEY, null);
            String lastTime = getString(context, CACHE_USER_MEMBER_LAST_TIME, null);
            String lastKey = getString(context, CACHE_USER_MEMBER_LAST_KEY, null);

            //校验数据 都存在时 才检测
            if(!TextUtils.isEmpty(time) &&
                    !TextUtils.isEmpty(key) &&
                    !TextUtils.isEmpty(lastTime) &&
                    !TextUtils.isEmpty(lastKey)){
                // Integer.parseInt throws NumberFormatException if a stored time is not a decimal
                // int.
                int timeInt = Integer.parseInt(time);
                int lastTimeInt = Integer.parseInt(lastTime);
                //本次检测时间 早于 上次检测时间，视为 数据异常
                if(timeInt >= lastTimeInt){
                    //判断 时间 与 md5 是否匹配
                    String lastKeyTemp = WeChatConfig.md5Password("last_time_" + lastTime + "_me_"+user.getUserId()+"_me_"+user.getUserPhone()+"_me_" + WeChatConfig.getMd5KeyV1());
                    String timeKeyTemp = WeChatConfig.md5Password("time_" + time + "_me_"+user.getUserId()+"_me_"+user.getUserPhone()+"_me_" + WeChatConfig.getMd5KeyV1());
                    // Both recomputed keys must equal the stored ones; a mismatch in either leaves
                    // the result false.
                    if(lastKeyTemp.equals(lastKey) && key.equals(timeKeyTemp)){
                        //有效校验通过
                        setIsMember(context, true);
                        isMember = true;
                    }
                }
            }
        }

        return isMember;
    }

    /**
     * 会员状态（应用的 context），校验同 getIsMember(Context)
     */
    public static boolean getIsMember() {
        // Relies on the static SystemUtils.context, as do the other no-argument methods below.
        return getIsMember(SystemUtils.context);
    }

    /**
     * 是否已登录
     */
    public static boolean isLogin() {
        return getUser(SystemUtils.context) != null;
    }

    /**
     * 旧的登录记录：已登录但没有 token，需要重新登录
     */
    public static boolean isOldUser() {
        MusicEditorUserEntity user = getUser(SystemUtils.context);
        // A stored user with an empty or null token counts as logged in yet still old.
        return user != null && TextUtils.isEmpty(user.getUserToken());
    }

    /**
     * 用户积分，没有记录时为 0 分
     */
    public static AppPointEntity getUserPoint() {
        String json = getString(SystemUtils.context, CACHE_USER_POINT, null);
        // Missing JSON, or JSON that parses to null, falls back to a new default entity, so
        // callers never get null.
        AppPointEntity point = json == null ? null : new Gson().fromJson(json, AppPointEntity.class);
        return point == null ? new AppPointEntity() : point;
    }

    public static void setUserPoint(AppPointEntity point) {
        // Same order as setUser: write first, then UserDataHelper.update.
        setString(SystemUtils.context, CACHE_USER_POINT, new Gson().toJson(point));
        UserDataHelper.update();
    }
}
