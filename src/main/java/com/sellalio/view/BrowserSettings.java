package com.sellalio.view;

import android.webkit.WebSettings;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The reader's font size, applied to every article page that has registered its settings. The
 * settings are held weakly, so a closed page's settings and view are not kept.
 */
public class BrowserSettings {
	public static int fontSize = 18;
	private static BrowserSettings instance;
	private Set<WebSettings> observers = Collections.newSetFromMap(new WeakHashMap<WebSettings, Boolean>());

	public static synchronized BrowserSettings getInstance() {
		if (instance == null) {
			instance = new BrowserSettings();
		}
		return instance;
	}

	public void addObserver(WebSettings settings) {
		if (!observers.contains(settings)) {
			observers.add(settings);
		}
	}

	public void update() {
		for (WebSettings settings : observers) {
			settings.setDefaultFontSize(fontSize);
		}
	}
}
