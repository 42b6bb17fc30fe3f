/*
 * Turns the points of a scene's conditions and actions into a JSON array of lines, each a
 * two-element array holding a start point and an end point. A null condition list selects free
 * mode, where the actions are simply chained. A non-null list selects trigger mode. There, perform
 * chooses between one chain through conditions and actions, or a link from each condition to the
 * first action. Empty condition or action lists in trigger mode give an empty array.
 */
package com.talteria.clorisapp.data.model;

import com.talteria.clorisapp.data.bean.response.Action;
import com.talteria.clorisapp.data.bean.response.Condition;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SceneProcess {

    public static JSONArray parsePoints2Lines(List<Condition> conditions, List<Action> actions, boolean perform) {
        JSONArray lines = new JSONArray();
        if (conditions == null) {
            // 随意模式
            if (actions.size() == 1) {
                // 只有一条，自动补充起点
                JSONArray line = new JSONArray();
                line.put(new String("0000000000000000/0:0"));
                line.put(actions.get(0).getPoint());
                lines.put(line);
            } else {
                // Starting at index 1 joins each action to the one before it: actions A, B, C give
                // [A, B] and [B, C].
                for (int i = 0; i < actions.size(); i++) {
                    if (i < 1) {
                        continue;
                    }
                    JSONArray line = new JSONArray();
                    line.put(actions.get(i - 1).getPoint());
                    line.put(actions.get(i).getPoint());
                    lines.put(line);
                }
            }
        } else {
            if (conditions.size() == 0) {
            } else {
                // 触发模式
                if (actions.size() == 0) {
                } else {
                    if (perform) {
                        // 连锁
                        List<String> points = new ArrayList<>();
                        for (Condition condition : conditions) {
                            points.add(condition.getPoint());
                        }
                        for (Action action : actions) {
                            points.add(action.getPoint());
                        }
                        for (int i = 0; i < points.size(); i++) {
                            if(i<1){
                                continue;
                            }
                            JSONArray line = new JSONArray();
                            line.put(points.get(i - 1));
                            line.put(points.get(i));
                            lines.put(line);
                        }
                    } else {
                        // 并行
                        for (int i = 0; i < conditions.size(); i++) {
                            JSONArray line = new JSONArray();
                            line.put(conditions.get(i).getPoint());
                            line.put(actions.get(0).getPoint());
                            lines.put(line);
                        }

                        if (actions.size() > 1) {
                            for (int i = 0; i < actions.size(); i++) {
                                if (i < 1) {
                                    continue;
                                }
                                JSONArray line = new JSONArray();
                                line.put(actions.get(i - 1).getPoint());
                                line.put(actions.get(i).getPoint());
                                lines.put(line);
                            }
                        }
                    }
                }
            }

        }
        return lines;
    }

}
