package com.dalrodor.parentalcontrol.controller.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalrodor.parentalcontrol.ParentalControlApp;
import com.dalrodor.parentalcontrol.R;
import com.dalrodor.parentalcontrol.controller.OperationManager;
import com.dalrodor.parentalcontrol.controller.adapter.AppBlockListAdapter;
import com.dalrodor.parentalcontrol.controller.adapter.AppGridAdapter;
import com.dalrodor.parentalcontrol.controller.adapter.ScaleInAnimationAdapter;
import com.dalrodor.parentalcontrol.model.entity.AppInfo;
import com.dalrodor.parentalcontrol.model.entity.ReportObj;
import com.dalrodor.parentalcontrol.model.listener.ReportOperationListener;
import com.dalrodor.parentalcontrol.utils.Utils;
import com.dalrodor.parentalcontrol.widget.SweetAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Grid of the child's apps; the parent ticks apps to block and sends the blocked package list to
 * the child's record.
 */
public class AppListActivity extends BaseActivity {

    private List<AppInfo> mAppInfoList;
    private AppGridAdapter mGridAdapter;
    private TextView mAppSelectedTextView;
    /**
     * Shown as "Selected(n)". The grid listener adds signed changes to it, and removing an app in
     * the blocked-list dialog subtracts one.
     */
    private int mSelectionCount;
    private Button lockUnlockButton;

    /**
     * Set to the number of apps loaded. When it is above zero, applying an empty selection asks to
     * unlock all apps instead of doing nothing.
     */
    private int mBlockedAppListSize = 0;
    private static final String SHOW_CASE_ID="app_screen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app);
        initView();
        // initView must run first because init attaches listeners to the views it looks up.
        init();
    }

    private void initView(){
        mAppSelectedTextView= findViewById(R.id.tv_app_selected);
        lockUnlockButton= findViewById(R.id.btn_app_blocked);
    }

    private void init(){
        // The adapter must exist before loadAppsOnGrid, which hands it the list through
        // notifyChangedData.
        initGrid();
        loadAppsOnGrid();

        mAppSelectedTextView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // The dialog opens only when apps were loaded, because setUpBlockAppListAlert
                // iterates mAppInfoList with no null check.
                if(mAppInfoList != null && mAppInfoList.size() > 0 ) {
                    showBlockAppListDialog();
                }
            }
        });

        lockUnlockButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                onClickBlockedApps();
            }
        });
    }

    private void initGrid(){
        RecyclerView recyclerView = findViewById(R.id.app_recycler_view);
        RecyclerView.LayoutManager lLayout = new GridLayoutManager(this, 3);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(lLayout);
        mGridAdapter=new AppGridAdapter(this);
        ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(mGridAdapter);
        // Items animate on first appearance only, not each time they are recycled while scrolling.
        scaleInAnimationAdapter.setFirstOnly(true);
        scaleInAnimationAdapter.setDuration(500);
        recyclerView.setAdapter(scaleInAnimationAdapter);
        setAdapterListener(mGridAdapter);
    }

    private void loadAppsOnGrid(){
        // With no report object, or an empty app list, the grid stays empty and mAppInfoList stays
        // null.
        ReportObj reportObj=ParentalControlApp.getAppInstance().getKidReportObj();
        if( reportObj != null ) {
            List<String> appList = reportObj.getApps();
            List<String> blockedAppList=reportObj.getBlockApps();
            int appListSize=appList != null ? appList.size() : 0;
            if(appListSize > 0){
                mBlockedAppListSize=appListSize;
                mAppInfoList=new ArrayList<>();
                for(String data : appList){
                    // entries are "appName:packageName"
                    String[] dataValues=data.split(":");
                    // Entries without a colon are skipped. Text after a second colon is dropped,
                    // e.g. "Maps:com.x:y" gives name "Maps" and package "com.x".
                    if(dataValues !=null && dataValues.length > 1){
                        AppInfo appInfo=new AppInfo();
                        appInfo.setAppName(dataValues[0]);

                        String packageName=dataValues[1];
                        appInfo.setPackageName(packageName);
                        int blockedAppListSize= blockedAppList != null ? blockedAppList.size() : 0 ;
                        // setBlocked is called only when a blocked list is present. Otherwise each
                        // entry keeps AppInfo's default flag and the count is unchanged.
                        if(blockedAppListSize > 0){
                            boolean blocked=blockedAppList.contains(packageName);
                            appInfo.setBlocked(blocked);
                            if(blocked){
                                mSelectionCount++;
                            }
                        }
                        mAppInfoList.add(appInfo);
                        // Case-insensitive by name, so "apple" and "Apple" sort together before
                        // "Banana". The list is re-sorted after every add, and the final order is
                        // the same.
                        Collections.sort(mAppInfoList, new Comparator<AppInfo>() {
                            @Override
                            public int compare(AppInfo appInfo, AppInfo nextAppInfo) {
                                return appInfo.getAppName().compareToIgnoreCase(nextAppInfo.getAppName());
                            }
                        });
                    }
                }
                notifyChangedData();
                // Runs only after data is loaded. The sequence id lets the showcase library show
                // it once for this id.
                showTutorial();
            }

        }
    }

    /**
     * Refreshes the count and rebinds the same list, so blocked flags changed in the dialog show
     * up in the grid.
     */
    private void notifyChangedData(){
        String formatStr="Selected(%s)";
        String countStr=String.format(formatStr,mSelectionCount);
        mAppSelectedTextView.setText(countStr);
        mGridAdapter.setData(mAppInfoList);
    }

    private void setAdapterListener(AppGridAdapter adapter){
        adapter.setAdapterListener(new AppGridAdapter.AppGridAdapterListener() {
            @Override
            public void onAppClick(int count) {
                // The value is added, not assigned, so the adapter reports a change rather than a
                // total.
                mSelectionCount+=count;
                String formatStr="Selected(%s)";
                String countStr=String.format(formatStr,mSelectionCount);
                mAppSelectedTextView.setText(countStr);
            }
        });
    }

    private void onClickBlockedApps(){
        final List<String> blockAppList=new ArrayList<>();
        if(mAppInfoList != null) {
            for(AppInfo appInfo : mAppInfoList){
                if(appInfo !=null && appInfo.isBlocked()){
                    blockAppList.add(appInfo.getPackageName());
                }
            }
        }
        int currentBlockAppListSize = blockAppList != null ? blockAppList.size() : 0;
        // An empty selection after apps were loaded asks to unlock everything and sends an empty
        // list. An empty selection with nothing loaded shows no prompt.
        if (mBlockedAppListSize > 0 && currentBlockAppListSize == 0) {
            showBlockAppAlert("Are your sure to unlock all applications?", "Unlock", new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();
                    updateBlockAppList(new ArrayList<String>());
                }
            });
            return;
        }else {
            if (currentBlockAppListSize > 0) {
                showBlockAppAlert("Are your sure to lock selected applications?", "Lock", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        if (blockAppList.size() > 0) {
                            updateBlockAppList(blockAppList);
                        }
                    }
                });
                return;
            }
        }
    }

    private void updateBlockAppList(final List<String> blockAppList){
        ReportObj reportObj=ParentalControlApp.getAppInstance().getKidReportObj();
        if(reportObj !=null) {
            // The local report object is updated before the server call, so it holds the new list
            // even if the update fails.
            reportObj.setBlockApps(blockAppList);
            reportObj.setBlockAppStr(Utils.ListToCommaValues(blockAppList, blockAppList.size()));
            final int childObjectId = reportObj.getUserObjectId();
            // Ids of zero or less skip the server update entirely. The progress bar shows while the
            // update runs, and its callbacks hide it.
            if (childObjectId > 0) {
                showProgressBar();
                OperationManager.getInstance().updateBlockAppToKid(childObjectId, blockAppList, new ReportOperationListener() {
                    @Override
                    public void onSuccessUpdateBlockApps() {
                        hideProgressBar();
                        String message=getResources().getString(R.string.update_block_app);
                        // The child device is notified only after the server accepts the list,
                        // using action code 1009.
                        OperationManager.getInstance().notifyActionToKid(childObjectId,1009,message);
                        showSnackBar("Successfully updated", true);
                    }

                    @Override
                    public void onFailureReportOperation(String failureMessage) {
                        hideProgressBar();
                        showSnackBar(failureMessage, false);
                    }
                });
            }
        }else{
            hideProgressBar();
        }
    }

    private void showBlockAppAlert(String message,String confirmText,SweetAlertDialog.OnSweetClickListener onSweetClickListener){
        SweetAlertDialog pDialog = new SweetAlertDialog(this, 0);
        pDialog.setContentText(message)
                .setTitleText("Apps")
                .setConfirmText(confirmText)
                .setConfirmClickListener(onSweetClickListener)
                .setCancelText("No")
                .show();
    }


    private void showBlockAppListDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_block_app_list);
        RecyclerView recyclerView = dialog.findViewById(R.id.app_block_recycler_view);
        setUpBlockAppListAlert(recyclerView);
        dialog.show();
    }

    private void setUpBlockAppListAlert(RecyclerView recyclerView){
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Only blocked entries are listed. They are the same AppInfo objects as in the grid, so
        // unblocking here changes the grid as well.
        List<AppInfo> duplicateAppList=new ArrayList<>();
        for(AppInfo appInfo: mAppInfoList){
            if(appInfo.isBlocked()){
                duplicateAppList.add(appInfo);
            }
        }
        // With no blocked apps, the dialog still opens, with no adapter set.
        if(duplicateAppList.size() > 0) {
            AppBlockListAdapter listAdapter=new AppBlockListAdapter(this,duplicateAppList);
            recyclerView.setAdapter(listAdapter);
            listAdapter.setAdapterListener(new AppBlockListAdapter.AppBLockListAdapterListener() {
                @Override
                public void onClickDeleteApp(AppInfo appInfo) {
                    // Clears the flag on the shared object, lowers the count and rebinds the grid.
                    // The dialog's own list is not changed here.
                    appInfo.setBlocked(false);
                    mSelectionCount--;
                    notifyChangedData();
                }
            });
        }
    }

    private void showTutorial(){
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500);
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, SHOW_CASE_ID);
        sequence.setConfig(config);
        String message="Here you can multi select the applications and on tapping on Apply button,"+
                        " all selected applications will be blocked on your child's device. Tapping on Selected button " +
                        "you will the get the blocked application list.";
        sequence.addSequenceItem(findViewById(R.id.btn_app_blocked),message,"GOT IT");
        sequence.start();
    }

}
