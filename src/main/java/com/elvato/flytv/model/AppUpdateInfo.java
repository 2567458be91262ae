package com.elvato.flytv.model;

/**
 * The latest app version the server announces, and how its update dialog behaves.
 */
public class AppUpdateInfo {
	private int versionCode;
	private String title;
	private String content;
	private String packageName;
	private String publisher;
	private String url;
	private boolean cancelable;
	private boolean isFinish;

	public AppUpdateInfo(int versionCode, String title, String content, String packageName, String publisher,
			String url, boolean cancelable, boolean isFinish) {
		this.versionCode = versionCode;
		this.title = title;
		this.content = content;
		this.packageName = packageName;
		this.publisher = publisher;
		this.url = url;
		this.cancelable = cancelable;
		this.isFinish = isFinish;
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
		return publisher;
	}

	public String getLink() {
		return url;
	}

	public boolean isCancelable() {
		return cancelable;
	}

	public boolean isForceExit() {
		return isFinish;
	}
}
