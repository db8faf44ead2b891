package com.renmetia.comicphoto.model;

/**
 * Filter names, in BitmapFilter's style order: styles[i] is style number i + 1.
 */
public class Contain {
    /**
     * Adding, removing or reordering a name shifts every later style number.
     */
    public static final String[] styles = {"Gray", "Relief", "Blur", "Oil", "Neon", "Pixelate", "TV",
            "Invert", "Block", "Old", "Sharpen", "Light", "Lomo", "HDR", "Gaussian Blur", "Soft Glow",
            "Sketch", "Motion Blur", "Gotham"};
}
