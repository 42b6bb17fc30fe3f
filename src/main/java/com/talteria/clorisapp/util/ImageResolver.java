/*
 * Maps a device name to an image resource ID through a name table that is read once from the
 * image.json asset into a lazily created singleton. A lookup gets the name with optString and
 * resolves it with Resources.getIdentifier in the app's package. When the result is 0, it returns
 * the ID the caller gave as a fallback. getImageResOr searches drawable resources.
 * getImageResLogged searches mipmap resources and logs the device name when nothing is found.
 */
package com.talteria.clorisapp.util;

import android.content.res.Resources;
import android.util.Log;

import com.talteria.clorisapp.util.common.AppContext;
import com.zhhjia.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageResolver {
    private static volatile ImageResolver instance;

    private JSONObject imageConfig;

    private ImageResolver() {
        try {
            String content = MiscUtils.readAsset("image.json");
            imageConfig = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
            // If the asset cannot be parsed, the table is left empty, so every lookup falls back
            // to the default instead of failing.
            imageConfig = new JSONObject();
        }
    }

    public static ImageResolver getInstance() {
        // Because instance is volatile, the double-checked lock publishes a fully constructed
        // object to other threads.
        if (instance == null) {
            synchronized (ImageResolver.class) {
                if (instance == null) {
                    instance = new ImageResolver();
                }
            }
        }
        return instance;
    }

    private int findResourceId(String name, boolean isDrawable) {
        Resources res = AppContext.getContext().getResources();
        String path = isDrawable ? "drawable" : "mipmap";
        return res.getIdentifier(name, path, AppContext.getContext().getPackageName());
    }

    /**
     * @return 有与 device name 对应的图片则返回图片的资源 ID，没有则返回应用图标
     */
    public int getImageRes(String device) {
        return getImageResOr(device, R.mipmap.app_logo);
    }

    /**
     * @return 有与 device name 对应的图片则返回图片的资源 ID，没有则返回 or
     */
    public int getImageResOr(String device, int or) {
        String name = lookupImageName(device);
        int res = findResourceId(name, true);
        return res == 0 ? or : res;
    }

    public int getImageResLogged(String device, int or) {
        boolean isDrawable = false;
        String name = lookupImageName(device);
        int res = findResourceId(name, isDrawable);
        if (res == 0) {
            Log.d("LocalImgUtil", "" + device);
        }
        return res == 0 ? or : res;
    }

    public int getImageResLoggedOrLogo(String device) {
        return getImageResLogged(device, R.mipmap.app_logo);
    }

    private String lookupImageName(String device) {
        // optString returns a default instead of throwing when the device has no entry.
        return imageConfig.optString(device);
    }
}
