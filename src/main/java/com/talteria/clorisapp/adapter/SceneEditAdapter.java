/*
 * Lays out a scene editor as one flat list of condition and action sections, made of headers,
 * entries, footers, dividers and notices picked by item types 0 to 8. Condition entries (type 2)
 * and action entries (type 5) share one row layout showing the device name, a "name: value" line
 * and an icon, with edit, remove and long-press hooks. Footers expose an add button. The two
 * header types share a layout: the condition header makes its condition text visible, while the
 * action header hides it. getConditions and getActions pull the typed entries back out of the
 * mixed list.
 */
package com.talteria.clorisapp.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talteria.clorisapp.data.bean.aux.MultiEntity;
import com.talteria.clorisapp.data.bean.response.Action;
import com.talteria.clorisapp.data.bean.response.Condition;
import com.talteria.clorisapp.util.ImageResolver;
import com.zhhjia.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置条件和执行动作的适配器
 */

public class SceneEditAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public SceneEditAdapter(List<MultiItemEntity> data) {
        super(data);
        // Types 0 to 2 form the condition section and 3 to 5 the action section. Header, footer
        // and entry layouts are shared across the sections, so each branch of bindItem must set
        // every view whose content differs between them.
        addItemType(0, R.layout.recycler_item_add_scene_option_header);
        addItemType(1, R.layout.recycler_item_add_scene_option_footer);
        addItemType(2, R.layout.recycler_item_add_scene_option);
        addItemType(3, R.layout.recycler_item_add_scene_option_header);
        addItemType(4, R.layout.recycler_item_add_scene_option_footer);
        addItemType(5, R.layout.recycler_item_add_scene_option);
        // Type 6 is a plain divider. Types 7 and 8 share the notice layout and differ only in the
        // string they set.
        addItemType(6, R.layout.recycler_item_dividing_16dp);
        addItemType(7, R.layout.recycler_item_add_scene_notice);
        addItemType(8, R.layout.recycler_item_add_scene_notice);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case 0: // 条件组头
                if (item instanceof MultiEntity) {
                    MultiEntity condition = (MultiEntity) item;
                    if (condition.getData() instanceof String) {
                        // The header name is fixed to the "if" label, and the String payload fills
                        // the condition text, which is made visible and clickable; type 3 rows set
                        // that same view invisible.
                        helper.setText(R.id.tv_add_scene_option_header_name, R.string.label_if)
                                .setText(R.id.tv_add_scene_option_header_condition, (String) condition.getData())
                                .setVisible(R.id.tv_add_scene_option_header_condition, true)
                                .addOnClickListener(R.id.tv_add_scene_option_header_condition);
                    }
                }
                break;
            case 1: // 条件组尾
                helper.setText(R.id.tv_add_scene_option_footer, R.string.label_add_condition_symbol)
                        .addOnClickListener(R.id.tv_add_scene_option_footer);
                break;
            case 2: // 条件内容
                if (item instanceof Condition) {
                    Condition condition = (Condition) item;
                    String iconType = condition.getIconType();
                    // The second line joins condition name and value name; for example, a
                    // condition named Temperature with value name 26 shows "Temperature: 26".
                    // setGone keeps the edit button visible only when isUnableEdit is false.
                    helper.setText(R.id.tv_major_add_scene_option, condition.getDeviceName())
                            .setText(R.id.tv_minor_add_scene_option, String.format("%s: %s", condition.getConditionName(), condition.getValueName()))
                            .setImageResource(R.id.iv_add_scene_option, ImageResolver.getInstance().getImageResLoggedOrLogo(iconType))
                            .addOnLongClickListener(R.id.group_add_scene_option_main)
                            .addOnClickListener(R.id.tv_add_scene_option_edit).setGone(R.id.tv_add_scene_option_edit, !condition.isUnableEdit())
                            .addOnClickListener(R.id.tv_add_scene_option_remove);
                }
                break;

            case 3: // 动作组头
                if (item instanceof MultiEntity) {
                    MultiEntity condition = (MultiEntity) item;
                    if (condition.getData() instanceof String) {
                        helper.setText(R.id.tv_add_scene_option_header_name, (String) condition.getData());
                    }
                }
                // This runs whether or not the payload is a String, so every action header hides
                // the condition text; a header with a non-String payload is left without its name
                // set.
                helper.setVisible(R.id.tv_add_scene_option_header_condition, false);
                break;
            case 4: // 动作组尾
                helper.setText(R.id.tv_add_scene_option_footer, R.string.label_add_action_symbol)
                        .addOnClickListener(R.id.tv_add_scene_option_footer);
                break;
            case 5: // 动作内容
                if (item instanceof Action) {
                    Action action = (Action) item;
                    // Binds the same views as a condition entry, using the action name and value
                    // instead. The edit button is again shown only when isUnableEdit is false.
                    helper.setText(R.id.tv_major_add_scene_option, action.getDeviceName())
                            .setText(R.id.tv_minor_add_scene_option, String.format("%s: %s", action.getActionName(), action.getValueName()))
                            .setImageResource(R.id.iv_add_scene_option, ImageResolver.getInstance().getImageResLoggedOrLogo(action.getIconType()))
                            .addOnLongClickListener(R.id.group_add_scene_option_main)
                            .addOnClickListener(R.id.tv_add_scene_option_edit).setGone(R.id.tv_add_scene_option_edit, !action.isUnableEdit())
                            .addOnClickListener(R.id.tv_add_scene_option_remove);
                }
                break;
            case 6: // 分割线
                break;
            case 7: // 条件列表的备注
                helper.setText(R.id.tv_add_scene_notice, R.string.label_add_condition_remind);
                break;
            case 8: // 动作列表的备注
                helper.setText(R.id.tv_add_scene_notice, R.string.label_add_action_remind);
                break;
        }
    }

    public List<Action> getActions() {
        List<Action> result = new ArrayList<>();
        for (MultiItemEntity item : getData()) {
            // An item must both report type 5 and be an Action to be returned. Results keep list
            // order, and the list is empty when the action section has no entries.
            if (item.getItemType() == 5 && item instanceof Action) {
                result.add((Action) item);
            }
        }
        return result;
    }

    public List<Condition> getConditions() {
        List<Condition> result = new ArrayList<>();
        for (MultiItemEntity item : getData()) {
            // Same rule as getActions, with type 2 and Condition: an item is returned only if it
            // matches both, and results keep list order.
            if (item.getItemType() == 2 && item instanceof Condition) {
                result.add((Condition) item);
            }
        }
        return result;
    }
}
