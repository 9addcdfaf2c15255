package com.galrebex.accounting.Enums;

/**
 * The values stored in the transaction_mode column: 0 an ordinary income/outcome/transfer row,
 * 1 an installment (scheduled transaction) row, 2 a cheque row.
 */
public enum EnumTransactionMode {
    Default(0),
    ScheduledTransaction(1),
    Check(2);

    private final int value;

    EnumTransactionMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
