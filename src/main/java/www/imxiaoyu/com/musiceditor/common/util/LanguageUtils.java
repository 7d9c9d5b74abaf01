/*
 * Tells whether the default locale is Chinese with country CN. It builds a language tag that
 * carries a country suffix only for Chinese and Portuguese, and then compares that tag with zh-CN.
 */
package www.imxiaoyu.com.musiceditor.common.util;

import com.syvivel.common.utils.ALog;

import java.util.Locale;

public class LanguageUtils {
    private static String getLanguageEnv() {
        //中文：zh-CN  zh-TW
        //葡萄牙语:pt-BR  pt-PT
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        // Lowercasing lets country codes such as CN match the lowercase literals below.
        String country = locale.getCountry().toLowerCase();
        if ("zh".equals(language)) {
            if ("cn".equals(country)) {
                language = "zh-CN";
            } else if ("tw".equals(country)) {
                language = "zh-TW";
            }
        } else if ("pt".equals(language)) {
            if ("br".equals(country)) {
                language = "pt-BR";
            } else if ("pt".equals(country)) {
                language = "pt-PT";
            }
        }
        // Other languages, and zh or pt with any other country, return the bare language code; for
        // example, zh with HK gives "zh", which isZh treats as false.
        return language;
    }

    public static boolean isZh() {
        String lang = getLanguageEnv();
        if (lang != null && lang.trim().equals("zh-CN")) {
            ALog.e("简体中文");
            return true;
        }

        ALog.e("非简体中文");
        return false;
    }
}
