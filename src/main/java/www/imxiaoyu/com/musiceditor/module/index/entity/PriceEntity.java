/*
 * Two read-only price strings with no setters. Each keeps whatever text it was filled with, so
 * callers must format or parse it themselves.
 */
package www.imxiaoyu.com.musiceditor.module.index.entity;

/**
 * 去广告的价格（服务器返回）
 */
public class PriceEntity {
    //半年的现价
    private String presentPriceOf6Months;
    //一年的现价
    private String presentPriceOfYear;

    public String getPresentPriceOf6Months() {
        return presentPriceOf6Months;
    }

    public String getPresentPriceOfYear() {
        return presentPriceOfYear;
    }
}
