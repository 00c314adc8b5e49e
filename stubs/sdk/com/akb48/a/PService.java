package com.akb48.a;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * 外部推送广告SDK的替身:只记录收到的调用.
 */
public class PService extends Service {

	public void onStart(Intent intent, int id) {
		Log.i("push", "PService.onStart " + intent + " " + id);
	}

	public IBinder onBind(Intent intent) {
		return null;
	}
}
