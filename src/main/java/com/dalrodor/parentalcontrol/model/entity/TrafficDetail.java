package com.dalrodor.parentalcontrol.model.entity;

/**
 * One traffic row: the total or one app, with received and sent amounts.
 */
public class TrafficDetail {
    private String title;
    private String receiveData;
    private String sentData;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getReceiveData() {
        return receiveData;
    }

    public void setReceiveData(String receiveData) {
        this.receiveData = receiveData;
    }

    public String getSentData() {
        return sentData;
    }

    public void setSentData(String sentData) {
        this.sentData = sentData;
    }
}
