package com.talteria.clorisapp.util.media;

/**
 * 音频帧头：起始码和 PCM 字节数
 */
public class AudioFrameHeader {
    public int startCode;
    public int length;
}
