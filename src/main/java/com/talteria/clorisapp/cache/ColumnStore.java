/*
 * Saves and loads lists of Column under a string tag.
 */
package com.talteria.clorisapp.cache;

import com.talteria.clorisapp.data.bean.response.Column;

import java.util.List;

public interface ColumnStore {

    void save(List<Column> columns, String tag);

    List<Column> load(String tag);

}
