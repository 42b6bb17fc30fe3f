/*
 * Maps one Item into an ItemDeviceParseModel holding an icon key, a status label and a pressed
 * flag. parseItemDeviceStatus checks the scene type first and then the device type, in one if-else
 * chain. The first match wins, so an item whose scene type is "trigger" or "manual" never reaches
 * the device branches. getSceneStatus supplies the scene labels, and isStateNormal treats value
 * "0" as the resting state for sensors and locks. An unmatched type gets only an icon named after
 * its scene or device type.
 */
package com.talteria.clorisapp.data.model;

import android.text.TextUtils;

import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.bean.response.ItemDeviceParseModel;

public class ItemDeviceParser {

    public ItemDeviceParseModel parseItemDeviceStatus(Item item) {
        ItemDeviceParseModel model = new ItemDeviceParseModel();
        // A status of "disabled" gives icon "trigger_off" and pressed false; any other status,
        // including null, gives "trigger_on" and pressed true.
        if (TextUtils.equals(item.getSceneType(), "trigger")) {
            boolean isDisable = TextUtils.equals(item.getStatus(), "disabled");
            model.setIconType(String.format("%s_%s", "trigger",isDisable?"off":"on"));
            model.setStatusText(getSceneStatus(item.getStatus(), true));
            model.setPressed(!isDisable);
        } else if (TextUtils.equals(item.getSceneType(), "manual")) {
            model.setIconType(item.getSceneType());
            // Passing false makes "enabled", "inserted" and "stopped" read as not running rather
            // than as enabled.
            model.setStatusText(getSceneStatus(item.getStatus(), false));
        } else if (TextUtils.equals(item.getDeviceType(), "rebound-switch-1-way")
                || TextUtils.equals(item.getDeviceType(), "rebound-switch-2-way")
                || TextUtils.equals(item.getDeviceType(), "rebound-switch-3-way")) {
            // Only value "0" counts as off. Any other value counts as on and is copied into the
            // icon key, so "1" gives "rebound-switch-1"; a null value gives "rebound-switch-null".
            boolean isPressed = TextUtils.equals(item.getValue(), "0");
            model.setPressed(!isPressed);
            model.setStatusText(isPressed ? "关" : "开");
            model.setIconType(String.format("rebound-switch-%s", item.getValue()));
        } else if (TextUtils.equals(item.getDeviceType(), "motor-control-1-way")
                || TextUtils.equals(item.getDeviceType(), "motor-control-2-way")) {
            // Motor control, wall plug, RGBW light and manipulator share one rule: only value "1"
            // is on, with a "pressed" icon suffix; anything else, including null, is off with
            // "normal".
            boolean isPressed = TextUtils.equals(item.getValue(), "1");
            model.setPressed(isPressed);
            String iconType = isPressed ? "pressed" : "normal";
            String statusText = isPressed ? "开" : "关";
            model.setStatusText(statusText);
            model.setIconType(String.format("motor_%s",iconType));
        } else if (TextUtils.equals(item.getDeviceType(), "wall-plug")) {
            boolean isPressed = TextUtils.equals(item.getValue(), "1");
            String statusText = "";
            String iconType = isPressed ? "pressed" : "normal";
            statusText = isPressed ? "开" : "关";
            model.setPressed(isPressed);
            model.setStatusText(statusText);
            model.setIconType(String.format("wall_plug_%s",iconType));
        } else if (TextUtils.equals(item.getDeviceType(), "rgbw-light")) {
            boolean isPressed = TextUtils.equals(item.getValue(), "1");
            String statusText = "";
            String iconType = isPressed ? "pressed" : "normal";
            statusText = isPressed ? "开" : "关";
            model.setStatusText(statusText);
            model.setPressed(isPressed);
            model.setIconType(String.format("rgbw_light_%s",iconType));
        } else if (TextUtils.equals(item.getDeviceType(), "manipulator")) {
            boolean isPressed = TextUtils.equals(item.getValue(), "1");
            String statusText = "";
            String iconType = isPressed ? "pressed" : "normal";
            statusText = isPressed ? "开" : "关";
            model.setPressed(isPressed);
            model.setStatusText(statusText);
            model.setIconType(String.format("manipulator_%s",iconType));
        } else if (TextUtils.equals(item.getDeviceType(), "background-music")) {
            // Value "0" sets isPlay, which selects the pause label, the "pause" icon suffix and
            // pressed false; any other value selects the play label, "play" and pressed true.
            boolean isPlay = TextUtils.equals(item.getValue(), "0");
            String iconType = isPlay ? "pause" : "play";
            model.setPressed(!isPlay);
            model.setStatusText(isPlay ? "暂停" : "播放");
            model.setIconType(String.format("background-music_%s",iconType));
        } else if (TextUtils.equals(item.getDeviceType(), "built-in-motor")) {
            // num stays 0 when the value is null or not a decimal integer, so such input ends in
            // the off branch.
            int num = 0;
            try {
                num = Integer.parseInt(item.getValue());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            String iconType = "normal";
            // On only for 50 through 254 inclusive: "128" is on, while "255", "49" and "0" are
            // off.
            if (num >= 0x32 && num < 0xFF) {
                model.setStatusText("开");
                model.setPressed(true);
                iconType = "pressed";
            } else {
                model.setStatusText("关");
                model.setPressed(false);
            }
            model.setIconType(String.format("built_motor_%s",iconType));
        } else if (TextUtils.equals(item.getDeviceType(), "scene-selector")
                || TextUtils.equals(item.getDeviceType(), "scene-selector-3-way")) {
            // Selectors get only an icon key, such as "scene-selector-3-way-home"; the status text
            // and pressed flag are not set.
            model.setIconType(item.getDeviceType() + "-home");
        } else if (TextUtils.equals(item.getDeviceType(), "humiture-sensor")) {
            model.setStatusText(item.getValue());
            model.setIconType(item.getDeviceType());
        } else if (TextUtils.equals(item.getDeviceType(), "co-sensor")) {
            // Each sensor and lock branch builds its icon key from the type, a dash and the raw
            // value, e.g. "co-sensor-0"; only the label words differ between types.
            model.setStatusText(isStateNormal(item.getValue()) ? "正常" : "异常");
            model.setIconType(item.getDeviceType() + "-" + item.getValue());
        } else if (TextUtils.equals(item.getDeviceType(), "door-sensor")) {
            // For the door sensor, the resting value "0" is shown as closed and any other value as
            // open.
            model.setStatusText(isStateNormal(item.getValue()) ? "关" : "开");
            model.setIconType(item.getDeviceType() + "-" + item.getValue());
        } else if (TextUtils.equals(item.getDeviceType(), "gas-sensor")) {
            model.setStatusText(isStateNormal(item.getValue()) ? "正常" : "异常");
            model.setIconType(item.getDeviceType() + "-" + item.getValue());
        } else if (TextUtils.equals(item.getDeviceType(), "motion-sensor")) {
            model.setStatusText(isStateNormal(item.getValue()) ? "当前无人" : "有人经过");
            model.setIconType(item.getDeviceType() + "-" + item.getValue());
        } else if (TextUtils.equals(item.getDeviceType(), "smoke-sensor")) {
            model.setStatusText(isStateNormal(item.getValue()) ? "正常" : "异常");
            model.setIconType(item.getDeviceType() + "-" + item.getValue());
        } else if (TextUtils.equals(item.getDeviceType(), "water-sensor")) {
            model.setStatusText(isStateNormal(item.getValue()) ? "正常" : "异常");
            model.setIconType(item.getDeviceType() + "-" + item.getValue());
        } else if (TextUtils.equals(item.getDeviceType(), "knot-lock")
                || TextUtils.equals(item.getDeviceType(), "lock")) {
            model.setStatusText(isStateNormal(item.getValue()) ? "已关锁" : "已开锁");
            model.setIconType(item.getDeviceType() + "-" + item.getValue());
        } else {
            // isScene picks which type string names the icon; no status text or pressed flag is
            // set here.
            model.setIconType(item.isScene() ? item.getSceneType() : item.getDeviceType());
        }
        return model;
    }

    /**
     * A null or empty status returns an empty string before the switch, which would throw on null;
     * unknown statuses also map to empty.
     */
    private String getSceneStatus(String status, boolean isTrigger) {
        if (TextUtils.isEmpty(status)) {
            return "";
        }
        switch (status) {
            case "enabled":
            case "inserted":
            case "stopped":
                return isTrigger ? "已启用" : "未运行";
            case "disabled":
                return "已停用";
            case "running":
                return "运行中";
            default:
                return "";
        }
    }

    /**
     * "0" is the only normal value; null or any other string, such as "1", is not normal.
     */
    private boolean isStateNormal(String value) {
        return TextUtils.equals(value, "0");
    }

    private boolean isSimpleScene(String deviceType) {
        return TextUtils.equals(deviceType, "co-sensor")
                || TextUtils.equals(deviceType, "door-sensor")
                || TextUtils.equals(deviceType, "gas-sensor")
                || TextUtils.equals(deviceType, "motion-sensor")
                || TextUtils.equals(deviceType, "smoke-sensor")
                || TextUtils.equals(deviceType, "water-sensor");
    }
}
