package com.oblatix.hcnet;

/**
 * Parameters of one HCNetStreamClient: the login user id, the channel to preview or play back,
 * the stream type and the voice talk channel.
 */
public class EZHCNetStreamParam {
    public int userId;
    public int channel;
    public int streamType;
    public int voiceChannel;
}
