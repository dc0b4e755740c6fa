/*
 * Holds one application's identity, a baseline of uploaded and downloaded byte counts, and the
 * bytes moved since that baseline. A constructor stores the first readings as the baseline and
 * sets both deltas to zero. The update methods then compute each delta as the latest cumulative
 * reading minus the baseline. A reading below the baseline resets that delta to zero and becomes
 * the new baseline.
 */
package com.pritavex.utilities.applicationdata;

public class TUApplicationObject
{
	/* **********************************************************************************
	 * Global Variables
	 * **********************************************************************************/
	
	String Name = "";						// Application Name
	String PackageName = "";				// Application Package Name
	String VersionBuildNumber = "";			// Application Version Build Number
	int uid = -1;							// UID for the Application process running
	long ulBytes = -1;						// Baseline uploaded byte count the delta is measured from
	long dlBytes = -1;						// Baseline downloaded byte count the delta is measured from

	/**
	 * Both deltas start at -1, but every constructor sets them to 0, so a new object reports no
	 * traffic until an update method runs.
	 */
	long ulBytesDelta = -1;					// Uploaded bytes since the baseline value. 
	long dlBytesDelta = -1;					// Downloaded bytes since the baseline value. 
	
	
	/* **********************************************************************************
	 * Constructor
	 * **********************************************************************************/
	
	TUApplicationObject(	String name, 
							String packageName, 
							int newUID, 
							long uploadBytes, 
							long downloadBytes) 	{
		
		// This package-private constructor leaves VersionBuildNumber as the empty string.
		Name = name;
		PackageName = packageName;
		uid = newUID;
		ulBytes = uploadBytes;
		dlBytes = downloadBytes;
		ulBytesDelta = 0;
		dlBytesDelta = 0;
	}
	
	/**
	 * Same as the package-private constructor, but also records a version string; the host
	 * application object is built through it with a zero uid and zero byte counts.
	 */
	public TUApplicationObject(String name, 
			String packageName, 
			String VersionBuildNumber,
			int newUID, 
			long uploadBytes, 
			long downloadBytes) 	{

			
	this.Name = name;
	this.PackageName = packageName;
	this.VersionBuildNumber = VersionBuildNumber;
	this.uid = newUID;
	this.ulBytes = uploadBytes;
	this.dlBytes = downloadBytes;
	this.ulBytesDelta = 0;
	this.dlBytesDelta = 0;
	}
	
	/* **********************************************************************************
	 * Getter Methods
	 * **********************************************************************************/
	
	public String getName() {
		return Name;
	}

	public String getPackageName() {
		return PackageName;
	}
	
	public int getUID() {
		return uid;
	}

	public long getInitialUploadBytes() {
		return ulBytes;
	}

	public long getInitialDownloadBytes() {
		return dlBytes;
	}
	public long getUploadBytesDelta() {
		return ulBytesDelta;
	}
	public long getDownloadBytesDelta() {
		return dlBytesDelta;
	}

	public String getVersionBuildNumber() {
		return VersionBuildNumber;
	}
	/* **********************************************************************************
	 * Class Methods 
	 * **********************************************************************************/
	

	protected void updateUploadBytesDelta(long upload) {
		// The baseline is not moved on a normal update, so deltas stay cumulative. Example:
		// baseline 1000 and reading 1500 give 500; a later reading of 1800 gives 800.
		ulBytesDelta = upload - ulBytes;
		
		// A reading below the baseline, such as baseline 1000 and reading 200, would give a
		// negative delta; the delta becomes 0 instead, and 200 becomes the new baseline.
		if(ulBytesDelta < 0) {
			ulBytesDelta = 0;
			ulBytes = upload;
		}
	}
	
	protected void updateDownloadBytesDelta(long download) {
		// Mirrors the upload update for received bytes.
		dlBytesDelta = download - dlBytes;
		
		if(dlBytesDelta < 0) {
			dlBytesDelta = 0;
			dlBytes = download;
		}		
	}


}
