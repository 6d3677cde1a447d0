package com.dalrodor.parentalcontrol.controller.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrodor.parentalcontrol.model.operation.ActionOperation;

/**
 * Receives GCM push messages, whose data come as text extras "action", "message" and
 * "from_object_id", and hands them to ActionOperation.
 */
public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int action = Integer.parseInt(intent.getStringExtra("action"));
        String fromObjectId = intent.getStringExtra("from_object_id");
        ActionOperation.getInstance().handlePushAction(context, action, intent.getStringExtra("message"),
                fromObjectId != null ? Integer.parseInt(fromObjectId) : -1);
    }
}
