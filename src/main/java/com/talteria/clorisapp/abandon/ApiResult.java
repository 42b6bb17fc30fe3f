/*
 * Serializable holder for a boolean result and an error text; only the result is exposed, through
 * isResult.
 */
package com.talteria.clorisapp.abandon;

import java.io.Serializable;

public class ApiResult implements Serializable {

    protected boolean result;

    protected String error;

    public boolean isResult() {
        return result;
    }
}
