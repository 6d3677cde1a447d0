/*
 * Lists geofence requests, each showing a name, an address or coordinates, and a switch for
 * whether the geofence is enabled. The switch works only one way: an enabled row's switch is made
 * non-clickable, and turning a switch on sets the record's flag, locks the switch, and reports the
 * record to the listener. Turning a switch off triggers nothing here. loadData supplies the list
 * and redraws.
 */
package com.dalrodor.parentalcontrol.controller.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.dalrodor.parentalcontrol.R;
import com.dalrodor.parentalcontrol.model.entity.GeofenceObj;

import java.util.List;

public class GeofenceRequestListAdapter extends RecyclerView.Adapter<GeofenceRequestListAdapter.ViewHolder> {

    public interface GeofenceRequestAdapterListener {
        void onEnableGeofence(GeofenceObj geofenceObj);
    }

    private GeofenceRequestAdapterListener listener;
    private List<GeofenceObj> geofenceList;

    @Override
    public GeofenceRequestListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_geofence_request, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final GeofenceObj info = geofenceList.get(position);
        if (info != null) {
            String geofenceName = info.getGeofenceName();
            // An empty name skips setText.
            if (!TextUtils.isEmpty(geofenceName)) {
                holder.geofenceNameTextView.setText(geofenceName);
            }
            String address = info.getAddress();
            if (!TextUtils.isEmpty(address)) {
                holder.addressTextView.setText(address);
            } else {
                // With no address, the coordinates are shown instead, for example "40.4 , -3.7".
                // This path requires getDestination to be non-null.
                String location = String.format("%s , %s", info.getDestination().latitude, info.getDestination().longitude);
                holder.addressTextView.setText(location);
            }

            final boolean enable = info.isEnable();
            // Detach the listener of a recycled row so setChecked does not fire it
            holder.switchView.setOnCheckedChangeListener(null);
            holder.switchView.setChecked(enable);
            // Enabled rows lock their switch; disabled rows stay clickable so the user can turn
            // them on.
            if (enable) {
                holder.switchView.setClickable(false);
            } else {
                holder.switchView.setClickable(true);
            }
            // The listener captures this row's record and holder, so the callback updates the
            // right record even when holders are reused.
            holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the on state is acted upon. Setting the flag before calling the
                    // listener means the record already reads as enabled when the listener
                    // receives it.
                    if (isChecked) {
                        info.setEnable(isChecked);
                        holder.switchView.setClickable(false);
                        listener.onEnableGeofence(info);
                    }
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
        public TextView geofenceNameTextView;
        public Switch switchView;
        public TextView addressTextView;

        public ViewHolder(View v) {
            super(v);
            geofenceNameTextView = v.findViewById(R.id.tv_nick_name);
            addressTextView = v.findViewById(R.id.tv_message);
            switchView = v.findViewById(R.id.switch_geofence);
        }
    }

    /**
     * This must be set before any switch is turned on, because the change handler calls the
     * listener without a null check.
     */
    public void setAdapterListener(GeofenceRequestAdapterListener listener) {
        this.listener = listener;
    }

}
