/*
 * Holds a parser that rebuilds a BackgroudMusicDevice's scene list from a JSON reply, storing each
 * scene as a Song with item type 3, and returns whether the list was touched so the caller knows
 * to redraw.
 */
package com.talteria.clorisapp.mvp.presenter;

import com.talteria.clorisapp.base.BasePresenter;
import com.talteria.clorisapp.data.bean.local.BackgroudMusicDevice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundScenePresenter extends BasePresenter<Object> {

    public static class SceneListParser {
        private BackgroudMusicDevice device;

        public SceneListParser(BackgroudMusicDevice device) {
            this.device = device;
        }

        // Returns true when the response carried a scene list.
        public boolean parseScenes(JSONObject response) throws JSONException {
            boolean shouldRefresh = false;
            // As in the song parser, the key alone triggers the clear, so a value that is not an
            // array empties the scenes and still returns true.
            if (response.has("scenes")) {
                device.getScenes().clear();
                JSONArray scenes = response.optJSONArray("scenes");
                if (scenes != null) {
                    for (int i = 0; i < scenes.length(); i++) {
                        BackgroudMusicDevice.Song scene = new BackgroudMusicDevice.Song();
                        // Scene entries use the same songId and songTitle keys as songs; a missing
                        // one throws after the earlier scenes were already added.
                        String songId = scenes.getJSONObject(i).getString("songId");
                        String songTitle = scenes.getJSONObject(i).getString("songTitle");
                        scene.setId(songId);
                        scene.setTitile(songTitle);
                        scene.setItemType(3);
                        device.getScenes().add(scene);
                    }
                }
                shouldRefresh = true;
            }
            return shouldRefresh;
        }
    }
}
