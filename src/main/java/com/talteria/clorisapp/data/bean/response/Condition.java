/*
 * A scene condition whose ScenePoint property key is the condition field, so code written against
 * ScenePoint reads the condition's property id through getPropertyKey. conditionName is only
 * carried along.
 */
package com.talteria.clorisapp.data.bean.response;

/**
 * 情景条件，condition 为属性 id，conditionName 为属性名。
 */
public class Condition extends ScenePoint {

    private String condition;
    private String conditionName;

    @Override
    public String getPropertyKey() {
        return condition;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getConditionName() {
        return conditionName;
    }

    public void setConditionName(String conditionName) {
        this.conditionName = conditionName;
    }
}
