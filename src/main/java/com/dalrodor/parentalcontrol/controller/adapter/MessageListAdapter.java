package com.dalrodor.parentalcontrol.controller.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrodor.parentalcontrol.R;
import com.dalrodor.parentalcontrol.model.entity.NotificationObj;
import com.dalrodor.parentalcontrol.utils.Utils;

import java.text.ParseException;
import java.util.List;

/**
 * Lists a child's messages with their date.
 */
public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.ViewHolder> {

    private List<NotificationObj> messageList;

    @Override
    public MessageListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_message, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NotificationObj info = messageList.get(position);
        if (info != null) {
            holder.messageTextView.setText(info.getMessage());
            String date = info.getCreatedDate();
            if (!TextUtils.isEmpty(date)) {
                try {
                    // A date that fails to parse is shown as it came.
                    date = Utils.formatToYesterdayOrToday(date);
                } catch (ParseException e) {
                }
                holder.dateTextView.setText(date);
            }
        }
    }

    @Override
    public int getItemCount() {
        return messageList != null ? messageList.size() : 0;
    }

    public void loadData(List<NotificationObj> infoList) {
        messageList = infoList;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView messageTextView;
        public TextView dateTextView;

        public ViewHolder(View v) {
            super(v);
            messageTextView = v.findViewById(R.id.tv_message);
            dateTextView = v.findViewById(R.id.tv_message_date);
        }
    }
}
