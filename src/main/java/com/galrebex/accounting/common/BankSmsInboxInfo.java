package com.galrebex.accounting.common;

/**
 * A bank SMS from the inbox that was already read. TransactionId stays -1 when the message was
 * not turned into a transaction.
 */
public class BankSmsInboxInfo {
    private long SmsId;
    private long Date;
    private long TransactionId = -1;

    public BankSmsInboxInfo() {
    }

    public long getSmsId() {
        return SmsId;
    }

    public void setSmsId(long smsId) {
        SmsId = smsId;
    }

    public long getDate() {
        return Date;
    }

    public void setDate(long date) {
        Date = date;
    }

    public long getTransactionId() {
        return TransactionId;
    }

    public void setTransactionId(long transactionId) {
        TransactionId = transactionId;
    }
}
