/*
 * Keeps a single selected index over a fixed list of 60 icon file names and uploads a chosen name
 * to a device. toggleSelection flips selected flags in the caller's list and asks the view to
 * redraw each changed position; confirmSelection rebuilds the list, marks the kept index and hands
 * the list to the view; uploadIcon sends the name as a custom key's value. selectedIndex is the
 * only state kept between calls, and it indexes buildIconList's order, so lists given to
 * toggleSelection must follow that order.
 */
package com.talteria.clorisapp.mvp.presenter;

import com.talteria.clorisapp.base.BasePresenter;
import com.talteria.clorisapp.data.bean.aux.SelectEntity;
import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.data.bean.response.CustomKey;
import com.talteria.clorisapp.mvp.contract.IconPickerContract;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.remote.device.DeviceRepository;
import com.talteria.clorisapp.util.common.AppContext;
import com.zhhjia.android.R;

import java.util.ArrayList;
import java.util.List;

public class IconSelectPresenter extends BasePresenter<IconPickerContract.IconPickerView> {

    /**
     * -1 means nothing is selected; any other value is a position, which confirmSelection reads
     * from a 60-entry list, so it must stay within 0 to 59.
     */
    private int selectedIndex;

    public IconSelectPresenter(IconPickerContract.IconPickerView iconPickerView) {
        attachView(iconPickerView);
        // Starting at -1 sends the first toggleSelection call into its nothing-selected branch.
        selectedIndex = -1;
    }

    /**
     * Builds a fresh list on every call and marks the item at selectedIndex in it, so the
     * shown list matches the kept selection.
     */
    public void confirmSelection() {
        List<SelectEntity<String>> results = buildIconList();
        // The guard keeps get from being called with -1, which would throw
        // IndexOutOfBoundsException.
        if (selectedIndex != -1) {
            results.get(selectedIndex).setSelected(true);
        }
        getAttachedView().showItems(results);
        getAttachedView().hide();
    }

    public void uploadIcon(String deviceId, CustomKey ck, final String iconName) {
        // Progress is shown before the request, and both callbacks hide it first, so it closes
        // whatever the outcome.
        getAttachedView().showProgress(AppContext.getContext().getString(R.string.progress_set_icon_msg));
        // The custom key's id names the target and iconName is the value; iconName is final
        // because the success callback reads it.
        DeviceRepository.DeviceRepositoryFactory.create().sendCommandWithValue(deviceId, ck.getCustomKeyId(), iconName)
                .compose(getAttachedView().bindToLife())
                .subscribe(new CallbackSubscriber<>(new ResultCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        getAttachedView().hideProgress();
                        // The view gets the name that was sent; nothing is read from the response.
                        getAttachedView().showUploadedIcon(iconName);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        getAttachedView().hideProgress();
                        getAttachedView().showUploadError();
                    }
                }));
    }

    // Single selection: tapping the selected item clears it, tapping another moves the selection.
    public void toggleSelection(List<SelectEntity<String>> items, int position) {
        if (selectedIndex == -1) {
            selectedIndex = position;
            // position must be a valid index into items; the same index is later used against
            // buildIconList in confirmSelection.
            items.get(position).setSelected(true);
            getAttachedView().showSelection(position);
        } else if (selectedIndex == position) {
            selectedIndex = -1;
            items.get(position).setSelected(false);
            getAttachedView().showSelection(position);
        } else {
            // The old index is saved before selectedIndex changes so its item can still be cleared
            // and redrawn. Example: selectedIndex 3 and position 7 set item 3 false, redraw 3, set
            // item 7 true, redraw 7, and leave selectedIndex at 7.
            int lastIndex = selectedIndex;
            selectedIndex = position;
            items.get(lastIndex).setSelected(false);
            getAttachedView().showSelection(lastIndex);
            items.get(position).setSelected(true);
            getAttachedView().showSelection(position);
        }
    }

    /**
     * Returns -1 when nothing is selected.
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Each call creates new entries, so selected flags set by toggleSelection do not carry over;
     * only selectedIndex does. Order matters: inserting or moving an entry shifts which icon a
     * stored index points at.
     */
    private List<SelectEntity<String>> buildIconList() {
        List<SelectEntity<String>> icons = new ArrayList<>();

        icons.add(new SelectEntity<>("customir_0.png"));
        icons.add(new SelectEntity<>("customir_1.png"));
        icons.add(new SelectEntity<>("customir_2.png"));
        icons.add(new SelectEntity<>("customir_3.png"));
        icons.add(new SelectEntity<>("customir_3d.png"));
        icons.add(new SelectEntity<>("customir_4.png"));
        icons.add(new SelectEntity<>("customir_5.png"));
        icons.add(new SelectEntity<>("customir_6.png"));
        icons.add(new SelectEntity<>("customir_7.png"));
        icons.add(new SelectEntity<>("customir_8.png"));
        icons.add(new SelectEntity<>("customir_9.png"));
        icons.add(new SelectEntity<>("customir_default.png"));
        icons.add(new SelectEntity<>("customir_add.png"));
        icons.add(new SelectEntity<>("customir_back.png"));
        icons.add(new SelectEntity<>("customir_broadcast.png"));
        icons.add(new SelectEntity<>("customir_calculator.png"));
        icons.add(new SelectEntity<>("customir_change_air.png"));
        icons.add(new SelectEntity<>("customir_colder.png"));
        icons.add(new SelectEntity<>("customir_collection.png"));
        icons.add(new SelectEntity<>("customir_cut.png"));
        icons.add(new SelectEntity<>("customir_delete.png"));
        icons.add(new SelectEntity<>("customir_display.png"));
        icons.add(new SelectEntity<>("customir_flash.png"));
        icons.add(new SelectEntity<>("customir_frame1.png"));
        icons.add(new SelectEntity<>("customir_frame2.png"));
        icons.add(new SelectEntity<>("customir_hashtag.png"));
        icons.add(new SelectEntity<>("customir_health.png"));
        icons.add(new SelectEntity<>("customir_hotter.png"));
        icons.add(new SelectEntity<>("customir_left_right.png"));
        icons.add(new SelectEntity<>("customir_light.png"));
        icons.add(new SelectEntity<>("customir_loop.png"));
        icons.add(new SelectEntity<>("customir_mail.png"));
        icons.add(new SelectEntity<>("customir_mainpage.png"));
        icons.add(new SelectEntity<>("customir_manual.png"));
        icons.add(new SelectEntity<>("customir_menu.png"));
        icons.add(new SelectEntity<>("customir_next.png"));
        icons.add(new SelectEntity<>("customir_pause.png"));
        icons.add(new SelectEntity<>("customir_play.png"));
        icons.add(new SelectEntity<>("customir_power.png"));
        icons.add(new SelectEntity<>("customir_previous.png"));
        icons.add(new SelectEntity<>("customir_pure.png"));
        icons.add(new SelectEntity<>("customir_ratio.png"));
        icons.add(new SelectEntity<>("customir_saving.png"));
        icons.add(new SelectEntity<>("customir_search.png"));
        icons.add(new SelectEntity<>("customir_setting.png"));
        icons.add(new SelectEntity<>("customir_share.png"));
        icons.add(new SelectEntity<>("customir_shared.png"));
        icons.add(new SelectEntity<>("customir_skin.png"));
        icons.add(new SelectEntity<>("customir_sleep.png"));
        icons.add(new SelectEntity<>("customir_slow_down.png"));
        icons.add(new SelectEntity<>("customir_socket.png"));
        icons.add(new SelectEntity<>("customir_sound_effect.png"));
        icons.add(new SelectEntity<>("customir_speed_up.png"));
        icons.add(new SelectEntity<>("customir_stock.png"));
        icons.add(new SelectEntity<>("customir_strong.png"));
        icons.add(new SelectEntity<>("customir_up_down.png"));
        icons.add(new SelectEntity<>("customir_volume_add.png"));
        icons.add(new SelectEntity<>("customir_volume_reduce.png"));
        icons.add(new SelectEntity<>("customir_weather.png"));
        icons.add(new SelectEntity<>("customir_wind_speed.png"));
        return icons;
    }
}
