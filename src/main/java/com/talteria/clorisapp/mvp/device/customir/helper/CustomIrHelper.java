/*
 * Holds two separate ordered lists of CustomKey, one for combo scenes and one for ordinary custom
 * keys, and every method takes a flag choosing which one to use. Keys arrive as a map from id to
 * key, and each key is stamped with its map key as id and then appended in sorted order.
 * Index-based reads and writes are bounds-checked and quietly do nothing or return null out of
 * range.
 */
package com.talteria.clorisapp.mvp.device.customir.helper;

import com.talteria.clorisapp.data.bean.response.CustomKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CustomIrHelper implements Serializable {
    private List<CustomKey> mCustomKeyList = new ArrayList<>();
    private List<CustomKey> mComboKeyList = new ArrayList<>();

    /**
     * Returns the live ordinary list, the same one as getKeys(false), not a copy.
     */
    public List<CustomKey> getCustomKeys() {
        return mCustomKeyList;
    }

    /**
     * Appends to the chosen list rather than replacing it, so calling this twice with the same map
     * stores each key twice.
     */
    public void putKeys(Map<String, CustomKey> customKeys, boolean isComboScene) {
        if (isComboScene) {
            addComboKeys(customKeys);
        } else {
            addCustomKeys(customKeys);
        }
    }

    public void removeKey(int position, boolean isComboScene) {
        if (isComboScene) {
            if (isValidIndex(position, mComboKeyList)) {
                mComboKeyList.remove(position);
            }
        } else {
            if (isValidIndex(position, mCustomKeyList)) {
                mCustomKeyList.remove(position);
            }
        }
    }

    public void setKey(int position, CustomKey customKey, boolean isComboScene) {
        if (isComboScene) {
            if (isValidIndex(position, mComboKeyList)) {
                mComboKeyList.set(position, customKey);
            }
        } else {
            if (isValidIndex(position, mCustomKeyList)) {
                mCustomKeyList.set(position, customKey);
            }
        }
    }

    /**
     * Returns the live list, so changes made by the caller change this helper.
     */
    public List<CustomKey> getKeys(boolean isComboScene) {
        return isComboScene ? mComboKeyList : mCustomKeyList;
    }

    /**
     * Returns null both for an out-of-range position and for a null element stored at that
     * position.
     */
    public CustomKey getKey(int position, boolean isComboScene) {
        if (isComboScene) {
            if (isValidIndex(position, mComboKeyList)) {
                return mComboKeyList.get(position);
            }
        } else {
            if (isValidIndex(position, mCustomKeyList)) {
                return mCustomKeyList.get(position);
            }
        }
        return null;
    }

    private void addComboKeys(Map<String, CustomKey> customKeys) {
        for (String key : customKeys.keySet()) {
            CustomKey customKey = customKeys.get(key);
            // Mutates the caller's CustomKey objects, writing each map key into its value's id.
            customKey.setCustomKeyId(key);
        }
        mComboKeyList.addAll(sortedValues(customKeys));
    }

    private void addCustomKeys(Map<String, CustomKey> customKeys) {
        for (String key : customKeys.keySet()) {
            CustomKey customKey = customKeys.get(key);
            customKey.setCustomKeyId(key);
        }
        mCustomKeyList.addAll(sortedValues(customKeys));
    }

    public void addComboKey(CustomKey key) {
        if (key == null) {
            return;
        }
        mComboKeyList.add(key);
    }

    public void addCustomKey(CustomKey key) {
        if (key == null) {
            return;
        }
        mCustomKeyList.add(key);
    }

    @Override
    public String toString() {
        return "CustomIrHelper{" +
                "mCustomKeyList=" + mCustomKeyList +
                ", mComboKeyList=" + mComboKeyList +
                '}';
    }

    private List<CustomKey> sortedValues(Map<String, CustomKey> customKeyMap) {
        List<CustomKey> customKeyList = new ArrayList<>(customKeyMap.values());
        // Sorted by CustomKey's natural ordering, because map value order alone does not fix the
        // order of keys.
        Collections.sort(customKeyList);
        return customKeyList;
    }

    private boolean isValidIndex(int position, List<CustomKey> list) {
        // Valid range is 0 to size - 1; for an empty list that upper bound is -1, so every
        // position is rejected.
        return position >= 0 && position <= list.size() - 1;
    }
}
