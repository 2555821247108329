package com.jalrinia.android.tracker.model;

import android.support.annotation.Keep;

/**
 * Trackable data model classes should implement this interface.
 */
@Keep
public interface NUTrackable {

  /**
   * Retrieve Trackable data as HTTP request parameter formatted string.
   *
   * @return HTTP request parameter formatted string
   */
  String getHttpRequestParameterRepresentation();
}
