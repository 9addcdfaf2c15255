package com.galrebex.accounting.common;

/**
 * The account that bank SMS from one sender number are booked to. AccountId is -1 when no
 * account is stored for the number.
 */
public class SmsAccountInfo {
    private String PhoneNumber;
    private long AccountId = -1;

    public SmsAccountInfo() {
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    public long getAccountId() {
        return AccountId;
    }

    public void setAccountId(long accountId) {
        AccountId = accountId;
    }
}
