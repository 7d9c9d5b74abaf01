/*
 * Stores equalizer plans and the music chosen for the next equalizer run as JSON strings in shared
 * preferences, using Gson. Every read parses a fresh list from storage, so changes to returned
 * objects last only once a setter writes the whole list back. Reads never yield an empty plan
 * list: a missing, empty or unparseable value becomes one selected default plan. Selection is a
 * flag on each plan; setSelectEqualizerPlan clears all the flags and then sets the matching one,
 * and getSelectEqualizerPlan falls back to the first plan when none is flagged.
 */
package www.imxiaoyu.com.musiceditor.module.tool.equalizer.cache;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.model.equalizer.entity.entity.EqualizerEntity;
import com.syvivel.tool.media.model.equalizer.entity.entity.EqualizerPlanEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class EqualizerCache extends BaseSharedPreferences {

    private static final String CACHE_EQUALIZER_EQUALIZER_LIST = "CACHE_EQUALIZER_EQUALIZER_LIST"; //保存均衡器信息
    private static final String CACHE_EQUALIZER_EQUALIZER_PLAN_LIST = "CACHE_EQUALIZER_EQUALIZER_PLAN_LIST"; //保存均衡器方案信息
    private static final String CACHE_EQUALIZER_MUSIC = "CACHE_EQUALIZER_MUSIC"; //将要被均用于均衡器的一次操作的音乐信息

    /**
     * 新增一个均衡器方案并设为选中
     * @param planName
     * @param equalizerList
     */
    public static EqualizerPlanEntity addEqualizerPlanListById(String planName,List<EqualizerEntity> equalizerList){
        //创建一个均衡器方案实体类
        EqualizerPlanEntity equalizerPlanEntity = new EqualizerPlanEntity();
        equalizerPlanEntity.setPlanName(planName);//方案名
        equalizerPlanEntity.setEqualizerList(equalizerList); //均衡器信息
        equalizerPlanEntity.setSelect(true); //新增后默认选中

        // The new plan is saved before it is selected, because setSelectEqualizerPlan reloads the
        // list from storage and would not see an unsaved plan.
        List<EqualizerPlanEntity> list = getEqualizerPlanList();
        list.add(equalizerPlanEntity);
        setEqualizerPlanList(list);

        //把选择状态切换到当前添加均衡器方案上
        setSelectEqualizerPlan(equalizerPlanEntity.getId());
        return equalizerPlanEntity;
    }

    /**
     * 根据方案Id移除对应的方案
     */
    public static void deleteEqualizerPlanListById(String planId){
        List<EqualizerPlanEntity> equalizerPlanEntityList = getEqualizerPlanList();
        // Walking backwards lets remove(i) drop every plan with the id without shifting the
        // indices still to be visited.
        for (int i = equalizerPlanEntityList.size() - 1; i >= 0; i--) {
            if (StrUtils.equals(equalizerPlanEntityList.get(i).getId(),planId)){
                //如果要移除的是 选中方案，则把第一个方案设为选中方案
                if (equalizerPlanEntityList.get(i).isSelect()){ equalizerPlanEntityList.get(0).setSelect(true); }
                equalizerPlanEntityList.remove(i);
            }
        }
        // If this leaves the list empty, the next read returns a fresh default plan.
        setEqualizerPlanList(equalizerPlanEntityList);
    }

    /**
     * 获取当前的均衡器方案+信息
     */
    public static List<EqualizerPlanEntity> getEqualizerPlanList(){
        String value = getString(SystemUtils.context, CACHE_EQUALIZER_EQUALIZER_PLAN_LIST,"");
        Gson gson = new Gson();
        Type type = new TypeToken<List<EqualizerPlanEntity>>() {}.getType();
        // Gson returns null for the empty default string, which the check below turns into the
        // default plan.
        List<EqualizerPlanEntity> list = gson.fromJson(value,type);
        // The default plan is only returned, not saved; it is stored the first time any setter
        // writes the list back.
        if (XyObjUtils.isEmpty(list) || list.size() == 0){
            list = new ArrayList<>();
            EqualizerPlanEntity defaultEqualizerPlanEntity = new EqualizerPlanEntity();
            defaultEqualizerPlanEntity.setSelect(true);
            defaultEqualizerPlanEntity.setEqualizerList(EqualizerEntity.getDefaultList());
            defaultEqualizerPlanEntity.setPlanName("默认");
            list.add(defaultEqualizerPlanEntity);
        }
        return list;
    }

    /**
     * 根据Id获取均衡器方案的信息
     */
    public static EqualizerPlanEntity getEqualizerPlanListById(String planId){
        // Returns the first plan whose id matches, or null when none does.
        List<EqualizerPlanEntity> equalizerPlanEntityList = getEqualizerPlanList();
        for (EqualizerPlanEntity miniEqualizerEntity:equalizerPlanEntityList) {
            if (StrUtils.equals(miniEqualizerEntity.getId(),planId)){
                return miniEqualizerEntity;
            }
        }
        return null;
    }

    /**
     * 将要被均用于均衡器的一次操作的音乐信息
     */
    public static MusicEntity getMusic(){
        String json = getString(SystemUtils.context,CACHE_EQUALIZER_MUSIC,"");
        Gson gson = new Gson();
        // Returns null when no music has been stored yet.
        return gson.fromJson(json, MusicEntity.class);
    }


    /**
     * 获取当前选择的均衡器方案
     */
    public static EqualizerPlanEntity getSelectEqualizerPlan(){
        // The list is never empty here, because getEqualizerPlanList supplies a default, so the
        // get(0) fallback always has an element.
        List<EqualizerPlanEntity> equalizerPlanEntityList = getEqualizerPlanList();
        for (int i = 0; i < equalizerPlanEntityList.size(); i++) {
            if (XyObjUtils.equals(equalizerPlanEntityList.get(i).isSelect(),true)){
                return equalizerPlanEntityList.get(i);
            }
        }
        //如果触发到这里，说明选择的有问题，则返回第一个
        return equalizerPlanEntityList.get(0);
    }

    /**
     * 保存当前的均衡器方案+信息
     */
    public static void setEqualizerPlanList(List<EqualizerPlanEntity> equalizerPlanEntityList){
        Gson gson = new Gson();
        String json = gson.toJson(equalizerPlanEntityList);
        setString(SystemUtils.context,CACHE_EQUALIZER_EQUALIZER_PLAN_LIST,json);
    }

    /**
     * 根据Id设置均衡器方案的信息
     */
    public static void setEqualizerPlanListById(String planId,EqualizerPlanEntity equalizerPlanEntity){
        List<EqualizerPlanEntity> equalizerPlanEntityList = getEqualizerPlanList();
        // Every plan with a matching id is replaced; with no match the list is saved back
        // unchanged.
        for (int i = 0; i < equalizerPlanEntityList.size(); i++) {
            if (StrUtils.equals(equalizerPlanEntityList.get(i).getId(),planId)){
                equalizerPlanEntityList.set(i,equalizerPlanEntity);
            }
        }

        setEqualizerPlanList(equalizerPlanEntityList);
    }

    /**
     * 设置将要被均用于均衡器的一次操作的音乐信息
     */
    public static void setMusic(MusicEntity musicEntity){
        Gson gson = new Gson();
        String json = gson.toJson(musicEntity);
        setString(SystemUtils.context,CACHE_EQUALIZER_MUSIC,json);
    }

    /**
     * 设置当前选择的均衡器方案
     */
    public static void setSelectEqualizerPlan(String planId){
        List<EqualizerPlanEntity> equalizerPlanEntityList = getEqualizerPlanList();
        for (int i = 0; i < equalizerPlanEntityList.size(); i++) {
            // Clearing before the match check leaves at most the matching plans selected; an
            // unknown id leaves none selected, so readers fall back to the first plan.
            equalizerPlanEntityList.get(i).setSelect(false);
            if (StrUtils.equals(equalizerPlanEntityList.get(i).getId(),planId)){
                equalizerPlanEntityList.get(i).setSelect(true);
            }
        }
        setEqualizerPlanList(equalizerPlanEntityList);
    }
}
