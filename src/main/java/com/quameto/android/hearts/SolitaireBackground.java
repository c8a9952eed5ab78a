/*
 * Layout that paints the game background itself. It draws nothing until init supplies the
 * activity. After that it draws the shared static bitmap at the top-left corner, unscaled, or the
 * activity's solid background color when no bitmap is set.
 */
package com.quameto.android.hearts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SolitaireBackground extends RelativeLayout {
	CardGameActivity _activity;
	
	public SolitaireBackground(Context context) {
		super(context);
	}
	
	public SolitaireBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SolitaireBackground(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(CardGameActivity activity) {
		_activity = activity;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (_activity == null)
			return;
		
		if (CardGameActivity.backgroundBitmapRef == null) {
			canvas.drawColor(_activity._backGroundColor);
		}
		else {
			canvas.drawBitmap(CardGameActivity.backgroundBitmapRef, 0, 0, null);
		}
	}
}
