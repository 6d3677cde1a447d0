/*
 * Builds a snapshot made of one device-wide TrafficRecord plus one TrafficRecord per
 * installed-application uid, keyed by that uid, all in the constructor.
 */
package com.dalrodor.parentalcontrol.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;

public class TrafficSnapshot {
	
	public TrafficRecord device = null;

	public HashMap<Integer, TrafficRecord> apps = new HashMap<Integer, TrafficRecord>();
	
	public TrafficSnapshot(Context ctxt) {
		device = new TrafficRecord();
		PackageManager pm = ctxt.getPackageManager();
	    HashMap<Integer, String> hmPkgs=new HashMap<Integer, String>();
	    for(ApplicationInfo packageInfo: ctxt.getPackageManager().getInstalledApplications(0))
	    {
	        String title=packageInfo.loadLabel(pm).toString();            
	        // Apps that share a uid end up as one entry, and the label enumerated last wins.
	        hmPkgs.put(packageInfo.uid, title);
	    }

	    for ( Integer uid : hmPkgs.keySet()) {
			apps.put(uid, new TrafficRecord(uid, hmPkgs.get(uid)));
		}

	}
}
