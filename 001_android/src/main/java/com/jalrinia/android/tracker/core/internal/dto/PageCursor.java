package com.jalrinia.android.tracker.core.internal.dto;

/**
 * Plain paging holder. The fields start at 0, 0, false and null.
 */
public final class PageCursor {

    public int pageSize;
    public int pageIndex;
    public boolean hasMore;
    public String cursor;
}
