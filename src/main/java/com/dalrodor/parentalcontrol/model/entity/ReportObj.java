package com.dalrodor.parentalcontrol.model.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A child's report as the server sends it: name, apps ("label:package"), blocked packages and the
 * last message.
 */
public class ReportObj {
    @SerializedName("user_object_id")
    private int userObjectId;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("apps")
    private List<String> apps;
    @SerializedName("block_apps")
    private List<String> blockApps;
    private String blockAppStr;
    @SerializedName("message")
    private String message;
    @SerializedName("updated_date")
    private String updatedDate;

    public int getUserObjectId() {
        return userObjectId;
    }

    public String getUserName() {
        return userName;
    }

    public List<String> getApps() {
        return apps;
    }

    public List<String> getBlockApps() {
        return blockApps;
    }

    public void setBlockApps(List<String> blockApps) {
        this.blockApps = blockApps;
    }

    public void setBlockAppStr(String blockAppStr) {
        this.blockAppStr = blockAppStr;
    }

    public String getMessage() {
        return message;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }
}
