/*
 * Lists the songs stored on the device and plays one when its row is tapped. The fragment reads
 * the device Item from its "data" argument and builds a LocalSongsPresenterImpl from it in
 * initData. It then asks that presenter for songs in lazyLoad and shows what comes back through
 * showLocalSongs. Row taps send the song id to the presenter, and every BackgroudMusicEvent
 * message from the event bus goes to the same presenter, so initData must run before lazyLoad, any
 * tap or any event.
 */
package com.talteria.clorisapp.mvp.device.jdmusic.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.talteria.clorisapp.adapter.MusicAdapter;
import com.talteria.clorisapp.base.BaseFragment;
import com.talteria.clorisapp.data.bean.local.BackgroudMusicDevice;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.event.BackgroudMusicEvent;
import com.talteria.clorisapp.mvp.device.jdmusic.contract.JdMusicContract;
import com.talteria.clorisapp.mvp.device.jdmusic.presenter.LocalSongsPresenterImpl;
import com.zhhjia.android.R;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 本地音乐
 */

public class LocalMusicFragment extends BaseFragment implements JdMusicContract.LocalSongsView {

    private Item item;
    private RecyclerView recyclerView;
    private MusicAdapter musicAdapter;
    private LocalSongsPresenterImpl presenter;

    public LocalMusicFragment() {
    }

    @Override
    protected boolean registEventBus() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, item stays null, and that null is what the presenter receives.
        if (getArguments() != null) {
            item = (Item) getArguments().getSerializable("data");
        }
    }

    /**
     * The "data" key must match the key read back in onCreate.
     */
    public static LocalMusicFragment newInstance(Item item) {
        LocalMusicFragment fragment = new LocalMusicFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initAdapter() {
        // The adapter starts with no list; rows appear once showLocalSongs passes one in.
        musicAdapter = new MusicAdapter(null);
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_music_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        musicAdapter.bindToRecyclerView(recyclerView);
    }

    @Override
    protected void initListener() {
        recyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only rows of view type 2 are cast to Song and sent as a command; every other
                // type falls through to default and does nothing. The cast assumes each type 2 row
                // holds a Song.
                int itemViewType = adapter.getItemViewType(position);
                switch (itemViewType) {
                    case 2:
                        //列表点击
                        BackgroudMusicDevice.Song song = (BackgroudMusicDevice.Song) adapter.getData().get(position);
                        presenter.sendCommand(song.getId());
                        break;

                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void initData() {
        presenter = new LocalSongsPresenterImpl(this, item);
    }

    @Override
    protected void lazyLoad() {
        presenter.loadLocalSongs();
    }

    @Override
    protected View getFragmentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_music_list, container, false);
    }

    @Subscribe
    public void onEventMainThread(BackgroudMusicEvent event) {
        String msg = event.getMsg();
        presenter.onMessage(msg);
    }

    @Override
    public <T> com.trello.rxlifecycle.LifecycleTransformer<T> bindToLife() {
        return bindToLifecycle();
    }

    @Override
    public void showLocalSongs(List<BackgroudMusicDevice.Song> songs) {
        musicAdapter.updateSongs(songs);
    }

}
