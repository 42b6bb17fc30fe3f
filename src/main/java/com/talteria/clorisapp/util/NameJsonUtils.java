/*
 * Serializes a Name built from three language strings with Gson; the one-argument form always puts
 * the text in zh and empty strings in jp and en, whatever the current language.
 */
package com.talteria.clorisapp.util;

import com.talteria.clorisapp.data.bean.response.Name;
import com.google.gson.Gson;

public class NameJsonUtils {
    public static String toNameJson(Gson gson, String zh, String jp, String en) {
        Name name = new Name();
        name.setZh(zh);
        name.setJp(jp);
        name.setEn(en);
        return gson.toJson(name);
    }

    public static String toNameJson(String text) {
        return toNameJson(new Gson(), text, "", "");
    }
}
