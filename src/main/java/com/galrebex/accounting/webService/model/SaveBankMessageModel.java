package com.galrebex.accounting.webService.model;

/**
 * One bank SMS sent to the online wallet: the user, the bank's status (0 withdrawal, otherwise
 * deposit), the amount, the notification text and the bank name.
 */
public class SaveBankMessageModel {
    private long UserId;
    private int Status;
    private double Price;
    private String Body;
    private String Bank;

    public SaveBankMessageModel(long userId, int status, double price, String body, String bank) {
        UserId = userId;
        Status = status;
        Price = price;
        Body = body;
        Bank = bank;
    }
}
