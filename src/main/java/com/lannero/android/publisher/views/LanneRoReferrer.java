/*
 * Records an ad click tag on external storage and builds a URL-encoded install referrer string.
 * checkExternalStorage gates writeMobTag, which writes the tag (or a default) into a hidden file
 * named after the advertiser. constructReferrer works on its own.
 */
package com.lannero.android.publisher.views;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

abstract class LanneRoReferrer {

	private static final String UTM_SOURCE = "utm_source";
	private static final String UTM_MEDIUM = "utm_medium";
	private static final String UTM_CAMPAIGN = "utm_campaign";
	private static final String MOB_TAG = "lannero";
	
	
    /**
     * Returns true only when storage is mounted read-write; a read-only mount or any other state
     * gives false.
     */
    protected static boolean checkExternalStorage() {
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageWriteable = true;
            mExternalStorageAvailable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            mExternalStorageWriteable = mExternalStorageAvailable = false;
        }

        return mExternalStorageWriteable;
    }
	
	protected static void writeMobTag(String mobTag, String advertiser){
        if(checkExternalStorage()){
        	// One hidden file per advertiser under LanneRo/clicks, overwritten on each click.
        	File oldFilesDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/LanneRo/clicks");
        	oldFilesDir.mkdirs();
            File oldFile = new File(oldFilesDir, "." + advertiser);
            try {
                // The separator is appended so that a sibling directory such as "clicksX" cannot
                // pass the prefix test.
                String dirPath = oldFilesDir.getCanonicalPath() + File.separator;
                // An advertiser name whose path resolves outside the clicks directory skips the
                // write; for example, "/../x" becomes "./../x" and resolves to LanneRo/x.
                if (!oldFile.getCanonicalPath().startsWith(dirPath)) {
                    return;
                }
                FileWriter fw = new FileWriter(oldFile);
                BufferedWriter out = new BufferedWriter(fw);
                String tmpTag = null;
                // A null or empty tag is written as the default "lannero".
                if (mobTag != null && mobTag.length() > 0) {
                    tmpTag = mobTag;
                } else {
                    tmpTag = MOB_TAG;
                }
                // The finally block closes the writer even if the write fails; any IOException is
                // printed, not rethrown.
                try {
                    out.write(tmpTag);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
	
    protected static String constructReferrer(String mobTag){
    	// For mobTag "abc" this gives
    	// referrer=utm_source%3Dlannero%26utm_medium%3Dcpa%26utm_campaign%3Dabc, where %3D and %26
    	// encode = and &. mobTag itself is inserted without encoding.
    	String ref = "referrer=" + UTM_SOURCE + "%3D" + MOB_TAG + "%26" 
                + UTM_MEDIUM + "%3D" + "cpa" + "%26" 
                + UTM_CAMPAIGN + "%3D" + mobTag;
    	return ref;
    }
	
    
}
