/*
 * Wraps a list of user detail records as the single request body that sendNewToken posts.
 */
package com.galrebex.accounting.webService.model;

import java.util.List;

public class UserDetailBaseModel {
    private List<UserDetailModel> userDetails;

    /**
     * Keeps the caller's list reference rather than copying it.
     */
    public UserDetailBaseModel(List<UserDetailModel> userDetails) {
        this.userDetails = userDetails;
    }

    public List<UserDetailModel> getUserDetails() {
        return userDetails;
    }

    public void setUserDetails(List<UserDetailModel> userDetails) {
        this.userDetails = userDetails;
    }
}
