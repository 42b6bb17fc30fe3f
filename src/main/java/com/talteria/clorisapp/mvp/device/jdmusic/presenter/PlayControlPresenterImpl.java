/*
 * Presenter for playback control. onMessage reads whichever of playState, volume, singer and
 * songTitle a JSON message carries and updates the view for each. The send methods, and setVolume,
 * send a MusicCommands command addressed to this item's device id to the host. Text that is not
 * valid JSON is logged and dropped.
 */
package com.talteria.clorisapp.mvp.device.jdmusic.presenter;

import android.text.TextUtils;

import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.talteria.clorisapp.mvp.device.jdmusic.contract.JdMusicContract;
import com.talteria.clorisapp.protocol.json.MusicCommands;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayControlPresenterImpl extends BaseDevicePresenter<JdMusicContract.PlayControlView>
        implements JdMusicContract.PlayControlPresenter {

    public PlayControlPresenterImpl(JdMusicContract.PlayControlView view, Item item) {
        super(view, item);
    }

    public void onMessage(String msg) {
        try {
            JSONObject object = new JSONObject(msg);
            if (object.has("playState")) {
                String state = object.optString("playState");
                // States "1" and "2" both show as playing; any other value shows as stopped.
                getAttachedView().setPlaying(isPlayingState(state));
            }

            if (object.has("volume")) {
                int volume = object.optInt("volume");
                getAttachedView().setVolume(volume);
            }

            // Missing fields default to empty, so {"songTitle":"A"} alone calls showSongInfo("A",
            // "").
            String singer = "";
            String title = "";
            boolean isSingerChanged = false;

            if (object.has("singer")) {
                singer = object.optString("singer");
                isSingerChanged = true;
            }

            if (object.has("songTitle")) {
                title = object.optString("songTitle");
                isSingerChanged = true;
            }

            if (isSingerChanged) {
                getAttachedView().showSongInfo(title, singer);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendPreviousCommand() {
        sendToHost(MusicCommands.previous(mItem.getDeviceId()));
    }

    public void sendPauseCommand() {
        sendToHost(MusicCommands.pause(mItem.getDeviceId()));
    }

    public void sendPlayCommand() {
        sendToHost(MusicCommands.play(mItem.getDeviceId()));
    }

    public void sendNextCommand() {
        sendToHost(MusicCommands.next(mItem.getDeviceId()));
    }


    /**
     * Sends the requested volume only; the view changes when the host reports a volume back
     * through onMessage.
     */
    public void setVolume(int volume) {
        sendToHost(MusicCommands.setVolume(volume, mItem.getDeviceId()));
    }

    /**
     * Null-safe comparison, so a null state counts as not playing.
     */
    private boolean isPlayingState(String state) {
        return TextUtils.equals(state, "1") || TextUtils.equals(state, "2");
    }
}
