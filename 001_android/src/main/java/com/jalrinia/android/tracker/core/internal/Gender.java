/*
 * Two-constant enum whose exact constant names are the lowercase m and f, kept from shrinking by
 * @Keep.
 */
package com.jalrinia.android.tracker.core.internal;

import android.support.annotation.Keep;

@Keep
public enum Gender {
    m, f
}
