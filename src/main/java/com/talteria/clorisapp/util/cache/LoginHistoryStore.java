/*
 * Keeps a most-recent-first list of account and password pairs, stored as JSON under the fixed key
 * "103" in a CacheStore. Each change rewrites the whole list to the store.
 */
package com.talteria.clorisapp.util.cache;

import com.talteria.clorisapp.data.bean.local.LoginHistory;
import com.talteria.clorisapp.util.common.CacheStore;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class LoginHistoryStore {
    private CacheStore store;
    private Gson gson;
    private List<LoginHistory> history;

    public LoginHistoryStore() {
        this(new CacheStore());
    }

    public LoginHistoryStore(CacheStore store) {
        this.store = store;
        gson = new Gson();
        // An empty stored value makes Gson return null, so history stays null until getHistory
        // creates an empty list.
        String value = this.store.get("103", "");
        try {
            history = gson.fromJson(value, new TypeToken<List<LoginHistory>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            history = new ArrayList<>();
            this.store.remove("103");
        }

    }

    /**
     * Calling getHistory in the loop makes history non-null before the add. At most one equal
     * entry (per LoginHistory.equals) is removed before the new one goes first.
     */
    public void add(String account, String pwd) {
        LoginHistory r = new LoginHistory(account, pwd);
        for (int i = 0; i < getHistory().size(); i++) {
            if (r.equals(history.get(i))) {
                history.remove(i);
                break;
            }
        }
        history.add(0, r);
        store.put("103", gson.toJson(history));
    }

    /**
     * An index outside the list throws IndexOutOfBoundsException before anything is stored.
     */
    public void removeAt(int i) {
        history.remove(i);
        store.put("103", gson.toJson(history));
    }

    public List<LoginHistory> getHistory() {
        if (history == null) {
            history = new ArrayList<>();
        }
        return history;
    }

    /**
     * Returns a new list holding the same LoginHistory objects, so adding to or removing from it
     * leaves the stored history unchanged.
     */
    public List<LoginHistory> copyHistory() {
        List<LoginHistory> h = new ArrayList<>();
        for(int i =0 ;i < getHistory().size(); i++){
            h.add(history.get(i));
        }
        return h;
    }

}
