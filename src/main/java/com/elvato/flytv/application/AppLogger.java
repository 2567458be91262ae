package com.elvato.flytv.application;

/**
 * Callers still build their message strings before this no-op runs.
 */
public class AppLogger {

	// Logging is disabled; calls have no effect.
	public static void log(String tag, String message) {
	}
}
