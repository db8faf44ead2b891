package com.renmetia.comicphoto.model;

/**
 * One filter entry. image is the number used in the asset name, and numberConfig is returned
 * unchanged by getNumberConfig.
 */
public class ItemFilter {
    private int image;
    private String name;
    private int numberConfig;

    public ItemFilter(int image, String name, int numberConfig) {
        this.image = image;
        this.name = name;
        this.numberConfig = numberConfig;
    }

    public int getNumberConfig() {
        return numberConfig;
    }

    public int getImage() {
        return image;
    }

    public String getName() {
        return name;
    }
}
