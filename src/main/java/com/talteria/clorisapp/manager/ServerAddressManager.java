/*
 * Finds the server address from three sources in turn: the in-memory value, then the copy cached
 * by DynamicModel, then built-in defaults. The REST and avatar base URLs come from whichever
 * source answers first.
 */
package com.talteria.clorisapp.manager;

import com.talteria.clorisapp.data.bean.response.BalanceResponse;
import com.talteria.clorisapp.data.bean.response.MqttResponse;
import com.talteria.clorisapp.data.bean.response.RestResponse;
import com.talteria.clorisapp.data.model.DynamicModel;

/**
 * 服务器地址（balance）。优先用 setBalance 恢复的值，其次是 DynamicModel 缓存的 "106"，都没有时用内置默认地址
 */
public class ServerAddressManager {

    private static final ServerAddressManager instance = new ServerAddressManager();

    private BalanceResponse balance;

    private ServerAddressManager() {
    }

    public static ServerAddressManager getInstance() {
        return instance;
    }

    /**
     * 不会返回 null；缓存每次现读，所以之后获取到的 balance 也会生效
     */
    public BalanceResponse getBalance() {
        if (balance != null) {
            return balance;
        }
        BalanceResponse saved = new DynamicModel().getBalance();
        if (saved != null) {
            return saved;
        }
        // Defaults are built again on each call and never stored, so a value cached or set later
        // still takes over.
        BalanceResponse defaults = new BalanceResponse();
        defaults.setMqtt(MqttResponse.createDefault());
        defaults.setRest(RestResponse.createDefault());
        return defaults;
    }

    public void setBalance(BalanceResponse balance) {
        // Passing null clears the in-memory value, and lookups fall back to the cache and then the
        // defaults.
        this.balance = balance;
    }

    /**
     * REST 接口根地址，以 "/" 结尾
     */
    public String getRestUrl() {
        return getBalance().getRestUrl();
    }

    /**
     * 头像相对路径的前缀
     */
    public String getAvatarUrl() {
        // Avatars use the REST root, so the avatar prefix changes whenever the REST URL does.
        return getRestUrl();
    }
}
