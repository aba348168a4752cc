/*
 * Holds mutable paging state for a list request: a page index starting at 1, a page size starting
 * at 10, a loaded flag, a timestamp and a token. Each is read and written through plain accessors.
 */
package com.garnevex.chop.model;

public class PageRequest {
    /**
     * Used only to seed pageSize; setPageSize stores any value without comparing it to this.
     */
    private final int maxSize = 10;
    private int pageIndex = 1;
    private int pageSize = maxSize;
    private boolean loaded;
    private long timestamp;

    private String token;

    public PageRequest() {
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
