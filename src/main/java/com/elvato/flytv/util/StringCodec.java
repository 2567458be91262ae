package com.elvato.flytv.util;

import android.content.Context;
import android.util.Base64;

import com.elvato.flytv.application.AppController;

import java.util.ArrayList;

/**
 * Code & Decode String with some hide-keys
 *
 */
public class StringCodec {

	// Decode keyed data
	// 1. Cut the data before the key's position
	// 2. Reverse String Charater
	// 3. Then base64_decode to have readable code
	public static String decodeKeyed(String encodedString) {
		// The text from the first occurrence of the decode key onward is dropped before reversing
		// and decoding. Example: "abcKEYxyz" with key "KEY" keeps "abc". With no key set, the
		// whole string is used.
		String decodedString = null;

		if (encodedString != null && !encodedString.equals("")) {

			String keyMdr = AppController.getInstance().getApiToken();
			int pos = 0;

			if (keyMdr != null && !keyMdr.equals("")) {
				pos = encodedString.indexOf(keyMdr);
				encodedString = encodedString.substring(0, pos);
			}

			decodedString = reverseString(encodedString);
			decodedString = base64Decode(decodedString);

		}
		return decodedString;

	}

	// 1. Reverse String Charater of 'encodedString'
	// 2. Base64 decode to have readable code
	public static String reverseAndDecode(String encodedString) {
		String decodedString = null;

		if (encodedString != null && !encodedString.equals("")) {
			decodedString = reverseString(encodedString);
			decodedString = base64Decode(decodedString);
		}
		return decodedString;

	}

	// Check a application is official package or not?
	public static boolean isOfficialPackage(Context mContext) {
		String packageName = mContext.getPackageName();

		if (packageName.equals("com.elvato.flytv")) {
			return true;
		}

		return false;
	}

	// Check this device is Emulator or not?
	public static boolean isEmulator() {
		ArrayList<String> emulators = new ArrayList<String>();
		emulators.add("Genymotion ('Phone' version)");

		boolean isEmulator = false;
		// Exact match against one listed device name; any other name gives false.
		String deviceName = AppController.getInstance().getDeviceModel();

		isEmulator = emulators.contains(deviceName);

		return isEmulator;
	}

	// coding & decoding handlers
	public static String base64Decode(String data) {
		String result = null;

		try {
			if (data != null)
				result = new String(Base64.decode(data, Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String base64Encode(String data) {
		String result = null;

		try {
			if (data != null)
				result = new String(Base64.encode(data.getBytes(),
						Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String reverseString(String source) {
		// Null becomes "", not null.
		if (source == null)
			return "";

		StringBuilder reserved = new StringBuilder(source);
		reserved = reserved.reverse();

		return reserved.toString();
	}
}
