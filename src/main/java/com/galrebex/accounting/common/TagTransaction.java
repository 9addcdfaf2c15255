package com.galrebex.accounting.common;

/**
 * One link between a tag (by its text tagId) and a transaction row id.
 */
public class TagTransaction {
    private String TagId;
    private long TransactionId = -1;

    public TagTransaction() {
    }

    public String getTagId() {
        return TagId;
    }

    public void setTagId(String tagId) {
        TagId = tagId;
    }

    public long getTransactionId() {
        return TransactionId;
    }

    public void setTransactionId(long transactionId) {
        TransactionId = transactionId;
    }
}
