/*
 * Holds an RGB device's power, mode, color, brightness and speed as the raw strings the device
 * reports. Power is read only through isPowerOn.
 */
package com.talteria.clorisapp.mvp.device.rgb.model;

import android.text.TextUtils;

public class RgbDeviceState {

  private String power;

  private String mode;

  private String color;

  private String brightness;

  private String speed;

  public void setPower(String power) {
    this.power = power;
  }

  public String getMode() {
    return mode;
  }

  public void setMode(String mode) {
    this.mode = mode;
  }

  public String getColor() {
    return color;
  }

  public void setColor(String color) {
    this.color = color;
  }

  public String getBrightness() {
    return brightness;
  }

  public void setBrightness(String brightness) {
    this.brightness = brightness;
  }

  public void setSpeed(String speed) {
    this.speed = speed;
  }

  /**
   * Only the exact string "1" counts as on. A null power or any other value, including "01", reads
   * as off.
   */
  public boolean isPowerOn() {
    return TextUtils.equals(power, "1");
  }

}
