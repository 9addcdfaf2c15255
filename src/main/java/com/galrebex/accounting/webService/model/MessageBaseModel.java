/*
 * Wraps a list of bank message records as the single request body that sendBankMessage posts.
 */
package com.galrebex.accounting.webService.model;

import java.util.List;

public class MessageBaseModel {
    private List<SaveBankMessageModel> messages;

    /**
     * Keeps the caller's list itself rather than a copy.
     */
    public MessageBaseModel(List<SaveBankMessageModel> messages) {
        this.messages = messages;
    }

    public List<SaveBankMessageModel> getMessages() {
        return messages;
    }

    public void setMessages(List<SaveBankMessageModel> messages) {
        this.messages = messages;
    }
}
