/*
 * Holds one menu entry: caption, drawable resource id, optional bitmap and numeric id. CustomMenu
 * shows the bitmap when one is set and the resource id otherwise.
 */
package com.quameto.android.hearts;

import android.graphics.drawable.BitmapDrawable;

/**
 * A custom menu item object.
 */

public class CustomMenuItem {

	private String mCaption = null;
	/**
	 * -1 marks an unset resource id or id.
	 */
	private int mImageResourceId = -1;
	private int mId = -1;
	private BitmapDrawable mImageBitmap= null;

	public CustomMenuItem() {
		super();
	}

	public void setCaption(String caption) {
		mCaption = caption;
	}

	public String getCaption() {
		return mCaption;
	}

	public void setImageResourceId(int imageResourceId) {
		mImageResourceId = imageResourceId;
	}
	public void setImageBitmap(BitmapDrawable img) {
		mImageBitmap=img;
	}

	public int getImageResourceId() {
		return mImageResourceId;
	}
	public BitmapDrawable getImageBitmap() {
		return mImageBitmap;
	}
	public void setId(int id) {
		mId = id;
	}

	public int getId() {
		return mId;
	}

}
