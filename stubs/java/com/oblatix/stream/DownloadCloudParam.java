package com.oblatix.stream;

/**
 * Stand-in for the camera stream library's SDK part (com.oblatix.stream): only the members this app's com.oblatix.hcnet code uses. The app only passes it through.
 */
public class DownloadCloudParam {
}
