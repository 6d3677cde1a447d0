/*
 * Shows a list of AppInfo entries, one row each, with the app's name, its icon looked up by
 * package name, and a delete button. The adapter stores the very list passed to its constructor,
 * so a delete removes the entry from that shared list, redraws every row, and then tells the
 * optional listener which entry went. With no listener set, a delete only changes the list and the
 * display.
 */
package com.dalrodor.parentalcontrol.controller.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrodor.parentalcontrol.R;
import com.dalrodor.parentalcontrol.model.entity.AppInfo;
import com.dalrodor.parentalcontrol.utils.Utils;

import java.util.List;

public class AppBlockListAdapter extends RecyclerView.Adapter<AppBlockListAdapter.ViewHandler> {
    private Context mContext;
    private List<AppInfo> mBlockAppInfoList;
    private AppBLockListAdapterListener mListener;
    /**
     * The list reference is kept as given, so removals in onDeleteApp also change the caller's
     * list. A null list makes getItemCount report zero rows.
     */
    public AppBlockListAdapter(Context context, List<AppInfo> blockAppList) {
        mContext = context;
        mBlockAppInfoList = blockAppList;
    }



    @Override
    public ViewHandler onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_block_app_list, parent, false);
        ViewHandler vh = new ViewHandler(v);
        return vh;
    }


    @Override
    public void onBindViewHolder(ViewHandler holder, int position) {
        final AppInfo appInfo = mBlockAppInfoList.get(position);
        if (appInfo != null) {
            holder.appNameTextView.setText(appInfo.getAppName());
            String packageName = appInfo.getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                // The icon is fetched synchronously while binding, and a null drawable falls back
                // to the launcher icon. An empty package name skips the icon step entirely.
                Drawable drawable = Utils.getAppIcon(mContext,packageName);
                if (drawable != null) {
                    holder.appIcon.setImageDrawable(drawable);
                } else {
                    holder.appIcon.setImageResource(R.mipmap.ic_launcher);
                }
            }
            // The listener captures this row's AppInfo object rather than its position, so a tap
            // removes the right entry even after earlier rows have shifted.
            holder.deleteApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDeleteApp(appInfo);
                }
            });
        }
    }

    /**
     * Removal uses List.remove(Object), so it matches by equals and drops only the first equal
     * entry if duplicates exist. notifyDataSetChanged redraws all rows before the listener is
     * called with the removed entry.
     */
    private void onDeleteApp(AppInfo appInfo) {
        mBlockAppInfoList.remove(appInfo);
        notifyDataSetChanged();

        if (mListener != null) {
            mListener.onClickDeleteApp(appInfo);
        }
    }



    @Override
    public int getItemCount() {
        return mBlockAppInfoList != null ? mBlockAppInfoList.size():0;
    }

    static class ViewHandler extends RecyclerView.ViewHolder {
        private ImageView deleteApp;
        private TextView appNameTextView;
        private ImageView appIcon;

        public ViewHandler(View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.iv_app_block_icon);
            appNameTextView  = itemView.findViewById(R.id.tv_app_block_name);
            deleteApp = itemView.findViewById(R.id.iv_block_app_selected);
        }
    }

    public interface AppBLockListAdapterListener {
        void onClickDeleteApp(AppInfo appInfo);
    }


    /**
     * Passing null clears the listener; onDeleteApp checks for null before calling it.
     */
    public void setAdapterListener(AppBLockListAdapterListener listner) {
        mListener = listner;
    }

}
