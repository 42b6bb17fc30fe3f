/*
 * Presenter for music scenes. queryScenes asks the host for the scene list. onMessage rebuilds
 * that list through ScenesParser whenever a reply has a "scenes" key, then shows it. executeScene
 * plays a scene by sending its id as a song to play. Text that is not valid JSON is logged and
 * dropped.
 */
package com.talteria.clorisapp.mvp.device.jdmusic.presenter;

import com.talteria.clorisapp.data.bean.local.BackgroudMusicDevice;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.talteria.clorisapp.mvp.device.jdmusic.contract.JdMusicContract;
import com.talteria.clorisapp.protocol.json.MusicCommands;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScenesPresenterImpl extends BaseDevicePresenter<JdMusicContract.ScenesView>
        implements JdMusicContract.ScenesPresenter {

    private final BackgroudMusicDevice device = new BackgroudMusicDevice();
    private final ScenesParser parser;

    public ScenesPresenterImpl(JdMusicContract.ScenesView view, Item item) {
        super(view, item);
        this.parser = new ScenesParser(device);
    }

    public void queryScenes() {
        sendToHost(MusicCommands.getScenes(mItem.getDeviceId()));
    }

    public void onMessage(String msg) {
        try {
            JSONObject object = new JSONObject(msg);
            // Messages without "scenes" are ignored entirely, so the view keeps the list it
            // already has.
            if (object.has("scenes")) {
                parser.parseScenes(object);
                // The device's own list is passed without copying, so the next parse clears and
                // refills the same list the view received.
                getAttachedView().showScenes(device.getScenes());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void executeScene(String sceneId) {
        sendToHost(MusicCommands.playSong(sceneId, mItem.getDeviceId()));
    }

    public static class ScenesParser {

        private BackgroudMusicDevice device;

        public ScenesParser(BackgroudMusicDevice device) {
            this.device = device;
        }

        /**
         * Always clears first; a missing or non-array "scenes" value leaves the list empty, and an
         * entry without songId or songTitle throws after earlier entries were added.
         */
        public void parseScenes(JSONObject object) throws JSONException {
            device.getScenes().clear();
            JSONArray scenes = object.optJSONArray("scenes");
            if (scenes != null) {
                for (int i = 0; i < scenes.length(); i++) {
                    BackgroudMusicDevice.Song song = new BackgroudMusicDevice.Song();
                    String id = scenes.getJSONObject(i).getString("songId");
                    String title = scenes.getJSONObject(i).getString("songTitle");
                    song.setId(id);
                    song.setTitile(title);
                    // Item type 3 marks scenes; local songs use 2.
                    song.setItemType(3);
                    device.getScenes().add(song);
                }
            }
        }
    }
}
