/*
 * Binds a mixed list of column headers and device entries into a card control panel, drawing each
 * device row either as a live status tile or as a selectable tile depending on panelMode. The
 * constructor maps four view types to layouts, and convert dispatches on the holder's view type,
 * checking the entity class before casting. Device rows go through one shared ItemDeviceParser,
 * which supplies the icon type, pressed flag and status text. panelMode starts at 1002, and
 * setPanelMode changes it and redraws every row, except that 1001 is ignored.
 */
package com.talteria.clorisapp.adapter;

import android.support.v7.widget.CardView;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talteria.clorisapp.data.bean.response.Column;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.bean.response.ItemDeviceParseModel;
import com.talteria.clorisapp.data.model.ItemDeviceParser;
import com.talteria.clorisapp.util.DeviceTypeManager;
import com.talteria.clorisapp.util.ImageResolver;
import com.zhhjia.android.R;

import java.util.List;

public class CardControlPanelAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * Read on every bind: 1002 draws status tiles, and any other value draws checkboxes and type
     * labels.
     */
    private int panelMode;
    /**
     * Created once per adapter and reused for every device row bound.
     */
    private final ItemDeviceParser deviceParser;

    public CardControlPanelAdapter(List<MultiItemEntity> data) {
        super(data);
        // Types 1 and 2 share one layout and one branch in convert; type 3 has a layout but no
        // branch, so it falls to default and nothing is bound.
        addItemType(0, R.layout.recycler_item_card_control_column);
        addItemType(1, R.layout.recycler_item_card_control_panel);
        addItemType(2, R.layout.recycler_item_card_control_panel);
        addItemType(3, R.layout.recycler_item_card_control_empty);

        // Initial mode is 1002, the status view.
        panelMode = 1002;
        deviceParser = new ItemDeviceParser();
    }


    public void setPanelMode(int panelMode) {
        if (panelMode == 1001) {
            // 忽略模式 1001
            return;
        }
        this.panelMode = panelMode;
        // A full redraw is needed because every bound row reads panelMode; without it, visible
        // rows would keep the old mode until rebound.
        notifyDataSetChanged();
    }

    public int getPanelMode() {
        return panelMode;
    }


    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case 0:
                // Only a Column entity is bound; any other entity with type 0 is skipped.
                if (item instanceof Column) {
                    Column column = (Column) item;
                    helper.setText(R.id.tv_card_control_panel_column, column.getName().getZh())
                            .addOnClickListener(R.id.group_card_control_panel_column);
                    // setGone(id, true) shows a view and false removes it, so mode 1002 removes
                    // the checkbox and shows the placeholder in its place, while other modes do
                    // the reverse.
                    if (panelMode == 1002) {
                        helper.setGone(R.id.iv_checkbox_card_control_panel_column, false)
                                .setGone(R.id.view_placeholder_card_control_panel_column, true);
                    } else {
                        helper.setGone(R.id.iv_checkbox_card_control_panel_column, true)
                                .setGone(R.id.view_placeholder_card_control_panel_column, false)
                                .setImageResource(R.id.iv_checkbox_card_control_panel_column, getCheckIcon(column.isSelected()));
                    }
                }
                break;
            case 1:
            case 2:
                if (item instanceof Item) {
                    // The parser result supplies the status icon type, the pressed flag and the
                    // status text used below.
                    ItemDeviceParseModel model = deviceParser.parseItemDeviceStatus((Item) item);
                    final Item deviceItem = (Item) item;

                    // Device checkboxes use the gray unchecked icon, unlike column headers, which
                    // use the plain one.
                    helper.setText(R.id.tv_card_control_panel_name, deviceItem.getName().getZh())
                            .setImageResource(R.id.iv_checkbox_card_control_panel, getGrayCheckIcon(deviceItem.isSelected()))
                            .setImageResource(R.id.iv_card_control_panel_status, ImageResolver.getInstance().getImageResLoggedOrLogo(model.getIconType()))
                            .setText(R.id.tv_card_control_panel_type, DeviceTypeManager.getInstance().getDisplayName(deviceItem.getSceneOptionType(), deviceItem.getProp()));

                    CardView statusGroup = ((CardView) helper.getView(R.id.group_card_control_panel_status));
                    // In status mode the status text is shown only when non-empty, and the detail
                    // point only for non-scene items that have detail.
                    if (panelMode == 1002) {
                        helper.setVisible(R.id.view_card_control_panel_prompt, model.isPressed())
                                .setVisible(R.id.iv_checkbox_card_control_panel, false)
                                .setVisible(R.id.iv_card_control_panel_status, true)
                                .setVisible(R.id.tv_card_control_panel_status, !TextUtils.isEmpty(model.getStatusText()))
                                .setText(R.id.tv_card_control_panel_status, model.getStatusText())
                                .setVisible(R.id.iv_card_control_panel_point, !deviceItem.isScene() && deviceItem.isHasDetail())
                                .setVisible(R.id.iv_card_control_panel_label_new, deviceItem.isNew())
                                .setVisible(R.id.iv_card_control_panel_label_share, !TextUtils.isEmpty(deviceItem.getOriginItem()))
                                .setVisible(R.id.tv_card_control_panel_type, false);
                        // Alpha is reset explicitly because a recycled view may still carry 0.3
                        // from selection mode.
                        statusGroup.setAlpha(1.0f);
                    } else {
                        helper.setVisible(R.id.view_card_control_panel_prompt, false)
                                .setVisible(R.id.iv_checkbox_card_control_panel, true)
                                .setVisible(R.id.iv_card_control_panel_status, false)
                                .setVisible(R.id.tv_card_control_panel_status, false)
                                .setVisible(R.id.iv_card_control_panel_point, false)
                                .setVisible(R.id.iv_card_control_panel_label_new, false)
                                .setVisible(R.id.iv_card_control_panel_label_share, !TextUtils.isEmpty(deviceItem.getOriginItem()))
                                .setVisible(R.id.tv_card_control_panel_type, true);
                        // Hidden devices are dimmed to 0.3 only while selecting.
                        statusGroup.setAlpha(deviceItem.isHidden() ? 0.3f : 1.0f);
                    }
                    // The same listeners are registered in both modes, so the click handler must
                    // consult getPanelMode to decide what a tap means.
                    helper.addOnClickListener(R.id.group_card_control_panel_status)
                            .addOnLongClickListener(R.id.group_card_control_panel_status)
                            .addOnClickListener(R.id.iv_checkbox_card_control_panel)
                            .addOnClickListener(R.id.iv_card_control_panel_point);
                }
                break;
            default:
                break;
        }
    }

    private int getCheckIcon(boolean isChecked) {
        return isChecked ? R.mipmap.ic_checked : R.mipmap.ic_unchecked;
    }

    /**
     * Only the unchecked state differs from getCheckIcon, using a gray variant.
     */
    private int getGrayCheckIcon(boolean isChecked) {
        return isChecked ? R.mipmap.ic_checked : R.mipmap.ic_unchecked_gray;
    }
}
