/*
 * Shows geofence records, each with a name, an address or raw coordinates, entry and exit times
 * formatted relative to today, and a map image downloaded from a URL built from the destination.
 * loadData supplies the list and redraws. The delete icon removes nothing itself; it passes the
 * record and its bind-time position to the listener set through setListener, leaving removal to
 * that caller.
 */
package com.dalrodor.parentalcontrol.controller.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.dalrodor.parentalcontrol.R;
import com.dalrodor.parentalcontrol.model.entity.GeofenceObj;
import com.dalrodor.parentalcontrol.model.server.Url;
import com.dalrodor.parentalcontrol.model.task.DownloadImageTask;
import com.dalrodor.parentalcontrol.utils.Utils;

import java.text.ParseException;
import java.util.List;

public class GeofenceListAdapter extends RecyclerView.Adapter<GeofenceListAdapter.ViewHolder> {

    public interface GeofenceListAdapterListener {
        void onClickRemoveGeofence(GeofenceObj geofenceObj,int position);
    }

    private List<GeofenceObj> geofenceList;
    private GeofenceListAdapterListener listener;

    @Override
    public GeofenceListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_geofence_stat, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final GeofenceObj info = geofenceList.get(position);
        if (info != null) {
            holder.geofenceNameView.setText(info.getGeofenceName());
            String address = info.getAddress();
            if (!TextUtils.isEmpty(address)) {
                holder.geofenceAddressView.setText(address);
            } else {
                // With no stored address, the coordinates are shown instead; for example, latitude
                // 40.4 and longitude -3.7 give "40.4 , -3.7". This path requires getDestination to
                // be non-null.
                String location = String.format("%s , %s", info.getDestination().latitude, info.getDestination().longitude);
                holder.geofenceAddressView.setText(location);
            }
            String inTime = info.getInTime();
            if (!TextUtils.isEmpty(inTime)) {
                try {
                    // A time that fails to parse is shown as it came; the other fields still bind.
                    inTime = Utils.formatToYesterdayOrToday(inTime);
                    holder.inTimeView.setText(inTime);
                } catch (ParseException e) {
                    holder.inTimeView.setText(inTime);
                }
            }
            String outTime = info.getOutTime();
            // Exit time follows the same rule as entry time: formatted when parseable, otherwise
            // shown raw.
            if (!TextUtils.isEmpty(outTime)) {
                try {
                    outTime = Utils.formatToYesterdayOrToday(outTime);
                    holder.outTimeView.setText(outTime);
                } catch (ParseException ex) {
                    holder.outTimeView.setText(outTime);
                }
            }
            LatLng location = info.getDestination();
            // The map URL is derived from the destination point. An empty URL skips the download,
            // and the image view keeps its current content.
            String url = Url.getMapImageUrl(location);
            if (!TextUtils.isEmpty(url)) {
                // Each bind starts a new download task targeting this row's image view.
                new DownloadImageTask(holder.geofenceMapView).execute(url);
            }
            // The callback receives the record and the position captured at bind time. setListener
            // must be called before any delete icon can be tapped, because the listener is invoked
            // without a null check.
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickRemoveGeofence(info,position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return geofenceList != null ? geofenceList.size() : 0;
    }

    /**
     * Replaces the list reference and redraws every row. A null list shows none.
     */
    public void loadData(List<GeofenceObj> infoList) {
        geofenceList = infoList;
        notifyDataSetChanged();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView geofenceNameView;
        public TextView geofenceAddressView;
        public TextView inTimeView;
        public TextView outTimeView;
        public View deleteView;
        public ImageView geofenceMapView;

        /**
         * The row's views are looked up once per holder, so binding reuses these references
         * instead of searching the layout again.
         */
        public ViewHolder(View v) {
            super(v);
            geofenceNameView = v.findViewById(R.id.tv_geofence_name);
            geofenceAddressView = v.findViewById(R.id.tv_geofence_address);
            geofenceMapView = v.findViewById(R.id.iv_geofence_map);
            inTimeView = v.findViewById(R.id.tv_in_time);
            outTimeView = v.findViewById(R.id.tv_out_time);
            deleteView = v.findViewById(R.id.iv_delete_geofence);
        }
    }

    public void setListener(GeofenceListAdapterListener listener) {
        this.listener = listener;
    }
}
