package com.jalrinia.android.tracker.core.internal.dto;

/**
 * Size and address of an image to load. The fields start at 0, 0, false and null.
 */
public final class PageCursor {

    public int width;
    public int height;
    public boolean centerInside;
    public String url;
}
