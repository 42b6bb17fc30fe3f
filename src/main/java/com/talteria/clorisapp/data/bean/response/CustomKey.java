/*
 * Describes one user-defined infrared key: its code, code type, display name, icon, position and
 * type. Keys sort by order. customKeyId can be set after construction with setCustomKeyId.
 */
package com.talteria.clorisapp.data.bean.response;

import java.io.Serializable;

/**
 * 自定义红外按键。服务器以 {"<customKeyId>":{"code","codeType","name","icon","order","type"}} 返回，
 * id 取自键名；name 为字符串。
 */
public class CustomKey implements Serializable, Comparable<CustomKey> {

    private String customKeyId;
    private String code;
    private String codeType;
    private String name;
    private String icon;
    private int order;
    /**
     * type is neither in the constructor nor settable, so it stays null for keys built with the
     * constructor.
     */
    private String type;

    public CustomKey(String customKeyId, String code, String codeType, String name, String icon, int order) {
        this.customKeyId = customKeyId;
        this.code = code;
        this.codeType = codeType;
        this.name = name;
        this.icon = icon;
        this.order = order;
    }

    public String getCustomKeyId() {
        return customKeyId;
    }

    public void setCustomKeyId(String customKeyId) {
        this.customKeyId = customKeyId;
    }

    public String getCode() {
        return code;
    }

    public String getCodeType() {
        return codeType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getType() {
        return type;
    }

    /**
     * 按 order 从小到大
     */
    @Override
    public int compareTo(CustomKey o) {
        // Returns the difference of the two orders. For example, order 2 against 5 gives -3, so
        // Collections.sort puts 2 first. Equal orders give 0 and keep their relative order in a
        // stable sort.
        return order - o.order;
    }
}
