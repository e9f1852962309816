package com.sellalio.view;

import android.webkit.WebSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's font size, applied to every article page that has registered its settings.
 */
public class BrowserSettings {
	public static int fontSize = 18;
	private static BrowserSettings instance;
	private List<WebSettings> observers = new ArrayList<WebSettings>();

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
