/*
 * The deserialized reply of the scene request: a list of multilingual aliases plus a SceneData
 * block with the condition operator, the actions and the conditions.
 */
package com.talteria.clorisapp.data.bean.response;

import java.util.ArrayList;
import java.util.List;

/**
 * scene 接口的返回。JSON: {"aliases":[Name],"data":{"condOper":"and|or","actions":[Action],"conditions":[Condition]}}。
 */
public class ParseScene extends BaseResponse {

    private List<Name> aliases;
    private SceneData data;

    public List<Name> getAliases() {
        return aliases;
    }

    public SceneData getData() {
        return data;
    }

    public static class SceneData {
        /**
         * Tells how the conditions are joined; the JSON carries "and" or "or", and no other value
         * is checked here.
         */
        private String condOper;
        private List<Action> actions;
        private List<Condition> conditions;

        public String getCondOper() {
            return condOper;
        }

        public List<Action> getActions() {
            // A missing JSON array becomes an empty list stored on the object, so callers can
            // iterate or add without a null check, and later calls return that same list.
            if (actions == null) {
                actions = new ArrayList<>();
            }
            return actions;
        }

        public List<Condition> getConditions() {
            if (conditions == null) {
                conditions = new ArrayList<>();
            }
            return conditions;
        }
    }
}
