package com.quameto.android.hearts;

import android.graphics.Bitmap;

/**
 * One row of the card-set picker: its caption and its preview image.
 */
public class RecyclerItemObject {
    private String name;
    private Bitmap image;

    public RecyclerItemObject(String name, Bitmap image) {
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public Bitmap getImage() {
        return image;
    }
}
