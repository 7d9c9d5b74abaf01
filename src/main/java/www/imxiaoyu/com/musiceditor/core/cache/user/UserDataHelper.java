package www.imxiaoyu.com.musiceditor.core.cache.user;

import android.os.Handler;
import android.os.Looper;

import com.syvivel.common.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import www.imxiaoyu.com.musiceditor.core.cache.SettingsCache;
import www.imxiaoyu.com.musiceditor.core.entity.UserEntity;

/**
 * The signed-in user's data (user, points, video points) for the screens that show it. An
 * observer gets the current data when it is added and again on the main thread after each change
 * that UserCache stores, until it is removed.
 */
public class UserDataHelper {

    private static final List<UserObserver> observers = new ArrayList<>();

    /**
     * 用户数据的观察者
     */
    public abstract static class UserObserver {
        protected abstract void update(UserEntity userEntity);
    }

    public static void addObserver(UserObserver observer) {
        observers.add(observer);
        observer.update(getUserEntity());
    }

    public static void removeObserver(UserObserver observer) {
        observers.remove(observer);
    }

    /**
     * 用户数据变了：在主线程通知全部观察者
     */
    public static void update() {
        new Handler(Looper.getMainLooper()).post(() -> {
            UserEntity userEntity = getUserEntity();
            for (UserObserver observer : new ArrayList<>(observers)) {
                observer.update(userEntity);
            }
        });
    }

    /**
     * 当前的用户数据
     */
    public static UserEntity getUserEntity() {
        UserEntity userEntity = new UserEntity();
        userEntity.setUser(UserCache.getUser(SystemUtils.context));
        userEntity.setPoint(UserCache.getUserPoint());
        userEntity.setVideoPoint(SettingsCache.getSeparateNumber());
        return userEntity;
    }
}
