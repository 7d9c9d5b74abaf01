/*
 * Static string helpers: a null-or-"" emptiness check, a lookup of a string by id through
 * SystemUtils.context, and a formatter that turns each {} placeholder into %s before handing the
 * text to String.format.
 */
package com.syvivel.common.utils;

import java.util.Objects;

public class StringUtils {

    /**
     * 判断字符串是否为空
     * @param string
     * @return
     */
    public static boolean isEmpty(String string){
        if (string == null||string.equals("")){
            return true;
        }

        return false;
    }

    /**
     * 判断字符串是否不为空
     * @param string
     * @return
     */
    public static boolean isNotEmpty(String string){
        return !isEmpty(string);
    }

    public static String get(int id){
        return SystemUtils.context.getString(id);
    }

    /**
     * 格式化，把 {} 替换为对应参数
     * @param text
     * @param args
     * @return
     */
    public static String format(String text,Object... args){
        if (StringUtils.isEmpty(text)){
            return text;
        }
        if (args == null){
            return text;
        }
        // Literal % signs are doubled first so String.format prints them as text; for example "50%
        // {}" with argument "x" becomes "50%% %s" and yields "50% x".
        text = text.replaceAll("%","%%");
        StringBuilder stringBuilder = new StringBuilder(text);
        // Each adjacent "{" "}" pair is rewritten in place, so "{}_{}" becomes "%s_%s" and takes
        // two arguments.
        for (int i = 0; i < text.length()-1; i++) {
            if (Objects.equals(text.charAt(i),'{')
                    &&Objects.equals(text.charAt(i+1),'}')){
                stringBuilder.setCharAt(i,'%');
                stringBuilder.setCharAt(i+1,'s');
            }
        }

        text = stringBuilder.toString();
        return String.format(text, args);
    }
}
