/*
 * Reduces the JVM default locale to the server's language codes: "zh" for Chinese, otherwise "en".
 */
package com.calradex.utils;

import java.util.Locale;

public class LocaleUtil {
    public static String getLocale() {
        String locale="en";
        Locale l = Locale.getDefault();
        if(l.getLanguage().equalsIgnoreCase("zh")){
            locale = "zh";
        }
        return locale;
    }
}
