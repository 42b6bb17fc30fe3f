/*
 * Maps a Chinese weather condition string to a drawable resource id, with several conditions
 * sharing one drawable. Matching is by exact string equality, so extra whitespace or unlisted
 * wording falls to the default. Empty, null and unknown text all return -1, which callers must
 * check before using the value as a resource.
 */
package com.talteria.clorisapp.util;

import android.text.TextUtils;

import com.zhhjia.android.R;

public class WeatherIconMapper {

    public static int getWeatherIconRes(String condName) {
        // This check also matters because switching on a null String throws NullPointerException.
        if (TextUtils.isEmpty(condName)) {
            return -1;
        }

        switch (condName) {
            case "晴":
                return R.drawable.img_weather_100;

            // Each cloud amount gets its own icon rather than sharing one.
            case "多云":
                return R.drawable.img_weather_101;
            case "少云":
                return R.drawable.img_weather_102;
            case "晴间多云":
                return R.drawable.img_weather_103;

            case "阴":
                return R.drawable.img_weather_104;

            // Light and gentle wind wordings share one icon and calm has its own. The two groups
            // below cover stronger winds, making four wind icons in all.
            case "有风":
            case "微风":
            case "和风":
            case "清风":
                return R.drawable.img_weather_200_202_203_204;

            case "平静":
                return R.drawable.img_weather_201;

            case "强风":
            case "劲风":
            case "疾风":
            case "大风":
                return R.drawable.img_weather_205_206_207;

            case "烈风":
            case "风暴":
            case "狂爆风":
            case "飓风":
            case "龙卷风":
            case "热带风暴":
                return R.drawable.img_weather_208_209_210_211_212_213;

            case "阵雨":
                return R.drawable.img_weather_300;

            case "强阵雨":
                return R.drawable.img_weather_301;

            case "雷阵雨":
                return R.drawable.img_weather_302;

            case "强雷阵雨":
                return R.drawable.img_weather_303;

            case "雷阵雨伴有冰雹":
                return R.drawable.img_weather_304;

            // Ranged rain forecasts take the icon of their lighter end: 小到中雨 goes with 小雨, 中到大雨
            // with 中雨 and 大到暴雨 with 大雨. The two heaviest ranges instead join 极端降雨 rather than 暴雨
            // or 大暴雨.
            case "小雨":
            case "雨":
            case "小到中雨":
                return R.drawable.img_weather_305_314_399;

            case "中雨":
            case "中到大雨":
                return R.drawable.img_weather_306_315;

            case "大雨":
            case "大到暴雨":
                return R.drawable.img_weather_307_316;

            case "极端降雨":
            case "暴雨到大暴雨":
            case "大暴雨到特大暴雨":
                return R.drawable.img_weather_308_317_318;

            case "毛毛雨":
            case "细雨":
                return R.drawable.img_weather_309;

            case "暴雨":
                return R.drawable.img_weather_310;

            case "大暴雨":
            case "特大暴雨":
                return R.drawable.img_weather_311_312;

            case "冻雨":
                return R.drawable.img_weather_313;

            case "雨夹雪":
                return R.drawable.img_weather_404;

            case "雨雪天气":
                return R.drawable.img_weather_405;

            case "阵雨夹雪":
                return R.drawable.img_weather_406;

            case "阵雪":
                return R.drawable.img_weather_407;

            // Snow ranges follow the same lighter-end rule: 小到中雪 goes with 小雪, 中到大雪 with 中雪 and
            // 大到暴雪 with 大雪.
            case "雪":
            case "小到中雪":
            case "小雪":
                return R.drawable.img_weather_400_408_499;

            case "中雪":
            case "中到大雪":
                return R.drawable.img_weather_401_409;

            case "大雪":
            case "大到暴雪":
                return R.drawable.img_weather_402_410;

            case "暴雪":
                return R.drawable.img_weather_403;

            // Mist stands alone, while the five fog intensities share one icon and the four haze
            // levels share another.
            case "薄雾":
                return R.drawable.img_weather_500;

            case "雾":
            case "浓雾":
            case "强浓雾":
            case "大雾":
            case "特强浓雾":
                return R.drawable.img_weather_501_509_510_514_515;

            case "霾":
            case "中度霾":
            case "重度霾":
            case "严重霾":
                return R.drawable.img_weather_502_511_512_513;

            case "扬沙":
                return R.drawable.img_weather_503;

            case "浮尘":
                return R.drawable.img_weather_504;

            case "沙尘暴":
                return R.drawable.img_weather_507;

            case "强沙尘暴":
                return R.drawable.img_weather_508;

            case "热":
            case "冷":
                return R.drawable.img_weather_900_901;

            // 未知 has a real icon, unlike unlisted text, which gets -1 below.
            case "未知":
                return R.drawable.img_weather_999;

            default:
                return -1;
        }
    }
}
