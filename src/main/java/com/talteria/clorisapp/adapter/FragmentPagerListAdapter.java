/*
 * Serves a ViewPager from a list of Fragments given at construction, with FragmentPagerAdapter
 * keeping each created page alive. A null list counts as zero pages, and getFragments returns an
 * empty list instead of null.
 */
package com.talteria.clorisapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentPagerListAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public FragmentPagerListAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // The list is kept by reference, so the caller's later changes to it reach the pager only
        // after notifyDataSetChanged.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Throws for a position outside 0..size-1.
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        return this.fragments == null ? 0 : this.fragments.size();
    }

    public List<Fragment> getFragments() {
        // The empty list for the null case is new on each call and never stored, so items added to
        // it never reach the adapter.
        return this.fragments == null ? new ArrayList<Fragment>() : fragments;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return super.getPageTitle(position);
    }

}
