package com.galrebex.accounting.webService.model;

/**
 * One bank of the server's bank list: its SMS sender number and the two regular expressions
 * (parser1: transaction type, parser2: amount) that read its SMS. Filled by Gson.
 */
public class ModelBankData {
    private int id;
    private String name;
    private String number;
    private String parser1;
    private String parser2;
    private int status;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getParser1() {
        return parser1;
    }

    public String getParser2() {
        return parser2;
    }

    public int getStatus() {
        return status;
    }
}
