/*
 * Plain serializable record of one recommended app. It has only fields with getters and setters,
 * so it can be written to and read back from a serialized list file and passed in an Intent extra.
 */
package com.sellalio.plugin.recommended_app;

import java.io.Serializable;

/**
 * One recommended app, as sent by the server and kept in the plugin cache.
 */
public class AppInfoDto implements Serializable {
	/**
	 * Kept fixed so that lists serialized earlier still read back after compatible field changes.
	 * Changing it makes reading old serialized lists fail with an exception.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String appName;
	private String slogan;
	private String appIntroduction;
	private String version;
	// The server icon URL, or the local icon file once it has been downloaded.
	private String iconUrl;
	private String downloadStringUrl;
	/**
	 * DownloadServce names the downloaded APK packageName + ".apk".
	 */
	private String packageName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getSlogan() {
		return slogan;
	}

	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}

	public String getAppIntroduction() {
		return appIntroduction;
	}

	public void setAppIntroduction(String appIntroduction) {
		this.appIntroduction = appIntroduction;
	}

	/**
	 * Returns the version field. The matching setter is setVersion.
	 */
	public String getVsersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	/**
	 * DownloadServce treats this value as a file path and shows the icon only when that file
	 * exists.
	 */
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getDownloadStringUrl() {
		return downloadStringUrl;
	}

	public void setDownloadStringUrl(String downloadStringUrl) {
		this.downloadStringUrl = downloadStringUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
