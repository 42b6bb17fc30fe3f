/*
 * Serves a ViewPager from a list of Fragments through FragmentStatePagerAdapter, which may destroy
 * off-screen pages and keep only their saved state. getItemPosition makes the pager rebuild its
 * pages after each data change.
 */
package com.talteria.clorisapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import java.util.List;

public class FragmentStateListAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;

    public FragmentStateListAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // The list is held by reference, so edits by the caller show up after
        // notifyDataSetChanged.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list yields zero pages, not an exception.
        return this.fragments == null ? 0 : this.fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // every page is recreated on notifyDataSetChanged
        return PagerAdapter.POSITION_NONE;
    }

}
