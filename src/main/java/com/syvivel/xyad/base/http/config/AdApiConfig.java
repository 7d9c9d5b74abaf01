package com.syvivel.xyad.base.http.config;

/**
 * @Description:广告API接口配置
 */
public class AdApiConfig {

    //获取广告权重
    public static final String GET_AD_WEIGHT = "https://ad-config.example/app/other/getAdWeight";
    //获取是否开启广告
    public static final String GET_CHEEK_AD = "https://ad-config.example/app/other/cheekAppAd1";

}
