/*
 * Tracks one pile of cards on the table: its screen origin, the card list in stacking order (last
 * element on top), and a slot view that shows an elements-sheet frame where the pile sits. Cards
 * move between piles through moveCard, which updates the list and each card's back-reference to
 * its deck through removeCard and addCard. It then lays out the target pile with lineUpCards and
 * resizes the source pile with calculateRect. Face-up and face-down cards are spaced with separate
 * offsets, and the resulting size feeds getRect.
 */
package com.quameto.android.hearts;

import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.AbsoluteLayout;

import java.util.Vector;

public class SolitaireDeckRef {	
	/**
	 * Slot view added to the activity's layout by the constructor; setDeckState falls back to it
	 * for null entries in the card list.
	 */
	public SolitaireImageView _attributeImage;

	public void setOriginX(int _originX) {
		this._originX = _originX;
	}

	public void setOriginY(int _originY) {
		this._originY = _originY;
	}

	public int _deckType;
	public int _originX, _originY;
	public int _width, _height;
	/**
	 * Per-card offsets for face-down cards, already scaled by setDeckDirections; the faced pair
	 * below is used for face-up cards.
	 */
	public float _shiftX, _shiftY;
	public float _shiftFacedX, _shiftFacedY;
	CardGameActivity _activity;
	/**
	 * Ordered bottom to top; getTopCard and lineUpCards rely on the last element being the top
	 * card.
	 */
	public Vector<SolitaireCardRef> _cards;

	public boolean _deckEnabled = true;
    public boolean _dragEnabled = true;
    public boolean _acceptsCards = true;
    public boolean _autoHomeEnabled = false;
	boolean _isLeftHandSupported = false;


	public boolean isAnimatedInZ = true;
	public SolitaireDeckRef(int x, int y, int deckType, CardGameActivity activity) {
		_activity = activity;
		_originX = x;
		_originY = y;
		_deckType = deckType;
		// Starts with room for CARDS_COUNT cards and grows by one slot when full.
		_cards = new Vector<SolitaireCardRef>(activity.CARDS_COUNT, 1);
		_width = CardGameActivity.CARD_WIDTH;
		_height = CardGameActivity.CARD_HEIGHT;

		// The slot view is two pixels wider and taller than a card.
		_attributeImage = new SolitaireImageView(_originX, _originY, CardGameActivity.CARD_WIDTH + 2, CardGameActivity.CARD_HEIGHT + 2, _activity);
		_attributeImage._isDeck = true;
		_attributeImage._cardRef = deckType == 0 ? D.EMPTY_BASE_REF : null;
		// Frame 1 offsets the slot's source rectangle by one card width into the elements sheet.
		setDeckAttribute(1);
		
		_activity.mainLayout.addView(_attributeImage);
	}
	
	public void getRect(Rect rect) {
		rect.set(_originX, _originY, _originX + _width, _originY + _height);
	}

	/**
	 * Multiplies the raw offsets by CardGameActivity.kX and kY once here, so lineUpCards adds them
	 * unchanged.
	 */
	public void setDeckDirections(float shiftX, float shiftY, float shiftFacedX, float shiftFacedY) {
		_shiftX = shiftX * CardGameActivity.kX;
		_shiftY = shiftY * CardGameActivity.kY;
		_shiftFacedX = shiftFacedX* CardGameActivity.kX;
		_shiftFacedY = shiftFacedY* CardGameActivity.kY;
	}

	/**
	 * A value of 1 tints every card (or the slot for a null entry) with the activity's filters;
	 * any other value clears the tint. The loop stops at the first entry without a view, leaving
	 * later cards as they were.
	 */
	public void setDeckState(int pickedOut) {
		for (int i = 0; i < _cards.size(); i++) {
			SolitaireCardRef cardRef = _cards.elementAt(i);
			SolitaireImageView imageView = null;
			if(cardRef == null) {
				imageView = _attributeImage;
			} else {
				imageView = cardRef._imageView;
			}
			if(imageView == null) return;
			Paint paint = imageView._paint;
			if(pickedOut == 1) {
				paint.setColorFilter(cardRef != null ? _activity._cardColorFilter : _activity._deckColorFilter);
			} else {
				paint.setColorFilter(null);
			}
			imageView.invalidate();
		}
	}

	/**
	 * Appends as the new top card and raises its view so it draws over the rest; it does not
	 * reposition the card.
	 */
	public void addCard(SolitaireCardRef cardRef) {
		_cards.add(cardRef);
		cardRef._deckRef = this;
		cardRef._imageView.bringToFront();
	}
	
	/**
	 * Spans from the origin to the top card's bottom-right corner, e.g. origin (10,20), top card
	 * at (10,80), card 70x100 gives width 70 and height 160.
	 */
	public void calculateRect() {
		if(_cards.size() > 0){
			AbsoluteLayout.LayoutParams lp = _cards.lastElement()._imageView._params;
			_width = lp.x + CardGameActivity.CARD_WIDTH - _originX;
			_height = lp.y + CardGameActivity.CARD_HEIGHT - _originY;
		} else {
			_width = CardGameActivity.CARD_WIDTH;
			_height = CardGameActivity.CARD_HEIGHT;
		}
	}
	
	/**
	 * Drops only the card and its back-reference; the view stays in the layout and nothing is
	 * re-laid out.
	 */
	public void removeCard(SolitaireCardRef cardRef) {
		_cards.remove(cardRef);
		cardRef._deckRef = null;
	}

	/**
	 * Returns null for an empty pile.
	 */
	public SolitaireCardRef getTopCard() {
		SolitaireCardRef cardRef = null;
		if(_cards.size() > 0){
			cardRef = _cards.lastElement();
		}
		return cardRef;
	}

	/**
	 * Cancels each card's animation and removes its view from the layout before the list is
	 * emptied.
	 */
	public void clear() {
		int length = _cards.size();
		for (int i = 0; i < length; i++) {
			SolitaireImageView iv = _cards.elementAt(i)._imageView;	
			iv.setAnimation(null);
			_activity.mainLayout.removeView(iv);
		}
		_cards.clear();
	}
	
	public void moveCard(int index, SolitaireDeckRef deckRef) {
		moveCard(_cards.elementAt(index), deckRef);
	}
	
	public void moveCard(SolitaireCardRef cardRef, SolitaireDeckRef deckRef) {
		removeCard(cardRef);
		deckRef.addCard(cardRef);
		// Re-layout is skipped only when a card moves within a pile of type 1; calculateRect then
		// resizes this source pile after the removal.
		if(this != deckRef || _deckType != 1) deckRef.lineUpCards();
		calculateRect();
	}

	/**
	 * Raises only the given card's view, which must be in this pile.
	 */
	public void takeCards(SolitaireCardRef f_cardRef) {
		int index = _cards.indexOf(f_cardRef);
		SolitaireCardRef cardRef = _cards.elementAt(index);
		cardRef._imageView.bringToFront();
	}
	
	public boolean isCardAcceptable(SolitaireCardRef f_cardRef) {
		return _activity.isCardAcceptable(this, f_cardRef);
	}

	/**
	 * Walks from the bottom card up, adding the face-up or face-down offset after each card to
	 * find the next position. A dragged card is placed at the drag point minus the drag shift, and
	 * the cards above it follow from there. Width and height start at one card size and grow by
	 * every offset, including the last card's: three face-up cards with a vertical offset of 20
	 * and card height 100 give height 160.
	 */
	public void lineUpCards() {
		int length = _cards.size();
		
		float f_x = _originX;
		float f_y = _originY;
		float f_right = CardGameActivity.CARD_WIDTH;
		float f_bottom = CardGameActivity.CARD_HEIGHT;

		CardGameActivity activity = _activity;
		SolitaireCardRef draggingCard = activity._draggingCard;
		float dpX = activity._dragPointX;
		float dpY = activity._dragPointY;
		float dsX = activity._dragShiftsX;
		float dsY = activity._dragShiftsY;

		float sX = _shiftX;
		float sFX = _shiftFacedX;
		float sY = _shiftY;
		float sFY = _shiftFacedY;

		Vector<SolitaireCardRef> cards = _cards;
		for (int i = 0; i < length; i++) {
			SolitaireCardRef cardRef = cards.elementAt(i);

			if(cardRef == draggingCard) {
				f_x = dpX - dsX;
				f_y = dpY - dsY;
			}

			// Adding 0.5 before truncation rounds the non-negative coordinates to the nearest
			// pixel.
			int x = (int) (f_x + 0.5f);
			int y = (int) (f_y + 0.5f);
			// While any card is being dragged, positions are set with setPosition; otherwise
			// moveTo is used.
			if(draggingCard != null) {
				cardRef.setPosition(x, y);
			} else {
				cardRef.moveTo(x, y);
			}
			if(cardRef._isFacedUp){
				f_x += sFX;
				f_y += sFY;
				f_right += sFX;
				f_bottom += sFY;
			}else{
				f_x += sX;
				f_y += sY;
				f_right += sX;
				f_bottom += sY;
			}
		}
		_width = (int) (f_right + 0.5f);
		_height = (int) (f_bottom + 0.5f);
	}
	
	public void setDeckAttribute(int attribute) {
		// Selects a card-width-wide frame of the elements sheet: attribute 1 with card width 70
		// shows x 70 to 140.
		_attributeImage._srcRect.offsetTo(attribute * CardGameActivity.CARD_WIDTH, 0);
		_attributeImage.invalidate();
	}

	/**
	 * Raises each card in list order, so the last card ends up on top.
	 */
	public void orderCardsByZcoord() {
		for (int i = 0; i < _cards.size(); i++) {
			SolitaireCardRef card = _cards.elementAt(i);
			card.bringToFront();
		}
	}
}
