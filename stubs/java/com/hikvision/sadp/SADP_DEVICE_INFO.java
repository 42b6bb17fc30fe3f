package com.hikvision.sadp;

/**
 * Stand-in for the Hikvision SADP device-discovery SDK: only the members this app calls. One discovery record; text fields are NUL-padded bytes.
 */
public class SADP_DEVICE_INFO {

    public byte[] szSerialNO = new byte[48];
    public byte[] szMAC = new byte[20];
    public byte[] szIPv4Address = new byte[16];
    public byte[] szIPv4SubnetMask = new byte[16];
    public byte[] szDevDesc = new byte[24];
    public byte[] szDeviceSoftwareVersion = new byte[48];
    public byte byActivated;
    public byte byDeviceAbility;
    public byte byDhcpEnabled;
    public byte byOBLATIXCode;
    public int dwPort;
    public int dwDeviceType;
    public int wHttpPort;
}
