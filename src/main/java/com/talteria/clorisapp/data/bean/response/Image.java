/*
 * Holds one image name; status has no setter and comes only from deserialization.
 */
package com.talteria.clorisapp.data.bean.response;

import java.io.Serializable;

/**
 * 设备类型的图片，status 为配网状态图的图片名（见 ImageResolver）。
 */
public class Image implements Serializable {

    private String status;

    public String getStatus() {
        return status;
    }
}
