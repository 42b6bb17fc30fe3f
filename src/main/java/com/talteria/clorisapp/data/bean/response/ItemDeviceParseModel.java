/*
 * Plain holder of the icon key, status text and pressed flag for one item, with no logic beyond
 * its getters and setters.
 */
package com.talteria.clorisapp.data.bean.response;

public class ItemDeviceParseModel {
    private String iconType;
    private String statusText;
    private boolean isPressed;

    public String getIconType() {
        return iconType;
    }

    public void setIconType(String iconType) {
        this.iconType = iconType;
    }

    public boolean isPressed() {
        return isPressed;
    }

    public void setPressed(boolean pressed) {
        isPressed = pressed;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }
}
