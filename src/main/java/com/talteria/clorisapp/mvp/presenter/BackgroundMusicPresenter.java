/*
 * Holds a parser that copies a device's JSON reply into a BackgroudMusicDevice: the local song
 * list is rebuilt from the response array and the mode is overwritten. The boolean result tells
 * the caller whether either was touched, so it knows to redraw.
 */
package com.talteria.clorisapp.mvp.presenter;

import com.talteria.clorisapp.base.BasePresenter;
import com.talteria.clorisapp.data.bean.local.BackgroudMusicDevice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundMusicPresenter extends BasePresenter<Object> {

    public static class SongListParser {
        private BackgroudMusicDevice device;

        public SongListParser(BackgroudMusicDevice device) {
            this.device = device;
        }

        // Returns true when the response carried local songs or a mode.
        public boolean parseLocalSongs(JSONObject response) throws JSONException {
            boolean shouldRefresh = false;
            // The key's presence alone clears the list and returns true, so a null or non-array
            // value leaves the device with no local songs.
            if (response.has("local-songs")) {
                device.getLocalSongs().clear();
                JSONArray localSongs = response.optJSONArray("local-songs");
                if (localSongs != null) {
                    for (int i = 0; i < localSongs.length(); i++) {
                        BackgroudMusicDevice.Song song = new BackgroudMusicDevice.Song();
                        // A missing songId or songTitle throws JSONException after the clear,
                        // leaving only the songs added before that entry.
                        String songId = localSongs.getJSONObject(i).getString("songId");
                        String songTitle = localSongs.getJSONObject(i).getString("songTitle");
                        song.setId(songId);
                        song.setTitile(songTitle);
                        song.setItemType(2);
                        device.getLocalSongs().add(song);
                    }
                }
                shouldRefresh = true;
            }

            if (response.has("mode")) {
                device.setMode(response.optInt("mode"));
                shouldRefresh = true;
            }
            return shouldRefresh;
        }
    }
}
