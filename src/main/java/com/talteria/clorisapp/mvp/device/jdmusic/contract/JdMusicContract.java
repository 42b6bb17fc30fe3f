/*
 * View and presenter pairs for the background music device screens: play control, local songs,
 * scenes, and the background music container. The play control, local songs and scenes presenters
 * share BaseMusicPresenter, while the container presenter extends DevicePresenter directly.
 */
package com.talteria.clorisapp.mvp.device.jdmusic.contract;

import com.talteria.clorisapp.data.bean.local.BackgroudMusicDevice;
import com.talteria.clorisapp.mvp.device.DevicePresenter;
import com.talteria.clorisapp.mvp.device.DeviceView;

import java.util.List;

public interface JdMusicContract {
    interface PlayControlView extends DeviceView {
        void showSongInfo(String title, String singer);

        void setPlaying(boolean isPlaying);

        void setVolume(int volume);
    }

    interface BaseMusicPresenter extends DevicePresenter {

    }

    interface PlayControlPresenter extends BaseMusicPresenter {

    }

    interface LocalSongsView extends DeviceView {
        void showLocalSongs(List<BackgroudMusicDevice.Song> songs);
    }

    interface LocalSongsPresenter extends BaseMusicPresenter {

    }

    interface ScenesView extends DeviceView {
        /**
         * Scenes arrive as Song objects too; the scenes parser marks them with item type 3.
         */
        void showScenes(List<BackgroudMusicDevice.Song> songs);
    }

    interface ScenesPresenter extends BaseMusicPresenter {

    }

    interface BackgroundMusicView extends DeviceView {

    }

    interface BackgroundMusicPresenter extends DevicePresenter {

    }
}
