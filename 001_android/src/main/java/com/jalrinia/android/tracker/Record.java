/*
 * Marker type for records; adds nothing beyond Serializable.
 */
package com.jalrinia.android.tracker;

import java.io.Serializable;

public interface Record extends Serializable {}
