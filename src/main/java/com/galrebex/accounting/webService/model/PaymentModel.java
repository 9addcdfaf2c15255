/*
 * Request body for saveBazarPayment, pairing a user id with a GUID string. With no explicit
 * constructor, both fields start null until set.
 */
package com.galrebex.accounting.webService.model;

public class PaymentModel {
    private Long UserId;
    private String GUID;

    public Long getUserId() {
        return UserId;
    }

    public void setUserId(Long userId) {
        UserId = userId;
    }

    public String getGUID() {
        return GUID;
    }

    public void setGUID(String GUID) {
        this.GUID = GUID;
    }
}
