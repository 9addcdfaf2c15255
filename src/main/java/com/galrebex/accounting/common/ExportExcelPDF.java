/*
 * Holds one account and its transaction list as a plain pair; both stay null until their setters
 * are called.
 */
package com.galrebex.accounting.common;

import java.util.List;

public class ExportExcelPDF {
    private  Account account;
    private  List<Transaction> lstTran;
    public void setAccount(Account account) {
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }

    public void setLstTran(List<Transaction> lstTran) {
        this.lstTran = lstTran;
    }

    public List<Transaction> getLstTran() {
        return lstTran;
    }
}
