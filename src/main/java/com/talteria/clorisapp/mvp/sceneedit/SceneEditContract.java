/*
 * Defines the two sides of the scene-edit screen. The view passes user choices, event-bus events
 * and activity results to Presenter, and Presenter answers through View2 to refill rows and header
 * texts, show progress, supply hosts, or close with a result.
 */
package com.talteria.clorisapp.mvp.sceneedit;

import android.content.Intent;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talteria.clorisapp.base.MvpView;
import com.talteria.clorisapp.data.bean.response.Action;
import com.talteria.clorisapp.data.bean.response.Condition;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.event.MqttEvent;

import java.util.List;

public interface SceneEditContract {

    interface Presenter extends com.talteria.clorisapp.base.Presenter {

        void onActivityResultReceived(int requestCode, int resultCode, Intent data);

        void onMqttEvent(MqttEvent event);

        void onConditionEvent(Condition condition);

        void onActionEvent(Action event);

        void removeCondition(Condition condition);

        void removeAction(Action action);

        /**
         * The activity passes "or" for any condition and "and" for all conditions.
         */
        void updateConditionLogic(String relation);

        /**
         * The activity passes either "manual" or "trigger".
         */
        void updateSceneType(String type);

        void deleteScene();

        void save();


        void updateActions(List<Action> actions);

        void updateConditions(List<Condition> conditions);

        /**
         * 显示已经选择的条件
         */
        Condition getSelectedCondition();
    }


    interface View2 extends MvpView {
        void showSceneItems(List<MultiItemEntity> items);

        void showSceneName(String sceneName);

        void showZoneName(String zoneName);

        void showTimeSlot(String timeSlot, String timeDateSlot);

        void showProgress(String msg);

        void hideProgress();

        void finishWithResult();

        void showHostList(List<Item> hosts);

        void showToast(String msg);
    }
}
