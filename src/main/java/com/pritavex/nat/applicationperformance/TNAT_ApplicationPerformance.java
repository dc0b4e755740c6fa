package com.pritavex.nat.applicationperformance;

import com.pritavex.nat.sdk.TNAT_ApplicationPerformanceObject;

/**
 * The returned object records its start state when it is created. A row is only written when one
 * of its end methods is called later.
 */
public interface TNAT_ApplicationPerformance {
	/**Makes a TNAT_ApplicationPerformanceObject and sets up the object with the given parameters.
	 * 
	 * @param contentURL The URL of the server that content is coming from (customer choice)
	 * @param contentType Type of content that is being downloaded or uploaded or streamed.
	 * @param tranferType The TAPTransferType (could be Download, Upload, or Streaming)
	 * @param TAG A tag given to the task for segmenting data (customer choice)
	 * @return Returns a TNAT_ApplicationPerformanceObject
	 */
	public TNAT_ApplicationPerformanceObject connectionStart(String contentURL, String contentType, TAPTransferType tranferType, String TAG);
}
