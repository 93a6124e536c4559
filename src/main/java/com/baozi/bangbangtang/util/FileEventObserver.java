/*
 * Watches one path with Android's FileObserver and, when a DELETE event arrives, opens the URL
 * from ApiUrls.getUninstallUrl() in a browser activity, ignoring every other event. Events are
 * only delivered once startWatching() is called on the instance. execCommand stands apart and runs
 * a command through Runtime.
 */
package com.baozi.bangbangtang.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.FileObserver;

/**
 * Watches one path; a DELETE event there opens shareUrl (the uninstall page) in a browser.
 */
public class FileEventObserver extends FileObserver{
    private String watchedPath;
    private final Context context;
    /**
     * Read once when the observer is built, so a later change in what the getter returns does not
     * reach this instance.
     */
    private String shareUrl = ApiUrls.getUninstallUrl();
    
	public FileEventObserver(String path,Context ctx) {
		super(path);
		this.watchedPath = path;
		this.context = ctx;
	}

	@Override
	public void onEvent(int event, String name) {
//		do different operation according to the event.
		int man_event = event&FileObserver.ALL_EVENTS;
		// The event is first masked with ALL_EVENTS, which drops extra flag bits, so a plain
		// DELETE still matches its case.
		switch (man_event) {
		case FileObserver.DELETE:{
			openBrowser();
			break;
		}
		default:
			break;
		
		}
	}
	
	protected void openBrowser(){
		Uri shareLink = Uri.parse(shareUrl);  
		Intent intent= new Intent(Intent.ACTION_VIEW,  shareLink);  
		// NEW_TASK is needed because the context may not be an activity, and starting an activity
		// from a non-activity context requires it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		context.startActivity(intent);    
	}
	
	public void execCommand(String command){
		try{
			Runtime runner = Runtime.getRuntime();
			// Failures are only printed, and the started process is neither awaited nor read.
			runner.exec(command);
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
}
