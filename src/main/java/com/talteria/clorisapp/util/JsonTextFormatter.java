/*
 * Joins speech recognition results into plain text by walking the ws array and taking the w of the
 * first cw candidate in each entry.
 */
package com.talteria.clorisapp.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把讯飞听写结果的 json（ws[].cw[].w）拼成文字
 */
public class JsonTextFormatter {

    /**
     * 每个词取第一个候选；解析失败时返回已拼好的部分
     */
    public static String format(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                // Example: ws [{cw:[{w:"你"}]},{cw:[{w:"好"}]}] gives "你好". An entry with an empty
                // cw throws, which ends the loop and returns the text built so far.
                text.append(candidates.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return text.toString();
    }
}
