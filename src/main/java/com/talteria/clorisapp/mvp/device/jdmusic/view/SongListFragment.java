/*
 * Lists scenes for the device as song-style rows and runs one when its row is tapped. The device
 * Item arrives in the "data" argument, and initData builds a ScenesPresenterImpl from it. lazyLoad
 * asks that presenter to query scenes, and the results come back through showScenes into the
 * shared MusicAdapter. Row taps pass the row's id to executeScene, and BackgroudMusicEvent
 * messages go to the same presenter, so initData must run before lazyLoad, any tap or any event.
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
import com.talteria.clorisapp.mvp.device.jdmusic.presenter.ScenesPresenterImpl;
import com.zhhjia.android.R;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class SongListFragment extends BaseFragment implements JdMusicContract.ScenesView {

    private Item item;
    private RecyclerView recyclerView;
    private MusicAdapter musicAdapter;
    private ScenesPresenterImpl presenter;

    public SongListFragment() {
    }

    @Override
    protected boolean registEventBus() {
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, item stays null and is passed as is to the presenter.
        if (getArguments() != null) {
            item = (Item) getArguments().getSerializable("data");
        }
    }

    public static SongListFragment newInstance(Item item) {
        SongListFragment fragment = new SongListFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initAdapter() {
        // The adapter starts empty; rows appear once showScenes passes a list in.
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
                //列表点击
                BackgroudMusicDevice.Song song = (BackgroudMusicDevice.Song) adapter.getData().get(position);
                presenter.executeScene(song.getId());
            }
        });
    }

    @Override
    protected void initData() {
        presenter = new ScenesPresenterImpl(this, item);
    }

    @Override
    protected void lazyLoad() {
        presenter.queryScenes();
    }

    @Override
    protected View getFragmentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_music_list, container, false);
    }

    @Subscribe
    public void onEventMainThread(BackgroudMusicEvent event) {
        // Each message goes to the presenter unread. Because no threadMode is given, EventBus
        // delivers this call on the posting thread.
        String msg = event.getMsg();
        presenter.onMessage(msg);
    }


    @Override
    public <T> com.trello.rxlifecycle.LifecycleTransformer<T> bindToLife() {
        return bindToLifecycle();
    }

    @Override
    public void showScenes(List<BackgroudMusicDevice.Song> songs) {
        // Scenes arrive as the Song type, so the same MusicAdapter draws them as music rows.
        musicAdapter.updateSongs(songs);
    }
}
