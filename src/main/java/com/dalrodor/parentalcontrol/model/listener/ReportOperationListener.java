package com.dalrodor.parentalcontrol.model.listener;

/**
 * Outcome of report operations: the blocked-apps update succeeded, or an error text.
 */
public interface ReportOperationListener {
    void onSuccessUpdateBlockApps();
    void onFailureReportOperation(String error);
}
