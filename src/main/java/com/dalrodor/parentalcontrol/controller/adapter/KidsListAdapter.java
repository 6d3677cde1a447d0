/*
 * Shows one row per ReportObj with the user name, an update date, and a profile picture. The
 * picture's file path is read from ApplicationSettings under the user's object id as a string key,
 * then decoded on a background thread. A missing path or an undecodable file shows the default kid
 * drawable instead. loadData supplies the list and redraws.
 */
package com.dalrodor.parentalcontrol.controller.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrodor.parentalcontrol.R;
import com.dalrodor.parentalcontrol.model.entity.ReportObj;
import com.dalrodor.parentalcontrol.utils.ApplicationSettings;

import java.util.List;

public class KidsListAdapter extends RecyclerView.Adapter<KidsListAdapter.ViewHolder> {

    private List<ReportObj> kidInfoList;

    @Override
    public KidsListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_kid, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ReportObj info = kidInfoList.get(position);
        if (info != null) {
            String nickName = info.getUserName();
            if (!TextUtils.isEmpty(nickName)) {
                // An empty name skips setText.
                holder.nickNameTextView.setText(nickName);
            }
            String date = info.getUpdatedDate();
            if (!TextUtils.isEmpty(date)) {
                // The "%s" format yields the date string unchanged, so it is displayed as stored.
                String updateMessage = String.format("%s", info.getUpdatedDate());
                holder.messageTextView.setText(updateMessage);
            }
            // The picture is loaded on every bind, whether or not the name and date fields were
            // set.
            loadProfilePic(holder.profilePicView,info.getUserObjectId());

        }
    }

    private void loadProfilePic(final ImageView imageView, final int objectId) {
        AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bitmap = null;
                // The preference key is the object id turned into text; for example, id 42 reads
                // key "42". An absent key returns null, so no decode is attempted.
                String imagePath = ApplicationSettings.getPref("" + objectId, null);
                if (!TextUtils.isEmpty(imagePath)) {
                    // BitmapFactory.decodeFile returns null when the file cannot be decoded, and
                    // onPostExecute then falls back to the default drawable.
                    bitmap = BitmapFactory.decodeFile(imagePath);
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setImageResource(R.drawable.ic_kid);
                }
            }
        };
        task.execute();
    }

    @Override
    public int getItemCount() {
        return kidInfoList != null ? kidInfoList.size() : 0;
    }

    /**
     * Replaces the list reference and redraws every row. A null list shows none.
     */
    public void loadData(List<ReportObj> infoList) {
        kidInfoList = infoList;
        notifyDataSetChanged();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nickNameTextView;
        public TextView messageTextView;
        public ImageView profilePicView;

        public ViewHolder(View v) {
            super(v);
            nickNameTextView = v.findViewById(R.id.tv_nick_name);
            messageTextView = v.findViewById(R.id.tv_message);
            profilePicView = v.findViewById(R.id.iv_kid);
        }
    }
}
