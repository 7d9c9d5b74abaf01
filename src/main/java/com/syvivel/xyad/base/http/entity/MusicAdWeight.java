/*
 * Plain data holder for one ad slot's weights, storing a slot type, app name and id alongside
 * three integer weights, one per ad network.
 */
package com.syvivel.xyad.base.http.entity;

/**
 * @Description:广告权重
 */
public class MusicAdWeight {

    //广告位类型
    private int adType;

    private String appName;

    /**
     * Primitive ints default to 0, so an id or weight that was never set reads as 0 rather than
     * null.
     */
    private int id;

    //广点通权重
    private int weightTencent;

    //头条权重
    private int weightToutiao;

    //oppo权重
    private int weightOppo;

    public int getAdType() {
        return adType;
    }

    public String getAppName() {
        return appName;
    }

    public int getId() {
        return id;
    }

    public int getWeightOppo() {
        return weightOppo;
    }

    public int getWeightTencent() {
        return weightTencent;
    }

    public int getWeightToutiao() {
        return weightToutiao;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    /**
     * Stores the string exactly as given, with no trimming or null handling.
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setWeightOppo(int weightOppo) {
        this.weightOppo = weightOppo;
    }

    public void setWeightTencent(int weightTencent) {
        this.weightTencent = weightTencent;
    }

    public void setWeightToutiao(int weightToutiao) {
        this.weightToutiao = weightToutiao;
    }
}
