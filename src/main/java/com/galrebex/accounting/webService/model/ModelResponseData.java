/*
 * Holds the per-message results carried inside a ModelResultResponse, one ModelResponseMessageData
 * per entry.
 */
package com.galrebex.accounting.webService.model;

import java.util.List;

public class ModelResponseData {
    private List<ModelResponseMessageData> messages;

    /**
     * Stores the given list reference directly, and accepts null unchanged.
     */
    public ModelResponseData(List<ModelResponseMessageData> messages) {
        this.messages = messages;
    }

    public List<ModelResponseMessageData> getMessages() {
        return messages;
    }

    public void setMessages(List<ModelResponseMessageData> messages) {
        this.messages = messages;
    }
}
