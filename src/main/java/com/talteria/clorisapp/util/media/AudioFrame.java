package com.talteria.clorisapp.util.media;

/**
 * 一帧音频：帧头 + PCM 数据
 */
public class AudioFrame {
    public AudioFrameHeader header;
    public byte[] data;
}
