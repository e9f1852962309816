/*
 * Runs the whole app under Robolectric. AppHost starts the StubServer, installs the app and
 * launches it. The MainTabActivity that launch asked for is built from the recorded start intent.
 * After the current tab's requested services start, the run waits for the weather view to show. It
 * then prints the visible text of the home screen's view tree as an indented outline and stops the
 * server.
 */
package com.sellalio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellalio.view.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The start: runs the server stand-in, launches the app as Android would and prints what the home
 * screen shows. Run with: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
	@Test
	public void start() throws Exception {
		StubServer server = AppHost.startServer();
		AppHost.install();
		AppHost.launch();
		// Robolectric only records the start request, so the intent is taken from the
		// application's shadow and handed to buildActivity; setup() drives create, start and
		// resume.
		Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		MainTabActivity tabs = (MainTabActivity) Robolectric.buildActivity(MainTabActivity.class, main).setup().get();
		final Activity home = AppHost.currentTab(tabs);
		AppHost.startRequestedServices();
		AppHost.waitFor(() -> home.findViewById(com.sellalio.view.R.id.weather).getVisibility() == View.VISIBLE, 10000);
		System.out.println("== " + home.getClass().getSimpleName());
		print(home.getWindow().getDecorView(), "");
		server.stop();
	}

	/**
	 * Depth-first walk. A hidden view is skipped with its whole subtree. A TextView with non-empty
	 * text prints its text; otherwise a view that AppHost.iconName names prints as [name]. Each
	 * level of children adds one space of indent.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (AppHost.iconName(view) != null) {
			System.out.println(indent + "[" + AppHost.iconName(view) + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + " ");
			}
		}
	}
}
