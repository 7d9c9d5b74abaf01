/*
 * Plain data holder for one ad entry, pairing an id and an app name with an ad type, a target URL
 * and an image address.
 */
package com.syvivel.xyad.base.http.entity;

/**
 * @Description:广告图片以及地址
 */
public class MusicAdUrl {


    private Integer id;

    private String appName;

    private String adType;

    private String adUrl;

    private String adImg;

    public MusicAdUrl() {
    }

    public MusicAdUrl(Integer id, String appName, String adType, String adUrl, String adImg) {
        this.id = id;
        this.appName = appName;
        this.adType = adType;
        this.adUrl = adUrl;
        this.adImg = adImg;
    }

    public String getAdImg() {
        return adImg;
    }

    public String getAdType() {
        return adType;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public String getAppName() {
        return appName;
    }

    public Integer getId() {
        return id;
    }

    /**
     * The string setters trim surrounding whitespace and keep null as null, but the five-argument
     * constructor stores values untrimmed, so the same input can differ depending on how the
     * object was filled.
     */
    public void setAdImg(String adImg) {
        this.adImg = adImg == null ? null : adImg.trim();
    }

    public void setAdType(String adType) {
        this.adType = adType == null ? null : adType.trim();
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl == null ? null : adUrl.trim();
    }

    public void setAppName(String appName) {
        this.appName = appName == null ? null : appName.trim();
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
