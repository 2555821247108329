package com.jalrinia.android.tracker.core.internal.configuration;

/**
 * Which image to load and the box to fit it in. A height or width of 0 or less means no scaling.
 */
public class ImageConfiguration {

    private String url;
    private int height;
    private int width;
    /**
     * True: the image fits inside the box; false: it covers the box.
     */
    private boolean centerInside;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public boolean isCenterInside() {
        return centerInside;
    }

    public void setCenterInside(boolean centerInside) {
        this.centerInside = centerInside;
    }
}
