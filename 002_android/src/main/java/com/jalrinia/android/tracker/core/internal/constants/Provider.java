/*
 * Lists the supported providers with their string values and turns a string back into the matching
 * provider, ignoring case.
 */
package com.jalrinia.android.tracker.core.internal.constants;

import com.jalrinia.android.tracker.IEnum;

import java.io.Serializable;

/**
 * Defines the Provider's supported by NextUser Android Tracker Library 
 * 
 *
 */
public enum Provider implements IEnum<String>,Serializable{
	
	GOOGLE("google");
	

	private final String value;

	Provider(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}

	/**
	 * Only "google" in any letter case matches; null or any other string throws
	 * IllegalArgumentException rather than giving null.
	 */
	public static Provider getEnum(String value) {
		if (value == null)
			throw new IllegalArgumentException();
		for (Provider v : values())
			if (value.equalsIgnoreCase(v.getValue()))
				return v;
		throw new IllegalArgumentException();
	}
	
}
