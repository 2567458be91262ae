package com.elvato.flytv.model;

/**
 * The latest app version the server announces, and how its update dialog behaves.
 */
public class AppUpdateInfo {
	private int versionCode;
	private String title;
	private String content;
	private String packageName;
	private String developerName;
	private String link;
	private boolean cancelable;
	private boolean forceExit;

	public AppUpdateInfo(int versionCode, String title, String content, String packageName, String developerName,
			String link, boolean cancelable, boolean forceExit) {
		this.versionCode = versionCode;
		this.title = title;
		this.content = content;
		this.packageName = packageName;
		this.developerName = developerName;
		this.link = link;
		this.cancelable = cancelable;
		this.forceExit = forceExit;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getDeveloperName() {
		return developerName;
	}

	public String getLink() {
		return link;
	}

	public boolean isCancelable() {
		return cancelable;
	}

	public boolean isForceExit() {
		return forceExit;
	}
}
