/*
 * Gson-mapped record of one market settings entry, whose four string fields are bound to JSON keys
 * through @SerializedName.
 */
package com.galrebex.accounting.helper;

import com.google.gson.annotations.SerializedName;

public class RetroGetMarketData {
    @SerializedName("id")
    private String id;
    /**
     * Gson matches these keys case-sensitively, so the JSON must spell AppMarket exactly like
     * this.
     */
    @SerializedName("AppMarket")
    private String AppMarket;
    /**
     * The status is kept as raw text and is not parsed here.
     */
    @SerializedName("SettingStatus")
    private String SettingStatus;
    @SerializedName("Appversion")
    private String Appversion;

    public String getId() { return id; }

    /**
     * The setters assign values directly, with no checks, so null and empty values are stored as
     * given.
     */
    public void setId(String id) { this.id = id; }

    public String getAppMarket() { return AppMarket; }

    public void setAppMarket(String appMarket) { AppMarket = appMarket; }

    public String getSettingStatus() { return SettingStatus; }

    public void setSettingStatus(String settingStatus) { SettingStatus = settingStatus; }

    public String getAppversion() { return Appversion; }

    public void setAppversion(String appversion) { Appversion = appversion; }
}
