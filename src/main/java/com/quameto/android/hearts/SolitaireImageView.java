/*
 * A positioned view draws a card or a pile slot by copying _srcRect from a bitmap into _dstRect.
 * Pile slots draw from the shared elements sheet; cards draw from cardsRef indexed by value then
 * suit, once setValueSuit has set both. On a touch it records itself as the activity's clicked
 * view, which lets the activity learn which card or slot was pressed.
 */
package com.quameto.android.hearts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

public class SolitaireImageView extends View {
	
	SolitaireCardRef _cardRef;
	
	int _suit = -1;
	int _value = -1;
	Boolean _isDeck = false;
	
	Paint	 _paint; 
	Rect	 _srcRect;
	Rect	 _dstRect;
		
	CardGameActivity _activity;
	
	/**
	 * getRect and SolitaireDeckRef read position and size from this same object.
	 */
	final AbsoluteLayout.LayoutParams _params;
	
	public SolitaireImageView(int x, int y, int width, int height, CardGameActivity activity) {
		super(activity.getApplicationContext());
		_activity = activity;
		_params = new AbsoluteLayout.LayoutParams(width, height, x, y);
		setLayoutParams(_params);
		_paint = new Paint();
		_srcRect = new Rect(0, 0, CardGameActivity.CARD_WIDTH, CardGameActivity.CARD_HEIGHT);
		// _dstRect begins as a copy at the view's corner, so later offsets of _srcRect change only
		// which part of the bitmap is drawn.
		_dstRect = new Rect(_srcRect);
		setWillNotCacheDrawing(true);
	}

	public void setValueSuit(int suit, int value) {
		_suit = suit;
		_value = value;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's constraints and always asks for one card size plus one pixel.
		setMeasuredDimension(CardGameActivity.CARD_WIDTH + 1, CardGameActivity.CARD_HEIGHT + 1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap image = null;
		if(_isDeck == true) {
			image = CardGameActivity.elementsSheetRef;
		} else if(_suit >= 0 && _value >= 0) {
			image = CardGameActivity.cardsRef[_value][_suit];
		}
		if(image != null) {
			canvas.drawBitmap(image, _srcRect, _dstRect, _paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		CardGameActivity activity = _activity;
		// Only the first touched view is recorded, and only while interaction is neither disabled
		// nor paused; the activity must reset clickedView to null before another view can
		// register.
		if(!activity._isInteractionDisabled && !activity._isInteractionPaused && activity.clickedView == null) {
			activity.clickedView = this;
		}
		return super.onTouchEvent(event);
	}
	
	public void getRect(Rect rect) {
		rect.set(_params.x, _params.y, _params.x + _params.width, _params.y + _params.height);
	}

}
