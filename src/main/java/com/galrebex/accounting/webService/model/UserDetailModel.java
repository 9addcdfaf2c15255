package com.galrebex.accounting.webService.model;

/**
 * The device details of an online-wallet user sent with a new push token.
 */
public class UserDetailModel {
    private long UserId;
    private String DeviceId;
    private String Token;
    private int OsType;
    private String OsVersion;
    private String AppVersion;

    public UserDetailModel(long userId, String deviceId, String token, int osType, String osVersion, String appVersion) {
        UserId = userId;
        DeviceId = deviceId;
        Token = token;
        OsType = osType;
        OsVersion = osVersion;
        AppVersion = appVersion;
    }
}
