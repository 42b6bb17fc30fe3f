/*
 * Mutable holder for one stream's channel, bitrate, audio buffer, and frame index and size.
 * setAudioData keeps the array reference it is given rather than a copy, so later writes to that
 * array show through getAudioData.
 */
package com.talteria.clorisapp.mvp.device.vstarcam.model;

public class CameraState {
    private int channel;
    private int bitrate;
    private byte[] audioData;
    private int frameIndex;
    private int frameSize;

    public byte[] getAudioData() {
        return audioData;
    }

    public void setAudioData(byte[] data) {
        audioData = data;
    }

    public int getFrameSize() {
        return frameSize;
    }

    public void setFrameSize(int size) {
        frameSize = size;
    }

    public void setFrameIndex(int index) {
        frameIndex = index;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int value) {
        channel = value;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int value) {
        bitrate = value;
    }
}
