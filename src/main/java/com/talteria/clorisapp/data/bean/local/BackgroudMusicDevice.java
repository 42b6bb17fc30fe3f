/*
 * Holds a music device's local songs, its scenes and a mode value. Both lists are created once,
 * never replaced, and returned by reference, so callers fill and clear them directly. Song is the
 * entry type used in both lists.
 */
package com.talteria.clorisapp.data.bean.local;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 背景音乐设备的本地状态：本地歌曲、情景列表和播放模式
 */
public class BackgroudMusicDevice {

    private final List<Song> localSongs = new ArrayList<>();
    private final List<Song> scenes = new ArrayList<>();
    private int mode;

    public List<Song> getLocalSongs() {
        return localSongs;
    }

    public List<Song> getScenes() {
        return scenes;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * 一首歌或一个情景，itemType 2 为本地歌曲，3 为情景
     */
    public static class Song implements MultiItemEntity {
        private String id;
        private String titile;
        private int itemType;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitile() {
            return titile;
        }

        public void setTitile(String titile) {
            this.titile = titile;
        }

        @Override
        public int getItemType() {
            return itemType;
        }

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }

        /**
         * Two entries are equal only when class, itemType, id and titile all match, and a null
         * field equals only null. A song and a scene with the same id and titile are therefore
         * different.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Song song = (Song) o;

            if (itemType != song.itemType) return false;
            if (id != null ? !id.equals(song.id) : song.id != null) return false;
            return titile != null ? titile.equals(song.titile) : song.titile == null;
        }

        @Override
        public int hashCode() {
            int result = id != null ? id.hashCode() : 0;
            result = 31 * result + (titile != null ? titile.hashCode() : 0);
            result = 31 * result + itemType;
            return result;
        }
    }
}
