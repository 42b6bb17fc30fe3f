/*
 * Presenter for the local songs list. loadLocalSongs asks the host for the song list. onMessage
 * parses each JSON reply through LocalSongsParser into this presenter's own BackgroudMusicDevice
 * and, when the parser reports a change, hands the view a copy of the songs. sendCommand sets the
 * playlist to a chosen song id. Text that is not valid JSON is logged and dropped.
 */
package com.talteria.clorisapp.mvp.device.jdmusic.presenter;

import com.talteria.clorisapp.data.bean.local.BackgroudMusicDevice;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.talteria.clorisapp.mvp.device.jdmusic.contract.JdMusicContract;
import com.talteria.clorisapp.protocol.json.MusicCommands;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalSongsPresenterImpl extends BaseDevicePresenter<JdMusicContract.LocalSongsView>
        implements JdMusicContract.LocalSongsPresenter {

    /**
     * Owned by this presenter and shared with the parser, which writes into it.
     */
    private final BackgroudMusicDevice device = new BackgroudMusicDevice();
    private final LocalSongsParser parser;

    public LocalSongsPresenterImpl(JdMusicContract.LocalSongsView view, Item item) {
        super(view, item);
        parser = new LocalSongsParser(device);
    }

    public void loadLocalSongs() {
        sendToHost(MusicCommands.getLocalSongs(mItem.getDeviceId()));
    }

    public void onMessage(String msg) {
        try {
            JSONObject object = new JSONObject(msg);
            // A change in mode alone also triggers a refresh of the list shown.
            if (parser.parse(object)) {
                notifyLocalSongs();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendCommand(String songId) {
        sendToHost(MusicCommands.setPlaylist(songId, mItem.getDeviceId()));
    }

    private void notifyLocalSongs() {
        // A copy, so the list the view holds is not cleared when the next reply is parsed.
        List<BackgroudMusicDevice.Song> songs = new ArrayList<>();
        songs.addAll(device.getLocalSongs());
        getAttachedView().showLocalSongs(songs);
    }

    public static class LocalSongsParser {

        private BackgroudMusicDevice device;

        public LocalSongsParser(BackgroudMusicDevice device) {
            this.device = device;
        }

        /**
         * Returns true when the object has "local-songs" or "mode". For example, {"mode":1} sets
         * the mode to 1 and returns true with the songs untouched. A "local-songs" value that is
         * not an array clears the list and still returns true. An entry without songId or
         * songTitle throws, leaving the songs added before it in place.
         */
        public boolean parse(JSONObject object) throws JSONException {
            boolean changed = false;

            if (object.has("local-songs")) {
                device.getLocalSongs().clear();
                JSONArray LocalSongs = object.optJSONArray("local-songs");
                if (LocalSongs != null) {
                    for (int i = 0; i < LocalSongs.length(); i++) {
                        BackgroudMusicDevice.Song song = new BackgroudMusicDevice.Song();
                        String id = LocalSongs.getJSONObject(i).getString("songId");
                        String title = LocalSongs.getJSONObject(i).getString("songTitle");
                        song.setId(id);
                        song.setTitile(title);
                        // Item type 2 marks local songs; the scenes parser uses 3.
                        song.setItemType(2);
                        device.getLocalSongs().add(song);
                    }
                }
                changed = true;
            }


            if (object.has("mode")) {
                device.setMode(object.optInt("mode"));
                changed = true;
            }

            return changed;
        }
    }
}
