package com.galrebex.accounting.common;

/**
 * One received SMS: the sender's number and the joined message text.
 */
public class SimpleSms {

    private String sender = "";
    private String body = "";

    public SimpleSms() {
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
