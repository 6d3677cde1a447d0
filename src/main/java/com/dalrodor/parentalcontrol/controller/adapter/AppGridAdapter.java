/*
 * Shows installed-app entries in a grid, each cell with a name, an icon, and a marker that is
 * visible while the entry is blocked. setData supplies the list, and until it is called the grid
 * is empty. Tapping a cell flips the entry's blocked flag in place and reports +1 or -1 to the
 * listener, so the caller can keep a running count of blocked apps without rescanning the list.
 * Each bind loads its icon in a one-shot AsyncTask.
 */
package com.dalrodor.parentalcontrol.controller.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrodor.parentalcontrol.R;
import com.dalrodor.parentalcontrol.model.entity.AppInfo;
import com.dalrodor.parentalcontrol.utils.Utils;

import java.util.List;

public class AppGridAdapter extends RecyclerView.Adapter<AppGridAdapter.ViewHandler> {
    private static final int FADE_DURATION = 500;

    private Context mContext;
    private List<AppInfo> mAppList;
    private AppGridAdapterListener mListener;

    /**
     * No list is set here; getItemCount returns zero until setData provides one.
     */
    public AppGridAdapter(Context context) {
        mContext = context;
    }

    @Override
    public ViewHandler onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_app_list, parent, false);
        ViewHandler vh = new ViewHandler(v);
        return vh;
    }


    @Override
    public void onBindViewHolder(final ViewHandler holder, int position) {
        final AppInfo appInfo = mAppList.get(position);
        if (appInfo != null) {
            String appName = appInfo.getAppName();
            if (!TextUtils.isEmpty(appName)) {
                holder.appNameTextView.setText(appName);
            }
            String packageName = appInfo.getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                // The icon is loaded asynchronously, unlike the name, which is set immediately. An
                // empty package name skips the load.
                loadAppIcon(holder.appIcon, packageName);
            }
            // selection is captured at bind time, and the click handler toggles relative to this
            // captured value.
            final boolean selection = appInfo.isBlocked();
            switchSelection(selection,holder.appSelection);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchSelection(!selection,holder.appSelection);
                    appInfo.setBlocked(!selection);
                    // For example, a blocked entry (selection true) becomes unblocked and reports
                    // -1, while an unblocked entry becomes blocked and reports +1.
                    int delta = selection ? -1: 1;
                    if (mListener != null) {
                        mListener.onAppClick(delta);
                    }
                    // Rebinding every row installs fresh click listeners that capture the new
                    // flag. Without this, a second tap on the same cell would reuse the old value
                    // and report the same delta again.
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * doInBackground fetches the drawable on a worker thread, and onPostExecute applies it on the
     * UI thread. A null result shows the launcher icon instead.
     */
    private void loadAppIcon(final ImageView imageView, final String packageName) {
        AsyncTask<Void, Void, Drawable> task = new AsyncTask<Void, Void, Drawable>() {
            @Override
            protected Drawable doInBackground(Void... params) {
                Drawable drawable = Utils.getAppIcon(mContext, packageName);
                return drawable;
            }

            @Override
            protected void onPostExecute(Drawable drawable) {
                super.onPostExecute(drawable);
                if (drawable != null) {
                    imageView.setImageDrawable(drawable);
                } else {
                    imageView.setImageResource(R.mipmap.ic_launcher);
                }
            }
        };
        task.execute();
    }

    static class ViewHandler extends RecyclerView.ViewHolder {
        private ImageView appSelection;
        private ImageView appIcon;
        private TextView appNameTextView;

        public ViewHandler(View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.iv_app_icon);
            appNameTextView  = itemView.findViewById(R.id.tv_app_name);
            appSelection = itemView.findViewById(R.id.iv_app_selected);
        }
    }

    public interface AppGridAdapterListener {
        void onAppClick(int delta);
    }


    public void setAdapterListener(AppGridAdapterListener listner) {
        mListener = listner;
    }

    /**
     * Replaces the list reference and redraws the whole grid. A null list shows no cells.
     */
    public void setData(List<AppInfo> appInfoList) {
        mAppList = appInfoList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mAppList != null ? mAppList.size() : 0;
    }


    private void setScaleAnimation(View view) {
        view.animate()
                .translationY(0.0f)
                .setInterpolator(new DecelerateInterpolator(3.f))
                .setDuration(700)
                .start();
    }

    /**
     * True shows the marker; false sets it to GONE, which removes it from layout as well as from
     * view.
     */
    private void switchSelection(final boolean selection, final View view) {
        if (selection) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }

    }
}
