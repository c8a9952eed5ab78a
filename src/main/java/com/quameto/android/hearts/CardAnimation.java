/*
 * Slides a card's view from a remembered start point to its current layout position by drawing a
 * shrinking translation. The constructor and setNewPosition record the start, and setNewPosition
 * records it only once per run. The first frame computes the offset and blocks interaction; the
 * last frame resets the start, clears the delay and unblocks interaction.
 */
package com.quameto.android.hearts;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsoluteLayout;

public class CardAnimation extends Animation {
	private CardGameActivity _activity;
	private SolitaireCardRef _card;
	float _fromX;
	float _fromY;
	private float _translateX;
	private float _translateY;
	boolean _positionSet;

	public CardAnimation(SolitaireCardRef card) {
		_card = card;
		AbsoluteLayout.LayoutParams params = _card._imageView._params;
		_fromX = params.x;
		_fromY = params.y;
		_activity = _card._activity;
	}
	public void setNewPosition(int x, int y) {
		if (!_positionSet) {
			_fromX = x;
			_fromY = y;
			_positionSet = true;
		}
	}
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (interpolatedTime==0) {
			_activity._isInteractionDisabled = true;
			_translateX = _fromX-_card._imageView._params.x;
			_translateY = _fromY-_card._imageView._params.y;
		}
		
		// Inverting time makes the offset shrink: a 100 px offset is drawn at 100 at time 0, at 50
		// at 0.5 and at 0 at 1.
		interpolatedTime = 1.0f-interpolatedTime;
		float tx = _translateX*interpolatedTime;
		float ty = _translateY*interpolatedTime;		
		if (tx != 0 || ty != 0)
			t.getMatrix().setTranslate(tx, ty);
		if (interpolatedTime==0) {
			_activity._isInteractionDisabled = false;
			_fromX = _card._imageView._params.x;
			_fromY = _card._imageView._params.y;
			_positionSet = false;
			_card.setAnimationDelay(0);
		}
	}
}
