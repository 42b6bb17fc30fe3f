/*
 * Wraps one device record from a SADP network scan as an Android Parcelable, so it can be passed
 * between components. The SDK constructor copies and converts the raw struct fields. writeToParcel
 * and the Parcel constructor turn the same fields into a flat stream and back.
 */
package com.oblatix.hcnet;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.sadp.SADP_DEVICE_INFO;

public class DeviceInfo implements Parcelable {

    public DeviceInfo() {
    }

    /**
     * Fixed-size SDK byte buffers become Strings in the platform default charset. trim() removes
     * the NUL padding, since it strips every leading and trailing char at or below U+0020.
     */
    public DeviceInfo(SADP_DEVICE_INFO deviceInfo) {
        this.serialNo = new String(deviceInfo.szSerialNO).trim();
        this.mac = new String(deviceInfo.szMAC).trim();
        // activated is true only when byActivated is 0; any other value gives false, unless the
        // rule below overrides it.
        this.activated = deviceInfo.byActivated == 0;
        this.ipAddress = new String(deviceInfo.szIPv4Address).trim();
        this.port = deviceInfo.dwPort;
        this.subnetMask = new String(deviceInfo.szIPv4SubnetMask).trim();
        this.httpPort = deviceInfo.wHttpPort;
        this.deviceType = deviceInfo.dwDeviceType;
        this.description = new String(deviceInfo.szDevDesc).trim();
        this.softwareVersion = new String(deviceInfo.szDeviceSoftwareVersion).trim();
        this.deviceAbility = deviceInfo.byDeviceAbility;
        // Only the exact value 1 counts as enabled here and for byOBLATIXCode below.
        this.dhcpEnabled = deviceInfo.byDhcpEnabled == 1;
        this.oblatixCode = deviceInfo.byOBLATIXCode == 1;

        // A device with oblatixCode set or a serial starting "CS-" is always reported as activated,
        // whatever byActivated says.
        if (oblatixCode || serialNo.startsWith("CS-")) {
            setActivated(true);
        }
    }


    private String serialNo;//设备序列号

    private String mac;//物理地址

    private boolean activated;//是否激活

    private String ipAddress;//ipv4地址

    private int port;//端口号

    private String subnetMask;//子网掩码

    private int httpPort;//http端口号

    private int deviceType;//设备类型

    private String description;//设备信息描述

    private String softwareVersion;//软件版本号

    private int deviceAbility;//设备能力

    private boolean dhcpEnabled;//是否开启dhcp

    private boolean oblatixCode;//是否支持萤石

    /**
     * This is the only setter, used by the constructor's override. Every other field is fixed once
     * the object is built.
     */
    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in a fixed order that the Parcel constructor must read back in exactly
     * the same order. Adding, removing or reordering a field in only one of the two methods shifts
     * every later read. Booleans are written as a single byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.serialNo);
        dest.writeString(this.mac);
        dest.writeByte(this.activated ? (byte) 1 : (byte) 0);
        dest.writeString(this.ipAddress);
        dest.writeInt(this.port);
        dest.writeString(this.subnetMask);
        dest.writeInt(this.httpPort);
        dest.writeInt(this.deviceType);
        dest.writeString(this.description);
        dest.writeString(this.softwareVersion);
        dest.writeInt(this.deviceAbility);
        dest.writeByte(this.dhcpEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.oblatixCode ? (byte) 1 : (byte) 0);
    }

    /**
     * Any nonzero byte reads back as true, which mirrors the 1/0 bytes written by writeToParcel.
     */
    protected DeviceInfo(Parcel in) {
        this.serialNo = in.readString();
        this.mac = in.readString();
        this.activated = in.readByte() != 0;
        this.ipAddress = in.readString();
        this.port = in.readInt();
        this.subnetMask = in.readString();
        this.httpPort = in.readInt();
        this.deviceType = in.readInt();
        this.description = in.readString();
        this.softwareVersion = in.readString();
        this.deviceAbility = in.readInt();
        this.dhcpEnabled = in.readByte() != 0;
        this.oblatixCode = in.readByte() != 0;
    }

    public static final Parcelable.Creator<DeviceInfo> CREATOR = new Parcelable.Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel source) {
            return new DeviceInfo(source);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };
}
