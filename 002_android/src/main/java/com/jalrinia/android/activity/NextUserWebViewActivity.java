package com.jalrinia.android.activity;

/**
 * Declares no members and no superclass, so it carries no behaviour.
 */
public class NextUserWebViewActivity {
}
