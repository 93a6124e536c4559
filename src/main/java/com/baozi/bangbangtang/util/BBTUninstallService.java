/*
 * Unbound service that watches the app's private data directory for as long as it lives: the
 * observers start in onCreate and stop in onDestroy.
 */
package com.baozi.bangbangtang.util;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baozi.bangbangtang.AppContext;

public class BBTUninstallService extends Service {
	
	FileEventObserver[] watchers;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service runs only when started.
		return null;
	}

	@SuppressLint("SdCardPath")
	@Override
	public void onCreate() {
		// 监听应用的数据目录
		String watchPath = "/data/data/" + getPackageName();
		// onDestroy loops over this same array, so every observer started here is stopped there;
		// the single observer receives the application context.
		watchers = new FileEventObserver[] {
				new FileEventObserver(watchPath, AppContext.getInstance())
		};
		for (FileEventObserver observer:watchers) {
			observer.startWatching();
		}
	}
	
	@Override
	public void onDestroy() {
		for (FileEventObserver observer:watchers) {
			observer.stopWatching();
		}
	}

}
