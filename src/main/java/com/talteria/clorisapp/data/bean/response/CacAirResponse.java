/*
 * Ties an indoor unit id to a home item id and its display Name. All three fields have setters,
 * and nothing here validates them.
 */
package com.talteria.clorisapp.data.bean.response;

/**
 * 已添加到首页的中央空调内机（item 表数据）。JSON: {"id":"<内机 id>","name":{Name},"itemId"}。
 */
public class CacAirResponse extends BaseResponse {

    private String id;
    private Name name;
    private String itemId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Name getName() {
        return name;
    }

    public void setName(Name name) {
        this.name = name;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}
