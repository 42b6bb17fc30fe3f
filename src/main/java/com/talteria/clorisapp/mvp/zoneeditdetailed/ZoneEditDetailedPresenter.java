/*
 * Validates and carries out zone create, update and delete requests for the zone editing screen,
 * and supplies its fixed list of background choices. Each request path shows progress, runs a
 * ZoneService call bound to the view's lifecycle, and on success updates the AccountManager zone
 * cache, posts the matching ReloadZoneEvent, hides progress and closes the screen. On failure it
 * only hides progress, leaving the screen open with the user's input.
 */
package com.talteria.clorisapp.mvp.zoneeditdetailed;

import android.text.TextUtils;

import com.talteria.clorisapp.adapter.ZoneEditDetailAdapter;
import com.talteria.clorisapp.base.BasePresenter;
import com.talteria.clorisapp.data.bean.response.BaseResponse;
import com.talteria.clorisapp.data.bean.response.Zone;
import com.talteria.clorisapp.data.event.ReloadZoneEvent;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.remote.device.ZoneService;
import com.talteria.clorisapp.util.LanguageHelper;
import com.zhhjia.android.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ZoneEditDetailedPresenter extends BasePresenter<ZoneEditDetailedContract.View2> implements ZoneEditDetailedContract.Presenter {

    private ZoneService zoneRepository;
    /**
     * Eight choices: each key is the image file name sent to the server, and each drawable is its
     * thumbnail. List order is grid order, and index 0 is the default for a new zone.
     */
    private List<ZoneEditDetailAdapter.ZoneBgEntity> backgrounds;

    public ZoneEditDetailedPresenter(ZoneEditDetailedContract.View2 attachView){
        this.attachView(attachView);
        this.zoneRepository = ZoneService.Factory.create();
        this.backgrounds = new ArrayList<>();
        this.backgrounds.add(new ZoneEditDetailAdapter.ZoneBgEntity("talteria_zone_01.jpg",R.drawable.img_home_bg_thumb_01));
        this.backgrounds.add(new ZoneEditDetailAdapter.ZoneBgEntity("talteria_zone_02.jpg",R.drawable.img_home_bg_thumb_02));
        this.backgrounds.add(new ZoneEditDetailAdapter.ZoneBgEntity("talteria_zone_03.jpg",R.drawable.img_home_bg_thumb_03));
        this.backgrounds.add(new ZoneEditDetailAdapter.ZoneBgEntity("talteria_zone_04.jpg",R.drawable.img_home_bg_thumb_04));
        this.backgrounds.add(new ZoneEditDetailAdapter.ZoneBgEntity("talteria_zone_05.jpg",R.drawable.img_home_bg_thumb_05));
        this.backgrounds.add(new ZoneEditDetailAdapter.ZoneBgEntity("talteria_zone_06.jpg",R.drawable.img_home_bg_thumb_06));
        this.backgrounds.add(new ZoneEditDetailAdapter.ZoneBgEntity("talteria_zone_07.jpg",R.drawable.img_home_bg_thumb_07));
        this.backgrounds.add(new ZoneEditDetailAdapter.ZoneBgEntity("talteria_zone_08.jpg",R.drawable.img_home_bg_thumb_08));
    }

    public List<ZoneEditDetailAdapter.ZoneBgEntity> getBackgrounds() {
        return backgrounds;
    }

    /**
     * Checks run in this order: an empty name shows a toast; a null zone creates; a changed name
     * or image updates; otherwise the screen closes with no request. Example: editing a zone while
     * keeping its shown name and image 03 makes isZoneChanged false, so it just closes.
     */
    public void saveZone(final Zone zone, final String name, final String image){
        if(TextUtils.isEmpty(name)){
            getAttachedView().showShortToast("区域名称不能为空");
        } else if(zone == null){
            // 保存新增的Zone
            getAttachedView().showProgress("");
            // The last argument is true only when AccountManager holds no zones yet.
            zoneRepository.getZoneCover(name,image, AccountManager.getInstance().getZones2().size() == 0)
                    .compose(getAttachedView().bindToLife())
                    .subscribe(new CallbackSubscriber(new ResultCallback<Zone>() {
                        @Override
                        public void onSuccess(Zone data) {
                            // The returned zone is filled with the locally chosen image and name
                            // before it is cached and the add event is posted.
                            data.fillZoneMessage(image, name);
                            AccountManager.getInstance().addZone(data);
                            EventBus.getDefault().post(ReloadZoneEvent.addEvent());
                            getAttachedView().hideProgress();
                            getAttachedView().close();
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            getAttachedView().hideProgress();
                        }
                    }));
        } else if(isZoneChanged(zone,image,name)){
            //如果有数据发生改变更新Zone
            getAttachedView().showProgress("");
            zoneRepository.updateZone(zone.getId(), name, image)
                    .compose(getAttachedView().bindToLife())
                    .subscribe(new CallbackSubscriber(new ResultCallback<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse obj) {
                    // The cached Zone is changed in place only after the server accepts the
                    // update; the name is stored through LanguageHelper.toName rather than as
                    // typed.
                    zone.setName(LanguageHelper.toName(name));
                    zone.setImage(image);
                    AccountManager.getInstance().updateZone(zone);
                    EventBus.getDefault().post(ReloadZoneEvent.modifyEvent());
                    getAttachedView().hideProgress();
                    getAttachedView().close();
                }

                @Override
                public void onFailure(Throwable e) {
                    getAttachedView().hideProgress();
                }
            }));
        }else{
            // Nothing differs from the stored zone, so no request is sent.
            getAttachedView().close();
        }
    }

    /**
     * The zone must be non-null; the view calls this only in edit mode.
     */
    public void deleteZone(final Zone zone){
        getAttachedView().showProgress("");
        // Sends a one-element id array built from this zone's id.
        zoneRepository.getZonesByIds(new String[]{zone.getId()})
                .compose(getAttachedView().bindToLife())
                .subscribe(new CallbackSubscriber(new ResultCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse data) {
                AccountManager.getInstance().removeZone(zone);
                EventBus.getDefault().post(ReloadZoneEvent.removeEvent());
                getAttachedView().hideProgress();
                getAttachedView().close();
            }

            @Override
            public void onFailure(Throwable e) {
                getAttachedView().hideProgress();
            }
        }));
    }

    /**
     * The stored name is localized before comparing, so a name left untouched in the edit text
     * counts as unchanged; a difference in either field triggers an update.
     */
    private boolean isZoneChanged(Zone zone, String newImage, String newName){
        return !TextUtils.equals(newName, LanguageHelper.localize(zone.getName())) ||
                !TextUtils.equals(newImage,zone.getImage());
    }
}
