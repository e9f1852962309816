/*
 * On a boot-completed broadcast, it reads the notification switch from the "client_preferences"
 * store and, when it is on, starts MainService and then MessageService. Other broadcast actions
 * are ignored.
 */
package com.sellalio.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.sellalio.service.MainService;
import com.sellalio.service.MessageService;

public class StartupIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			SharedPreferences settings = ctx.getSharedPreferences("client_preferences", Activity.MODE_PRIVATE);
	        // A missing key counts as enabled, so both services start at boot until the setting is
	        // turned off.
	        boolean notificationEnabled = settings.getBoolean("SETTINGS_NOTIFICATION_ENABLED", true);
			if(notificationEnabled){
				Log.i("MyBootReceiver", "****** system boot completed ******");
				Intent i2 = new Intent();
				i2.setClass(ctx, MessageService.class);
				i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Intent j = new Intent();
				j.setClass(ctx, MainService.class);
				j.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startService(j); // 启动MainService
				ctx.startService(i2); // 启动MessageService
			}
		}
	}

}
