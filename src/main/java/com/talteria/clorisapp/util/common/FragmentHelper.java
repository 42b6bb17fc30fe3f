/*
 * Adds a list of fragments to one container in a single transaction and hides all but one. Screens
 * can then be switched with show and hide instead of replace.
 */
package com.talteria.clorisapp.util.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

/**
 * Fragment 加载工具
 */
public class FragmentHelper {

    /**
     * 把所有 fragment 加入容器，只显示 shownIndex 对应的那个
     */
    public static void loadFragments(FragmentManager manager, List<Fragment> fragments, int containerId, int shownIndex) {
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            // Each fragment is tagged with its class name, so two fragments of the same class
            // share a tag.
            transaction.add(containerId, fragment, fragment.getClass().getName());
            // A shownIndex outside the list range hides every fragment.
            if (i != shownIndex) {
                transaction.hide(fragment);
            }
        }
        transaction.commit();
    }
}
