package com.sellalio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.sellalio.service.MainService;
import com.sellalio.view.LoadingActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import stubserver.StubServer;

/**
 * The host's part that Android would do, shared by the tests and the start: runs the server
 * stand-in and points the app's plain-HTTP traffic at it, installs the app, launches it, shows a
 * tab's screen and starts the services the app asks for.
 */
public class AppHost {
	public static StubServer startServer() throws Exception {
		StubServer server = StubServer.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	private static final List<Service> services = new ArrayList<Service>();

	/** A fresh install in a fresh process: the manifest's permissions granted, no screen or task left over. */
	public static Application install() throws Exception {
		endServices();
		Application app = RuntimeEnvironment.getApplication();
		String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(permissions);
		MainService.allActivity.clear();
		MainService.allTask.clear();
		return app;
	}

	/** Starts the app from the launcher and waits out the splash; the splash has then asked for the main tabs. */
	public static LoadingActivity launch() {
		LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		waitFor(splash::isFinishing, 10000);
		return splash;
	}

	/** The screen a tab activity shows in its current tab. */
	public static Activity currentTab(TabActivity tabs) throws Exception {
		Intent intent = shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		ActivityController<? extends Activity> child = Robolectric.buildActivity(
				(Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
		shadowOf(child.get()).setParent(tabs);
		return child.setup().get();
	}

	/** Starts the service that an intent the app sent names, as the system would. */
	public static Service startService(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String name = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
		Service service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().get();
		services.add(service);
		return service;
	}

	/**
	 * Ends the services of an earlier test as the end of its process would: MainService's worker
	 * stops, and what it still had to hand to a screen is dropped.
	 */
	private static void endServices() throws Exception {
		for (Service service : services) {
			if (service instanceof MainService) {
				service.onUnbind(null);
				((Thread) field(MainService.class, "t").get(service)).join(20000);
				((Handler) field(MainService.class, "hand").get(service)).removeCallbacksAndMessages(null);
			}
		}
		services.clear();
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** Starts every service the app has asked for so far. */
	public static void startRequestedServices() throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		for (Intent intent = app.getNextStartedService(); intent != null; intent = app.getNextStartedService()) {
			startService(intent);
		}
	}

	/** The name of a home-screen grid icon: its tag's publicName, or null for a view without one. */
	public static String iconName(View view) {
		Object tag = view.getTag();
		if (tag == null || !tag.getClass().getSimpleName().equals("DataItem")) {
			return null;
		}
		try {
			return (String) field(tag.getClass(), "publicName").get(tag);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Runs the main thread's work until the condition holds or the time is up; true if it holds. */
	public static boolean waitFor(Condition condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.holds()) {
					return true;
				}
				if (System.currentTimeMillis() > end) {
					return false;
				}
				Thread.sleep(50);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
