/*
 * Mutable width and height pair, both 0 until set, used here for screen size.
 */
package com.syvivel.common.utils.entity;

/**
 * 宽高
 */
public class SizeEntity {
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
