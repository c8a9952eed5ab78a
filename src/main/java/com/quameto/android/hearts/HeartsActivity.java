/*
 * Runs deals of four-player Hearts on top of CardGameActivity, with the human in seat 3 and bots
 * in seats 0–2. onCreateDecks lays out every deck and onDealCards gives 13 cards to each seat.
 * During the exchange, clicks move cards between the human's hand and three exchange decks until
 * passCards runs onCardsExchange. Each trick then calls playDecksBeforeHuman for the bots between
 * the leader and the human, takes the human's click or drop, and calls playDecksAfterHuman for the
 * rest. isGameFinished spots that all 52 cards reached the home decks, then showGottenCards lays
 * out the point cards and scoreCalculating saves scores to SharedPreferences. Helpers share
 * suitStart, suitCount, cardsForExchange and deckMargin as scratch fields, so each result must be
 * read before the next call overwrites it.
 */
package com.quameto.android.hearts;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.igcmobile.android.hearts.R;

import java.util.Arrays;
import java.util.Locale;

public class HeartsActivity extends CardGameActivity
{
	/**
	 * Card step, later divided by kX or kY, written by spreadUserDeck for the human's hand and by
	 * showGottenCards for each end deck in turn; each writer sets it just before using it, so no
	 * value carries over between them.
	 */
	float deckMargin;
	/**
	 * Outputs of getSuitLayout: start index and length of the first matching run. Every call
	 * resets both, so callers copy them into locals before calling again, as isAllCardsPointable
	 * does with count, j_start and spcount.
	 */
	private int suitCount;
	private int suitStart;
	/**
	 * Three cards picked by getCardsForExchange for one seat; each call overwrites them, so
	 * onCardsExchange moves one batch before picking the next.
	 */
	private SolitaireCardRef[] cardsForExchange;

	/**
	 * Sets base-class sizes before any deck is built: 4 suits × 13 values give CARDS_COUNT 52, the
	 * total isGameFinished compares the home decks against. playerLevels has one entry per bot
	 * seat 0–2; the two scoring arrays have one per seat.
	 */
	public HeartsActivity()
	{ 
		DECKS_GAP_Y = 8;
		DECKS_GAP_X = 8;
		
		SUITS_COUNT = 4;
        VALUES_COUNT = 13;
        
        DEALED_DECKS = 4;
        HOME_DECKS = 4;
        TABLE_DECKS = 4;
        EXCHANGE_DECKS = 3;
        END_DECKS = 4;
        
        CARDS_COUNT = SUITS_COUNT * VALUES_COUNT;
        
        PREFIX = "hearts";
        
        // Starts true so onCardClick accepts the human's first click; onCardClick clears it after
        // the human plays a card to the table.
        isPreviousDealDropped = true;
        
        pointsByTurn = new int[4];
        totalPoints = new int[4];
        playerLevels = new byte[3];
        
        cardsForExchange = new SolitaireCardRef[EXCHANGE_DECKS];
        storedCardsForExchange = new SolitaireCardRef[EXCHANGE_DECKS];
        
	}
	
	@Override
	void onCreateDecks()
	{	
		// The base and opened decks sit just above the top edge, centred, so dealt cards start off
		// screen.
		originX = tableCenterX - (CARD_WIDTH / 2);
		originY = -CARD_HEIGHT - 5;
        homeDecks = new SolitaireDeckRef[HOME_DECKS];
        
        dealedDecks = new SolitaireDeckRef[DEALED_DECKS];
        tableDecks = new SolitaireDeckRef[TABLE_DECKS];
        exchangeDecks = new SolitaireDeckRef[EXCHANGE_DECKS];
        endDecks = new SolitaireDeckRef[END_DECKS];
        
        tableFakeDeck = new SolitaireDeckRef(originX, originY, 6, this);
        tableFakeDeck._acceptsCards = true;
        allDecks.add(tableFakeDeck);
        
        baseDeck = new SolitaireDeckRef(originX, originY, 0, this);
        // Zero directions stack every card on the origin. The third and fourth arguments act as
        // the horizontal and vertical step: spreadUserDeck sets the third from widths over kX, and
        // showGottenCards sets the fourth from heights over kY.
        baseDeck.setDeckDirections(0.0f,  0.0f,  0.0f,  0.0f);
        baseDeck._deckEnabled = false;
        baseDeck._dragEnabled = false;
        baseDeck._acceptsCards = false;
        baseDeck._autoHomeEnabled = false;
        
        openedBaseDeck = new SolitaireDeckRef(originX, originY, 1, this);
        openedBaseDeck.setDeckDirections(0.0f,  0.0f,  0.0f,  0.0f);
        openedBaseDeck._deckEnabled = false;
        openedBaseDeck._dragEnabled = false;
        openedBaseDeck._acceptsCards = false; 
        
		// Exchange slots are 65·kX apart with the middle one at the table centre; with kX 1 and a
		// centred left edge of 300 they sit at 235, 300 and 365.
		originX = (int) ((tableCenterX - (CARD_WIDTH / 2)) - kX * 65.0f);
		originY = tableCenterY - (CARD_HEIGHT / 2);
        
        for(int i=0; i<EXCHANGE_DECKS; i++)
        {        	
            SolitaireDeckRef deck = new SolitaireDeckRef(originX, originY, 5, this);
            deck.setDeckDirections(0.0f,  0.0f,  0.0f,  0.0f);
            deck._deckEnabled = true;
            deck._dragEnabled = true;
            deck._acceptsCards = true;
            deck._autoHomeEnabled = false;
            allDecks.add(deck);
            exchangeDecks[i] = deck;
            originX = (int) (originX + kX * 65.0f);
        }
		
		// Home decks sit off screen: seat 0 left, 1 above, 2 right, 3 below. isGameFinished counts
		// cards here, and showGottenCards reads each seat's pile from here.
		for(int i=0; i<HOME_DECKS; i++)
		{
			if (i == 0 || i==2)
				originY = tableCenterY - CARD_HEIGHT / 2;
			else if (i == 1)
				originY = -CARD_HEIGHT - 5;
			else
				originY = SCREEN_HEIGHT + CARD_HEIGHT + 5;
			
			if (i == 1 || i==3)
				originX = tableCenterX - (CARD_WIDTH / 2);
			else if (i == 0)
				originX = -CARD_WIDTH - 5;
			else
				originX = SCREEN_WIDTH + CARD_WIDTH + 5;
			
			SolitaireDeckRef deck = new SolitaireDeckRef(originX, originY, 2, this);
            deck.setDeckDirections(0.0f,  0.0f,  0.0f,  0.0f);
            deck._deckEnabled = true;
            deck._dragEnabled = false;
            deck._acceptsCards = false;
            deck._autoHomeEnabled = false;
            allDecks.add(deck);
            homeDecks[i] = deck;
		}
        
		// Table decks are the four trick slots, each shifted from the centre toward its seat by a
		// fraction of a card: seat 0 furthest left, 2 furthest right, 1 highest and 3 lowest. They
		// are the only decks with auto-home on.
		for(int i=0; i<TABLE_DECKS; i++)
		{
			if (i == 0)
				originY = tableCenterY - (11 * CARD_HEIGHT / 24);
			else if (i == 2)
				originY = tableCenterY - (13 * CARD_HEIGHT / 24);
			else if (i == 1)
				originY = (int) (tableCenterY - (0.62f * CARD_HEIGHT));
			else
				originY = (int) (tableCenterY - (0.38f * CARD_HEIGHT));
			
			if (i == 1)
				originX = tableCenterX - (4 * CARD_WIDTH/ 6);
			else if (i == 3)
				originX = tableCenterX - (2 * CARD_WIDTH/ 6);
			else if (i == 2)
				originX = tableCenterX + (1 * CARD_WIDTH/ 6);
			else
				originX = tableCenterX - (7 * CARD_WIDTH/ 6);					
						
			SolitaireDeckRef deck = new SolitaireDeckRef(originX, originY, 4, this);
			deck.setDeckDirections(0.0f,  0.0f,  0.0f,  0.0f);
			deck._deckEnabled = true;
			deck._dragEnabled = false;
			deck._acceptsCards = true;
			deck._autoHomeEnabled = true;
			allDecks.add(deck);
            tableDecks[i] = deck;
		}
		
		// Bot hands 0–2 sit off screen on their sides and can't be dragged; only seat 3, at
		// playerCardsY, is spread and draggable.
		for(int i=0; i<DEALED_DECKS; i++)
		{	

			if (i == 0)
			{
				originX = -CARD_WIDTH - 5;
				originY = tableCenterY  - (CARD_HEIGHT / 2);
			}	
			else if (i == 1)
			{
				originX = tableCenterX - CARD_HEIGHT / 2 ;
				originY = -CARD_HEIGHT - 5;
			}	
			else if (i == 2)
			{
				originX = SCREEN_WIDTH + CARD_WIDTH + 5;
				originY = tableCenterY  - (CARD_HEIGHT / 2);
			}				
			else
			{
			  originX = DECKS_GAP_X;
			  originY = playerCardsY;
			}
			
			SolitaireDeckRef deck = new SolitaireDeckRef(originX, originY, 3, this);
			// Seat 3 gets an initial 22/34 spread that onDealCards applies again before filling
			// it; spreadUserDeck later replaces the step.
			if (i == 0 || i == 2 || i == 1)
				deck.setDeckDirections(0.0f,  0.0f,  0.0f,  0.0f);
			else
				deck.setDeckDirections(22.0f,  0.0f,  34.0f,  0.0f);
			deck._deckEnabled = true;
			if (i != 3)
				deck._dragEnabled = false;
			else
				deck._dragEnabled = true;
			deck._acceptsCards = true;
			deck._autoHomeEnabled = false;
			if (i == (DEALED_DECKS-1))
			{
				deck.isAnimatedInZ = false;
			}
			allDecks.add(deck);
            dealedDecks[i] = deck;
		}
		
        // End decks show each seat's point cards after a deal: seats 0 and 2 at the left and right
        // edges, seat 1 along the top, seat 3 at the player's row. showGottenCards later centres
        // them.
        for(int i=0; i<END_DECKS; i++)
        {        	
			if (i == 0 || i == 2)
				originY = DECKS_GAP_Y * 2;
			else if (i == 1)
				originY = 0;
			else
				originY = playerCardsY;
			
			if (i == 0 || i == 3)
				originX = 0;
			else if (i == 1)
				originX = DECKS_GAP_X * 2 + CARD_WIDTH;				
			else
				originX = SCREEN_WIDTH - CARD_WIDTH;
			
            SolitaireDeckRef deck = new SolitaireDeckRef(originX, originY, 7, this);
            // Seat 1 spreads sideways along the top and the others start with a vertical step, but
            // showGottenCards gives seat 3 a horizontal step as well.
            if (i != 1)
                deck.setDeckDirections(0.0f,  10.0f,  0.0f,  10.0f);
            else
                deck.setDeckDirections(22.0f,  0.0f,  34.0f,  0.0f);
            deck._deckEnabled = false;
            deck._dragEnabled = false;
            deck._acceptsCards = false;
            deck._autoHomeEnabled = false;
            allDecks.add(deck);
            endDecks[i] = deck;
            
        }

	}

	@Override
	void onCreateAllCards()
	{
        // One card per suit and value, 52 in all, goes into openedBaseDeck.
        for(int suit=0; suit<SUITS_COUNT; suit++)
        {
        	for(int value=0; value<VALUES_COUNT; value++)
        	{
        		SolitaireCardRef card = new SolitaireCardRef(suit, value, 0, 0, true, this, _aceLowest);
        		openedBaseDeck.addCard(card);
        	}
        }
        
 
	}
	
    @Override
    void onDealCards() 
    { 
    // Seats 0–2 each take 13 cards from the end of baseDeck. Before seat 3 is served, the
    // remaining cards are sorted, so the human's 13 come off the front in sorting order, each
    // delayed i·222/3 ms (0, 74, 148, …). baseDeck needs at least 52 cards, or get(0) or
    // lastElement fails.
    for(int dealeddeck=0; dealeddeck<DEALED_DECKS; dealeddeck++)
    {
	    if (dealeddeck == DEALED_DECKS-1)
	    {
	    	arrangeDeckCards(baseDeck);
			// Resets seat 3's origin and spread, undoing whatever origin spreadUserDeck last set.
			dealedDecks[3].setOriginX(DECKS_GAP_X);
			dealedDecks[3].setDeckDirections(22.0f,  0.0f,  34.0f,  0.0f);
	    		
	    }
	    for (int i=0; i<13; i++)
	    {
	    	SolitaireCardRef card;
	    	if (dealeddeck == DEALED_DECKS-1)
	    	{
	    		card = baseDeck._cards.get(0);
	    		 card.setAnimationDelay(i * 222L / 3L);
	    	}
	    	else
	    		card = baseDeck._cards.lastElement();
	    
	    	baseDeck.moveCard(card, dealedDecks[dealeddeck]);
	    }

    }    
    
    // Seat 3 was filled in ascending order already, so it is re-sorted only for descending order;
    // that re-sort also re-spreads it through arrangeDeckCards. Bot hands are always sorted
    // ascending, and the AI relies on suitStart being a bot's lowest card of a suit.
    for(int dealeddeck=0; dealeddeck<DEALED_DECKS; dealeddeck++)
    {
    	if (dealeddeck == DEALED_DECKS-1)
	    {
    		if (_ascCardOrder != true)
    			arrangeDeckCards(dealedDecks[dealeddeck]);
	    	dealedDecks[dealeddeck].lineUpCards(); 
	    }
    	if (dealeddeck != DEALED_DECKS-1)
    		arrangeDeckCards(dealedDecks[dealeddeck]);
	}
    
    if (_passTo != 2 && _gameControlHints && _exchangeType != 2)
    	hint.show(getString(R.string.hint_pass), 3000);
    
    	// The opponent views are shown for the deal; showGottenCards hides them again when the
    	// deal ends.
    	final View west = findViewById(R.id.west_player);
    	final View east = findViewById(R.id.east_player);
    	final View north = findViewById(R.id.north_player);
    	final View northname = findViewById(R.id.north_name);
    	west.setVisibility(View.VISIBLE);
    	east.setVisibility(View.VISIBLE);
    	north.setVisibility(View.VISIBLE);
    	northname.setVisibility(View.VISIBLE);
    }

    @Override
    void setValueWeights()
    {
        // getStartCardToPlay compares _valueWeight, so it relies on every card in _allDecks having
        // been weighted here.
        for(int i=0; i<_allDecks.length; i++)
        {
        	for(int j=0; j<_allDecks[i]._cards.size(); j++)
        	{
        		SolitaireCardRef card = _allDecks[i]._cards.elementAt(j);
        		card._valueWeight = getCardValueWeight(card);
        	}
        }    
    }
    
    /**
     * Ranks cards for a bot's lead: the spades queen scores 1300, above any suit-2 card (100 plus
     * _realValue), which is above any other card (_realValue alone). A suit-2 card of _realValue
     * 12 gives 112; a suit-0 card of 12 gives 12.
     */
    int getCardValueWeight(SolitaireCardRef card)
    {
    	int weight = 0;
    	if (IS_SPADES_QUEEN(card) == true)
    		weight += 1300;
    	else
    	{
    		weight += card._realValue;
        	if (card._suit == 2)
        		weight += 100;			
    	}
    	return weight;
    }
    
    @Override
    void arrangeDeckCards(SolitaireDeckRef deck)
    {
        int deckCardNum = deck._cards.size();
        // An empty deck skips the z-reorder and, for the human's hand, the re-spread.
        if (deckCardNum == 0)
        	return;
        
        // Bubble sort on _sortingWeight. Each pass swaps out-of-order neighbours by removing the
        // left card and inserting it one place later, and passes repeat until one makes no swap.
        // For example [5,3,4] becomes [3,5,4], then [3,4,5], and a pass with no swap ends it.
        boolean modify = true;
        
        while (modify == true)
        {
        	modify = false;
	        for(int t=0; t<(deckCardNum-1); t++)
	        {
	        	int second = deck._cards.elementAt(t+1)._sortingWeight;
	        	int first = deck._cards.elementAt(t)._sortingWeight;
	        	
	        	// Swapping the pair reverses the comparison, so the human's hand and the end decks
	        	// sort high to low when _ascCardOrder is off; bot hands and all other decks always
	        	// sort low to high.
	        	if (_ascCardOrder == false && (deck == dealedDecks[DEALED_DECKS-1] || Arrays.asList(endDecks).contains(deck) == true))
	        	{
	        		int tmp;
	        		tmp = second;
	        		second = first;
	        		first = tmp; 		
	        	}
	        	
	        	if (second < first)
	        	{
	        		SolitaireCardRef tempCard = deck._cards.elementAt(t); 
	                deck._cards.remove(t); 
	                deck._cards.insertElementAt(tempCard, t+1);
	                modify = true;
	        	}
	        }
        }

        // Bot hands are off screen, so only the other decks get their z-order rebuilt; the human's
        // hand is then re-spread to fit its new card count.
        if (deck != dealedDecks[0] && deck != dealedDecks[1] && deck != dealedDecks[2])
        	deck.orderCardsByZcoord();
        
        if (deck == dealedDecks[DEALED_DECKS-1])
        	spreadUserDeck();
    }

    @Override
    void spreadUserDeck()
    { 
    	int count = dealedDecks[DEALED_DECKS-1]._cards.size();   
        int indentation = (CARD_WIDTH + DECKS_GAP_X * 2);
        if (exchangeState == false)
        {
        	// If the cards don't fit at one card plus two gaps each, the step shrinks so they span
        	// the screen less the edge gaps. With SCREEN_WIDTH 806, CARD_WIDTH 70, gap 8 and kX 1,
        	// 806/86 = 9 cards fit, so 13 cards get (806−16−70)/12 = 60.
        	if(count > SCREEN_WIDTH/indentation)
        		deckMargin = (SCREEN_WIDTH - DECKS_GAP_X * 2 - CARD_WIDTH)/(count-1)/kX;
        	else
        		deckMargin = indentation/kX;
        }
        else
        	deckMargin = (SCREEN_WIDTH - DECKS_GAP_X * 2 - CARD_WIDTH)/12/kX;
        
        if (exchangeState == false)
        {
        	// Centres the spread. spreadlen counts one step too many, and adding that step back
        	// gives (SCREEN_WIDTH − (CARD_WIDTH + (count−1)·step))/2. In the example, 70 + 13·60 =
        	// 850 and (806 + 60 − 850)/2 = 8, which equals (806 − 790)/2.
        	int spreadlen = (int) (CARD_WIDTH+count*deckMargin*kX);	        	
        	int newXpos = (int) ((SCREEN_WIDTH+deckMargin*kX-spreadlen)/2f);
        	dealedDecks[DEALED_DECKS-1].setOriginX(newXpos);
        }	  
        dealedDecks[DEALED_DECKS-1].setDeckDirections(0.0f, 0.0f, deckMargin, 0.0f);
        updateStatusBar();
    }
    
    /**
     * True when seat deck_num holds only point cards: every card is suit 2, or all but one are and
     * the single suit-3 card is the spades queen. Assumes each suit forms one run in the hand.
     */
    boolean isAllCardsPointable(int deck_num)
    {
    	int deckCardNum = dealedDecks[deck_num]._cards.size();
    	
    	getSuitLayout(dealedDecks[deck_num], 2, deckCardNum);
    	int count = suitCount;
    	
    	getSuitLayout(dealedDecks[deck_num], 3, deckCardNum);
    	int j_start = suitStart;
    	int spcount = suitCount;
    	boolean ret = false;
    	
    	if (count == deckCardNum || (count == deckCardNum-1 && spcount == 1 && IS_SPADES_QUEEN(dealedDecks[deck_num]._cards.get(j_start))))
    		ret = true;

    	return ret;
    }
    
    @Override
    public boolean isHumanMoveAcceptable(SolitaireCardRef card)
    {
    	// On the first trick the leader may play only the clubs 2. A follower may play a suit-2
    	// card or the spades queen only when isAllCardsPointable finds nothing else in the hand,
    	// and such a card still faces the follow-suit check below.
    	if (isFirstTurn == true)
    	{
            if (turnStartDeck == 3)
            {
            	if (IS_CLUBS_2(card) == true)
            		return true;
            	if (_gameRulesHints)
            		hint.show(getString(R.string.hint_start), 3000);
            	return false;
            }
    		if (card._suit == 2 || IS_SPADES_QUEEN(card) == true)
    		{
    			boolean allPointable = isAllCardsPointable(3);
 			
				if (allPointable == false)
				{
	            	if (_gameRulesHints)
	            		hint.show(getString(R.string.hint_disabled), 3000);
	            	return false;					
				}   				
    		}	
    	}	
    	
        if (turnStartDeck == 3)
        {
	    	if (isFirstTurn == true)
	    	{
	        	if (IS_CLUBS_2(card) == true)
	        		return true;
	        	if (_gameRulesHints)
	        		hint.show(getString(R.string.hint_start), 3000);
	        	return false;
	    	}  

	    	// When leading after the first trick, a suit-2 card is refused until hearts are
	    	// broken, unless the whole hand is suit 2.
	    	boolean allHearts = false;
	    	int deckCardNum = dealedDecks[3]._cards.size();     	
	    	getSuitLayout(dealedDecks[3], 2, deckCardNum);
	    	if (deckCardNum == suitCount)
	    		allHearts = true;
	    	
        	if (card._suit == 2 && isHeartBroken == false && allHearts == false)	
        	{
            	if (_gameRulesHints)
            		hint.show(getString(R.string.hint_notBr), 3000);
        		return false;
        		
        	}
        	else
        		return true;
        }
    	// When following, the led suit is always allowed; any other suit is allowed only if a full
    	// scan of the hand finds none of the led suit.
    	if (card._suit == turnStartCard._suit)
    		return true;
    	else 
	    {
	        for (int i=0; i<dealedDecks[3]._cards.size(); i++)
	        {
	        	SolitaireCardRef userCard = dealedDecks[3]._cards.get(i); 
	        	if (userCard._suit == turnStartCard._suit)
	        	{
                	if (_gameRulesHints)
                		hint.show(getString(R.string.hint_suit), 3000);
		        	return false;
	        	}
	        }
    		return true;
	    }	
    }
    
    @Override
    public boolean isCardAcceptable(SolitaireDeckRef deck, SolitaireCardRef card)
    {
    	// isGameFinished also refreshes the pass button and exchange decks and, at the end of a
    	// deal, runs the scoring, so every drop check triggers that work.
    	if (isGameFinished())
    		return false;
    	
        // if there is no deck accepting card return false
        if (deck == null) 
        	return false;
        
        // if the user's table place is empty
        if (deck == tableDecks[3] && deck._cards.size() == 0 && exchangeState == false) 
        {
            // When the human leads, the dragged card becomes turnStartCard before validation; the
            // bots that play after the human follow it through that field.
            if (turnStartDeck == 3)
                turnStartCard = card;
            return isHumanMoveAcceptable(card);
        }
        
        // During the exchange any empty exchange slot (type 5) takes a card and the hand takes one
        // back; every other drop is refused.
        if (deck._deckType == 5 && deck._cards.size() == 0 && exchangeState == true)
        	return true;

        if (deck == dealedDecks[3] && exchangeState == true)
        	return true;
        
        return false;
    }
   
    /**
     * Order matters. The exchange runs while exchangeState is still true, isGameFinished then
     * hides the pass button and resets the exchange decks' attribute, and the clubs-2 holder is
     * looked up only after cards have changed hands.
     */
    @Override
    public void passCards()
    {
    	saveUndo();
        displayPlayersScores();
        onCardsExchange();
		exchangeState = false;
		isGameFinished();
		turnStartDeck = getFirstTurnStartDeck();
        playDecksBeforeHuman();
    }
    
    /**
     * _passTo is the seat that swaps three cards with the human; 3 means no exchange. Nothing
     * moves unless all three exchange slots are filled. The human's cards go to that seat, and the
     * seat's three picks come back marked with card state 1 and are kept in storedCardsForExchange
     * so restoreExchangeCardsState can clear the mark. The six moves are staggered 222 ms apart (0
     * to 1110).
     */
    public void onCardsExchange()
    {
    	if (_passTo == 3)
    		return;
    	
    	for (int i=0; i<EXCHANGE_DECKS; i++)
            if (exchangeDecks[i]._cards.size() == 0) 
            	return;

    	playSound(4);
    	
		for(int i=0; i<EXCHANGE_DECKS; i++)
		{
	    	SolitaireCardRef card = exchangeDecks[i]._cards.get(0);
	    	card.setAnimationDelay(i*222L);
	    	exchangeDecks[i].moveCard(card, dealedDecks[_passTo]);
		}
	    
	    getCardsForExchange(_passTo);   
	    
    	playSound(4);
    	
		for(int i=0; i<EXCHANGE_DECKS; i++)
		{
	    	cardsForExchange[i].setAnimationDelay((3+i)*222L);
	    	cardsForExchange[i].setCardState(1);
	    	dealedDecks[_passTo].moveCard(cardsForExchange[i], dealedDecks[3]);
		}

		for(int i=0; i<EXCHANGE_DECKS; i++)
	    	storedCardsForExchange[i] = cardsForExchange[i]; 
	    
	    arrangeDeckCards(dealedDecks[_passTo]);
	    dealedDecks[_passTo].lineUpCards(); 
		arrangeDeckCards(dealedDecks[3]);
	    dealedDecks[3].lineUpCards();
	    
	    // the two bots not involved in the user's exchange swap cards with each other
	    int from = 1, to = 2;
	    // The other pair is the two seats of 0–2 besides _passTo: 0 swaps 1 with 2, 1 swaps 0 with
	    // 2, and 2 swaps 0 with 1.
	    switch (_passTo)
	    {
	    	case 1: 
	    		from = 0;
	    		to = 2;
	    		break;
	    	case 2:
	    		from = 0;
	    		to = 1;
	    		break;
	    }
	    // The second getCardsForExchange call overwrites cardsForExchange, so the first batch must
	    // be moved before it runs.
	    getCardsForExchange(from);   
    	playSound(4);
		for(int i=0; i<EXCHANGE_DECKS; i++)
		{
	    	dealedDecks[from].moveCard(cardsForExchange[i], dealedDecks[to]);
		}
	    getCardsForExchange(to);   
    	playSound(4);
		for(int i=0; i<EXCHANGE_DECKS; i++)
		{
	    	dealedDecks[to].moveCard(cardsForExchange[i], dealedDecks[from]);
		}
		
	    arrangeDeckCards(dealedDecks[from]);
	    dealedDecks[from].lineUpCards(); 
		arrangeDeckCards(dealedDecks[to]);
	    dealedDecks[to].lineUpCards();

    }
    
    /**
     * The seat holding the clubs 2 leads, and that card becomes turnStartCard. If no hand holds
     * it, the human's top card and seat 3 are used.
     */
    @Override
    int getFirstTurnStartDeck()
    {
        for (int j=0; j<DEALED_DECKS; j++)
        {
        	for (int i=0; i<dealedDecks[j]._cards.size(); i++)
        	{
	        	SolitaireCardRef firstCard = dealedDecks[j]._cards.get(i);
	        	if (IS_CLUBS_2(firstCard) == true)
	        	{
		        	turnStartCard = dealedDecks[j]._cards.get(i);
			        return j;
	        	}
        	}
        }

        turnStartCard = dealedDecks[3].getTopCard();
        return 3;
    }

    /**
     * One bot move before the human has played in the trick. The leader picks a lead with
     * getStartCardToPlay, except on the first trick, where turnStartCard already holds the clubs 2
     * from getFirstTurnStartDeck; later seats follow through getCardToPlay.
     */
    void playSingleBeforeHuman(int bot)
    {
        if (bot == turnStartDeck) // Bot makes first turn
        {
            if (isFirstTurn == false)
                turnStartCard = getStartCardToPlay(bot);
            
        	if (_canAnimate == false)
        		playSound(4);
            
            // Each seat after the leader waits 222 ms more. The first trick adds 1332 ms after an
            // exchange or 2886 ms without one; with leader 1 and bot 2 after an exchange, that is
            // 222 + 1332 = 1554 ms.
            long plusdelay = (bot - turnStartDeck) * 222L;
            if (isFirstTurn == true)
    		{
    			if (_passTo != 3)
    				plusdelay += 1332L;
    			else
    				plusdelay += 2886L;
    		}
            turnStartCard.setAnimationDelay(plusdelay);
            moveCardToHome(tableDecks[bot], turnStartCard);
            arrangeDeckCards(dealedDecks[bot]);
        } 
        else 
        {
            SolitaireCardRef card = getCardToPlay(bot, turnStartCard);
            
            if (_canAnimate == false)
        		playSound(4);
            
            long plusdelay = (bot - turnStartDeck) * 222L;
            if (isFirstTurn == true)
    		{
    			if (_passTo != 3)
    				plusdelay += 1332L;
    			else
    				plusdelay += 2886L;
    		}
            card.setAnimationDelay(plusdelay);
            moveCardToHome(tableDecks[bot], card);
            arrangeDeckCards(dealedDecks[bot]);
        }
    }

    @Override
    void playDecksBeforeHuman()
    {
    	playDecksBeforeHuman(true);
    }

    @Override
    void playDecksBeforeHuman(boolean initiate)
    {
    	if (isDealFinished == true)
    		return; 
    	// Bots from the leader's seat up to seat 2 play in order, so none play if the human leads
    	// (seat 3). With leader 1, the count is 2 (seats 1 and 2).
    	_countPlayBeforeHuman =  3 - turnStartDeck;
    	_isPlayBeforeHuman = true;
        for (int i=turnStartDeck; i<3 ; i++)
        	playSingleBeforeHuman(i);

     	saveUndo();
    }
    
    /**
     * Follows turnStartCard after the human. Seat b waits (b+1)·222 ms, so seat 0 moves at 222 ms
     * and seat 2 at 666 ms.
     */
    void playSingleAfterHuman(int bot)
    {
        SolitaireCardRef card = getCardToPlay(bot, turnStartCard);
        
        if (_canAnimate == false)
    		playSound(4);
        
        long plusdelay = (bot+1) * 222L;
        card.setAnimationDelay(plusdelay);
        moveCardToHome(tableDecks[bot], card);
        arrangeDeckCards(dealedDecks[bot]);
    }

    @Override
    void playDecksAfterHuman()
    {
    	playDecksAfterHuman(true);
    }
    
    @Override
    void playDecksAfterHuman(boolean initiate)
    {
    	if (isDealFinished == true)
    		return; 
    	
    	// Checks whether the human's card broke hearts before seats 0 up to the leader minus one
    	// finish the trick; then clearTableAfterDeal gets the leader's seat.
    	showHeartsBrokenHint();
      
    	_countPlayAfterHuman =  turnStartDeck;
    	_isPlayAfterHuman = true;
        for (int i=0; i<turnStartDeck ; i++)
        	playSingleAfterHuman(i);

        clearTableAfterDeal(turnStartDeck);
    }
    
    /**
     * Reads the human's card in table slot 3, so that slot must already hold it or get(0) fails. A
     * suit-2 card, or the spades queen when _queenBreaks is set, breaks hearts.
     */
    void showHeartsBrokenHint()
    {
        if (isHeartBroken == false)
        {
        	SolitaireCardRef firstcard = tableDecks[3]._cards.get(0);
            if (firstcard._suit == 2 || (IS_SPADES_QUEEN(firstcard) && _queenBreaks))
            {
            	if (_gameRulesHints)
            		hint.show(getString(R.string.hint_broken), 3000);    
            	isHeartBroken = true;
            }
        }
    }

    // Finds the first run of the given suit among the first limit cards; result in suitStart/suitCount
    void getSuitLayout(SolitaireDeckRef deck, int suit, int limit)
    {
        int i;
        boolean foundindecks = false;
        int deckCardNum = deck._cards.size();
        
        suitStart = 0;
        suitCount = 0;
        
    	// limit is clipped to the deck size. A match sets suitStart, and the run ends at the first
    	// card of another suit or at index limit−1. For suits [0,0,2,2,3] and suit 2: start 2, the
    	// run stops at index 4, count 2. With no match both stay 0, so callers test suitCount.
    	if (limit >= deckCardNum)
    		limit = deckCardNum;
        
    	for(i=0; i<limit; i++)
    	{
        	SolitaireCardRef card = deck._cards.get(i); 
        	if (foundindecks == true)
        	{
            	if (card._suit != suit)
            	{
            		suitCount = i - suitStart;
            		return;
            	}
            	else if (i == limit-1)
            	{
            		suitCount = i - suitStart + 1;
            		return;
            	}
        	}
    		else if (card._suit == suit)
    		{
    			suitStart = i;
    			if (i == limit-1)
    				suitCount = 1;
    			foundindecks = true;
    		}
    	}
    }
    
 
    public void getCardsForExchange(int bot)
    {	
        // Fills cardsForExchange in priority order: suit-3 cards whose _value is 11; suit-2 cards
        // from the top of the run down while _realValue is at least 10; suit 1, then 0, then 3
        // cards above 11, highest first; the rest of suit 2 from where the first scan stopped;
        // then any card from index 0, first skipping the diamonds jack in omnibus and then not.
        // Indexes 0–12 are read directly, so the hand needs at least 13 cards.
        getSuitLayout(dealedDecks[bot], 3, 13);
    	int i_s = suitStart; 
    	int cnt=0; 
    	
        for(int i=i_s; i<i_s+suitCount; i++)
        {
        	if (dealedDecks[bot]._cards.get(i)._value == 11 && canAddCardToExchangePool(dealedDecks[bot]._cards.get(i), cnt) == true)
        	{
        		cardsForExchange[cnt] = dealedDecks[bot]._cards.get(i);
        		cnt++;
         	}
        }

        getSuitLayout(dealedDecks[bot], 2, 13);
        int i_2 =suitStart;
        int i_h;
        // Bot hands are ascending, so counting down from the end of the run walks from the highest
        // card; i_h stops at the first card below 10 for the later pass.
        for(i_h=i_2+suitCount-1; i_h>=i_2; i_h--)       
        	if (dealedDecks[bot]._cards.get(i_h)._realValue >= 10)       	
            {
            	if (canAddCardToExchangePool(dealedDecks[bot]._cards.get(i_h), cnt) == true)
            	{
            		cardsForExchange[cnt] = dealedDecks[bot]._cards.get(i_h);
            		cnt++;
             	}
        		if (cnt == EXCHANGE_DECKS)
        			return;
            }
        	else
        		break;
        if (i_h < i_2)
        	i_h = 0;
        
        getSuitLayout(dealedDecks[bot], 1, 13);
        if (suitCount != 0)
        	for(int i=suitStart+suitCount-1; i>=suitStart; i--)       
        		if (dealedDecks[bot]._cards.get(i)._realValue > 11)       	
	            {
	            	if (canAddCardToExchangePool(dealedDecks[bot]._cards.get(i), cnt) == true)
	            	{
	            		cardsForExchange[cnt] = dealedDecks[bot]._cards.get(i);
	            		cnt++;
	            	}
	        		if (cnt == EXCHANGE_DECKS)
	        			return;
	            }
         
        getSuitLayout(dealedDecks[bot], 0, 13);
        if (suitCount != 0)
        	for(int i=suitStart+suitCount-1; i>=suitStart; i--)       
        		if (dealedDecks[bot]._cards.get(i)._realValue > 11)       	
	            {
	            	if (canAddCardToExchangePool(dealedDecks[bot]._cards.get(i), cnt) == true)
	            	{
	            		cardsForExchange[cnt] = dealedDecks[bot]._cards.get(i);
	            		cnt++;
	            	}
	        		if (cnt == EXCHANGE_DECKS)
	        			return;
	            }
		
        getSuitLayout(dealedDecks[bot], 3, 13);
        if (suitCount != 0)
        	for(int i=suitStart+suitCount-1; i>=suitStart; i--)       
        		if (dealedDecks[bot]._cards.get(i)._realValue > 11)       	
	            {
	            	if (canAddCardToExchangePool(dealedDecks[bot]._cards.get(i), cnt) == true)
	            	{
	            		cardsForExchange[cnt] = dealedDecks[bot]._cards.get(i);
	            		cnt++;
	            	}
	        		if (cnt == EXCHANGE_DECKS)
	        			return;
	            }

        for(; i_h>=i_2; i_h--)       
        {
        	if (canAddCardToExchangePool(dealedDecks[bot]._cards.get(i_h), cnt) == true)
        	{
        		cardsForExchange[cnt] = dealedDecks[bot]._cards.get(i_h);
        		cnt++;
        	}
        	if (cnt == EXCHANGE_DECKS)
        		return;	   
        }
        
        // The last stages take cards in hand order, and canAddCardToExchangePool keeps any card
        // from being picked twice.
        for(int i=0; i<13; i++)       
        {
        	if (cnt == EXCHANGE_DECKS)
        		return;
        	SolitaireCardRef card = dealedDecks[bot]._cards.get(i);
			if (_omnibus == true && IS_DIAMONDS_JACK(card))
				continue;
        	if (canAddCardToExchangePool(card, cnt) == true)
        	{
        		cardsForExchange[cnt] = card;
        		cnt++;
        	}        	 
        }
        if (cnt < EXCHANGE_DECKS)
        {
	        for(int i=0; i<13; i++)       
	        {
	        	if (cnt == EXCHANGE_DECKS)
	        		return;
	        	SolitaireCardRef card = dealedDecks[bot]._cards.get(i);
	        	if (canAddCardToExchangePool(card, cnt) == true)
	        	{
	        		cardsForExchange[cnt] = card;
	        		cnt++;
	        	}        	 
	        }
        }
    }

    /**
     * Rejects a count outside 0..EXCHANGE_DECKS and any card already in slots 0.._cnt-1.
     */
    boolean canAddCardToExchangePool(SolitaireCardRef card, int _cnt)
    {
    	if (_cnt > EXCHANGE_DECKS || _cnt < 0)
    		return false;
        for(int i=0; i<_cnt; i++)
        	if (cardsForExchange[i] == card)
        		return false;
        
        return true;

    }
    
    /**
     * True when this player holds the suit and its lowest card is above the checked card, so the
     * player can beat it. suitStart is the lowest and the run's last index the highest, the other
     * way round in the human's hand sorted high to low.
     */
    boolean willPlayerTakeCard(int bot, SolitaireCardRef cardtocheck)
    {
    	getSuitLayout(dealedDecks[bot], cardtocheck._suit, dealedDecks[bot]._cards.size());
    	
    	if (suitCount == 0)
    		return false;
    	
    	int lowest = (bot == DEALED_DECKS-1 && _ascCardOrder == false) ? suitStart + suitCount - 1 : suitStart;
    	if (cardtocheck._realValue < dealedDecks[bot]._cards.get(lowest)._realValue)
    		return true;

    	return false;	
    }

    boolean willPlayersTakeCard(int exceptbot, SolitaireCardRef cardtocheck)
    {
        return willPlayersTakeCard(exceptbot, cardtocheck, false);
    }

    /**
     * True when some other seat can beat cardtocheck. With killingmove, only seats whose table
     * slot is still empty count, i.e. those yet to play in this trick.
     */
    boolean willPlayersTakeCard(int exceptbot, SolitaireCardRef cardtocheck, boolean killingmove)
    {
    	for (int i=0; i<DEALED_DECKS; i++)
    	{
    		if (i != exceptbot && (killingmove == false || tableDecks[i]._cards.size() <= 0))
    			if (willPlayerTakeCard(i, cardtocheck) == true)
    				return true;
    	}
    	return false;	
    }
    
    /**
     * True when the seat can't reach cardtocheck in its suit, being void or holding only lower
     * cards; an equal or higher card gives false. Like willPlayerTakeCard, it allows for the
     * human's descending order.
     */
    boolean willPlayerGiveCard(int bot, SolitaireCardRef cardtocheck)
    {

        getSuitLayout(dealedDecks[bot], cardtocheck._suit, dealedDecks[bot]._cards.size());

        if (suitCount == 0)
    		return true;
    	
    	int highest = (bot == DEALED_DECKS-1 && _ascCardOrder == false) ? suitStart : suitStart + suitCount - 1;
    	if (cardtocheck._realValue <= dealedDecks[bot]._cards.get(highest)._realValue)
    		return false;

    	return true;
    }

    /**
     * True only when every other seat must go under cardtocheck; used to lead the diamonds jack
     * when no one can top it.
     */
    boolean willPlayersGiveCard(int exceptbot, SolitaireCardRef cardtocheck)
    {
    	for (int i=0; i<DEALED_DECKS; i++)
    	{
    		if (i != exceptbot)
    			if (willPlayerGiveCard(i, cardtocheck) == false)
    				return false;
    	}
    	return true;  		
    }

    /**
     * Chooses a bot's lead. From level 2 up, the hand is scanned in order and the scan stops at
     * the first suit-2 card while hearts are unbroken. In omnibus it leads the diamonds jack if no
     * seat can top it. Otherwise, among cards some other seat can beat, it keeps the one with the
     * highest _valueWeight, later cards winning ties.
     */
    SolitaireCardRef getStartCardToPlay(int bot)
    {
    	SolitaireCardRef card;
        boolean canaddcard = false;
        card = dealedDecks[bot]._cards.get(0);
        int mpv = card._realValue;
        
        if (playerLevels[bot]>= 2)
        {
	        for (int i=0; i<dealedDecks[bot]._cards.size(); i++)
	        {
	        	SolitaireCardRef newcard = dealedDecks[bot]._cards.get(i);
	        	
	        	if (newcard._suit == 2 && isHeartBroken == false)
		        	break;
	        	if (_omnibus == true && IS_DIAMONDS_JACK(newcard))
	        	{
	        		if (willPlayersGiveCard(bot, newcard) == true)
	    				return newcard;
	        	}
	        	else if (willPlayersTakeCard(bot, newcard) == true)
	        	{	
	        		if (canaddcard == false)
	        		{
	        			card = newcard;
	        			mpv = card._valueWeight;
	        			canaddcard = true;
	        		}
	        		else if (newcard._valueWeight>= mpv)
	        		{
	        			card = newcard;
	        			mpv = newcard._valueWeight;
	        		}
	        	}
	        }
        }
        
        // Below level 2, or when no card qualified, the bot leads the lowest _realValue card
        // reached before that same stop, skipping the diamonds jack in omnibus.
        if (playerLevels[bot] < 2 || canaddcard == false)
        {
        	card = dealedDecks[bot]._cards.get(0);
	        mpv = card._realValue;
	        for (int i=0; i<dealedDecks[bot]._cards.size(); i++)
	        {
	        	SolitaireCardRef newcard = dealedDecks[bot]._cards.get(i);
	        	if (_omnibus == true && IS_DIAMONDS_JACK(newcard))
	        		continue;
		        if (newcard._suit == 2 && isHeartBroken == false)
		        	break;
		    	if (newcard._realValue <= mpv)
		    	{
		    		card = newcard;
		    		mpv = newcard._realValue;
		    	}
	        }
        }
        
    	// Leading a suit-2 card, or the queen when _queenBreaks is set, marks hearts broken; the
    	// hint appears only on the change.
    	if (card._suit == 2 || (_queenBreaks && IS_SPADES_QUEEN(card)))
    	{
           	if (isHeartBroken == false && _gameRulesHints)
        		hint.show(getString(R.string.hint_broken), 3000);    		
        	isHeartBroken = true;
    	}
        
        return card;
    }
    
    /**
     * Chooses a bot's card when following. If the bot holds the led suit, firstcardval becomes the
     * highest card of that suit already on the table, the card to beat; otherwise the bot
     * discards. Bot hands are ascending, so i_start is its lowest card of the suit and
     * i_start+suitCount−1 its highest.
     */
    SolitaireCardRef getCardToPlay(int bot, SolitaireCardRef firstcard)
    {
    	SolitaireCardRef card;
        getSuitLayout(dealedDecks[bot], firstcard._suit, dealedDecks[bot]._cards.size());
        
    	int i_start = suitStart;
    	int count = suitCount;
    	
    	boolean found = false;
    	if (count != 0)
        {
    		if (_omnibus)
    		{
	    		int firstcardval = firstcard._realValue;
	    		boolean haveQ = false, haveBJ = false;
	    		int occupiedtablesnum = 0;
	    		for (int i=0; i<TABLE_DECKS; i++)
	    		{
	    			if (tableDecks[i]._cards.size() > 0)
	    			{
	    				SolitaireCardRef occupiedcard = tableDecks[i]._cards.get(0);
	    				if (occupiedcard._suit == firstcard._suit && occupiedcard._realValue >= firstcardval)
	    					firstcardval = occupiedcard._realValue;
	    				if (IS_SPADES_QUEEN(occupiedcard))
	    					haveQ = true;
	    				else if (IS_DIAMONDS_JACK(occupiedcard))
	    					haveBJ = true;
	    				occupiedtablesnum++;
	    			}
	    		}
	    		card = dealedDecks[bot]._cards.get(i_start);	
	    		// Playing last in omnibus, each card of the suit is scored and the best score
	    		// wins, the higher card on ties. A winning card costs 14 with the queen involved
	    		// (else 1) and gains 10 with the jack; a losing card gains 13 with the queen and
	    		// loses 10 with the jack. With the queen on the table, a card to beat of 10 and a
	    		// hand of 5 and K: 5 scores +13 and K scores −14, so the bot plays 5.
	    		if (occupiedtablesnum == TABLE_DECKS-1)
	    		{	
		        	int maxpoints = -1000;
	        		for (int i=i_start; i<=i_start+suitCount-1; i++)
	        		{
	        			SolitaireCardRef mcard = dealedDecks[bot]._cards.get(i);
	        			int progressPoints = 0;
	        			
	        			if (mcard._realValue >= firstcardval)
	        			{	
	        				if (haveQ == true || IS_SPADES_QUEEN(mcard))
	        					progressPoints -= 14;
	        				else
	        					progressPoints -= 1;
	        				if (haveBJ == true || IS_DIAMONDS_JACK(mcard))
	        					progressPoints += 10;
	        			}		
	        			else
	        			{
	        				if (haveQ == true || IS_SPADES_QUEEN(mcard))
	        					progressPoints += 13;
	        				if (haveBJ == true || IS_DIAMONDS_JACK(mcard))
	        					progressPoints -= 10;
	        			}
	        			
	        			if (progressPoints >= maxpoints)
	        			{
	        				maxpoints = progressPoints;
	        				card = mcard;
	        			}
	        		}
	    		} 
	    		else
	    		{
	    			// Not last in omnibus: with the diamonds jack on the table, play the highest
	    			// card of the suit. Otherwise walk up from the second card. The first card
	    			// above the card to beat means play the one below it; else play the queen once
	    			// reached (level > 0) or the last card, both still under it. If every card is
	    			// above, i−1 lands on i_start, the lowest.
	    			if (haveBJ == true)
	    				return dealedDecks[bot]._cards.get(i_start+suitCount-1);
	            	boolean lowercardfound = false;
	            	for (int i=i_start+1; i<i_start+suitCount; i++)
	            	{
	            		SolitaireCardRef mcard = dealedDecks[bot]._cards.get(i);
	            		if (mcard._realValue > firstcardval)
	            		{
	                		card = dealedDecks[bot]._cards.get(i-1);
	            			lowercardfound = true;
	            			break;
	            		}
	            		else if ((playerLevels[bot] > 0 && IS_SPADES_QUEEN(mcard)) || i==i_start+suitCount-1)
	            		{
	            			card = mcard;
	            			lowercardfound = true;
	            			break;
	            		}
	            	}
	            	if (lowercardfound == false)
	            		card = dealedDecks[bot]._cards.get(i_start);
	    		}
	    		return card;
    		}
    		else
    		{
	    		int firstcardval = firstcard._realValue;
	    		int occupiedtablesnum = 0;
	    		for (int i=0; i<TABLE_DECKS; i++)
	    		{
	    			if (tableDecks[i]._cards.size() > 0)
	    			{
	    				SolitaireCardRef occupiedcard = tableDecks[i]._cards.get(0);
	    				if (occupiedcard._suit == firstcard._suit && occupiedcard._realValue >= firstcardval)
	    					firstcardval = occupiedcard._realValue;
	    				occupiedtablesnum++;
	    			}
	    		}
	    		card = dealedDecks[bot]._cards.get(i_start);
	    		// If the lowest card can go under the card to beat, the same walk picks the
	    		// highest card that still goes under, or the queen under it for level > 0.
	    		if (card._realValue <= firstcardval)
	    		{
	            	boolean lowercardfound = false;
	            	for (int i=i_start+1; i<i_start+suitCount; i++)
	            	{
	            		SolitaireCardRef mcard = dealedDecks[bot]._cards.get(i);
	            		if (mcard._realValue > firstcardval)
	            		{
	                		card = dealedDecks[bot]._cards.get(i-1);
	            			lowercardfound = true;
	            			break;
	            		}
	            		else if ((playerLevels[bot] > 0 && IS_SPADES_QUEEN(mcard)) || i==i_start+suitCount-1)
	            		{
	            			card = mcard;
	            			lowercardfound = true;
	            			break;
	            		}
	            	}
	            	if (lowercardfound == false)
	            		card = dealedDecks[bot]._cards.get(i_start);
	    		} 
	    		else if (occupiedtablesnum == TABLE_DECKS-1)
	        	{
	        		card = dealedDecks[bot]._cards.get(i_start+suitCount-1);
	        		if (playerLevels[bot] > 0)
	        		{
		        		for (int i= i_start+suitCount-1; i>=i_start; i--)
		        		{
		        			SolitaireCardRef mcard = dealedDecks[bot]._cards.get(i);
		        			if (!IS_SPADES_QUEEN(mcard))
		        			{
		        				card = mcard;
		        				break;
		        			}
		        			if (i==i_start)
		        				card = mcard;
		        		}
	        		}
	        	} 
	    		else if (playerLevels[bot] == 1)
	        	{
	        		card = dealedDecks[bot]._cards.get(i_start);
	    			for (int i=i_start; i<=i_start+suitCount-1; i++)
	    			{	
	    				SolitaireCardRef mcard = dealedDecks[bot]._cards.get(i);
	    				if (!IS_SPADES_QUEEN(mcard))
	    				{
	    					card = mcard;
	    					break;
	    				}
	    			}
	        	} 
	    		else if (playerLevels[bot] > 1)
	        	{
	        		int i_s = i_start;
	        		int i_e = i_start+suitCount-1;
	        		card = dealedDecks[bot]._cards.get(i_e);
	    			for (int i=i_e; i>=i_s; i--)
	    			{	
	    				SolitaireCardRef mcard = dealedDecks[bot]._cards.get(i);
	    				if (willPlayersTakeCard(bot, mcard, true) == true)
	    				{
	    					card = mcard; 
	    					found = true;
	    					break;
	    				}
	    			}
	    			if (found == false)
	    			{
		        		card = dealedDecks[bot]._cards.get(i_e);
		    			for (int i=i_s; i<=i_e; i++)
		    			{	
		    				SolitaireCardRef mcard  = dealedDecks[bot]._cards.get(i);
		    				if (!IS_SPADES_QUEEN(mcard))
		    				{
		    					card  = mcard ;
		    					break;
		    				}
		    			}
	    			}
	        	} 
        	}
    		// Playing the queen with _queenBreaks set marks hearts broken.
    		if (_queenBreaks && IS_SPADES_QUEEN(card) == true)
    		{
               	if (isHeartBroken == false && _gameRulesHints)
            		hint.show(getString(R.string.hint_broken), 3000);    		
    			isHeartBroken = true;
    		}
    		return card;
        } 
    	else
    	{
    		// Void in the led suit. Point cards may be discarded except on the first trick, where
    		// they are allowed only from a hand of nothing but point cards. The spades queen is
    		// returned as soon as the scan reaches it, ahead of any heart; failing that, the
    		// highest suit-2 card (the later one on ties) is played and hearts are marked broken.
    		int heartFound = 0;
    		int maxheart = 1;
        	if (isFirstTurn == false || ((isFirstTurn == true) && isAllCardsPointable(bot) == true))
        	{
	        	for (int i=0; i<dealedDecks[bot]._cards.size(); i++)
	        	{
	        		SolitaireCardRef hcard = dealedDecks[bot]._cards.get(i);
	        		
	        		if (IS_SPADES_QUEEN(hcard))
	        		{
	        	       	if (_queenBreaks)
		        		{
			               	if (isHeartBroken == false && _gameRulesHints)
			            		hint.show(getString(R.string.hint_broken), 3000); 
			            	isHeartBroken = true;
		        		}		        		
	        			return hcard;
	        		}
	        		
	        		else if (hcard._suit == 2 && hcard._realValue >= maxheart)
	        		{
	        			maxheart = hcard._realValue;
	               	 	i_start = i;
	               	 	heartFound = 1;
	               	 	if (isHeartBroken == false && _gameRulesHints)
	                		hint.show(getString(R.string.hint_broken), 3000); 
	            		isHeartBroken = true;
	        		}
	        	}
        	}
        	
	        if (heartFound == 1)
	        	return dealedDecks[bot]._cards.get(i_start);

	        // With no point card to discard, shed the highest suit-1, then suit-0, then suit-3
	        // card above 11.
	        getSuitLayout(dealedDecks[bot], 1, dealedDecks[bot]._cards.size());  
	        if (suitCount != 0)
	        	for(int i=suitStart+suitCount-1; i>=suitStart; i--)       
	        	{
	        		SolitaireCardRef hcard = dealedDecks[bot]._cards.get(i);
	        		if (hcard._realValue > 11)       	
	        			return hcard; 
	        	}
	        getSuitLayout(dealedDecks[bot], 0, dealedDecks[bot]._cards.size());
	        if (suitCount != 0)
	        	for(int i=suitStart+suitCount-1; i>=suitStart; i--)       
	        	{
	        		SolitaireCardRef hcard = dealedDecks[bot]._cards.get(i);
	        		if (hcard._realValue > 11)       	
	        			return hcard; 
	        	}
        
	        getSuitLayout(dealedDecks[bot], 3, dealedDecks[bot]._cards.size());
	        if (suitCount != 0)
	        	for(int i=suitStart+suitCount-1; i>=suitStart; i--)       
	        	{
	        		SolitaireCardRef hcard = dealedDecks[bot]._cards.get(i);
	        		if (hcard._realValue > 11)       	
	        			return hcard; 
	        	}        	        	
	        	
	        // Otherwise play the first card in hand. Level > 0, or a first-trick point card in
	        // that spot, switches to the highest _realValue card (the first of equals), leaving
	        // out the diamonds jack in omnibus and point cards on the first trick.
	        card = dealedDecks[bot]._cards.get(0);
	    
	        if (playerLevels[bot] > 0 || (isFirstTurn && (IS_SPADES_QUEEN(card) || card._suit == 2)))
	        {
	    	for (int i=0; i<dealedDecks[bot]._cards.size(); i++)
	    	{
	    		SolitaireCardRef hcard = dealedDecks[bot]._cards.get(i);
	    		if (hcard._realValue > card._realValue && !(_omnibus && IS_DIAMONDS_JACK(hcard))
	    				&& !(isFirstTurn && (IS_SPADES_QUEEN(hcard) || hcard._suit == 2)))
	    			card = hcard;
	    	}
	        }
	    	return card;
    	}
    }
    
    @Override
    void restoreExchangeCardsState()
    {
    	// Clears the state-1 mark that onCardsExchange put on the cards the human received, then
    	// forgets them; null slots are skipped, so repeat calls do nothing. With _passTo 3 there
    	// is nothing to clear.
    	if (_passTo == 3)
    		return;
    	
    	for(int i=0; i<EXCHANGE_DECKS; i++)
			if (storedCardsForExchange[i] != null)
			{
				storedCardsForExchange[i].setCardState(0);
				storedCardsForExchange[i] = null;
			}
    }
  
    @Override
    void onCardClick(SolitaireCardRef card)
    {
    	if (isGameFinished())
    		return;
    	
        if (card != null)
        {
            if (card._isFacedUp == true) 
            {
                // Only face-up cards in type-3 (hand) or type-5 (exchange) decks react, and only
                // while isPreviousDealDropped allows input. In the exchange phase a click moves a
                // card between the hand and the first empty exchange slot; the hand must keep more
                // than 10 cards, so at most three go out. Otherwise the card goes to table slot 3,
                // checked here only under touch control, and the bots finish the trick.
                if (card._deckRef._deckType == 3 || card._deckRef._deckType == 5 )
                {
                	if (isPreviousDealDropped == true)
                	{
                		playSound(5);
                		
                        if (exchangeState == true)
                        {
                        	if (card._deckRef._deckType == 5)
                        	{
                        		moveCardToHome(dealedDecks[3], card);
                        		arrangeDeckCards(dealedDecks[3]);
                        	}
                        	else if(dealedDecks[3]._cards.size() > 10)
                        	{
                            	for(int i=0; i<EXCHANGE_DECKS; i++)
                            		if (exchangeDecks[i]._cards.size() == 0) 
                            		{
                                    	moveCardToHome(exchangeDecks[i], card);
                                    	break;
                            		}
                        	}
                        }
                        else
                        {
                           	if (_isTouchControl == true)
                        	{
	                            if (turnStartDeck == 3)
	                                turnStartCard = card;
	                            if (isHumanMoveAcceptable(card) == false) 
	                            	return;  
                        	}
                            // The marks on received cards are cleared when the human plays on the
                            // first trick.
                            if (isFirstTurn == true)
                            	restoreExchangeCardsState();
                            moveCardToHome(tableDecks[3], card);
                            arrangeDeckCards(dealedDecks[3]);
                        }
                        
                        dealedDecks[3].lineUpCards();
                        
                        // After a trick card, isPreviousDealDropped is cleared, so further clicks
                        // are ignored until it is set true again.
                        if (exchangeState == false)
                        {
                            playDecksAfterHuman();
                            isPreviousDealDropped = false;
                        }
                        
                     	saveUndo();
                	}
                }
            }
        }
    }
    
    @Override
    boolean isGameFinished()
    {
    	// Besides the end check, refreshes the exchange UI. Exchange decks get attribute _passTo+2
    	// (2, 3 or 4) during the exchange and 1 otherwise, and the pass button shows only when the
    	// hand is down to exactly 10 cards.
    	if(exchangeState == true)
    	{
        	int i_pass = 1;
        	if (_passTo < 3)
        		i_pass = _passTo + 2;
        	for(int i=0; i<EXCHANGE_DECKS; i++)
        		exchangeDecks[i].setDeckAttribute(i_pass);
        	if(dealedDecks[3]._cards.size() == 10)
        		passButton.setVisibility(View.VISIBLE);
        	else
        		passButton.setVisibility(View.GONE);
    	}
    	else
    	{
    		passButton.setVisibility(View.GONE);   		
        	for(int i=0; i<EXCHANGE_DECKS; i++)
        		exchangeDecks[i].setDeckAttribute(1);
    	}
    	
        // The deal ends when all 52 cards are in the home decks. showGottenCards then moves at
        // least the 14 point cards out, leaving 38 or fewer, so later calls don't repeat the
        // end-of-deal work.
        Boolean finishedgame = (CARDS_COUNT == (homeDecks[0]._cards.size() + homeDecks[1]._cards.size() + homeDecks[2]._cards.size() + homeDecks[3]._cards.size()));

    	if (finishedgame == true)
        {
        	isDealFinished = true;
            showGottenCards();
       		scoreCalculating();
       		if (isMaxPointsReached() == true)
       			isGameCompleted = true;
         	saveUndo();
            showAds();
        }
        return finishedgame;
    }

    /**
     * Moves each seat's point cards (suit 2, the spades queen, and the diamonds jack in omnibus)
     * from its home deck to its end deck. After each move cardpos steps back so the card that
     * shifted into that index is checked; the loop ends when cardpos passes the end or the home
     * deck is empty.
     */
    void showGottenCards()
    {
        for (int bot=0; bot<4; bot++)
        {
        	SolitaireDeckRef endDeck = endDecks[bot];
        	int cardpos = 0;
        	do
            {
        		cardpos++;
        		if (cardpos > homeDecks[bot]._cards.size())
        			break;
        		
            	SolitaireCardRef card = homeDecks[bot]._cards.get(cardpos-1); 
            	if (card == null) 
            		break;
                if (card._suit == 2 || IS_SPADES_QUEEN(card) || (_omnibus && IS_DIAMONDS_JACK(card)))
                {
                	homeDecks[bot].moveCard(card, endDeck);
                	cardpos--;
                }
            }
            while (homeDecks[bot]._cards.size() != 0);
            arrangeDeckCards(endDeck);
        }	
    	// Seats 0 and 2 stack vertically with a step of 3/4 card height, compressed when there are
    	// too many. With SCREEN_HEIGHT 464, CARD_HEIGHT 96, gap 8 and kY 1: dim is 72 and the
    	// limit is 432/72 − 1 = 5, so 9 cards get (464−192)/8 = 34. Then spreadlen = 96 + 9·34 +
    	// 16 = 418 and newYpos = (464+34−418)/2 = 40, so the origin is 48, centring the 368-pixel
    	// span.
    	int dim = (int)(0.75*CARD_HEIGHT);
        for (int bot=0; bot<2; bot++)
        {	
        	int deckCardsNum = endDecks[bot*2]._cards.size();
        	
        	if (deckCardsNum > (SCREEN_HEIGHT - DECKS_GAP_Y * 4)/dim - 1)
        		deckMargin = (SCREEN_HEIGHT - CARD_HEIGHT * 2)/(deckCardsNum-1)/kY;
        	else
        		deckMargin = dim/kY;
        	
    		int spreadlen = (int) (CARD_HEIGHT+deckCardsNum*deckMargin*kY + DECKS_GAP_Y * 2);	        	
    		int newYpos = (int) ((SCREEN_HEIGHT+deckMargin*kY-spreadlen)/2f);
    		endDecks[bot*2].setOriginY(newYpos + DECKS_GAP_Y);
    		endDecks[bot*2].setDeckDirections(0.0f, 0.0f, 0.0f, deckMargin);
        }
        
       	// Seats 1 and 3 spread horizontally the same way with 3/4 card width; when compressed, the
       	// span leaves one card width plus a gap clear at each side.
       	dim = (int)(0.75*CARD_WIDTH);
        for (int bot=0; bot<2; bot++)
        {
        	int deckCardsNum = endDecks[bot*2+1]._cards.size();
        	
        	if (deckCardsNum > (SCREEN_WIDTH - DECKS_GAP_X * 2)/dim - 3)
        		deckMargin =(SCREEN_WIDTH - DECKS_GAP_X * 2 - CARD_WIDTH * 3)/(deckCardsNum-1)/kX;
        	else
        		deckMargin = dim/kX;
        	
    		int spreadlen = (int) (CARD_WIDTH+DECKS_GAP_X*2+deckCardsNum*deckMargin*kX);	        	
    		int newXpos = (int) ((SCREEN_WIDTH+deckMargin*kX-spreadlen)/2f);
    		endDecks[bot*2+1].setOriginX(newXpos + DECKS_GAP_X);
    		endDecks[bot*2+1].setDeckDirections(0.0f, 0.0f, deckMargin, 0.0f);
        }

        for (int bot=0; bot<END_DECKS; bot++)
        {
    		endDecks[bot].lineUpCards();
        }
        final View west = findViewById(R.id.west_player);
    	final View east = findViewById(R.id.east_player);
    	final View north = findViewById(R.id.north_player);
    	final View northname = findViewById(R.id.north_name);
    	west.setVisibility(View.INVISIBLE);
    	east.setVisibility(View.INVISIBLE);
    	north.setVisibility(View.INVISIBLE);
    	northname.setVisibility(View.INVISIBLE);

    	// From here on scoreCalcPlayer reads the end decks instead of the home decks.
    	isShowGottenCards = true;	
    }

    /**
     * Seat whose pile held the diamonds jack in omnibus, set by scoreCalcPlayer; scoreCalculating
     * resets it to −1 (none) before each scoring.
     */
    private int mJackDiamondsPos = -1;
    
    /**
     * Each suit-2 card scores 1, the spades queen 13, and the diamonds jack −10 in omnibus; five
     * hearts plus the queen make 18, or 8 with the jack.
     */
    @Override
    int scoreCalcPlayer(int bot)
    {
        SolitaireDeckRef deck;
        if (isShowGottenCards)
            deck = endDecks[bot];
        else
            deck = homeDecks[bot];
        
        int score = 0;
        for (int i = 0; i < deck._cards.size(); i++)
        {
            SolitaireCardRef card = deck._cards.get(i);
            if (card._suit == 2)
                score += 1;
            else if (IS_SPADES_QUEEN(card))
                score += 13;
            else if(_omnibus && IS_DIAMONDS_JACK(card))
            {
            	mJackDiamondsPos = bot;
        		score -= 10;
            }
        }
        return score;
    }

    void scoreCalculating()
    {
        int zeropoints = 0;
        int lastPlayer = 0;

        int[] ret = new int[] { 0, 0, 0, 0 };

        SharedPreferences scoreStore = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = scoreStore.edit();
        
        currentTurn = scoreStore.getInt("Turns", 0);
		
        mJackDiamondsPos = -1;  
        // Only point cards reach the end decks, so three empty end decks mean one seat took them
        // all.
        for (int i=0; i<4; i++)
        {
            pointsByTurn[i] = scoreCalcPlayer(i);
            if (endDecks[i]._cards.size() == 0)
            {
                zeropoints += 1;
            }
            else
                lastPlayer = i;
        }

        // one player took all the point cards
        if (zeropoints == 3)
        {
        	int lastpoints;
        	int otherspoint;
        	// _moonType chooses the penalty: false gives the taker −26 and the others 0, true
        	// gives the taker 0 and the others 26. In omnibus the jack holder is that same seat,
        	// so the taker ends at −36 or −10.
        	if (_moonType == false)
        	{
        		lastpoints = -26;
        		otherspoint = 0;
        	}
        	else
        	{
        		lastpoints = 0;
        		otherspoint = 26;
        	}
       		for (int i=0; i<4; i++)
       		{
       			if (i == lastPlayer)
       			{
       				pointsByTurn[i] = lastpoints;
       			}
       			else
       				pointsByTurn[i] = otherspoint;
       		}
        	if (_omnibus && mJackDiamondsPos >=0)
        	{
        		pointsByTurn[mJackDiamondsPos] -= 10;
        	}
        }

        // For each seat, this deal's score is stored as Score<seat>Turn<turn>, Total<seat> holds
        // the running sum, and Stat<seat> grows by that running sum. With Turns 4, seat 1 scoring
        // 7 and Total1 at 30: Score1Turn4 = 7, Total1 = 37, and Stat1 grows by 37.
        for (int i = 0; i < 4; i++)
        {
            String pref = String.format(Locale.US, "Score%dTurn%d", i, currentTurn);
            totalPoints[i] = scoreStore.getInt(String.format(Locale.US, "Total%d", i), 0);
            totalPoints[i] += pointsByTurn[i];
            editor.putInt(pref, pointsByTurn[i]);
            editor.putInt(String.format(Locale.US, "Total%d", i), totalPoints[i]);

            ret[i] = scoreStore.getInt(String.format(Locale.US, "Stat%d", i), 0);
            ret[i] += totalPoints[i];
            editor.putInt(String.format(Locale.US, "Stat%d", i), ret[i]);
        }      

        // Turns and Played each grow by one. apply() commits the edits in memory at once and
        // writes them to disk in the background.
        editor.putInt("Turns", currentTurn + 1);
        
        int played = scoreStore.getInt("Played", 0);      
        editor.putInt("Played", played+1);		
   	
        editor.apply();
    }

}
