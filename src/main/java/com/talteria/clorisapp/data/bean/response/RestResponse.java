/*
 * Describes the REST server address and its credentials, either parsed from JSON or built by
 * createDefault from the bundled settings.properties asset. setting opens and loads that asset
 * again on every call, so createDefault reads the file once for each of its four fields.
 * getCompletedAddr normalizes the address so that request paths can be appended directly.
 */
package com.talteria.clorisapp.data.bean.response;

import com.talteria.clorisapp.util.common.AppContext;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Properties;

/**
 * balance 中的 rest 部分：{"address":"http://127.0.0.1:18080/","user":"","pass1":"","pass2":""}。
 */
public class RestResponse implements Serializable {

    private String address;
    private String user;
    private String pass1;
    private String pass2;

    /**
     * 内置的默认服务器，地址取自 assets/settings.properties 的 rest.address
     */
    public static RestResponse createDefault() {
        RestResponse rest = new RestResponse();
        // Each value falls back to the given default when the key is missing from the asset.
        rest.address = setting("rest.address", "http://127.0.0.1:18080/");
        rest.user = setting("rest.user", "");
        rest.pass1 = setting("rest.pass1", "");
        rest.pass2 = setting("rest.pass2", "");
        return rest;
    }

    /**
     * 读取 assets/settings.properties 中的一项，读不到时返回 def
     */
    public static String setting(String key, String def) {
        Properties properties = new Properties();
        // Any failure to open or parse the asset is only printed, which leaves properties empty,
        // so the caller gets def.
        try (InputStream in = AppContext.getContext().getAssets().open("settings.properties")) {
            properties.load(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return properties.getProperty(key, def);
    }

    /**
     * 以 "/" 结尾的完整地址，可直接拼接接口路径
     */
    public String getCompletedAddr() {
        // A null address stays null. An address such as "host:8080" becomes "host:8080/", and one
        // that already ends in "/" is returned unchanged.
        if (address == null || address.endsWith("/")) {
            return address;
        }
        return address + "/";
    }

    public String getUser() {
        return user;
    }

    public String getPass1() {
        return pass1;
    }

    public String getPass2() {
        return pass2;
    }
}
