/*
 * Fetches an InstanceID token off the main thread and reports it, or the fetch error, to a
 * listener on the main thread. Each call to getTokenInBackground builds and starts a fresh
 * AsyncTask, because one AsyncTask instance can run only once. The method may therefore be called
 * repeatedly with the same Context.
 */
package com.dalrodor.parentalcontrol.model.task;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.iid.InstanceID;
import com.dalrodor.parentalcontrol.model.listener.GCMTokenListener;

import java.io.IOException;

/****************************************************************
 * Fetch token in background and return result in string by listener
 * @see GCMTokenListener
 */
public class GCMTokenFetcherTask {

    private Context mContext;

    public GCMTokenFetcherTask(Context context) {
        mContext = context;
    }

    public void getTokenInBackground(final String authorizedEntity,
                                     final String scope,
                                     final GCMTokenListener listener) {

        AsyncTask<Void, Void, String> newTask = new AsyncTask<Void, Void, String>() {

            // Carries an I/O failure from the background thread to onPostExecute; it belongs to
            // this one task, so separate calls don't share it.
            private IOException mError;

            @Override
            protected String doInBackground(Void... params) {
                String token = null;

                try {
                    InstanceID instanceID = InstanceID.getInstance(mContext);
                    // Null extras are passed; a null token returned without an exception still
                    // reaches onGetSuccessfullyToken.
                    token = instanceID.getToken(authorizedEntity,
                            scope, null);
                } catch (IOException ex) {
                    mError = ex;
                }

                return token;
            }

            @Override
            protected void onPostExecute(String token) {
                super.onPostExecute(token);
                // A failed fetch is reported as an error only, on the main thread like a token.
                if (mError != null) {
                    listener.onGCMError(mError.getMessage());
                } else {
                    listener.onGetSuccessfullyToken(token);
                }
            }
        };
        newTask.execute();
    }
}
