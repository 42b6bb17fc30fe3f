/*
 * Reports a join result; on failure, hostid carries the error message.
 */
package com.talteria.clorisapp.data.model;

public interface HostJoinCallback {
    void onReponse(String hostid, String hostVersion, boolean isSuccess);
}
