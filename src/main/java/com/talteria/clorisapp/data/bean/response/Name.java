/*
 * Holds one text in up to three languages, any of which may be null, and compares instances by all
 * three strings, so two instances holding the same texts are equal and hash alike. It is
 * Serializable, so the types that carry it can write it into parcels with writeSerializable.
 */
package com.talteria.clorisapp.data.bean.response;

import java.io.Serializable;

/**
 * 多语言文本，JSON 形如 {"zh":"客厅","en":"Living room","jp":"リビング"}。
 */
public class Name implements Serializable {

    private String zh;
    private String en;
    private String jp;

    public Name() {
    }

    public String getZh() {
        return zh;
    }

    public void setZh(String zh) {
        this.zh = zh;
    }

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public String getJp() {
        return jp;
    }

    public void setJp(String jp) {
        this.jp = jp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Name name = (Name) o;

        // Each field is compared null-aware: two nulls match, but a null and a non-null never do.
        if (zh != null ? !zh.equals(name.zh) : name.zh != null) return false;
        if (en != null ? !en.equals(name.en) : name.en != null) return false;
        return jp != null ? jp.equals(name.jp) : name.jp == null;
    }

    @Override
    public int hashCode() {
        // A null field adds 0, and the factor 31 combines the same three fields that equals
        // compares, so equal names always give equal hashes.
        int result = zh != null ? zh.hashCode() : 0;
        result = 31 * result + (en != null ? en.hashCode() : 0);
        result = 31 * result + (jp != null ? jp.hashCode() : 0);
        return result;
    }
}
