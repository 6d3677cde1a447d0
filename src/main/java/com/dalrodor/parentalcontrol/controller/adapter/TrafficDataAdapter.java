/*
 * Lists TrafficDetail rows, each with a title and received and sent amounts. The amounts arrive as
 * ready-made strings, and the adapter does no formatting; it only copies non-empty text into the
 * row's views. loadData supplies the list and redraws. Before it is called the list is null and no
 * rows appear.
 */
package com.dalrodor.parentalcontrol.controller.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrodor.parentalcontrol.R;
import com.dalrodor.parentalcontrol.model.entity.TrafficDetail;

import java.util.List;

public class TrafficDataAdapter extends RecyclerView.Adapter<TrafficDataAdapter.ViewHolder> {

    private List<TrafficDetail> trafficDetailList;

    @Override
    public TrafficDataAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_traffic_data, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TrafficDetail info = trafficDetailList.get(position);
        // A null entry binds nothing, and each field calls setText only when its text is
        // non-empty.
        if (info != null) {
            String title = info.getTitle();
            if (!TextUtils.isEmpty(title)) {
                holder.titleTextView.setText(title);
            }
            // The received and sent values are displayed exactly as the entry supplies them.
            String receivedData = info.getReceiveData();
            if (!TextUtils.isEmpty(receivedData)) {
                holder.receivedTextView.setText(receivedData);
            }
            String sentData = info.getSentData();
            if (!TextUtils.isEmpty(sentData)) {
                holder.sentTextView.setText(sentData);
            }
        }
    }

    @Override
    public int getItemCount() {
        return trafficDetailList != null ? trafficDetailList.size() : 0;
    }

    /**
     * Replaces the list reference and redraws every row. A null list shows none.
     */
    public void loadData(List<TrafficDetail> infoList) {
        trafficDetailList = infoList;
        notifyDataSetChanged();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTextView;
        public TextView receivedTextView;
        public TextView sentTextView;

        /**
         * The three text views are looked up once per holder and reused on every bind.
         */
        public ViewHolder(View v) {
            super(v);
            titleTextView = v.findViewById(R.id.tv_traffic_title);
            receivedTextView = v.findViewById(R.id.tv_traffic_receive);
            sentTextView = v.findViewById(R.id.tv_traffic_sent);
        }
    }
}
