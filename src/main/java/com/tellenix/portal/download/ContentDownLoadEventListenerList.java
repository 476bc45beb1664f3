/*
 * Holds the set of download listeners and passes each download event to every registered one. The
 * downloader fills the set and calls the notify methods. Each notify call loops over the current
 * set in the unspecified iteration order of a hash set.
 */
package com.tellenix.portal.download;

import java.util.HashSet;
import java.util.Set;

public class ContentDownLoadEventListenerList {
    private Set<ContentDownLoadEventListener> listeners = new HashSet<ContentDownLoadEventListener>();
    
    /**
     * Adding the same listener twice keeps a single entry, so it is still notified once per event.
     */
    public void addEventListener(ContentDownLoadEventListener listener) {
    	
    	if (! listeners.contains(listener)) {
    		listeners.add(listener);
    	}
    }
    
    public void removeEventListener(ContentDownLoadEventListener listener) {
    	listeners.remove(listener);
    }
    
    public void downloadCompleteNotify() {
    	for (ContentDownLoadEventListener listener : listeners) {
    		listener.onDownloadDownloadComplete();
    	}
    }

    public void downloadErrorNotify() {
    	for (ContentDownLoadEventListener listener : listeners) {
    		listener.onDownloadDownloadError();
    	}
    }

    public void downloadDownloading(int progress) {
    	for (ContentDownLoadEventListener listener : listeners) {
    		listener.onDownloadDownloading(progress);
    	}
    }
}
