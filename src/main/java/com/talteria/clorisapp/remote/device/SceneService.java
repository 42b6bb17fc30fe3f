/*
 * Wraps scene-editing requests from SceneApi as RxJava Observables that run on the io scheduler
 * and deliver results on the Android main thread. Zone and column lookups come in two sets, one
 * through the condition endpoints and one through the action endpoints, and property lists from
 * both are turned into Property objects by PropertyParser. getScene numbers the actions and
 * conditions it receives, while getItemProperties builds its list locally without a request. Name
 * lists and id lists are sent as JSON strings made with Gson.
 */
package com.talteria.clorisapp.remote.device;

import com.talteria.clorisapp.data.bean.response.Action;
import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.data.bean.response.Column;
import com.talteria.clorisapp.data.bean.response.Condition;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.bean.response.Name;
import com.talteria.clorisapp.data.bean.response.NewPushResponse;
import com.talteria.clorisapp.data.bean.response.ParseScene;
import com.talteria.clorisapp.data.bean.response.Property;
import com.talteria.clorisapp.data.bean.response.Zone;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.network.LegacyRestApiClient;
import com.talteria.clorisapp.api.SceneApi;
import com.talteria.clorisapp.response.PropertyParser;
import com.talteria.clorisapp.response.ResponseErrorChecker;
import com.talteria.clorisapp.util.LanguageHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class SceneService {

    private SceneService() {

    }

    public static class Factory {
        public static SceneService create() {
            return new SceneService();
        }
    }

    /**
     * 获取区域
     */
    public Observable<List<Zone>> getZones() {
        // Uses the condition zone endpoint for the current account, whereas getSharedZones uses
        // the action endpoint; the raw list is emitted without ResponseErrorChecker.
        return getApi().getConditionZones(AccountManager.getInstance().getAccountId())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 获取column列表
     *
     * @param zoneId zone id
     */
    public Observable<List<Column>> getColumns(String zoneId) {
        // The second argument is always true, both here and in getSharedColumns.
        return getApi().getConditionColumns(zoneId, true)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 获取被分享的区域
     */
    public Observable<List<Zone>> getSharedZones() {
        return getApi().getActionZones(AccountManager.getInstance().getAccountId())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 获取column列表
     *
     * @param zoneId zone id
     */
    public Observable<List<Column>> getSharedColumns(String zoneId) {
        return getApi().getActionColumns(zoneId, true)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 获取item属性
     *
     * @param id item id
     */
    public Observable<List<Property>> getProperties(String id) {
        // Fetches the action properties for the item id and converts the reply with
        // PropertyParser; getPropertyValues does the same with the condition properties.
        return getApi().getActionProps(id)
                .map(new PropertyParser())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 获取属性值
     *
     * @param itemId item id
     */
    public Observable<List<Property>> getPropertyValues(String itemId) {
        return getApi().getConditionProps(itemId)
                .map(new PropertyParser())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 获取触发属性
     *
     * @param item item
     */
    public Observable<List<Property>> getItemProperties(Item item) {
        // No network call: Observable.just wraps the item and the map replaces it with the list
        // from buildTriggerProperties, still on the io scheduler.
        return Observable.just(item)
                .map(new rx.functions.Func1<Item, List<Property>>() {
                    @Override
                    public List<Property> call(Item i) {
                        return buildTriggerProperties();
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 构建item属性
     */
    private List<Property> buildTriggerProperties() {
        // Builds one Property with id "trigger" that holds two values, "enable" and "disable".
        // Each value copies the property's id and name, so a value on its own carries both. A new
        // list is built on every call, and the display names go through LanguageHelper.toName.
        List<Property> properties = new ArrayList<>();
        List<Property.Value> valueList = new ArrayList<>();

        Property trigger = new Property();
        trigger.setId("trigger");
        trigger.setName(LanguageHelper.toName("动作"));

        Property.Value enable = new Property.Value();
        enable.setId("enable");
        enable.setName(LanguageHelper.toName("启用"));
        enable.setPropertyId(trigger.getId());
        enable.setPropertyName(trigger.getName());
        valueList.add(enable);

        Property.Value disable = new Property.Value();
        disable.setId("disable");
        disable.setName(LanguageHelper.toName("停用"));
        disable.setPropertyId(trigger.getId());
        disable.setPropertyName(trigger.getName());
        valueList.add(disable);

        trigger.setValueList(valueList);
        properties.add(trigger);

        return properties;
    }

    /**
     * 获取情景
     *
     * @param sceneId scene id
     */
    public Observable<ParseScene> getScene(String sceneId) {
        return getApi()
                .getScene(sceneId, LanguageHelper.getLanguageCode())
                .map(new ResponseErrorChecker<>())
                .map(new rx.functions.Func1<ParseScene, ParseScene>() {
                    @Override
                    public ParseScene call(ParseScene scene) {
                        // A null scene or null data is passed on unchanged, so the numbering steps
                        // below never see a null.
                        if (scene == null || scene.getData() == null) {
                            return scene;
                        }
                        List<Action> actions = scene.getData().getActions();
                        List<Condition> conditions = scene.getData().getConditions();
                        if (actions != null) {
                            // Markers are 1-based positions in list order, numbered separately for
                            // actions and conditions: three actions and two conditions get 1, 2, 3
                            // and 1, 2. Any markerId already set on the objects is overwritten.
                            for (int i = 0, size = actions.size(); i < size; i++) {
                                Action a = actions.get(i);
                                a.setMarkerId(i + 1);
                            }
                        }
                        if (conditions != null) {
                            for (int i = 0, size = conditions.size(); i < size; i++) {
                                Condition c = conditions.get(i);
                                c.setMarkerId(i + 1);
                            }
                        }
                        return scene;
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 发送推送
     *
     * @param title   消息的标题
     * @param message 消息的内容
     */
    public Observable<NewPushResponse> pushNotification(String title, String message) {
        // Creates a push template for the current account from the title and message and emits the
        // checked NewPushResponse.
        return getApi()
                .createPushTemplate(AccountManager.getInstance().getAccountId(), title, message)
                .map(new ResponseErrorChecker<>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 重命名名称
     */
    public Observable<BaseResponse> renameItems(String id, List<Name> names) {
        // The names list is serialized to a JSON string by Gson and sent with the scene id and the
        // current language code.
        return getApi()
                .updateScene(id, LanguageHelper.getLanguageCode(), new Gson().toJson(names))
                .map(new ResponseErrorChecker<>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 移除item
     */
    public Observable<BaseResponse> removeItems(String... ids) {
        // The varargs ids become a JSON array string: removeItems("a", "b") sends ["a","b"], and a
        // call with no ids sends [].
        return getApi()
                .removeHiddenScenes(AccountManager.getInstance().getAccountId(), new Gson().toJson(ids))
                .map(new ResponseErrorChecker<>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 添加item
     */
    public Observable<NewPushResponse> addItem(String type, String text, String voice, boolean isVoice) {
        // isVoice is sent as 1 or 0, and the reply is emitted without ResponseErrorChecker.
        return getApi()
                .createTtsTemplate(AccountManager.getInstance().getAccountId(), type, text, voice, isVoice ? 1 : 0)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * A SceneApi is requested from LegacyRestApiClient on every call.
     */
    private SceneApi getApi() {
        return LegacyRestApiClient.getInstance().createService(SceneApi.class);
    }
}
