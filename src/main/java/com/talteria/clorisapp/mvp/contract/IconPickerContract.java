/*
 * View contracts for the icon picker: ItemListView is a generic list screen with progress display,
 * and IconPickerView adds upload results and a per-position selection redraw for
 * SelectEntity<String> items.
 */
package com.talteria.clorisapp.mvp.contract;

import com.talteria.clorisapp.base.EmptyView;
import com.talteria.clorisapp.data.bean.aux.SelectEntity;

import java.util.List;

public interface IconPickerContract {

    interface IconPickerView extends ItemListView<SelectEntity<String>> {

        void showUploadedIcon(String icon);

        void showUploadError();

        void showSelection(int i);
    }

    interface ItemListView<T> extends EmptyView {

        void showItems(List<T> results);

        void hideProgress();

        void showProgress(String msg);
    }
}
