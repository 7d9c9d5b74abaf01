/*
 * Holds two independent MusicEntity slots, left and right, each turned into JSON with Gson and
 * stored under its own key through the inherited string helpers. All four methods are static and
 * use SystemUtils.context, so callers need no Activity, and each getter returns whatever its
 * matching setter last wrote.
 */
package www.imxiaoyu.com.musiceditor.core.cache;

import com.google.gson.Gson;
import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.tool.media.entity.MusicEntity;

/**
 * @title: 轨道管理缓存
 */

public class TractComposeCache extends BaseSharedPreferences {

    private static final String CACHE_TRACT_COMPOSE_LEFT = "CACHE_TRACT_COMPOSE_LEFT";

    private static final String CACHE_TRACT_COMPOSE_RIGHT = "CACHE_TRACT_COMPOSE_RIGHT";

    //*************************轨道A缓存开始**********************************************

    /**
     * 获取选中的文件
     * @return
     */
    public static MusicEntity getLeft(){
        // Gson returns null for the empty default, so this yields null until setLeft has run;
        // storing null writes the JSON text null, which also reads back as null.
        return new Gson().fromJson(getString(SystemUtils.context,CACHE_TRACT_COMPOSE_LEFT,""), MusicEntity.class);
    }

    /**
     * 保存选中的文件
     * @param entity
     */
    public static void setLeft(MusicEntity entity){
        setString(SystemUtils.context,CACHE_TRACT_COMPOSE_LEFT,new Gson().toJson(entity));
    }

    //*************************轨道A缓存结束**********************************************


    //*************************轨道B缓存开始**********************************************

    /**
     * 获取选中的文件
     * @return
     */
    public static MusicEntity getRight(){
        return new Gson().fromJson(getString(SystemUtils.context,CACHE_TRACT_COMPOSE_RIGHT,""), MusicEntity.class);
    }

    /**
     * 保存选中的文件
     * @param entity
     */
    public static void setRight(MusicEntity entity){
        setString(SystemUtils.context,CACHE_TRACT_COMPOSE_RIGHT,new Gson().toJson(entity));
    }

    //*************************轨道B缓存结束**********************************************
}
