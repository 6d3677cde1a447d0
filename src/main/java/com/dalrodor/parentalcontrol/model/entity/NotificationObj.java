package com.dalrodor.parentalcontrol.model.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A message stored on the server for a child, as the server sends it.
 */
public class NotificationObj {
    @SerializedName("message")
    private String message;
    @SerializedName("created_date")
    private String createdDate;

    public String getMessage() {
        return message;
    }

    public String getCreatedDate() {
        return createdDate;
    }
}
