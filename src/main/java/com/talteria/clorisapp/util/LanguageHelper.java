/*
 * Picks which field of a Name to read or write from the global currentLanguage code. Any code
 * other than the three listed falls back to Chinese in localize and getLanguageCode, while toName
 * then sets no field at all.
 */
package com.talteria.clorisapp.util;

import com.talteria.clorisapp.data.bean.response.Name;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LanguageHelper {
    /**
     * Source-retained marker annotation with no members; it enforces nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Language {
    }

    // 10000: 中文, 10001: 英文, 10002: 日文
    public static @Language
    int currentLanguage = 10000;

    public static String localize(Name name) {
        // A null name yields an empty string rather than null.
        if (name == null) {
            return "";
        }

        if (currentLanguage == 10001) {
            return name.getEn();
        }

        if (currentLanguage == 10002) {
            return name.getJp();
        }

        return name.getZh();
    }

    public static Name toName(String newText) {
        Name name = new Name();

        if (currentLanguage == 10001) {
            name.setEn(newText);
        }

        if (currentLanguage == 10002) {
            name.setJp(newText);
        }

        if (currentLanguage == 10000){
            name.setZh(newText);
        }

        return name;
    }

    public static String getLanguageCode() {
        return currentLanguage == 10001 ? "en"
                : currentLanguage == 10002 ? "jp" : "zh";
    }
}
