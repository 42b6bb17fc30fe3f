/*
 * Wraps ColumnApi calls that list, reorder, create, remove, rename, move and copy columns,
 * returning RxJava 1 Observables. fetchColumns is the only call that transforms its result: it
 * stamps each item with its zone and column names. The other calls send their arguments, adding
 * the language code where the endpoint takes it and encoding id lists as JSON with Gson. They pass
 * the reply through ResponseErrorChecker. The class keeps no state and gets ColumnApi from
 * LegacyRestApiClient per call.
 */
package com.talteria.clorisapp.remote.device;

import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.data.bean.response.Column;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.bean.response.Zone;
import com.talteria.clorisapp.network.LegacyRestApiClient;
import com.talteria.clorisapp.api.ColumnApi;
import com.talteria.clorisapp.response.ResponseErrorChecker;
import com.talteria.clorisapp.util.LanguageHelper;
import com.google.gson.Gson;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Column API calls. Every chain subscribes on Schedulers.io() and observes on
 * AndroidSchedulers.mainThread(). Keep that pair when adding calls so all results arrive the same way.
 */
public class ZoneItemRepository {

    /**
     * Private so instances come only from ZoneItemRepositoryFactory.create.
     */
    private ZoneItemRepository() {

    }

    /**
     * zone is final so the anonymous Func1 can capture it. Its id selects the columns and its name
     * is copied onto every item.
     */
    public Observable<List<Column>> fetchColumns(final Zone zone, boolean isAll) {
        // isAll maps to showTag 1, otherwise 0, which getColumns receives after the zone id.
        int showTag = 0;
        if (isAll) {
            showTag = 1;
        }
        return api()
                .getColumns(zone.getId(), showTag)
                .map(new Func1<List<Column>, List<Column>>() {
                    @Override
                    public List<Column> call(List<Column> columns) {
                        // 设置家庭名称和房间名称
                        for (Column column : columns) {
                            // Items are changed in place and the same list is returned. A null
                            // column list, or a column with null items, throws inside map and
                            // reaches the subscriber as onError.
                            for (Item item : column.getItems()) {
                                item.setZoneName(zone.getName());
                                item.setColumnName(column.getName());
                            }
                        }
                        return columns;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BaseResponse> fetchStatus(String first, String second) {
        return api()
                .reorderColumns(first, second)
                .map(new ResponseErrorChecker<BaseResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BaseResponse> fetchStatusWithLanguage(String first, String second) {
        return api()
                .createColumn(first, second, LanguageHelper.getLanguageCode())
                .map(new ResponseErrorChecker<BaseResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * params become one JSON array string: "a" and "b" give ["a","b"].
     */
    public Observable<BaseResponse> fetchStatuses(String... params) {
        return api()
                .removeColumns(new Gson().toJson(params))
                .map(new ResponseErrorChecker<BaseResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BaseResponse> fetchStatusByLanguage(String id, String name) {
        return api()
                .updateColumn(id, name, LanguageHelper.getLanguageCode())
                .map(new ResponseErrorChecker<BaseResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BaseResponse> sendColumnCommand(List<Column> columns, String name, String tag) {
        // Column ids are copied in list order into an array of the same size. sendColumnQuery
        // builds the same array but calls copyColumns instead of moveColumns.
        String[] params = new String[columns.size()];
        for (int i = 0; i < columns.size(); i++) {
            params[i] = columns.get(i).getId();
        }
        return api()
                .moveColumns(new Gson().toJson(params), name, tag, LanguageHelper.getLanguageCode())
                .map(new ResponseErrorChecker<BaseResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BaseResponse> sendColumnQuery(List<Column> columns, String name, String tag) {
        String[] params = new String[columns.size()];
        for (int i = 0; i < columns.size(); i++) {
            params[i] = columns.get(i).getId();
        }
        return api()
                .copyColumns(new Gson().toJson(params), name, tag, LanguageHelper.getLanguageCode())
                .map(new ResponseErrorChecker<BaseResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Asks the LegacyRestApiClient singleton for a ColumnApi on every call.
     */
    private ColumnApi api() {
        return LegacyRestApiClient.getInstance().createService(ColumnApi.class);
    }

    /**
     * The only way to get an instance; each create call returns a new one.
     */
    public static class ZoneItemRepositoryFactory {

        public static ZoneItemRepository create() {
            return new ZoneItemRepository();
        }
    }
}
