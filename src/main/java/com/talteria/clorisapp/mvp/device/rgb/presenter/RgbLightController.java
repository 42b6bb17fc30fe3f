/*
 * Turns UI input (a packed ARGB colour or a 0–1 slider value) into light commands for one Item and
 * publishes each one on that item's host MQTT topic. Colours are converted to HSV and scaled to
 * the device ranges: hue and saturation 0–254, value 0–255. Colour setters can first send a
 * power-on property command when the item's cached power property is not "1".
 */
package com.talteria.clorisapp.mvp.device.rgb.presenter;

import android.graphics.Color;
import android.text.TextUtils;

import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.mqtt.MqttClient;
import com.talteria.clorisapp.mqtt.MqttTopics;
import com.talteria.clorisapp.protocol.json.LightCommands;
import com.talteria.clorisapp.protocol.json.StatusCommands;
import com.talteria.clorisapp.util.common.AppContext;

public class RgbLightController {
    private Item item;
    private MqttClient commandSender;

    public RgbLightController(Item item) {
        this.item = item;
        this.commandSender = MqttClient.getInstance(AppContext.getContext());
    }

    public void setColorWithBrightness(int color, double brightness, boolean autoOpen) {
        int[] hsv = toHsv(color);
        if (hsv.length < 3) return;
        // The power command is published before the colour command on the same topic.
        if (autoOpen)
            ensurePowerOn();
        // The slider brightness replaces the colour's own value component, so 0.5 sends 127.
        String command = LightCommands.buildColorCommand(item.getDeviceId(), hsv[0], hsv[1], (int) (255 * brightness));
        sendCommand(command);
    }

    public void setColor(int color, boolean autoOpen) {
        int[] hsv = toHsv(color);
        if (hsv.length < 3) return;
        if (autoOpen)
            ensurePowerOn();
        String command = LightCommands.buildColorCommand(item.getDeviceId(), hsv[0], hsv[1], hsv[2]);
        sendCommand(command);
    }

    public void setColorTemperature(double temp) {
        // 进度换算为色温
        // 0 ~ 0.5 对应 6500 ~ 3500
        // 0.5 ~ 1 对应 3500 ~ 2700
        int t;
        // Worked values: 0.25 gives 3500 + 3000 * 0.25 * 2 = 5000, and 0.75 gives 3500 - 800 *
        // 0.25 * 2 = 3100.
        if (temp <= 0.5)
            t = (int) (3500 + 3000 * Math.abs(temp - 0.5) * 2);
        else
            t = (int) (3500 - 800 * (temp - 0.5) * 2);
        sendCommand(LightCommands.buildColorTempCommand(item.getDeviceId(), t));
    }

    public void setBrightness(double brightness) {
        // The 0–1 value is scaled by 255 and truncated, so 1.0 sends 255 and 0.3 sends 76.
        sendCommand(LightCommands.buildBrightnessCommand(item.getDeviceId(), (int) (255 * brightness)));
    }

    /**
     * Commands go to the host's topic, not a device topic; the device id is carried inside the
     * command.
     */
    private void sendCommand(String command) {
        commandSender.publish(MqttTopics.hostPath(item.getHostId()), command);
    }

    /**
     * Color.RGBToHSV gives hue 0–360 and saturation and value 0–1, and alpha is ignored. Pure blue
     * gives 240, 1, 1, which scales to 169, 254, 255.
     */
    private int[] toHsv(int color) {
        float[] hsv = new float[3];
        Color.RGBToHSV(
                Color.red(color),
                Color.green(color),
                Color.blue(color),
                hsv
        );
        return new int[]{
                (int) (hsv[0] / 360 * 254),
                (int) (hsv[1] * 254),
                (int) (hsv[2] * 255)
        };
    }

    private void ensurePowerOn() {
        String powerOn = "1";
        // This reads only the cached property and does not update it. The cache changes only when
        // something else updates the item.
        if (!TextUtils.equals(item.getDeviceProp("power"), powerOn)) {
            sendCommand(StatusCommands.buildPropertyCommand(item.getDeviceId(), "power", powerOn));
        }
    }

}
