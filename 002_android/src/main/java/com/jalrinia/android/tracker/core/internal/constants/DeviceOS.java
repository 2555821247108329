/*
 * Maps each supported device operating system to its string value and turns a string back into the
 * matching constant.
 */
package com.jalrinia.android.tracker.core.internal.constants;

import com.jalrinia.android.tracker.IEnum;

import java.io.Serializable;

/**
 * Defines the Device Operating Systems supported by NextUser Android Tracker Library
 *
 */
public enum DeviceOS implements IEnum<String>, Serializable {
	ANDROID("Android"), IOS("Mac OS");

	private final String value;

	DeviceOS(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}

	/**
	 * Checks values() in order and ignores case, so "android" gives ANDROID; null or an unmatched
	 * string throws IllegalArgumentException instead of returning null.
	 */
	public static DeviceOS getEnum(String value) {
		if (value == null)
			throw new IllegalArgumentException();
		for (DeviceOS v : values())
			if (value.equalsIgnoreCase(v.getValue()))
				return v;
		throw new IllegalArgumentException();
	}
}
