/*
 * Hosts the background-music screen for one device item. Three tab TextViews switch a non-swiping
 * pager among a play-control page, a local-songs page and a song-list page, and each page is built
 * from the same mItem. initData builds the fragment and tab lists, initAdapter wraps the fragments
 * in a pager adapter, and initView attaches that adapter and highlights the first tab, so these
 * three must run in that order. Tab clicks go to onWidgetClick, which keeps the tab backgrounds
 * and the pager page in step by index. The presenter comes from createPresenter and is asked to
 * load data right after creation.
 */
package com.talteria.clorisapp.mvp.device.jdmusic.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.talteria.clorisapp.adapter.FragmentPagerListAdapter;
import com.talteria.clorisapp.mvp.device.BaseDeviceActivity;
import com.talteria.clorisapp.mvp.device.BaseDevicePresenter;
import com.talteria.clorisapp.mvp.device.jdmusic.contract.JdMusicContract;
import com.talteria.clorisapp.mvp.device.jdmusic.presenter.BackgroundMusicPresenterImpl;
import com.talteria.clorisapp.widget.NoScrollViewPager;
import com.zhhjia.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 背景音乐
 */

public class BackgroudMusicActivity extends BaseDeviceActivity implements JdMusicContract.BackgroundMusicView {

    private FragmentPagerListAdapter pagerAdapter;
    private List<Fragment> fragments;
    private NoScrollViewPager viewPager;
    private List<TextView> tabViews;

    private TextView tabPlay;
    private TextView tabLocal;
    private TextView tabSongList;

    /**
     * Index i pairs with tab i and page i (0 play, 1 local, 2 song list). pressedIcons marks the
     * selected tab and normalIcons restores a tab when it is deselected.
     */
    private int[] pressedIcons = {
            R.drawable.shape_music_left_normal_pressed,
            R.drawable.shape_music_center_pressed,
            R.drawable.shape_music_right_pressed
    };

    private int[] normalIcons = {
            R.drawable.shape_music_left_normal,
            R.drawable.shape_music_center_normal,
            R.drawable.shape_music_right_normal
    };

    @Override
    protected BaseDevicePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The cast holds only while mPresenter is the BackgroundMusicPresenterImpl that
        // initPresenter returns from createPresenter. loadData runs after super.onCreate, so the
        // presenter already exists when it is called.
        super.onCreate(savedInstanceState);
        ((BackgroundMusicPresenterImpl) mPresenter).loadData();

    }

    @Override
    protected void initData() {
        super.initData();
        // The order of these adds fixes the page indices 0, 1 and 2, which onWidgetClick and both
        // icon arrays rely on.
        fragments = new ArrayList<>();
        tabViews = new ArrayList<>();
        fragments.add(MusicPlayFragment.newInstance(mItem));
        fragments.add(LocalMusicFragment.newInstance(mItem));
        fragments.add(SongListFragment.newInstance(mItem));
    }

    @Override
    protected void initView() {
        super.initView();
        tabPlay = (TextView) findViewById(R.id.tv_play);
        tabLocal = (TextView) findViewById(R.id.tv_local);
        tabSongList = (TextView) findViewById(R.id.tv_song_list);
        viewPager = (NoScrollViewPager) findViewById(R.id.vp_music);

        // pagerAdapter is created in initAdapter, so that method must already have run or the
        // pager gets null.
        viewPager.setAdapter(pagerAdapter);
        // With only three pages, a limit of 3 keeps every page alive, so switching tabs never
        // rebuilds a fragment.
        viewPager.setOffscreenPageLimit(3);

        tabViews.add(tabPlay);
        tabViews.add(tabLocal);
        tabViews.add(tabSongList);
        // Only the first tab is marked pressed here; the other two keep their layout background
        // until one of them is selected.
        tabViews.get(0).setBackgroundResource(pressedIcons[0]);
    }

    protected BackgroundMusicPresenterImpl createPresenter() {
        return new BackgroundMusicPresenterImpl(this, mItem);
    }

    @Override
    protected void initAdapter() {
        pagerAdapter = new FragmentPagerListAdapter(getSupportFragmentManager(), fragments);
    }

    @Override
    protected void initListener() {
        tabPlay.setOnClickListener(this);
        tabLocal.setOnClickListener(this);
        tabSongList.setOnClickListener(this);
    }

    @Override
    protected void onWidgetClick(View view) {
        // Example: while on page 2, tapping tv_local gives to = 1. Tab 2 then gets normalIcons[2],
        // tab 1 gets pressedIcons[1], and the pager jumps to page 1 with no scroll animation. An
        // unmatched id leaves to at 0.
        int from = viewPager.getCurrentItem();
        int to = 0;
        switch (view.getId()) {
            case R.id.tv_play:
                to = 0;
                break;

            case R.id.tv_local:
                to = 1;
                break;

            case R.id.tv_song_list:
                to = 2;
                break;
        }
        // Tapping the tab that is already selected returns here and leaves the backgrounds
        // untouched.
        if (from == to) {
            return;
        }
        tabViews.get(from).setBackgroundResource(normalIcons[from]);
        tabViews.get(to).setBackgroundResource(pressedIcons[to]);
        viewPager.setCurrentItem(to, false);
    }

    @Override
    public <T> com.trello.rxlifecycle.LifecycleTransformer<T> bindToLife() {
        return bindToLifecycle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected int getBgResource() {
        return R.drawable.bg_music;
    }

    @Override
    protected boolean isDarkenStatus() {
        return false;
    }

    @Override
    protected boolean isHideHost() {
        return true;
    }

    @Override
    protected int provideContainerView() {
        return R.layout.activity_backgroud_music;
    }
}
