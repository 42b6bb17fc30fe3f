/*
 * Sends curtain level and direction commands and applies device reports to mItem's cache and to
 * the view. lastLevel links the two directions. A level just sent is remembered so that the
 * device's echo of it is not applied again, and applyLevel clears it after applying any other
 * level.
 */
package com.talteria.clorisapp.mvp.device.curtain;

import android.text.TextUtils;

import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.talteria.clorisapp.protocol.json.StatusCommands;

import org.json.JSONException;
import org.json.JSONObject;

public class CurtainPresenter extends BaseDevicePresenter<CurtainContract.CurtainViewContract> implements CurtainContract.CurtainPresenterContract {

    /**
     * Holds null before any send, the last sent level as text after setLevel, and an empty string
     * once a report has been applied.
     */
    private String lastLevel; // 上次level

    public CurtainPresenter(CurtainContract.CurtainViewContract view, Item item) {
        super(view, item);
    }

    /**
     * 设置位置
     */
    public void setLevel(int level) {
        // Stored before sending, including the pause value 255, so the matching echo is skipped.
        lastLevel = String.valueOf(level);
        sendToHost(StatusCommands.buildPropertyCommand(mItem.getDeviceId(), "level", String.valueOf(level)));
    }


    /**
     * 发送方向指令
     */
    public void sendDirection(String direction) {
        sendToHost(StatusCommands.buildPropertyCommand(mItem.getDeviceId(), "direction", direction));
    }

    /**
     * 窗帘刷新
     */
    public void refreshLevel() {
        subscribeDeviceTopic();
        // Shows the cached value right away, before requestDeviceInfo asks the device for the
        // current one.
        String level = mItem.getRealValue();
        applyLevel(level);
        requestDeviceInfo();
    }

    @Override
    protected void onReceive(String topic, String message) {
        super.onReceive(topic, message);

        try {
            JSONObject jsonObject = new JSONObject(message);

            // direction and level are checked independently, so a single message may update both.
            if (jsonObject.has("direction")) {
                String directionValue = jsonObject.optString("direction");
                // 更新设备属性缓存
                mItem.updateDeviceProp("direction", directionValue);
                // 更新ui
                getAttachedView().setDirection(TextUtils.equals(directionValue, "1"));
            }

            if (jsonObject.has("level")) {
                String levelValue = jsonObject.getString("level");
                applyLevel(levelValue);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 应用到ui，忽略暂停值和刚下发的值
     *
     * @param levelValue level
     */
    private void applyLevel(String levelValue) {
        // Example: after a drag sends 40, a reported 40 is skipped. A later 60 is applied and
        // clears lastLevel, so a 40 after that is applied too. A reported 255 is always skipped.
        if (TextUtils.equals(levelValue, "255") || TextUtils.equals(levelValue, lastLevel)) {
            return;
        }

        // 更新设备属性缓存
        mItem.updateDeviceProp("level", levelValue);
        // 更新ui
        getAttachedView().setPosition(Float.parseFloat(levelValue) / 100);
        // 重置
        lastLevel = "";
    }
}
