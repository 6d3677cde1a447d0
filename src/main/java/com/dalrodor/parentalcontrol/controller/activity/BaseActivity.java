package com.dalrodor.parentalcontrol.controller.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalrodor.parentalcontrol.ParentalControlApp;
import com.dalrodor.parentalcontrol.R;
import com.dalrodor.parentalcontrol.controller.fragment.BaseFragment;
import com.dalrodor.parentalcontrol.model.listener.PushNotificationListener;
import com.dalrodor.parentalcontrol.widget.SweetAlertDialog;

/**
 * Shared base for screens. It provides the progress bar, snack bars, ads, permission helpers and
 * registration as the push-message listener.
 */
public class BaseActivity extends AppCompatActivity implements BaseFragment.BaseFragmentListener,PushNotificationListener{

    /**
     * Subclasses assign this. While it is null, show and hide do nothing.
     */
    protected View mProgressBar;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    /**
     * Distinct request codes, so permission results can be told apart in
     * handleRequestPermissionResult.
     */
    protected static final int REQUEST_READ_PHONE_STATE=0;
    protected static final int REQUEST_CAMERA=1;
    protected static final int REQUEST_PARENT_REQUEST=2;
    protected static final int REQUEST_LOCATION=3;
    protected static final int REQUEST_CHILD_REQUEST=4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on create and on each resume, and cleared in onDestroy only while this
        // screen still holds it, so push messages reach the current screen.
        ParentalControlApp.getAppInstance().setPushNotificationListener(this);
    }

    private void initInterstitialAd(){
        mInterstitialAd = new InterstitialAd(this);
        requestNewInterstitial();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    protected void showProgressBar(){
        if(mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    protected void hideProgressBar(){
        if(mProgressBar != null){
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    protected void showSnackBar(String message,boolean success){
        getSnackBar(message,success).show();
    }

    protected void showSnackBar(String message,String actionText,View.OnClickListener actionClickListener,boolean success){
        Snackbar snackbar=getSnackBar(message, success);
        if (actionText != null) {
            snackbar.setAction(actionText, actionClickListener);
        }
        snackbar.show();
    }

    private Snackbar getSnackBar(String message,boolean success){
        // Attached to the content root, so it works with any subclass layout.
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
        View snackBarView = snackbar.getView();
        int color=getResources().getColor(R.color.success_color);
        if(!success){
            color=getResources().getColor(R.color.failure_color);
        }

        snackBarView.setBackgroundColor(color);
        return snackbar;
    }

    /**
     * For a request whose failure hides the progress bar and shows the error in a snack bar.
     */
    protected Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                showSnackBar(error.getMessage(), false);
            }
        };
    }

    @Override
    public void showSnackBarFromFragment(String message,boolean success){
        showSnackBar(message,success);
    }

    protected void goToAppStore(String packageName){
        try {
            // Tries the Play Store app first. If no activity handles market: links, it opens the
            // web page instead.
            Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName));
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+packageName));
            startActivity(intent);
        }
    }

    protected boolean isInternetConnected(){
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNet = cm.getActiveNetworkInfo();
        // "Connecting" counts as connected. No active network returns false.
        return (activeNet != null && activeNet.isConnectedOrConnecting());
    }

    protected void showNoInternetDialog(){
        showSnackBar("Internet connection not found",false);
        new SweetAlertDialog(this, 3)
                .setTitleText("Can't Connect!")
                .setContentText("Please check your network connection")
                .setConfirmText("Go to Setting")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        Intent intent=new Intent(Settings.ACTION_SETTINGS);
                        startActivity(intent);
                    }
                })
                .show();
    }

    protected void initAdView(int addViewId){
        mAdView = findViewById(addViewId);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onPause() {
        // Ad pause runs before super.onPause and resume after super.onResume, mirroring the
        // lifecycle order.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ParentalControlApp.getAppInstance().setPushNotificationListener(this);
        if (mAdView != null) {
            mAdView.resume();
        }
    }


    /**
     * Shows only an ad that is already loaded; an ad that is not ready is skipped, not waited for.
     * Closing an ad starts loading the next one. Requires initInterstitialAd to have run.
     */
    protected void showInterstitialAdd(){
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
    }


    @Override
    public void onDestroy() {
        if (mAdView != null) {
            // Release the ad before the activity is torn down.
            mAdView.destroy();
        }
        if (ParentalControlApp.getAppInstance().getPushNotificationListener() == this) {
            ParentalControlApp.getAppInstance().setPushNotificationListener(null);
        }
        super.onDestroy();
    }


    protected String getDeviceIdentifier() {
        // The ANDROID_ID from secure settings, not a hardware id.
        String identifier =  android.provider.Settings.Secure.getString(getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
        return  identifier;
    }

    /**
     * Returns null without READ_PHONE_STATE permission.
     */
    protected String getIMEI(){
        String IMEI=null;
        if(checkPhoneStatePermission() == PackageManager.PERMISSION_GRANTED){
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            IMEI= telephonyManager.getDeviceId();
        }
        return IMEI;
    }

    protected int checkPhoneStatePermission(){
        int checkPermission=PackageManager.PERMISSION_GRANTED;
        // Below API 23, permissions are granted at install, so the result is reported as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission=checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE);
        }
        return checkPermission;
    }

    protected int checkStoragePermission(){
        int checkPermission=PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission=checkSelfPermission(android.Manifest.permission.CAMERA);
        }
        return checkPermission;
    }

    protected int checkLocationPermission(){
        int checkPermission=PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission=checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }
        return checkPermission;
    }

    /**
     * Always prompts, even if the permission is already granted, unlike requestPermission.
     */
    protected void requestChildPermission(int requestCode){
        ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
    }

    protected void requestPermission(String perm,int requestCode){
        // Prompts only when the permission is not granted. Otherwise no result callback follows.
        if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{perm}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        handleRequestPermissionResult(requestCode, permissions, grantResults);
    }

    protected void handleRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults){
        // requestPermission status call back implement in sub class
        boolean mustReturn=false;
        for(int i=0 ; i < grantResults.length && !mustReturn; i++){
            int grantStatus=grantResults[i];
            if(grantStatus == PackageManager.PERMISSION_DENIED){
                mustReturn=true;
            }
        }
    }

    @Override
    public void onReceivePushMessage(int actionType, String message) {
        // Only action 1003 with non-empty text shows a snack bar. Other action types are ignored
        // here.
        if(actionType == 1003 && !TextUtils.isEmpty(message)){
            showSnackBar(message, true);
        }
    }

    protected boolean isLocationEnabled(){
        boolean isLocationEnable;
        // From API 19, reads LOCATION_MODE, and a missing setting counts as off. Older versions
        // read the allowed-providers list, and a null or empty list means off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int mode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                mode = Settings.Secure.getInt(
                        getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            isLocationEnable =  (mode != Settings.Secure.LOCATION_MODE_OFF);
        }else {
            String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            isLocationEnable=!TextUtils.isEmpty(locationProviders);
        }
        return isLocationEnable;
    }

    protected void openLocationDialog(){
        showSnackBar("Location is off",false);
        new SweetAlertDialog(this, 3)
                .setTitleText("Location is off!")
                .setContentText("Please enable loaction to get places near by.")
                .setCancelText("Not now!")
                .setConfirmText("Got it")
                .showCancelButton(true)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
                        startActivity(myIntent);
                    }
                })
                .show();
    }
}
