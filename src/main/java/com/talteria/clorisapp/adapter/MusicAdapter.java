/*
 * Lists background music albums and songs, where type 1 is a header row and types 2 and 3 are body
 * rows. updateSongs replaces the list only when the new songs are not already all present.
 */
package com.talteria.clorisapp.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talteria.clorisapp.data.bean.local.BackgroudMusicDevice.Song;
import com.zhhjia.android.R;

import java.util.List;
import java.util.Locale;

/**
 * 背景音乐专辑及歌曲列表适配器
 **/

public class MusicAdapter extends BaseMultiItemQuickAdapter<Song, BaseViewHolder> {

    public MusicAdapter(List<Song> data) {
        super(data);
        // Types 2 and 3 share one body layout and one branch in convert.
        addItemType(1, R.layout.recycler_music_list_header_item);
        addItemType(2, R.layout.recycler_music_list_body_item);
        addItemType(3, R.layout.recycler_music_list_body_item);

    }

    @Override
    protected void convert(BaseViewHolder helper, Song item) {
        convertSong(helper, item);
    }

    protected void convertSong(BaseViewHolder helper, Song item) {
        switch (helper.getItemViewType()) {
            case 1:
                helper.setText(R.id.tv_music_mode_name, item.getTitile())
                        .addOnClickListener(R.id.group_music_header);
                break;
            case 2:
            case 3:
                // The number is the row's adapter position, padded to two digits; position 5 with
                // title A gives "05 A", and 100 gives "100". Header rows count toward the
                // position.
                helper.setText(R.id.tv_music_name, String.format(Locale.CHINA, "%02d %s", helper.getAdapterPosition(), item.getTitile()))
                        .addOnClickListener(R.id.group_music_body);
                break;
            default:
                break;
        }
    }

    /**
     * 歌曲列表刷新时，使用此方法进行数据替换
     */
    public void updateSongs(List<Song> newSongs) {
        // containsAll compares by equals, so any list whose songs are all already present is
        // ignored, including an empty one.
        if (getData().containsAll(newSongs)) {
            // 数据未更新，忽略事件
            return;
        }
        // Replaces the whole data list and redraws it.
        setNewData(newSongs);
    }
}
