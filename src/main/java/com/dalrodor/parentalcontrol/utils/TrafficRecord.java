package com.dalrodor.parentalcontrol.utils;

import android.net.TrafficStats;

/**
 * Bytes sent and received so far, by the whole device or by one app's uid.
 */
public class TrafficRecord {

    public long tx;
    public long rx;
    public String tag;

    public TrafficRecord() {
        tx = TrafficStats.getTotalTxBytes();
        rx = TrafficStats.getTotalRxBytes();
    }

    public TrafficRecord(int uid, String tag) {
        tx = TrafficStats.getUidTxBytes(uid);
        rx = TrafficStats.getUidRxBytes(uid);
        this.tag = tag;
    }
}
