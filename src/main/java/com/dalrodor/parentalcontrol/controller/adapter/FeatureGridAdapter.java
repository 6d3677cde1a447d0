/*
 * Displays the FeatureInfo list given to the constructor as grid cells, each showing an icon
 * resource and a name; no click handling is attached here.
 */
package com.dalrodor.parentalcontrol.controller.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrodor.parentalcontrol.R;
import com.dalrodor.parentalcontrol.model.entity.FeatureInfo;

import java.util.List;

public class FeatureGridAdapter extends RecyclerView.Adapter<FeatureGridAdapter.ViewHandler> {
    private List<FeatureInfo> mFeatureList;
    /**
     * The list is stored as given and never replaced, so the grid shows whatever that list holds
     * when rows are bound.
     */
    public FeatureGridAdapter(List<FeatureInfo> featureInfoList) {
        mFeatureList = featureInfoList;
    }


    @Override
    public ViewHandler onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_feature_list, parent, false);
        ViewHandler vh = new ViewHandler(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHandler holder, int position) {
        final FeatureInfo featureInfo = mFeatureList.get(position);
        if (featureInfo != null) {
            // getResourceId is passed straight to setImageResource, so it must name a drawable
            // resource.
            holder.iconImageVIew.setImageResource(featureInfo.getResourceId());
            holder.nameTextView.setText(featureInfo.getName());
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero cells.
        return mFeatureList != null ? mFeatureList.size():0;
    }

    static class ViewHandler extends RecyclerView.ViewHolder {
        private ImageView iconImageVIew;
        private TextView nameTextView;

        public ViewHandler(View itemView) {
            super(itemView);
            iconImageVIew = itemView.findViewById(R.id.iv_feature_icon);
            nameTextView  = itemView.findViewById(R.id.tv_feature_name);
        }
    }
}
