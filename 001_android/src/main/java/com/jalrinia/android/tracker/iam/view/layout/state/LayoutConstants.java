/*
 * Declares an empty final class with no members or constants.
 */
package com.jalrinia.android.tracker.iam.view.layout.state;

public final class LayoutConstants {
}
