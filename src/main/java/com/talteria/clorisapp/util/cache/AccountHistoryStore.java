/*
 * Keeps a most-recent-first list of Account objects, persisted as JSON in a CacheStore under a key
 * built from the current account id. The constructor loads the list once, and save updates it in
 * memory and rewrites the stored JSON each time.
 */
package com.talteria.clorisapp.util.cache;

import android.text.TextUtils;

import com.talteria.clorisapp.data.bean.response.Account;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.util.common.CacheStore;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AccountHistoryStore {
    private List<Account> accounts;
    private CacheStore store;
    private Gson gson;
    public String key;

    public AccountHistoryStore() {
        this(new CacheStore());
    }

    public AccountHistoryStore(CacheStore store) {
        // The key is fixed at construction, so a store built before the account id changes keeps
        // reading and writing the previous account's entry.
        key = AccountManager.getInstance().getAccountId() + "_105";
        this.store = store;
        gson = new Gson();
        String acc = this.store.get(key, "");
        if (!TextUtils.isEmpty(acc)) {
            try {
                accounts = gson.fromJson(acc, new TypeToken<List<Account>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                // Unparseable JSON is discarded and its stored entry deleted, so the next load
                // starts empty.
                e.printStackTrace();
                accounts = new ArrayList<>();
                this.store.remove(key);
            }
        } else {
            accounts = new ArrayList<>();
        }
    }


    /**
     * Drops every entry with the same account id, then puts this account first, so each id appears
     * once and the latest save leads.
     */
    public void save(Account account) {
        Iterator<Account> iterator = accounts.iterator();
        while (iterator.hasNext()) {
            if (TextUtils.equals(account.getAccountid(), iterator.next().getAccountid())) {
                iterator.remove();
            }
        }
        accounts.add(0, account);
        store.put(key, gson.toJson(accounts));
    }

    public List<Account> getAccounts() {
        return accounts;
    }
}
