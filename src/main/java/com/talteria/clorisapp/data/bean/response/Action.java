/*
 * A scene action whose ScenePoint property key is the action field, so code written against
 * ScenePoint gets the action's property id from getPropertyKey.
 */
package com.talteria.clorisapp.data.bean.response;

/**
 * 情景动作，action 为属性 id，actionName 为属性名。
 */
public class Action extends ScenePoint {

    private String action;
    private String actionName;

    @Override
    public String getPropertyKey() {
        return action;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }
}
