/*
 * Models one playing card together with its on-screen image. The main constructor builds a
 * SolitaireImageView, places it, attaches a CardAnimation, computes a value and a sorting weight,
 * and adds the view to the activity's mainLayout. setCardState changes the shared paint's alpha
 * and color filter for hover and drag states. moveTo starts the animation from the old position
 * when animating is allowed, then setPosition writes the new layout coordinates.
 */
package com.quameto.android.hearts;

import android.graphics.Paint;
import android.view.View;
import android.widget.AbsoluteLayout;

public class SolitaireCardRef {
    public int _suit;
    public int _value;
    /**
     * Equals _value, except that value 0 becomes 13 unless isCardZeroAce is set.
     */
    public int _realValue;
    public int _valueWeight;
    /**
     * Suit weight plus _realValue. Since _realValue is at most 13, each suit's range stays below
     * the next suit's weight.
     */
    public int _sortingWeight;
    public SolitaireDeckRef _deckRef;
    public boolean _isFacedUp;
    int _state;
    SolitaireImageView _imageView;
    CardAnimation _cardAnimation;
    CardGameActivity _activity;

    /**
     * Creates no view, animation or activity link; every field keeps its default.
     */
    public SolitaireCardRef() {
    }

    public SolitaireCardRef(int suit, int value, int xPosition, int yPosition,
                            Boolean isFacedUp, CardGameActivity activity, boolean isCardZeroAce) {
        super();
        _activity = activity;
        _suit = suit;
        _value = value;

        // The view is one pixel wider and taller than CARD_WIDTH x CARD_HEIGHT.
        SolitaireImageView iv = new SolitaireImageView(0, 0,
                CardGameActivity.CARD_WIDTH + 1, CardGameActivity.CARD_HEIGHT + 1,
                activity);
        iv.setDrawingCacheEnabled(true);
        iv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        iv._cardRef = this;
        iv.setValueSuit(suit, value);
        _imageView = iv;

        // Needs _imageView already assigned, since setPosition writes into its layout params.
        setPosition(xPosition, yPosition);

        _isFacedUp = isFacedUp;

        setFacedParams();

        CardAnimation anim = new CardAnimation(this);
        // Each card has its own 222 ms linear animation, but all cards report to the activity's
        // one shared listener.
        anim.setDuration(222);
        anim.setInterpolator(_activity._linearInterpolator);
        anim.setAnimationListener(_activity._cardAnimationListener);
        _cardAnimation = anim;

        // For example, value 0 with isCardZeroAce false gives 13, while any nonzero value is kept
        // as is.
        if (_value != 0)
            _realValue = _value;
        else {
            if (!isCardZeroAce)
                _realValue = 13;
            else
                _realValue = 0;
        }

        _valueWeight = 0;

        // suit weight used for sorting cards
        int suitWeight = 0;
        // Sort order by suit: 0 and unknown suits first (weight 0), then 1 (100), 3 (200) and 2
        // (300). For example, suit 2 with real value 13 gives 313.
        switch (_suit) {
            case 1:
                suitWeight = 100;
                break;
            case 2:
                suitWeight = 300;
                break;
            case 3:
                suitWeight = 200;
                break;
            default:
                break;

        }

        _sortingWeight = suitWeight + _realValue;

        // Added last, after its params, paint state and animation are set up.
        _activity.mainLayout.addView(iv);
    }

    public void setFacedParams() {
    }

    /**
     * Setting the current state again does nothing. Leaving state 2 restores full opacity.
     * Entering state 2 clears the color filter only when coming from state 1, so coming from state
     * 3 keeps the darker filter at reduced opacity. State 0 always clears the filter.
     */
    public void setCardState(int newState) {
        if (_state == newState)
            return;

        // The old state is kept because alpha and filter handling depend on the state being left.
        int currState = _state;
        _state = newState;

        Paint p = _imageView._paint;

        // states: 0 - normal, 1 - over, 2 - dragged, 3 - over after drag
        switch (newState) {
            case 0:
                if (currState == 2)
                    p.setAlpha(0xFF);
                p.setColorFilter(null);
                break;
            case 1:
                p.setColorFilter(_activity._cardColorFilter);
                if (currState == 2)
                    p.setAlpha(0xFF);
                break;
            case 3:
                p.setColorFilter(_activity._cardColorFilter_d);
                if (currState == 2)
                    p.setAlpha(0xFF);
                break;

            case 2:
                // Alpha 0x60 is 96 of 255, about 38% opacity while dragged.
                p.setAlpha(0x60);
                if (currState == 1)
                    p.setColorFilter(null);
                break;
        }

        _imageView.invalidate();
    }

    public void moveTo(int newX, int newY) {
        AbsoluteLayout.LayoutParams params = _imageView._params;

        // Animation applies when the activity allows it or during an automatic move.
        Boolean isAnim = (_activity._canAnimate || _activity._autoMoveInProgress);
        CardAnimation anim = _cardAnimation;
        if (isAnim && (params.x != newX || params.y != newY)) {
            // Passes the current coordinates before setPosition overwrites them below. Nothing
            // animates if the target equals the current spot.
            anim.setNewPosition(params.x, params.y);
            _imageView.startAnimation(anim);
        } else if (!isAnim) {
            // Without animation, the target is stored as the animation's start and _positionSet is
            // cleared, so no stale offset carries over.
            anim._fromX = newX;
            anim._fromY = newY;
            anim._positionSet = false;
        }

        // Always runs, so the layout ends at the target whether or not an animation plays.
        setPosition(newX, newY);
    }

    public void setPosition(int newX, int newY) {
        AbsoluteLayout.LayoutParams params = _imageView._params;

        params.x = newX;
        params.y = newY;

        _imageView.setLayoutParams(params);
    }

    public void bringToFront() {
        _imageView.bringToFront();
        _imageView.invalidate();
    }

    /**
     * The offset is set only when animation is allowed; otherwise any earlier offset stays on the
     * animation.
     */
    public void setAnimationDelay(long delay) {
        if (_activity._canAnimate) {
            _cardAnimation.setStartOffset(delay);
        }
    }

}
