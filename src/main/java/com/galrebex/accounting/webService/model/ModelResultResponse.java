/*
 * Serves as the shared reply wrapper for every ApiService call, holding a success flag,
 * per-message data and a bank list.
 */
package com.galrebex.accounting.webService.model;

import java.util.ArrayList;

public class ModelResultResponse {
    /**
     * Because this is a boxed Boolean, it can be null, and unboxing it unchecked would throw.
     */
    private Boolean Result;
    private ModelResponseData Data;
    /**
     * The constructor leaves this null, so it is set only through setBanks or deserialization.
     */
    private ArrayList<ModelBankData> banks;

    public ModelResultResponse(Boolean result, ModelResponseData data) {
        Result = result;
        Data = data;
    }

    public Boolean getResult() {
        return Result;
    }

    public void setResult(Boolean result) {
        Result = result;
    }

    public ModelResponseData getData() {
        return Data;
    }

    public void setData(ModelResponseData data) {
        Data = data;
    }

    public ArrayList<ModelBankData> getBanks() {
        return banks;
    }

    public void setBanks(ArrayList<ModelBankData> banks) {
        this.banks = banks;
    }
}
