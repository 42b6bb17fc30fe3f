/*
 * Carries only the optional error that every reply type inherits. error and each Error field have
 * no setters, so only deserialization fills them. Error is Serializable, so subclasses that are
 * Java-serialized keep it.
 */
package com.talteria.clorisapp.data.bean.response;

import java.io.Serializable;

/**
 * 所有接口返回的基类。出错时服务器返回 {"error":{"code":"1008","zone":{Name},"column":{Name}}}，
 * error 为空即成功（见 ResponseErrorChecker）。
 */
public class BaseResponse implements Serializable {

    private Error error;

    public Error getError() {
        return error;
    }

    public static class Error implements Serializable {
        private String code;
        private Name zone;
        private Name column;

        public String getCode() {
            return code;
        }

        public Name getZone() {
            return zone;
        }

        public Name getColumn() {
            return column;
        }
    }
}
