/*
 * Runs a four-player trick-taking card screen. Once the views have been placed, it builds the
 * layout and card bitmaps, turns touch events into taps or drags of card views, and moves cards
 * between the deck objects held in _allDecks. The game rules sit in hook methods near the end
 * (dealing, card acceptance, scoring, play order), whose bodies here are empty or return fixed
 * values. Timed steps run as Runnables on mHandler, such as clearing a full table and showing
 * results or ads; onPause keeps the pending ones in _pausedRunnables so that onResume can post
 * them again. After each accepted move the whole deal goes to an undo file and two rule flags go
 * to a state file, and loadState reads both back to rebuild the decks.
 */
package com.quameto.android.hearts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.adwhirl.InterstitialAdManager;
import com.adwhirl.util.DeviceInfoUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.igcmobile.android.hearts.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;

/**
 * Receives ad-closed and menu callbacks: initAd registers it with setOnADClosedListener(this), and
 * initMenu passes it to new CustomMenu(this, this, ...).
 */
public class CardGameActivity extends Activity 
	implements InterstitialAdManager.OnAdClosed, CustomMenu.OnMenuItemSelectedListener{


	/**
	 * Set to this in onCreate. The Runnables use it as the Intent context and as the owner of the
	 * CustomHint.
	 */
	private CardGameActivity _activity;

	/**
	 * Read from the "LCards" preference by loadPreferences. When true, initAd returns before it
	 * fetches the ad receiver, and onResume skips onStartApp.
	 */
	static boolean ADdisabled;
	
	/**
	 * Card bitmaps indexed [value][suit], filled from the matching cardsIds entry by initCardset
	 * and recycled by releaseCardset. Being static, the array outlives a single activity instance,
	 * and isCardsetInited keeps delayedStart from decoding it a second time.
	 */
	public static Bitmap [][] cardsRef = new Bitmap [13][4];
	/**
	 * Decoded from gbId by delayedStart, and only while it is still null.
	 */
	public static Bitmap elementsSheetRef;

	/**
	 * Static and set only by initAd, which runs only when D.PAID is false and a connection exists,
	 * and which returns early when ADdisabled is set. For that reason every use here checks it for
	 * null.
	 */
	public static InterstitialADEventReceiver interstitialAdReceiver;
	
	public RelativeLayout rootLayout;
	/**
	 * Looked up in init. setBackground and updatePreferences call its init method and then redraw
	 * it.
	 */
	public SolitaireBackground gameLayout;
	/**
	 * Created in init and added to rootLayout. menu_button is placed in it at absolute pixel
	 * coordinates.
	 */
	public MyAbsoluteLayout mainLayout;
	/**
	 * Table image added in delayedStart. getDestinationDeck reads its window position and size to
	 * build the drop area that stands in for tableFakeDeck.
	 */
	public ImageView cardTable;
	/**
	 * Hidden in delayedStart. Its click calls passCards, but only while the activity is active.
	 */
	public Button passButton;
	public TextView playerHumanLabel;
	public TextView playerWestLabel;
	public TextView playerNorthLabel;
	public TextView playerEastLabel;
	
	public DisplayMetrics metrics;
	
	/**
	 * SCREEN_WIDTH is the display width. SCREEN_HEIGHT is the measured height of gameLayout, not
	 * the display height. Both stay 0 until delayedStart runs, and updateStatusBar returns early
	 * while either one is 0.
	 */
	public static int SCREEN_WIDTH;
	public int  SCREEN_HEIGHT;
	
	final PorterDuffColorFilter _cardColorFilter = new PorterDuffColorFilter(0x7FFFC700,
			PorterDuff.Mode.SRC_ATOP);
	final PorterDuffColorFilter _cardColorFilter_d = new PorterDuffColorFilter(0x7FFF0000,
			PorterDuff.Mode.SRC_ATOP);
	final PorterDuffColorFilter _deckColorFilter = new PorterDuffColorFilter(0xFFFFC700,
			PorterDuff.Mode.SRC_ATOP);

	/**
	 * Scratch rectangles for getDestinationDeck. cardRect and rectResult are reused on every call,
	 * and rectT is replaced on each call by the table's drop area.
	 */
	public Rect cardRect = new Rect();
	public Rect rectB = new Rect();
	public Rect rectT = new Rect();
	public Rect rectResult = new Rect();
	
	/**
	 * Taken from the "animationOn" preference, and swapped for a time by overrideAnimation and
	 * restoreAnimation during bulk moves. When it is false, handleFingerUp plays the drop sound at
	 * once. When it is true, handleFingerUp sets _cardDropped so that OnAnimationFinished plays
	 * the sound.
	 */
	public boolean _canAnimate = true;	
	/**
	 * Set while a full table is about to be cleared. During that time onTouchEvent ignores touches
	 * and isMenuAllowedToShow refuses the menu. _prepareForHumanTurn and startNewDeal clear it.
	 */
	public boolean _isInteractionPaused = false;
	public boolean _autoMoveInProgress = false;

	/**
	 * Ids passed to showDialog and switched on in onCreateDialog.
	 */
	private final static int DIALOG_NEW_GAME = 0,
			DIALOG_RESULTS = 1,
			DIALOG_GAME_OVER = 3;
	
	/**
	 * Menu item ids matched against CustomMenuItem.getId() in MenuItemSelectedEvent. CARD_GAMES
	 * only hides the menu.
	 */
	private final static int NEW_GAME = 0;
	private final static int CARD_GAMES = 2;
	private final static int PREFERENCES = 3;
	private final static int STATISTIC = 4;
	private final static int EXIT_GAME = 5;
	private final static int ERROR_REPORT = 7;
	private final static int SCORE_TABLE = 8;
	
	final Random random = new Random();
	/**
	 * Set from the "exchangeType" preference: "1" gives EXCHANGE_RIGHT, "2" gives EXCHANGE_ACROSS,
	 * and any other value gives EXCHANGE_LEFT. It decides how dealSavedCards and startNewDeal set
	 * _passTo.
	 */
	public int _exchangeType = 0;
	private final static int EXCHANGE_LEFT = 0;
	private final static int EXCHANGE_RIGHT = 1;
	private final static int EXCHANGE_ACROSS = 2;
	
	/**
	 * Request codes for startActivityForResult. onActivityResult chooses its follow-up step by
	 * these codes.
	 */
	private final static int RESULTS_CODE = 16058;
	private final static int PREFERENCES_CODE = 15083;
	private final static int GAME_OVER_CODE = 16059;
	
	/**
	 * Static copies of the "gamePlayHints" and "gameRulesHints" preferences.
	 * checkForFinishSilently shows its hint only when _gameControlHints is set.
	 */
	public static boolean _gameControlHints = true;
	public static boolean _gameRulesHints = true;
	
	//battery
	private float _batteryValue = 0;
	/**
	 * True from onResume until onPause. The game Runnables check it first and then return while
	 * paused; _showResultTable instead defers its work.
	 */
	private boolean _isActive = false;
	
	/**
	 * Reset to false at every deal and every new game.
	 */
	boolean isShowGottenCards = false;
	
	/**
	 * Layout values set in delayedStart from the measured views. menuButtonHeight is set in
	 * dealSavedCards instead.
	 */
	static int tableCenterX;
	static int tableCenterY;	
	static int playerCardsY;
	static int menuButtonHeight;
	
	/**
	 * Handler on the looper of the thread that creates the activity. Every timed game step is
	 * posted to it, and onPause removes all of its messages.
	 */
	private final Handler mHandler = new Handler();
	
	/**
	 * Created lazily by initMenu, on the first doMenu call or the first touch on the menu button.
	 */
	private CustomMenu mMenu;
	private ImageView menu_button;

	private CardAppConfig.LocalNotificationsConfig localNotificationsConfig;
	private CardAppConfig.CardGameActivityConfig cardGameActivityConfig;

	/**
	 * Registered with the local broadcast manager in onResume and removed in onPause, so
	 * configuration changes are applied only while the activity is in front. Each broadcast
	 * reloads both configs and lets the ad receiver update.
	 */
	private BroadcastReceiver configChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			applyApplicationConfiguration();
			if (interstitialAdReceiver != null) interstitialAdReceiver.updateConfiguration();
		}
	};
	
	/**
	 * Removes the per-turn keys "Score<player>Turn<turn>" for players 0 to 4 and for turns below
	 * the stored "Turns" count, then each "Total<player>" and "Turns" itself. With Turns at 3 that
	 * removes 15 turn keys and 5 totals; with no stored count only turn 0 is cleared. Locale.US
	 * keeps the numbers in ASCII digits whatever the device locale.
	 */
	void clearScores(){
		/*Clear player's Scores*/
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		int turns = settings.getInt("Turns", 1);
		for( int player = 0; player <= 4; player++ )
		{
			for( int turn = 0; turn < turns; turn++)
			{
				editor.remove( String.format( Locale.US, "Score%dTurn%d", 
						player, turn) );
			}
			editor.remove( String.format( Locale.US, "Total%d", player) );
		}
		editor.remove( "Turns" );
		editor.apply();
	}
	
	/**
	 * Copies the two config sections from the application config. When no config is available it
	 * only logs, and the previous values stay, which may still be null.
	 */
	public void applyApplicationConfiguration() {
		CardAppConfig cardAppConfig = CardGameApplication.getAppConfig();
		if (cardAppConfig != null) {
			localNotificationsConfig = cardAppConfig.getLocalNotificationsConfig();
			cardGameActivityConfig = cardAppConfig.getCardGameActivityConfig();
		} else {
			Log.e("HeartsCGA", "applyApplicationConfiguration. Config is not available");
		}
	}
	
	/**
	 * These three card tests compare the raw _suit and _value indices, not _realValue.
	 */
	boolean IS_CLUBS_2(SolitaireCardRef card){
		return card._suit == 0 && card._value == 1;
	}
	
	boolean IS_SPADES_QUEEN(SolitaireCardRef card){
		return card._suit == 3 && card._value == 11;
	}
	
	boolean IS_DIAMONDS_JACK(SolitaireCardRef card){
		return card._suit == 1 && card._value == 10;
	}
	
	/**
	 * CARD_WIDTH and CARD_HEIGHT come from CardsParameters in initCardGraphics. kX and kY scale a
	 * 480 by 320 layout to the display, so an 800 by 480 screen gives 1.667 and 1.5. k is
	 * metrics.density, which delayedStart forces to 1.
	 */
	public static int CARD_WIDTH,CARD_HEIGHT;
	public static float kX,kY,k;
	
	static int originX,originY;
	static int avatarWidth;
	static int avatarHeight;
	
	public int _backGroundColor;
	
	public String _playerHumanName;
	public String _playerWestName;
	public String _playerNorthName;
	public String _playerEastName;
	
	static Bitmap backgroundBitmapRef;
	/**
	 * Static flag that keeps delayedStart from decoding cardsRef again once a cardset is loaded.
	 */
	public static Boolean isCardsetInited = false;
	/**
	 * Replaced in initCardGraphics by the background sheet id for the chosen resolution index.
	 */
	int gbId = R.drawable.gb0;
	/**
	 * Prefixes the undo and state file names built in initUndo, so it must hold its value before
	 * delayedStart calls initUndo.
	 */
	public String PREFIX;
	
	/**
	 * handleFingerUp sets this deck's state back to 0 and then forgets it.
	 */
	private SolitaireDeckRef _prevDestinationDeck;
	public SolitaireCardRef _takenCard;		//card for which the touch took place
	public SolitaireCardRef _draggingCard;	//card previously touched which moves now
	/**
	 * The last tapped card, used with _lastClickTime to time double taps in handleFingerUp.
	 */
	public SolitaireCardRef _lastCard;
	/**
	 * turnStartDeck indexes the tableDecks entry that led the trick. autoHomeMove compares suits
	 * against that deck and then replaces the index with the winner's. Both values are saved in
	 * the undo record.
	 */
	SolitaireCardRef turnStartCard;
	int turnStartDeck;
	SolitaireCardRef [] storedCardsForExchange;
	
	/**
	 * Deck arrays filled by the onCreateDecks hook. tableDecks needs at least four entries,
	 * because indices 0 to 3 are read directly. dealedDecks[3] is the hand that is rearranged
	 * after every drop.
	 */
	public SolitaireDeckRef endDecks [] ;
	public SolitaireDeckRef dealedDecks [] ;
	public SolitaireDeckRef tableDecks [] ;
	public SolitaireDeckRef homeDecks [] ;
	public SolitaireDeckRef exchangeDecks [] ;
	/**
	 * Stands for the whole table area in getDestinationDeck. Its rectangle is swapped for the
	 * table drop area, and a hit on it is redirected to a real deck.
	 */
	public SolitaireDeckRef tableFakeDeck; 

	/**
	 * shuffleCards empties openedBaseDeck into baseDeck in random order.
	 */
	public SolitaireDeckRef baseDeck;
	public SolitaireDeckRef openedBaseDeck;
	/**
	 * Filled by onCreateDecks during createDecks, then copied into _allDecks and set to null.
	 */
	public Vector <SolitaireDeckRef> allDecks;
	
	CustomHint hint = null;
	
	/**
	 * True after _clearTableAfterDeal takes a trick away, and false after the human drops a card
	 * on a table deck.
	 */
	public Boolean isPreviousDealDropped;
	/**
	 * True at each deal, and cleared when the first trick is cleared. While it is true, dropCards
	 * calls restoreExchangeCardsState.
	 */
	boolean isFirstTurn;
	
	/**
	 * The order of decks here gives the deck index byte that saveUndo writes for each card, and
	 * loadUndo puts cards back by that index. onCreateDecks must therefore add decks in the same
	 * order, or a saved record loads onto the wrong decks.
	 */
	public SolitaireDeckRef [] _allDecks;
	public boolean _ascCardOrder;
	public boolean _moonType;
	/**
	 * Holds 50, 100 or 150 from getEndScore. isMaxPointsReached compares the totals against it.
	 */
	public int		_endScore;
	public boolean _queenBreaks;
	public boolean _omnibus;
	public boolean _aceLowest;
	/**
	 * Latch set by checkForFinishSilently and cleared only when a new deal or game starts. While
	 * it is set, finger handling, drops, updateStatusBar and saveState do nothing.
	 */
	public boolean _gameFinished;
	
	public boolean _isInteractionDisabled;
	
	/**
	 * Pass direction index from 0 to 3. With EXCHANGE_LEFT it advances at each new deal and wraps
	 * from 3 to 0. A new game starts it at 3 for EXCHANGE_ACROSS and at 0 otherwise. A value of 3
	 * makes the deal call passCards at once.
	 */
	public int _passTo;
	/**
	 * Set true at each deal. It changes where a hit on tableFakeDeck leads in getDestinationDeck,
	 * and it makes handleDragOver skip isHumanMoveAcceptable.
	 */
	public boolean exchangeState;
	/**
	 * Offset from the card's origin to the finger, fixed on the first move so the card keeps its
	 * place under the finger. A touch at x 200 on a card at x 180 gives 20, so a finger at 260
	 * puts the card at 240.
	 */
	public int _dragShiftsX;
	public int _dragShiftsY;
	/**
	 * Latest move position. onTouchEvent sets _dragPointX to -1 on ACTION_DOWN to mark that the
	 * finger has not yet passed the drag threshold.
	 */
	public int _dragPointX;
	public int _dragPointY;
	/**
	 * Rounded ACTION_DOWN position. It is the start point for the threshold test and for the drag
	 * offset.
	 */
	public int _clickPointX;
	public int _clickPointY;
	/**
	 * Card position at finger down, taken from the card's layout params.
	 */
	public int _cardOriginX,_cardOriginY;
	boolean _dragDisabled;
	boolean _dragStarted;
	boolean _hideGaps;
	/**
	 * Set on release when animation is on. OnAnimationFinished plays the drop sound once and
	 * clears it.
	 */
	private boolean _cardDropped;
	/**
	 * Seed of the current shuffle; random is reseeded with it at each deal. dealSavedCards with
	 * keepSeed reuses it to deal the same order again.
	 */
	private long _seed;
	
	/**
	 * Uptime in milliseconds of the last release that was not a drag.
	 */
	public long _lastClickTime;
	
	/**
	 * Card view under the current touch. onTouchEvent treats null as a touch away from any card,
	 * and sets the field back to null on ACTION_UP.
	 */
	SolitaireImageView clickedView;
	
    /**
     * Counts that size the loops and the undo buffer. CARDS_COUNT must equal the total number of
     * cards across _allDecks, because the undo record holds exactly that many entries.
     */
    public int HOME_DECKS;
    public int END_DECKS;  
    public int DEALED_DECKS;
    public int TABLE_DECKS;
    public int EXCHANGE_DECKS;
    public int CARDS_COUNT;
    public int VALUES_COUNT;
    public int SUITS_COUNT;
    /**
     * delayedStart multiplies both gaps by kY in place; its _initialized check limits this to one
     * run.
     */
    public int DECKS_GAP_X;
    public int DECKS_GAP_Y;
    
	private int menuButtonWidth = 0;
	/**
	 * Number of secTimer ticks, about one second each, before the open menu hides.
	 */
	private static final int MENU_HIDE_TIMEOUTS = 4;
	public static int hideMenuTimeout;
	/**
	 * Tick every 999 ms that refreshes the menu button and counts down the menu's hide timeout.
	 */
	private Runnable secTimer = new Runnable() {
		@Override
		public void run() {
			if( !_isActive ) return;

			updateStatusBar();
			// Counting from 4, the fourth tick reaches 0 and hides the menu. The next tick takes
			// the value to -1 and hides once more, and after that the countdown stops until
			// something sets it again.
			if( hideMenuTimeout >= 0 ){
				hideMenuTimeout--;
				if( hideMenuTimeout <= 0 ) hideMenu();
			}

			// Re-posting itself keeps the timer running. Returning early while inactive stops it
			// until onResume posts it again.
			mHandler.postDelayed(secTimer, 999);
		}
	};

	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Creates the menu button on first use and keeps it visible above the other views. It returns
	 * early until the activity is active, initialized and measured, and while the game is
	 * finished. In practice the button appears on the first secTimer tick after delayedStart.
	 */
	public void updateStatusBar(){
		if( !_isActive ) return;
		if( !_initialized ) return;
		if( mainLayout == null ) return;
		if( _gameFinished ) return;
		if( CardGameActivity.SCREEN_WIDTH == 0 ) return;
		if( SCREEN_HEIGHT == 0 ) return;

		if( menu_button == null ){
			try {
				menu_button = new ImageView(this);
				menu_button.setImageResource(R.drawable.menu_up);
				menu_button.setAdjustViewBounds(true);
				menu_button.setScaleType(ImageView.ScaleType.FIT_END);
				menu_button.setMaxHeight(menuButtonHeight);
				// Every touch on the button restarts the menu hide countdown; the button's action
				// runs on ACTION_UP only.
				menu_button.setOnTouchListener( new ImageView.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {

						if (mMenu == null)
							initMenu();

						if( event.getAction() == MotionEvent.ACTION_UP ){
							// While drag is allowed, the button first finishes a complete trick,
							// or moves on to ads once the deal's cards are gathered. It opens the
							// menu only when neither applies.
							if( !_dragDisabled ) {
								if (isTableDecksFilled() ) {
									_isInteractionPaused = true;
									mHandler.removeCallbacks(_clearTableAfterDeal);
									mHandler.post(_clearTableAfterDeal);
								} else if( isGottenCardsDisplayed() ) {
									mHandler.removeCallbacks(_showAds);
									mHandler.post(_showAds);
									return true;
								} else
								doMenu();
							} else
								doMenu();
						}

						hideMenuTimeout = MENU_HIDE_TIMEOUTS;
						return true;
					}
				});
				// A new view has no layout params, so it is placed once, at the left edge of the
				// bottom band that is menuButtonHeight tall.
				if( menu_button.getLayoutParams() == null ) {
					int top = SCREEN_HEIGHT - menuButtonHeight;
					AbsoluteLayout.LayoutParams absParams = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, 0, top);
					mainLayout.addView(menu_button, absParams);
					// Measuring with 0, which is UNSPECIFIED, gives the button a width before the
					// first layout pass.
					mainLayout.measure(0, 0);
					menuButtonWidth = menu_button.getMeasuredWidth();
				}
			} catch (OutOfMemoryError e) {
				menu_button = null;
				System.gc();
			}
		}
		
		boolean isMenuShown = ( mMenu != null && mMenu.isShowing());
		if( menu_button != null && !isMenuShown ){
			menu_button.setVisibility(View.VISIBLE);
			menu_button.bringToFront();
		}
		if( menu_button != null ) menu_button.setVisibility(View.VISIBLE);
	}
		
	/**
	 * Cancels any hint, lets the playDecksBeforeHuman hook play up to the human's turn, and opens
	 * touches again.
	 */
	private final Runnable _prepareForHumanTurn = new Runnable() {
		public void run() {
			if( !_isActive ) return;
			if( hint != null ){
				hint.cancel();
			}
			
			playDecksBeforeHuman();		
			clickedView = null;
			_isInteractionPaused = false;
		}
	};
	
	/**
	 * Runs when a trick is complete, either at once from the touch handlers or after a delay from
	 * clearTableAfterDeal. It resets the sound counters, lets the table cards move without delay,
	 * gives the trick to its winner, refreshes the scores and then schedules _prepareForHumanTurn.
	 */
	private final Runnable _clearTableAfterDeal = new Runnable() {
		 public void run() {
			if( !_isActive ) return;

			 if(isFirstTurn){
				 isFirstTurn = false;
			 }
			 
			 		_isPlayBeforeHuman = false;
					_countPlayBeforeHuman = 0;
					_isPlayAfterHuman = false;
					_countPlayAfterHuman = 0;
					
					// An empty table deck makes get(0) throw; the exception is printed and the
					// loop moves on to the next deck.
					for (int i = 0; i < 4; i++) {
						try{
							tableDecks[i]._cards.get(0).setAnimationDelay(0);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				
					playSound(4);
					// Moves the trick to its winner and sets turnStartDeck to the winner, which
					// the delay below then reads.
					autoHomeMove(turnStartDeck);
					
					isPreviousDealDropped = true;
					displayPlayersScores();					
					// The next step waits 444 ms, unless the winner is deck 3, in which case it
					// runs at once.
					long delay = (turnStartDeck != 3) ? 444 : 0;
					// Posting with the Runnable as its own token lets onPause find it with
					// hasMessages(0, r) and keep it for onResume.
					mHandler.postAtTime(_prepareForHumanTurn, _prepareForHumanTurn, SystemClock.uptimeMillis() + delay);					
			}
	};
	
	/**
	 * Shows the game-over table when the game is completed, and the score table otherwise. The
	 * result comes back through onActivityResult by request code.
	 */
	private final Runnable _showResultTable = new Runnable() {
		public void run() {
			// When inactive, only a flag is set and onResume shows the table.
			if( !_isActive ){
				_delayedResultTable = true;
				return;
			}
			_delayedResultTable = false;
			
			if( hint != null){
				hint.cancel();
			}
			
			Intent i;
			if( isGameCompleted) {
				// Records the game result in the statistics before the game-over table opens.
				updatePlayerStats(isHumanWinGame(),false,_omnibus,_queenBreaks); 
				i = new Intent(_activity, GameoverTableV2.class);
				startActivityForResult(i, GAME_OVER_CODE);
			}
			else {
				i = new Intent(_activity, ScoreTableV2.class);
				 startActivityForResult(i, RESULTS_CODE);
			}
		}
	};
	
	/**
	 * A completed game goes straight to the results. Otherwise the ad receiver is told of a new
	 * game, or the results show at once when there is no receiver. On the ad path the table
	 * follows later from reportAdClosed.
	 */
	private final Runnable _showAds = new Runnable() {
		public void run() {
			if( !_isActive ) return;
			
			if( hint != null){
				hint.cancel();
			}	
			
			hideMenu();
			
			if( isGameCompleted )
				showResultTable();
			else if (interstitialAdReceiver != null) {
				interstitialAdReceiver.onNewGame();
			} else{
				showResultTable();
			}
		}
	};

	private final Runnable _startNewDeal = new Runnable() {
		public void run() {
			if( !_isActive ) return;
			startNewDeal();
		}
	};
	
	
	public final LinearInterpolator _linearInterpolator = new LinearInterpolator();
	public long _animationDelay;		
	/**
	 * Animation callbacks are posted to mHandler rather than run in place, so the counters below
	 * change on the handler's thread in posting order.
	 */
	private final OnAnimationFinished _onAnimationFinished = new OnAnimationFinished();
	private final OnAnimationStart _onAnimationStart = new OnAnimationStart();
	final CardAnimationListener _cardAnimationListener = new CardAnimationListener();
	private boolean _savedAnimation;
	/**
	 * Raised by each animation start and lowered by each finish. It is reset to 0 on resume, on
	 * pause and at each deal, so animations cut off by a pause do not leave the count wrong.
	 */
	public int _animationsCount;
	private boolean _isSoundEnabled = true;
	public boolean _isTouchControl = false;

	private boolean _isBackgroundEnabled = true;
	private boolean _isBackgroundCustom = true;
	private boolean _initialized = false;
	
	/**
	 * Numbers of pending animation finishes that play the deal sound, one for play before the
	 * human's turn and one for play after it. _clearTableAfterDeal resets both.
	 */
	boolean _isPlayBeforeHuman = false;
	int _countPlayBeforeHuman = 0;
	boolean _isPlayAfterHuman = false;
	int _countPlayAfterHuman = 0;
	
	private final class CardAnimationListener implements Animation.AnimationListener {
		public void onAnimationStart(Animation animation) {
			mHandler.post( _onAnimationStart );
		}
		public void onAnimationEnd(Animation animation) {
			mHandler.post(_onAnimationFinished);
		}
		public void onAnimationRepeat(Animation animation) {
		}
	}
	
	private final class OnAnimationStart implements Runnable {
		public void run() {
			_animationsCount++;
		}
	}
	
	/**
	 * Lowers the animation count. While a before-human or after-human run is counting, it plays
	 * one deal sound for each finished animation. The before counter is checked first and returns,
	 * so a single finish never counts for both. While inactive it returns before changing
	 * anything.
	 */
	private final class OnAnimationFinished implements Runnable {
		public void run() {
			if( !_isActive ) return;
			
			if( _cardDropped ) {
				_cardDropped = false;
				playSound(0);
			}
			_animationsCount--;			
						
			//Play sounds of decks animation
			if( _isPlayBeforeHuman ){				
				// With _countPlayBeforeHuman at 2, two finishes play the sound and the second one
				// clears the flag. A finish that arrives when the counter is already 0 only clears
				// the flag.
				if( _countPlayBeforeHuman == 0) {
					_isPlayBeforeHuman = false;
					return;
				}
				
				playSound(4);
				_countPlayBeforeHuman--;
				
				if( _countPlayBeforeHuman <= 0 )
					_isPlayBeforeHuman = false;
				return;
			}

			if( _isPlayAfterHuman ){
				if( _countPlayAfterHuman == 0) {
					_isPlayAfterHuman = false;
					return;
				}
				
				playSound(4);
				_countPlayAfterHuman--;
				
				if( _countPlayAfterHuman <= 0)
					_isPlayAfterHuman = false;
				return;
			}
		}
	}
	
	//===============Battery===============================
    boolean _batteryCharging = true;
    boolean _batteryListenerActive = false;
    
    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level at
     * once. Later broadcasts update the value and the charging flag.
     */
    private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
        @Override
		public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				// Level as a percentage of scale: level 45 with scale 50 gives 90.0.
				_batteryValue = ((float) level * 100) / scale;
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
				_batteryCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING);
			}
		} 
    };

	
	//===============Game Status============================
    boolean isDealFinished;
    /**
     * Both flags are saved in the undo record. isDealFinished decides whether reportAdClosed shows
     * the results and whether a restored game goes on to a new deal.
     */
    boolean isGameCompleted;
    
    int currentTurn;
    
    /**
     * Three bytes saved in the undo record. setPlayerLevels fills them with 0, 1 and 2 in random
     * order.
     */
    byte[] playerLevels;
    boolean isHeartBroken;
    
	/**
	 * _gameFinished latches: once set, later calls return true without re-checking. suppressMessage
	 * sets the latch without sound, hint or analytics.
	 */
	boolean checkForFinishSilently( boolean suppressMessage ){
		if( _gameFinished ) return true;
		if( !isGameFinished() ) {
			_gameFinished = false;
			return false;
		}
		
		if( suppressMessage ){
			_gameFinished = true;
			return true;
		}
		
		Bundle bundle = new Bundle();

		
		// Reaching _endScore ends the game and reports the game result. Otherwise only the deal is
		// over, and the deal result is reported.
		if( isMaxPointsReached() ){
			boolean isHumanWin = isHumanWinGame();
			playSound( isHumanWin ? 3:2 );
			// hint must exist at this point. delayedStart creates it before the first deal, and
			// startNewDeal creates it again when it is missing.
			if( _gameControlHints ) hint.show(getString(R.string.hint_GO), 1000);
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Gaming");
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, isHumanWin ? "User has won game" : "User has lose game");
		}else{
			boolean isHumanWin = isHumanWinDeal();
			playSound( isHumanWin ? 3:2 );
			if( _gameControlHints ) hint.show(getString(R.string.hint_DC), 1000);
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Gaming");
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, isHumanWin ? "User has won deal" : "User has lose deal");
		}

		// Analytics are sent only when D.PAID and D.GDPR_FIREBASE_RESTRICTION are both false.
		if (!D.PAID && !D.GDPR_FIREBASE_RESTRICTION) {
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
		}

		return true;
		
	} 
	//=======================================================
	
	boolean isHumanWinDeal(){
		// The human is index 3 and fewer points are better, so the human wins unless another
		// player has strictly fewer; ties count as a win. With {5, 0, 13, 8}, player 1's 0 is
		// below 8, so the result is false.
		for(int i = 0; i < (DEALED_DECKS - 1); i++ )
			if( pointsByTurn[i] < pointsByTurn[3] )
				return false;
		return true;
	}
	
	/**
	 * Same test, made on the game totals instead of the deal points.
	 */
	boolean isHumanWinGame(){
		for(int i = 0; i < (DEALED_DECKS - 1); i++ )
			if( totalPoints[i] < totalPoints[3] )
				return false;
		return true;
	}

	/**
	 * True when any of the four totals is at or above _endScore. With an end score of 100 and
	 * totals {40, 101, 20, 60}, the result is true.
	 */
	boolean isMaxPointsReached(){
		return totalPoints[0] >= _endScore ||
				totalPoints[1] >= _endScore ||
				totalPoints[2] >= _endScore ||
				totalPoints[3] >= _endScore;
	}
	/**
	 * A trick is complete when each of the four table decks holds exactly one card. A table deck
	 * without a card list also counts as filled.
	 */
	boolean isTableDecksFilled() {
		if( tableDecks[0]._cards == null || 
			tableDecks[1]._cards == null ||
			tableDecks[2]._cards == null ||
			tableDecks[3]._cards == null ) return true;
		
		return tableDecks[0]._cards.size() == 1 &&
				tableDecks[1]._cards.size() == 1 &&
				tableDecks[2]._cards.size() == 1 &&
				tableDecks[3]._cards.size() == 1;
	}
	
	/**
	 * Starts a touch on a card. It clears any earlier drag and decides whether this touch is a
	 * click or a drag.
	 */
	public void handleFingerDown(SolitaireCardRef cardRef){
		if( cardRef == null || _gameFinished ){
			return;
		}

		_draggingCard = null;		
		_dragStarted = false;
		
		SolitaireDeckRef cardDeckRef = cardRef._deckRef;
		int deckType = cardDeckRef._deckType;
		_takenCard = cardRef;
		_draggingCard = null;
		
		// Drag is off for decks that do not allow it, for face-down cards in decks of type 3 or 5,
		// and in touch-control mode. In those cases the touch is handled as a click right away, on
		// finger down.
		_dragDisabled = !cardDeckRef._dragEnabled || (!_takenCard._isFacedUp && (deckType == 3 || deckType == 5)) || _isTouchControl;
		
		if( _dragDisabled ){	
			onCardClick(_takenCard);
		}else{
			_cardOriginX = _takenCard._imageView._params.x;
			_cardOriginY = _takenCard._imageView._params.y;
			_draggingCard = _takenCard;				
		}
	}

	
	/**
	 * Does nothing unless every table deck has a card. Only cards of the suit on turnStartDeck
	 * compete; other suits score -1. The highest _realValue takes all four cards. The strict >
	 * keeps the lower index on a tie, and winnerIndex stays 0 when deck 0 is highest. The winner
	 * becomes the next turnStartDeck.
	 */
	void autoHomeMove( int turnStartDeck ){
		int [] focusValues = new int [4];
		int winnerIndex = 0;
		
		for(int index = 0; index < TABLE_DECKS;  index++)
			if( tableDecks[index]._cards.size() == 0) 
				return;	

		for(int index = 0; index < TABLE_DECKS;  index++){
			
			if( tableDecks[index].getTopCard()._suit != tableDecks[turnStartDeck].getTopCard()._suit){
				focusValues[index] = -1;
			}else 			
				focusValues[index] = tableDecks[index].getTopCard()._realValue;
		} 
		
		int highValue = focusValues[0];
		
		for(int index = 1; index < TABLE_DECKS;  index++)
			if( focusValues[index] > highValue){
				highValue = focusValues[index];
				winnerIndex = index;
			}
		
		// All four cards go onto the winner's home deck. Each table deck's own top card is taken,
		// so moving an earlier card does not change which card comes next.
		for(int index = 0; index < TABLE_DECKS;  index++){
			SolitaireCardRef card = tableDecks[index].getTopCard();
			moveCardToHome(homeDecks[winnerIndex], card);
			// Integer arithmetic staggers the moves at 0, 74, 148 and 222 ms.
			card.setAnimationDelay(index*222 / 3 );
			
		}
		this.turnStartDeck = winnerIndex;
		return;
		
	}	
	
	/**
	 * Checks for the end after every card, so moving the last card of a deal triggers the finish
	 * sound, hint and analytics.
	 */
	void moveCardToHome(SolitaireDeckRef toDeck, SolitaireCardRef card){		
		card._deckRef.moveCard(card, toDeck);
		checkForFinishSilently(false);
	}
	
	/**
	 * Ends a touch. It drops the destination highlight, then treats the release either as a tap or
	 * as the end of a drag. It returns early when there is no card or the game is finished, after
	 * _draggingCard has already been cleared.
	 */
	public void handleFingerUp(){		
		if( _prevDestinationDeck != null )	{
			_prevDestinationDeck.setDeckState(0);
			_prevDestinationDeck = null;
		}
		
		SolitaireCardRef draggingCard = _draggingCard;
		_draggingCard = null;
		
		if (_takenCard == null || _gameFinished) {
			return;
		}
		
		if (_canAnimate) {
			_cardDropped = true;
		} else {
			playSound(0);
		}

		_dragDisabled = false;
		
		// Without a drag, the release only records tap timing. The same card released again within
		// 0 to 500 ms counts as a double tap and clears _lastCard, so a third tap starts over. A
		// negative gap is ignored.
		if (!_dragStarted) {			
			boolean dbltap = false;
			long curTouchTime = SystemClock.uptimeMillis();
			if( _lastCard == _takenCard) {
				long millisSinceLastClick = curTouchTime - _lastClickTime;
				if (millisSinceLastClick >=0 && millisSinceLastClick < 500)
					dbltap = true;
			} else {
				_lastCard = _takenCard;
			}
			_lastClickTime = curTouchTime;

			if( dbltap ){		
				_lastCard = null;
			} 
		} else {
			_dragStarted = false;
			_lastCard = null;
			// dropCards finds its target through getDestinationDeck, which measures from
			// _draggingCard, so the card is put back into that field for the call.
			_draggingCard = draggingCard;
			dropCards(_takenCard);
		}

		//game could be finished handling click or drag 
		SolitaireDeckRef taken = _takenCard._deckRef;
		for (int index = taken._cards.size()- 1; index >= 0; index--) {
			
			taken._cards.elementAt(index).setCardState(0);
		}
		// unset clicked card
		_takenCard = null;
	}
	
	
	/**
	 * Moves the dragged card with the finger. It returns when there is no card, for the empty base
	 * marker, when drag is disabled and when the game is finished.
	 */
	public void handleFingerMove(){		
		
		if( _takenCard == null || _takenCard == D.EMPTY_BASE_REF || //Empty Base Deck Case 
			_dragDisabled || _gameFinished )
			return;
	
		int cardOldX = _draggingCard._imageView._params.x;
		int cardOldY = _draggingCard._imageView._params.y;
		SolitaireDeckRef deckRef = _draggingCard._deckRef;
		
		// The first move lifts the card from its deck, plays a sound and fixes the finger offset.
		if (!_dragStarted) {
			_dragStarted = true;
			deckRef.takeCards(_draggingCard);
			playSound(4);
			
			_dragShiftsX = _clickPointX - cardOldX; 
			_dragShiftsY = _clickPointY - cardOldY;
		}
		
		int newCardX = _dragPointX - _dragShiftsX;
		int newCardY = _dragPointY - _dragShiftsY;
		
		handleDragOver();		 
		_draggingCard.setPosition(newCardX, newCardY);
	}
	
	/**
	 * Sets the dragged card's state from the deck under it: 1 when that deck accepts the card and
	 * the human move is allowed, 3 when the human move is refused, and 0 otherwise.
	 */
	public void handleDragOver(){
		if( _gameFinished ) return;
		
		SolitaireDeckRef destinationDeck = getDestinationDeck(_draggingCard, false);
		SolitaireDeckRef fromDeckRef = _draggingCard._deckRef;
		int cardIndex = fromDeckRef._cards.indexOf(_draggingCard);		
		
		boolean isHumanMoveRefused = false;
		// During the card exchange the human-move rule is not checked, so only acceptance by the
		// deck matters.
		if( !exchangeState ) 
			isHumanMoveRefused = !isHumanMoveAcceptable( _draggingCard );
		int state = 0;
		if( isCardAcceptable(destinationDeck, _draggingCard) && !isHumanMoveRefused ) {
			state  = 1;
		}else if ( isHumanMoveRefused ) {
			state  = 3;
		}
					
		fromDeckRef._cards.elementAt(cardIndex).setCardState(state);
	}
	
	/**
	 * Finds the deck the card lies over, chosen by overlap area. Only decks with _acceptsCards
	 * take part, and each is tested against the card's rectangle.
	 */
	public SolitaireDeckRef  getDestinationDeck(SolitaireCardRef cardRef, boolean onDrop){
		int location[] = new int[2]; 
		cardTable.getLocationInWindow(location);			

		// Drop area of the table: the table image's window rectangle, shrunk by half a scaled card
		// on each side.
		rectT = new Rect(
				(int)(location[0] + (CARD_WIDTH*kX/2)),
				(int)(location[1] + (CARD_HEIGHT*kY/2)),
				(int)(location[0] + cardTable.getWidth() - (CARD_WIDTH*kX/2)),
				(int)(location[1] + cardTable.getHeight() - (CARD_HEIGHT*kY/2)));		
		
		SolitaireCardRef refCard = (null != _draggingCard) ? _draggingCard : cardRef;		
		refCard._imageView.getRect(cardRect);	
		SolitaireDeckRef deckRef = refCard._deckRef;
		// The card's rectangle grows downward by the cards stacked below it. The third of five
		// cards with _shiftFacedY 20 gains 2 × 20 = 40 px.
		cardRect.bottom += (int)((double)(deckRef._cards.size() - deckRef._cards.indexOf(refCard) - 1)*deckRef._shiftFacedY + 0.5);
		SolitaireDeckRef maxSectDeck = null;
		int maxSectArea = 0;
		for(int i = 0; i < _allDecks.length; i++){
				final SolitaireDeckRef dRef = _allDecks[i];
				
				if( !dRef._acceptsCards ) continue;
				if( dRef != tableFakeDeck ) 
					dRef.getRect(rectB);
				else 
					rectB = rectT;
				if( rectResult.setIntersect(cardRect, rectB) ){
					SolitaireDeckRef intersectDeckRef = dRef;
					// Outside the exchange, a table hit means the human's table deck, index 3.
					// During the exchange it maps to the card's own deck while dealedDecks[3]
					// holds 10 or fewer cards, and otherwise to the last empty exchange deck. When
					// no exchange deck is empty, it stays tableFakeDeck.
					if( dRef == tableFakeDeck && !exchangeState )
						intersectDeckRef = tableDecks[3];
					else if( dRef == tableFakeDeck && exchangeState )	
						if( dealedDecks[3]._cards.size() <= 10) intersectDeckRef = deckRef;
						else				
						for(int j = 0; j < EXCHANGE_DECKS; j++)
							if( exchangeDecks[j]._cards.size() == 0) 
								intersectDeckRef = exchangeDecks[j];								
					
					// Acceptance is asked for cardRef, even when the overlap was measured with
					// _draggingCard.
					Boolean isDeckAcceptable = intersectDeckRef.isCardAcceptable(cardRef);
					int area = rectResult.width() * rectResult.height();
					// An accepting deck gets a bonus of the full screen area, so any accepting
					// overlap outranks any non-accepting one. Among equal areas the later deck
					// wins, because the test is <=. On a drop only accepting decks qualify, so the
					// result is null when no deck accepts.
					if ( isDeckAcceptable ) 
						area += SCREEN_HEIGHT * SCREEN_WIDTH;
					if (maxSectArea <= area) 
						if(!onDrop || isDeckAcceptable){
							maxSectArea = area;
							maxSectDeck = intersectDeckRef;
						}
				}
			}
		
		return maxSectDeck;
	}
	
	/**
	 * Finishes a drag. It moves the card to the best accepting deck or lays it back, clears the
	 * card states, rearranges the human hand and checks for the end of the game. It returns false
	 * only when the game is finished.
	 */
	public boolean dropCards(SolitaireCardRef cardRef){
		if( _gameFinished ){
			_draggingCard = null;
			return false;		
		}
		
		SolitaireDeckRef fromDeckRef = cardRef._deckRef;
		SolitaireDeckRef toDeckRef = getDestinationDeck(cardRef, true);
		_draggingCard = null;
	
		// A move happens only to a different deck that is not null. Otherwise the card slides back
		// into place through lineUpCards.
		if (fromDeckRef != toDeckRef && toDeckRef != null ) {
			int cardIndex = fromDeckRef._cards.indexOf(cardRef);				
			
			fromDeckRef._cards.elementAt(cardIndex).setCardState(0);
			fromDeckRef.moveCard(cardIndex, toDeckRef);
			fromDeckRef.lineUpCards();
			
			// For a card played to the table, restoreExchangeCardsState is called on the first
			// turn, then play passes to playDecksAfterHuman.
			if( toDeckRef._deckType == TABLE_DECKS){
				if(isFirstTurn) restoreExchangeCardsState();
				playDecksAfterHuman();
				isPreviousDealDropped = false;
			}
			
			// An undo record is written only after a real move.
			saveUndo();
			
		}else{
			_draggingCard = null;
			fromDeckRef.lineUpCards();
			
			int size = fromDeckRef._cards.size();
			for( int index = 0; index < size; index++ )
				fromDeckRef._cards.elementAt(index).setCardState(0);
		}
		
		int size = fromDeckRef._cards.size();
		for( int index = 0; index < size; index++ )
			fromDeckRef._cards.elementAt(index).setCardState(0);
		
		// The human hand is sorted and laid out after every release, whether or not a card moved.
		arrangeDeckCards(dealedDecks[3] );
		dealedDecks[3].lineUpCards();
		
		checkForFinishSilently( false );
		return true;
	}

	/**
	 * Maps "0" to 50 and "2" to 150. Any other value, including the default "1", gives 100.
	 */
	int getEndScore( String end ){
		if( end.equals("0")) return 50;
		if( end.equals("2")) return 150;
		return 100;
	}
	
	/**
	 * Reads every setting from the default preferences into the fields, with the defaults shown.
	 * dealSavedCards calls it at each new game, which is where rule changes take effect.
	 */
	void loadPreferences(){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		_canAnimate = settings.getBoolean("animationOn", true);
		_isSoundEnabled = settings.getBoolean("soundOn", true);
		_isTouchControl = settings.getBoolean("touchControl", false);
		_omnibus = settings.getBoolean("omnibus", false);
		_queenBreaks = settings.getBoolean("queenBreaks", false);
		_aceLowest = settings.getBoolean("aceLowest", false);
		// _moonType is true for "0" and _ascCardOrder is true for "1". The cardset values "0" and
		// "1" map to 0 and 1, and any other value maps to 2.
		_moonType = settings.getString("moonType", "0").equals("0");
		_endScore = getEndScore( settings.getString("endScore", "1") );
		_ascCardOrder = settings.getString("cardsOrder", "1").equals("1");
		String option = settings.getString("exchangeType", "0");
		if( option.equals("1")) _exchangeType = EXCHANGE_RIGHT;
		else if( option.equals("2")) _exchangeType = EXCHANGE_ACROSS;
		else _exchangeType = EXCHANGE_LEFT;
		
		option = settings.getString("cardset", "0");
		if( option.equals("0") ) _cardSet = 0;
		else 
			if( option.equals("1") ) _cardSet = 1;
			else _cardSet = 2;
		
		_isBackgroundEnabled = settings.getBoolean("backgroundOn", true);
		_isBackgroundCustom = settings.getBoolean("backgroundCustom", false);
		_backGroundColor = settings.getInt("backGroundColor", 0xFF531A13);
		_playerHumanName = settings.getString(getString(R.string.prefsUserName), getString(R.string.pref_NameHumanDef));
		_playerWestName = settings.getString(getString(R.string.prefsWestName), getString(R.string.pref_NameWestDef));
		_playerNorthName = settings.getString(getString(R.string.prefsNorthName), getString(R.string.pref_NameNorthDef));
		_playerEastName = settings.getString(getString(R.string.prefsEastName), getString(R.string.pref_NameEastDef));
		_gameControlHints = settings.getBoolean("gamePlayHints", true);
		_gameRulesHints = settings.getBoolean("gameRulesHints", true);	
        ADdisabled = settings.getBoolean("LCards", false);
        _isDefaultAvatarWest = settings.getBoolean("userAvatarDef0", true);
        _isDefaultAvatarNorth = settings.getBoolean("userAvatarDef1", true);
        _isDefaultAvatarEast = settings.getBoolean("userAvatarDef2", true);
	}
	
	private static boolean _isDefaultAvatarWest = true;
	private static boolean _isDefaultAvatarNorth = true;
	private static boolean _isDefaultAvatarEast = true;
	
	/**
	 * Hides the menu for each handled item. Exit saves state before System.exit(0), which ends the
	 * process without running onPause.
	 */
	@Override
	public void MenuItemSelectedEvent(CustomMenuItem item) {
		playSound(5);
		Intent i;
		switch (item.getId()) {
			case NEW_GAME:
				hideMenu();
				showDialog(DIALOG_NEW_GAME);
				break;
			case CARD_GAMES:
				hideMenu();
				break;
			case PREFERENCES:		
				hideMenu();
				i = new Intent(this, Preferences.class);	
				i.putExtra("CARD_WIDTH", CARD_WIDTH);
				i.putExtra("CARD_HEIGHT", CARD_HEIGHT);
				startActivityForResult(i, PREFERENCES_CODE);
				break;
				
			case STATISTIC:
				hideMenu();
				i = new Intent(this, StatisticTable.class);
				startActivity(i);
				break;
			
			case SCORE_TABLE:
				hideMenu();
				i = new Intent(this, ScoreTableV2.class);
				startActivity(i);
				break;

			case EXIT_GAME:
				hideMenu();
				saveState();
				System.exit(0);
				break;
			case ERROR_REPORT:
				hideMenu();
				try {
					SendErrorLogUtils.sendLog(this);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Toggles the menu. It opens only when interaction allows it, and opening restarts the hide
	 * countdown and cancels any hint.
	 */
	private void doMenu(){
		if( !_isActive ) return;
		if( !_initialized ) return;
		
		if (mMenu == null) {
			initMenu();
		}

		if( !mMenu.isShowing() ) {
			if( isMenuAllowedToShow() ) {
				hideMenuTimeout = MENU_HIDE_TIMEOUTS;
				if( hint != null ) hint.cancel();
				mMenu.show( rootLayout );
			}
		} else {
			// A zero timeout makes the next secTimer tick drop it to -1 and stop counting.
			hideMenuTimeout = 0;
			hideMenu();
		}
	}
	
	public boolean isMenuAllowedToShow() {
		return ( !_autoMoveInProgress && !_isInteractionPaused && !_isInteractionDisabled );
	}
	
	/**
	 * Builds the menu with three items per line in portrait and six in landscape. Battery data is
	 * passed only here, when the menu is created.
	 */
	private void initMenu(){
		mMenu = new CustomMenu(this,this,getLayoutInflater());
		mMenu.setHideOnSelect( false );
		
		mMenu.setItemsPerLineInPortraitOrientation( 3 );
		mMenu.setItemsPerLineInLandscapeOrientation( 6 );
		mMenu.loadMenuItems();
		mMenu.initBattery( k,getResources());
		mMenu.updateMenu( _batteryValue, _batteryCharging, random);
	}
	
	private void hideMenu(){
		if( mMenu == null ) return;
		mMenu.hide();
	}
	
	/**
	 * Looks the name labels up again on each call and skips any that are missing. The three
	 * computer names pass through D.normalizePlayerName; the human's name is shown as stored.
	 */
	void applyPreferences(){
		playerHumanLabel = (TextView) findViewById(R.id.player_name);	
		if( playerHumanLabel != null)
			playerHumanLabel.setText(_playerHumanName);
			
		playerWestLabel = (TextView) findViewById(R.id.west_name);
		if( playerWestLabel != null)
			playerWestLabel.setText(D.normalizePlayerName(_playerWestName));
		
		playerNorthLabel = (TextView) findViewById(R.id.north_name);
		if(playerNorthLabel != null)
			playerNorthLabel.setText(D.normalizePlayerName(_playerNorthName));
	
		playerEastLabel = (TextView) findViewById(R.id.east_name);
		if( playerEastLabel != null)
			playerEastLabel.setText(D.normalizePlayerName(_playerEastName));
	}
	
	/**
	 * Applies settings after the preference screen. Rule settings (the four flags, the end score
	 * and the exchange type) are only compared, never assigned, so a change just sets isRestart;
	 * dealSavedCards picks them up later through loadPreferences. Cardset and sort order apply at
	 * once and display settings are copied. State is then saved, and false is returned on every
	 * path.
	 */
	boolean updatePreferences(){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);	
		Boolean isRestart = false; 
		// Rule changes only take effect with the next game
		boolean value =  settings.getBoolean("omnibus", _omnibus);
		if( value != _omnibus ) 
			isRestart = true;
		
		value =  settings.getBoolean("queenBreaks", _queenBreaks);
		if( value != _queenBreaks ) 
			isRestart = true;
		
		value =  settings.getBoolean("aceLowest", _aceLowest);
		if( value != _aceLowest ) 
			isRestart = true;
		
		value =  settings.getString("moonType", "0").equals("0");
		if( value != _moonType ) 
			isRestart = true;
		
		int endScore = getEndScore( settings.getString("endScore", "1") );
		if( endScore != _endScore ) isRestart = true;
		
		// value now holds the cards-order setting for the sort-order test below.
		value = settings.getString("cardsOrder", "1").equals("1");
		
		String option = settings.getString("exchangeType", "0");
		int exchangeType = 0;
		if( option.equals("1")) exchangeType = EXCHANGE_RIGHT;
		else if( option.equals("2")) exchangeType = EXCHANGE_ACROSS;
		else exchangeType = EXCHANGE_LEFT;
		
		if( exchangeType != _exchangeType) isRestart = true;
		
		int cardset;
		option = settings.getString("cardset", "0");
		if( option.equals("0") ) cardset = 0;
		else if( option.equals("1") ) cardset = 1;
		else cardset = 2;
		
		// initCardGraphics chooses the new cardsIds before the old bitmaps are recycled and the
		// new ones decoded.
		if( cardset != _cardSet ){
			_cardSet = cardset;
			initCardGraphics();
			releaseCardset();
			Resources resN = new Resources( this.getAssets(), metrics, getResources().getConfiguration());
			initCardset(resN);
			isCardsetInited = true;	
		}
		
		// A new sort order is applied to the human hand at once and saved in the undo record.
		if( value != _ascCardOrder ){
			_ascCardOrder = value;
			arrangeDeckCards( dealedDecks[3]);
			dealedDecks[3].lineUpCards();
			saveUndo();
			updateStatusBar();
		}
						   
		_canAnimate =  settings.getBoolean("animationOn", true);					   
		_isSoundEnabled = settings.getBoolean("soundOn", true);
		_isTouchControl = settings.getBoolean("touchControl", false);
		_isBackgroundEnabled = settings.getBoolean("backgroundOn", true);
		_isBackgroundCustom = settings.getBoolean("backgroundCustom", false);
		_backGroundColor = settings.getInt("backGroundColor", 0xFF007000);
		_playerHumanName = settings.getString(getString(R.string.prefsUserName), getString(R.string.pref_NameHumanDef));
		_playerWestName = settings.getString(getString(R.string.prefsWestName), getString(R.string.pref_NameWestDef));
		_playerNorthName = settings.getString(getString(R.string.prefsNorthName), getString(R.string.pref_NameNorthDef));
		_playerEastName = settings.getString(getString(R.string.prefsEastName), getString(R.string.pref_NameEastDef));
		_gameControlHints = settings.getBoolean("gamePlayHints", true);	
		_gameRulesHints = settings.getBoolean("gameRulesHints", true);	
		        
        _isDefaultAvatarWest = settings.getBoolean("userAvatarDef0", true);
        _isDefaultAvatarNorth = settings.getBoolean("userAvatarDef1", true);
        _isDefaultAvatarEast = settings.getBoolean("userAvatarDef2", true);
        
		applyPreferences();
		saveState();
		
		// Static flags of the preference classes, cleared here so that each change is applied
		// once.
		if(Preferences.isBackgroundChanged) 
			{  
				Preferences.isBackgroundChanged = false;
				releaseBackground();
				gameLayout.init( null );
				setBackground();
			}
		
		if(PreferencesPlayersNames.isAvatarChanged){
		PreferencesPlayersNames.isAvatarChanged = false;
    	setAvatars();
		}
		
		// DIALOG_RESULTS lets the player either keep the current game, with the rule change
		// waiting, or start a new one.
		if( isRestart ) showDialog(DIALOG_RESULTS);
		return false;
	}
	
	/**
	 * Saves the current value before forcing a new one. A second call before restoreAnimation
	 * overwrites the saved value, so each override needs its own restore.
	 */
	void overrideAnimation( Boolean state ){
		_savedAnimation = _canAnimate;
		_canAnimate = state;
	}
	
	void restoreAnimation(){
		_canAnimate =_savedAnimation;
	}
	
	/**
	 * Two bytes: the queenBreaks and omnibus flags.
	 */
	ByteBuffer _stateBuffer  ;
	private ByteBuffer _undoBuffer ;
	private RandomAccessFile _undoFile ;
	File _stateName;
	File _undoName;
	/**
	 * Bytes per card in the undo record: suit, value, face-up flag, two shorts for x and y, and
	 * the deck index, which is 1+1+1+2+2+1.
	 */
	private static final int CARD_INFO_SIZE = 8;
	
	void initUndo(){ 
		 
		_stateBuffer = ByteBuffer.allocate(2);
		// 24 header bytes (an int, five flag bytes, three ints and three level bytes) plus 8 bytes
		// per card. 52 cards give 416 + 24 = 440 bytes.
		_undoBuffer = ByteBuffer.allocate(CARD_INFO_SIZE * CARDS_COUNT + 3*8);
		_stateName = getFileStreamPath(PREFIX + "_gameState");
		_undoName = getFileStreamPath(PREFIX + "_undo");
	}
		
		/**
		 * Writes the whole deal to the undo file: the header fields, then every card. It runs
		 * after each accepted drop, at each deal and after a change of sort order.
		 */
		void saveUndo(){		
			ByteBuffer buffer = _undoBuffer;
			buffer.rewind();
			buffer.putInt(_passTo);
			buffer.put((byte)(exchangeState ? 1 : 0));
			buffer.put((byte)(isFirstTurn ? 1 : 0));
			buffer.put((byte)(isHeartBroken ? 1 : 0));
			buffer.put((byte)(isDealFinished ? 1 : 0));
			buffer.put((byte)(isGameCompleted ? 1 : 0));
			buffer.putInt(turnStartDeck);
			// When there is no lead card, the pair 4, 13 is written in its place. loadUndo sets
			// turnStartCard only for a card that carries the saved pair.
			if(turnStartCard != null){
				buffer.putInt(turnStartCard._suit);
				buffer.putInt(turnStartCard._value);
			} else{buffer.putInt(4);buffer.putInt(13);}
			
			for(int i = 0; i < 3; i++)
				buffer.put(playerLevels[i]);
			
			// Cards are written deck by deck in _allDecks order, each with its deck index. The
			// total must be exactly CARDS_COUNT: more cards overflow the buffer in put, and those
			// calls sit outside the try.
			for(int i = 0; i < _allDecks.length; i++){
				final int size = _allDecks[i]._cards.size();			
				for(int j=0; j< size; j++){				
					SolitaireCardRef card = _allDecks[i]._cards.elementAt(j);				
					AbsoluteLayout.LayoutParams _params = card._imageView._params;				
					buffer.put((byte)(card._suit));
					buffer.put((byte)(card._value));
					buffer.put((byte)(card._isFacedUp ? 1 : 0));
					
					buffer.putShort((short)_params.x);
					buffer.putShort((short)_params.y);
					buffer.put((byte)i);
				}
			}			
			
			RandomAccessFile undoFile;
			try {
				// On each save the file is written whole, cut to the buffer size, synced and
				// closed, so a completed call leaves one full record on disk.
				if( _undoFile == null) _undoFile = new RandomAccessFile(_undoName, "rw");
				undoFile = _undoFile;
				undoFile.seek(0);			
				undoFile.write(buffer.array());			
				undoFile.setLength(_undoBuffer.capacity());
				undoFile.getFD().sync();
				undoFile.close();
				_undoFile = null;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Reads the undo file back into the buffer and rebuilds every deck from it. It returns
		 * true on success; any exception is printed and gives false.
		 */
		boolean loadUndo(){

			try {
				int suit,value,x,y,j,deck;
				byte undoArray [] = null;
				ByteBuffer buffer = _undoBuffer;
				RandomAccessFile undoFile;
				if( _undoFile == null) _undoFile = new RandomAccessFile(_undoName, "rw");
				undoFile = _undoFile;
				undoArray = buffer.array();
				undoFile.seek(0);			
				// readFully needs the full buffer. A shorter file throws before the decks are
				// cleared, so a failed load leaves the table as it was. A missing file is created
				// empty by mode "rw" and fails here the same way.
				undoFile.readFully(undoArray);
				undoFile.setLength(_undoBuffer.capacity());
				undoFile.getFD().sync();
				undoFile.close();
				_undoFile = null;
				playSound(7);
				overrideAnimation(false);
				// Animation is off while the decks are rebuilt; restoreAnimation switches it back
				// at the end of a successful load.
				cleanDecks();				
				
				buffer.rewind();			
				_passTo  = buffer.getInt();
				exchangeState = (buffer.get() == 1);
				isFirstTurn = (buffer.get() == 1);
				isHeartBroken = (buffer.get() == 1);
				isDealFinished = (buffer.get() == 1);
				isGameCompleted = (buffer.get() == 1);
				turnStartDeck = buffer.getInt();
				int turnStartCardSuit = buffer.getInt();
				int turnStartCardValue = buffer.getInt();
				for(  j = 0; j < 3; j++)
					playerLevels[j] = buffer.get();

				turnStartCard = null;
				for( int index = 0; index < CARDS_COUNT; index++ ){
					suit = buffer.get();
					value = buffer.get();
					Boolean isFacedUp = (buffer.get() != 0); 
					x = buffer.getShort();
					y = buffer.getShort();
					deck = buffer.get();
					// Each card is rebuilt as a new object on its saved deck, and the lead card is
					// found again by suit and value.
					_allDecks[deck].addCard(new SolitaireCardRef(suit,value,0,0,isFacedUp,this,_aceLowest));
					if( turnStartCardSuit == suit && turnStartCardValue == value)
						 turnStartCard = _allDecks[deck].getTopCard();
				}
				// Once all cards are back, the hand is spread, and every deck is laid out and has
				// its rectangle recalculated for hit tests.
				spreadUserDeck();
				if( menu_button != null) menu_button.bringToFront();
				for( int idx = 0; idx < _allDecks.length; idx++ )
					_allDecks[idx].lineUpCards();

				for( int index = 0; index < _allDecks.length; index++ ){
					_allDecks[index].calculateRect();
				}				
				restoreAnimation();				
				return true;

			} catch (Exception e) {

				e.printStackTrace();
			}
			return false;
		}
		
		
		//State Section
		
		void saveState(){
			// Writes the queenBreaks and omnibus flags to the state file. It is skipped for a
			// finished game, and before initUndo has created the buffer.
			if( _gameFinished ) return;

			ByteBuffer buffer = _stateBuffer;
			if( buffer == null ) return;
			buffer.rewind();
			buffer.put((byte)(_queenBreaks ? 1 : 0));
			buffer.put((byte)(_omnibus ? 1 : 0));			
			try {
				FileOutputStream stateFile = new FileOutputStream(_stateName);
				stateFile.write(_stateBuffer.array());
				stateFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}
		
		/**
		 * Restores the two rule flags, then the deal through loadUndo. A missing state file throws
		 * FileNotFoundException, which is an IOException, and gives false; dealSavedCards then
		 * starts a new game.
		 */
		boolean loadState(){		
			try {

				FileInputStream stateFile = new FileInputStream(_stateName);
				stateFile.read(_stateBuffer.array());
				stateFile.close();
				
				ByteBuffer buffer = _stateBuffer;
				buffer.rewind();
				_queenBreaks  = (buffer.get() != 0);
				_omnibus = (buffer.get() != 0);	
			
				return loadUndo();
				
			} catch (IOException e) {
				return false;
			}		
		}
	
	/**
	 * Registers once, and only when k is at least 1. k is 0 until delayedStart sets it, so the
	 * very first onResume does not register the listener.
	 */
	void startBatteryListener() {
		if (_batteryListenerActive || k < 1) return;
		registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		_batteryListenerActive = true;
	}

	void stopBatteryListener () {
		if (!_batteryListenerActive || k < 1) return;
		unregisterReceiver(mBatteryInfoReceiver);
		_batteryListenerActive = false;
	}
	
	/**
	 * Builds the base layout, sets up analytics and installs an uncaught-exception handler that
	 * wraps the previous one.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		_activity = this;
		init(this);

		final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, final Throwable ex) {
				// Uncaught exceptions from threads whose names start with "AdWorker" are logged
				// and dropped. All others go to the earlier default handler, or are rethrown
				// wrapped when there was none.
				if(thread.getName().startsWith("AdWorker")){
					Log.w("ADMOB", "AdWorker thread thrown an exception.", ex);
				} else {
					if(defaultHandler != null) {
						defaultHandler.uncaughtException(thread, ex);
					} else {
						throw new RuntimeException("No default uncaught exception handler.", ex);
					}
				}
			}
		});
			
			// Makes the volume keys adjust the music stream while this screen is in front.
			try {
				this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			} catch (Throwable e) {
			}			
	}	
	
	protected void onSaveInstanceState (Bundle outState)
	{
		super.onSaveInstanceState(outState);		
	}
	
	public void onStart(){
		super.onStart();
	}
	
	public void onRestart(){
		super.onRestart();	
	}
	/**
	 * Registers the config receiver, marks the activity active, starts the battery listener and
	 * secTimer, and runs delayedStart until the screen is initialized. It then reposts the game
	 * steps kept by onPause and shows a deferred result table. When D.PAID is false, it also
	 * starts ad setup and resumes ads.
	 */
	@Override
	public void onResume(){
		super.onResume();
		LocalBroadcastManager.getInstance(this).registerReceiver(configChangeReceiver,
				new IntentFilter("com.quameto.hearts.config.changed"));
		_isActive = true;
		_animationsCount = 0;
		
		startBatteryListener();
		mHandler.postDelayed( secTimer, 50 );
		if( !_initialized ) mHandler.post( delayedStart );
		// Steps that onPause took off the handler are posted again, in the order they were found.
		for( Runnable r : _pausedRunnables ) mHandler.post( r );
		_pausedRunnables.clear();
		if( _delayedResultTable ) showResultTable();
		if( !D.PAID )
			mHandler.post(initAdRunnable);
		if (!D.PAID) {
			if (interstitialAdReceiver != null) {
				resumeAdAdapters();
				if (!ADdisabled) interstitialAdReceiver.onStartApp();
			}
		}
	}

	/**
	 * Marks the activity inactive first, so steps that are already running return early. It then
	 * keeps pending game steps, clears the handler, stops the listeners and saves state before
	 * pausing ads.
	 */
	@Override
	protected void onPause() {
		_animationsCount = 0;
		_isActive = false;
		// Only the four game steps posted with themselves as token are found here; a step sent
		// with plain post carries no token. removeAllCallbacks then drops every message, secTimer
		// and initAdRunnable included, and onResume posts those anew.
		for( Runnable r : new Runnable[]{ _clearTableAfterDeal, _prepareForHumanTurn, _showResultTable, _showAds } )
			if( mHandler.hasMessages( 0, r ) ) _pausedRunnables.add( r );
		removeAllCallbacks();
		
		if( hint != null) hint.cancel();	
		
		stopBatteryListener();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(configChangeReceiver);
		// State is written only after delayedStart has run, because the file names and buffers
		// come from initUndo.
		if( _initialized) {
			saveState();
			releaseUndoFile();
		}
		
			if( !D.PAID ) pauseAdAdapters();

		super.onPause();
	}
	
	protected void onStop (){
		super.onStop();
	}

	protected void finalize() { 
	}
	/**
	 * Releases the sounds and, when D.PAID is false, destroys the ad receiver.
	 */
	protected void onDestroy (){		
		SoundManager.getInstance().cleanup();
		if( !D.PAID ) {
			destroyIAd();
		}
		super.onDestroy();  
	}
	
	private void removeAllCallbacks() {
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Closes an undo file left open and forgets it; errors on close are ignored.
	 */
	void releaseUndoFile(){
		if( _undoFile != null )
			try {
				_undoFile.close();
			} catch (Exception e) {}
			
		_undoFile = null;
	}	
	
	/**
	 * The menu key toggles the game menu and is consumed. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		if ( keyCode == KeyEvent.KEYCODE_MENU ) {
			doMenu();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	
	/**
	 * True when the four end decks together hold exactly 14 cards, or 15 when _omnibus is set.
	 */
	boolean isGottenCardsDisplayed(){
		int target=0;
		if (_omnibus){
			target = 15;
		}else
		target = 14;		
		return endDecks[0]._cards.size() + endDecks[1]._cards.size() + endDecks[2]._cards.size() +
				endDecks[3]._cards.size() == target;
	}
	
    static boolean _delayedResultTable = false;
	// The game's next steps that onPause took off the handler; onResume posts them again.
	private final Vector<Runnable> _pausedRunnables = new Vector<Runnable>();
	/**
	 * Replaces any pending clear with one set 2000 ms plus 222 ms per fastRunDelay ahead; a
	 * fastRunDelay of 2 gives 2444 ms.
	 */
	public void clearTableAfterDeal( int fastRunDelay ){
    	mHandler.removeCallbacks(_clearTableAfterDeal);
    	mHandler.postAtTime(_clearTableAfterDeal, _clearTableAfterDeal, SystemClock.uptimeMillis() + 2000 + fastRunDelay*222 );
	}
	
	/**
	 * Runs on the next handler turn, replacing a pending one. It carries its own token, so a pause
	 * keeps it.
	 */
	public void showResultTable(){
		mHandler.removeCallbacks(_showResultTable);
		mHandler.postAtTime(_showResultTable, _showResultTable, SystemClock.uptimeMillis());
	}
	
	/**
	 * Replaces any pending ad step with one 4000 ms ahead.
	 */
	public void showAds(){
		mHandler.removeCallbacks(_showAds);
		mHandler.postAtTime(_showAds, _showAds, SystemClock.uptimeMillis() + 4000 );
	}
	
	/**
	 * Handles touches on the game area. Nothing happens while inactive, before initialization or
	 * while interaction is paused.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {	
		
		if( !_isActive )
			return super.onTouchEvent(event);
		
		if( !_initialized || _isInteractionPaused )
			return super.onTouchEvent(event);
		
		// While drag is allowed, any touch on a full table clears it at once, and a finger down
		// after the cards are gathered moves on to ads. In both cases the touch goes no further.
		if(!_dragDisabled){
			if( isTableDecksFilled() ) {	
				_isInteractionPaused = true;
				mHandler.removeCallbacks(_clearTableAfterDeal);
				mHandler.post(_clearTableAfterDeal);
				return super.onTouchEvent(event);
			} else if( isGottenCardsDisplayed() && event.getAction() == MotionEvent.ACTION_DOWN) {
				mHandler.removeCallbacks(_showAds);
				mHandler.post(_showAds);
				return super.onTouchEvent(event);
			}
		}

		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN: 
				// Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
				// pixel.
				_clickPointX = (int)(event.getX() + 0.5);
				_clickPointY = (int)(event.getY() + 0.5);
				
				if( clickedView == null )
					return super.onTouchEvent(event);
				
				_dragPointX = -1;
				handleFingerDown(clickedView._cardRef);
				updateStatusBar();
				break;
			case MotionEvent.ACTION_MOVE: {
				final int x = (int)(event.getX() + 0.5);
				final int y = (int)(event.getY() + 0.5);
					if( _dragPointX == -1 ){
						int _dx = _clickPointX - x;
						int _dy = _clickPointY - y;
						// A move counts only once the finger has travelled 10 px from the down
						// point. Offsets of 6 and 7 px give 85, which is under 100, so the move is
						// ignored; 6 and 8 give 100 and start the drag. After that, every later
						// move counts.
						if (_dx*_dx+_dy*_dy < 100) break;
					}
					
					_dragPointX = x;
					_dragPointY = y;
					
					handleFingerMove();
				break;
			}
			case MotionEvent.ACTION_UP:	
            	if( clickedView == null ) {
                	int dx = (int) (_clickPointX - event.getX());
                	int dy = (int) (_clickPointY - event.getY());
                	// A long press opens the game menu. It must start away from any card, last
                	// at least 1000 ms and stay within a sixteenth of the width and a ninth of the
                	// height. On 480x320 that is 30 px and 35 px.
                	if (event.getEventTime() - event.getDownTime() >= 1000 &&
                			Math.abs(dx) < SCREEN_WIDTH/16 &&
                			Math.abs(dy) < SCREEN_HEIGHT/9 ){
                		doMenu();
                	}
            	}
            	// handleFingerUp runs on every release that reaches this switch, including after a
            	// long press has opened the menu.
            	handleFingerUp();

            	clickedView = null;
				break;			
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		super.onActivityResult(requestCode, resultCode, data);
		if( requestCode == PREFERENCES_CODE ){
			updatePreferences(); 
			return;
		}
		
		if( requestCode == RESULTS_CODE ){
			isDealFinished = false;				
			if( _initialized ) {
					mHandler.post(_startNewDeal);
			}
		}
		
		if( requestCode == GAME_OVER_CODE ){
			isDealFinished = false;				
			if( _initialized )
					showDialog(DIALOG_GAME_OVER);
		}
	}
	
	//for AdWhirl
	public void reportAdClosed() {
		// A finished deal moves on to the results, and the music volume changed for the ad is
		// restored.
		if( isDealFinished ) showResultTable(); 
		restoreSoundVolume();
	}
	
	/**
	 * Managed dialogs are built once per id. Each new-game button deals a fresh game, and exit
	 * from game over saves state and ends the process.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DIALOG_NEW_GAME:
				return new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon)
					.setTitle(getTitle())
					.setMessage(getString(R.string.ng_req))
					.setPositiveButton(getString(R.string.new_g), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dealSavedCards(false, false);
						}
					})
					.setNegativeButton(getString(R.string.keep_pl), null)
					.setCancelable(false)
					.create();
			case DIALOG_RESULTS:
				return new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon)
					.setTitle(getTitle())
					.setMessage(getString(R.string.cantApply))
					.setPositiveButton(getString(R.string.applyLater), null)
					.setNegativeButton(getString(R.string.new_g), 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {							
									dealSavedCards(false, false);						
								}		
					})					
					.setCancelable(false)
					.create();
			case DIALOG_GAME_OVER:
				return new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon)
					.setTitle(getString(R.string.game_over))
					.setMessage(getString(R.string.start_req))
					.setPositiveButton(getString(R.string.new_g), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {							
							dealSavedCards(false, false);						
						}			
					})					
					.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {						
							saveState();
							System.exit(0);
						}
					})					
					.setCancelable(false)
					.create();
		}

		return super.onCreateDialog(id);
	}
	
	
	/**
	 * Loads the battery icon and a white anti-aliased paint with text size 14 × k. It is skipped
	 * while k is below 1.
	 */
	public void initBattery(){
		if( k < 1) return;
	    
	    _batteryBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.battery);
		_batteryPaint = new Paint();
		_batteryPaint.setColor( Color.WHITE );
		_batteryPaint.setTextSize( 14*k );
		_batteryPaint.setAntiAlias( true );    
	      
		_batteryRect = new Rect(0, 0, _batteryBitmap.getWidth(), _batteryBitmap.getHeight());
	}
	
	Paint _batteryPaint;
    Bitmap _batteryBitmap ; 
	Rect _batteryRect;   
	
	// Sound Section
	public void initSounds(){
		SoundManager.getInstance().initSounds(this);
	} 	
	      
	/**
	 * Sounds are skipped when "soundOn" is off; the ids are passed straight to SoundManager.
	 */
	public void playSound(int soundId){
		if( !_isSoundEnabled ) return;
		SoundManager.getInstance().playSound( soundId );
	}

	// Image Section
	public void releaseBackground(){
		// Synchronized on the activity, because the setBackground worker thread also releases this
		// bitmap.
		synchronized(this){  
		if( backgroundBitmapRef == null) return;
    		backgroundBitmapRef.recycle();
    		backgroundBitmapRef = null;
		}
	}

	/**
	 * Prepares customBackground.jpg in app storage. A fresh customBackground.png is decoded, saved
	 * as JPEG at quality 90 and deleted. Otherwise, when no JPEG exists and backgrounds are on,
	 * the default drawable is decoded at a reduced sample size, resized to the screen and saved
	 * the same way. Failures are printed or shown as an out-of-memory alert.
	 */
	public void initBackground(){
		try {
			String customBackgroundName = "customBackground.png";
			if(	getFileStreamPath(customBackgroundName).exists()){
				if( _isBackgroundEnabled ){
					Bitmap resizedBitmap = null;
					try {
						resizedBitmap = MyBitmap.decodeFile(this, customBackgroundName);
						if(null == resizedBitmap) {
							MyBitmap.showNoMemoryAlert(this, false);
							return;
						}
					} catch (Exception e) {
						resizedBitmap = null;
					}
					if( resizedBitmap != null){
						try {
							FileOutputStream out = openFileOutput("customBackground.jpg", Context.MODE_PRIVATE);
							resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
							out.flush();
							out.close();
							resizedBitmap.recycle();
							System.gc();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}				
				}	
				// The PNG is deleted even when backgrounds are off, so it is handled only once.
				deleteFile(customBackgroundName);
			}else{
				customBackgroundName = "customBackground.jpg";	
				if( !getFileStreamPath(customBackgroundName).exists() && _isBackgroundEnabled){
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The first decode reads only the image size, which sets the sample size
					// before any pixels are loaded.
					options.inJustDecodeBounds = true; 
					DisplayMetrics metrics = new DisplayMetrics();
		            getWindowManager().getDefaultDisplay().getMetrics(metrics);
					float scrWidth = SCREEN_WIDTH;
					float scrHeight = SCREEN_HEIGHT;
					Bitmap tmp = BitmapFactory.decodeResource(getResources(), R.drawable.background, options);	  		
					float scrProp =	scrWidth/scrHeight;
					// Choosing the ratio by aspect fits the side that will fill the screen. An 800
					// by 480 screen (1.67) and a 2048 by 1024 image (2.0) give a ratio of 1024 /
					// 480 = 2.13, so inSampleSize is 2 and the 1024 by 512 decode is resized by
					// 480 / 512.
					float bmpProp = (float)options.outWidth / (float)options.outHeight;
					float ratio;
					if( scrProp < bmpProp )
						ratio = (float)options.outHeight / scrHeight;   
					else
						ratio = (float)options.outWidth / scrWidth;   

					int inSampleSize = 1; 
					options.inJustDecodeBounds = false;

					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					// The sample size is the largest of 8, 4 or 2 that does not exceed the ratio,
					// which keeps the decoded image at least screen size on the fitted side.
					if (ratio >= 8) {
						inSampleSize = 8;
					} else if (ratio >= 4) {
						inSampleSize = 4;
					} else if (ratio >= 2) {
						inSampleSize = 2;
					} 
	        
					options.inSampleSize = inSampleSize;
					tmp = MyBitmap.decodeResource(getResources(), R.drawable.background, options);
					if(null == tmp) {
						MyBitmap.showNoMemoryAlert(this, false);
						return;
					}	            
				
					Bitmap resizedBitmap;	    
					if( scrProp < bmpProp  ) {
				        resizedBitmap = MyBitmap.resizeBitmap(tmp, scrHeight, scrWidth, scrHeight/tmp.getHeight());
				    } else {
				        resizedBitmap = MyBitmap.resizeBitmap(tmp, scrHeight, scrWidth, scrWidth/tmp.getWidth());   
				    }	       
					if(null == resizedBitmap) {
						MyBitmap.showNoMemoryAlert(this, false);
						return;
					}
	            
					try {
						FileOutputStream out = openFileOutput("customBackground.jpg", Context.MODE_PRIVATE);
						resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
						out.flush();
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					tmp.recycle();
					tmp = null;
					System.gc();
					
					resizedBitmap.recycle();
					resizedBitmap = null;
					System.gc();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} 	
    }

	/**
	 * Loads the background on a new thread. When no bitmap is cached it decodes
	 * customBackground.jpg into backgroundBitmapRef, then hands the activity to gameLayout and
	 * requests a redraw; postInvalidate may be called from a background thread. Decode failures
	 * show the out-of-memory alert and stop there.
	 */
	public void setBackground(){   	 	
		final View gameLayoutCopy =  gameLayout;
		if( gameLayoutCopy == null ) return;
        
		final Context ctx = getApplicationContext();
		final CardGameActivity activity = this;
        new Thread() {             
            public void run() {
                // Decodes only when no bitmap is cached. With backgrounds off, tmp stays null and
                // so does the cached bitmap.
                if(backgroundBitmapRef == null) {
                	Bitmap tmp = null;
                	try {
                		if( _isBackgroundEnabled ) {
                			tmp = MyBitmap.decodeFile(ctx,"customBackground.jpg");
                			if(null == tmp) {
            					MyBitmap.showNoMemoryAlert(activity, false);
            					return;
            				}
                		    boolean orientationSourcePortrait = tmp.getWidth() < tmp.getHeight();
                		    boolean orientationCurrentPortrait = SCREEN_WIDTH < SCREEN_HEIGHT;
	                		// When the stored image's orientation differs from the screen's, the
	                		// bitmap is released and the default picture's JPEG is made again by
	                		// initBackground for this screen before decoding again.
	                		if( orientationSourcePortrait != orientationCurrentPortrait ) {
	                			releaseBackground();
	                			tmp.recycle();
	                			if( !_isBackgroundCustom ) deleteFile("customBackground.jpg");
	        					initBackground();	        					
	        					try {
	        						tmp = MyBitmap.decodeFile(ctx,"customBackground.jpg");
	        						if(null == tmp) {
	                					MyBitmap.showNoMemoryAlert(activity, false);
	                					return;
	                				}
	        					} catch (Exception e) {
	        						e.printStackTrace();
	        						MyBitmap.showNoMemoryAlert(activity, false);
	        						return;
	        					}	        					
	                		}
                		}
                		backgroundBitmapRef = tmp;                		               		                		
                	} catch (Throwable e) {
                		MyBitmap.showNoMemoryAlert(activity, false);
                		return;
					}                	
                	
    			}
                gameLayout.init(_activity);
                gameLayoutCopy.postInvalidate();
            }
        }.start();
    } 
	
	/**
	 * Decodes custom avatars on a new thread for each side whose default flag is off, then posts
	 * _applyAvatar to the main thread. A failed decode shows the alert and leaves that avatar
	 * null, so the default image is used instead.
	 */
	public void setAvatars(){
		final Context ctx = getApplicationContext();
		final CardGameActivity activity = this;
		new Thread() {             
            public void run() {
            	
            		try{
            			if( !_isDefaultAvatarWest )
                			avatarWestBmp = MyBitmap.decodeFile(ctx,"customAvatar0.png");           	
                	}catch(Exception e){
                		MyBitmap.showNoMemoryAlert(activity, false);
                		avatarWestBmp = null;
                	}
                	try{
                		if( !_isDefaultAvatarNorth )
        					avatarNorthBmp = MyBitmap.decodeFile(ctx,"customAvatar1.png");
                	}catch (Exception e) {
                		MyBitmap.showNoMemoryAlert(activity, false);
        				avatarNorthBmp = null;
        			}
                	try{
                		if( !_isDefaultAvatarEast )
        					avatarEastBmp = MyBitmap.decodeFile(ctx,"customAvatar2.png");
                	}catch (Exception e) {
                		MyBitmap.showNoMemoryAlert(activity, false);
        				avatarEastBmp = null;
        			}
                
                applyAvatar();
            }
		}.start();
	}
	
	public void applyAvatar(){
		mHandler.removeCallbacks(_applyAvatar);
		mHandler.post(_applyAvatar);	
	}
    
	private Bitmap avatarWestBmp = null;
	private Bitmap avatarNorthBmp = null;
	private Bitmap avatarEastBmp = null;
	
	/**
	 * Sets each side's image to its custom bitmap when one is loaded and the default flag is off,
	 * and to the built-in drawable otherwise. Errors are swallowed per image, so one failure does
	 * not stop the others.
	 */
	private Runnable _applyAvatar = new Runnable() {
		public void run() {
			if( !_isActive ) return;

			ImageView avatar;
			avatar = (ImageView) findViewById( R.id.west_image );
			try{
				if( !_isDefaultAvatarWest && avatarWestBmp != null )
					avatar.setImageBitmap(avatarWestBmp);
				else
					avatar.setImageResource(R.drawable.player1noborder);
			}catch(Throwable ex) {}
				
			avatar = (ImageView) findViewById( R.id.north_image );
			try{
				if( !_isDefaultAvatarNorth && avatarNorthBmp != null )
					avatar.setImageBitmap(avatarNorthBmp);
				else
					avatar.setImageResource(R.drawable.player2noborder);
			}catch(Throwable ex) {}
			
			avatar = (ImageView) findViewById( R.id.east_image );
			try{
				if( !_isDefaultAvatarEast && avatarEastBmp != null )
					avatar.setImageBitmap(avatarEastBmp);
				else
					avatar.setImageResource(R.drawable.player3noborder);
			}catch(Throwable ex) {}
		}
	};


    /**
     * Sets the root layout, keeps the screen on through both the view and a window flag, and adds
     * mainLayout on top. It is called from onCreate, before any measuring.
     */
    public void init( CardGameActivity activity ){
	
		setContentView(R.layout.root_layout);
		rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
		gameLayout = (SolitaireBackground)findViewById( R.id.gameScreen );				
		gameLayout.setWillNotDraw(false);
		gameLayout.setWillNotCacheDrawing(true);
		gameLayout.setDrawingCacheEnabled(false);
		
		try {
			gameLayout.setKeepScreenOn(true);
		} catch (Exception ex) {}
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
		
		mainLayout = new MyAbsoluteLayout( getApplicationContext());	
		rootLayout.addView(mainLayout);
	}
	
	private void makeControlsVisible() {
		findViewById(R.id.player).setVisibility(View.VISIBLE);
		findViewById(R.id.east_player).setVisibility(View.VISIBLE);
		findViewById(R.id.north_player).setVisibility(View.VISIBLE);
		findViewById(R.id.west_player).setVisibility(View.VISIBLE);
	}

	/**
	 * One-time setup that waits until the views have positions. It then sets the metrics and scale
	 * factors, loads settings and card graphics, and lays out the table and pass button. Next it
	 * builds the decks, background, avatars and hint, and finally deals a new game or restores a
	 * saved one.
	 */
	private Runnable delayedStart = new Runnable() {
		public void run() {
			if( !_isActive ){
				Log.d("", "... is not active, returned");
				return;
			}
				
			if(_initialized){
				Log.d("", "... already initialized, returned");
				return;
			}
			int[] location = new int [2];
			View playerCardsView = findViewById(R.id.player_cards);
			playerCardsView.getLocationInWindow(location);
			
			// wait until the layout has been placed on screen
			if( location [1] == 0)
				{
					mHandler.postDelayed( this, 100 );
					return;
				}

			metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics( metrics );
			// Density 1 and the default densityDpi, the latter set by reflection, make bitmaps
			// decoded through resN keep their stored pixel size, and make k equal 1.
			metrics.density = 1.f;
			metrics.scaledDensity = 1.f;
			try {			
				metrics.getClass().getField( "densityDpi" ).setInt( metrics, DisplayMetrics.DENSITY_DEFAULT );
			}catch (Exception e) {}
			
			SCREEN_WIDTH = metrics.widthPixels;
			SCREEN_HEIGHT = gameLayout.getMeasuredHeight();
			kX = (float)metrics.widthPixels/(float)480;
			kY = (float)metrics.heightPixels/(float)320;
			k = metrics.density;			
			
			DECKS_GAP_X *= kY;
			DECKS_GAP_Y *= kY;
			
			PreferenceManager.setDefaultValues(CardGameActivity.this, R.xml.prefs, false);	
			_dragDisabled = false;
			_dragStarted = false;
			_lastClickTime = SystemClock.uptimeMillis();
			_lastCard = null;
			_takenCard = null;
			_draggingCard = null;
			_hideGaps = false;
			loadPreferences();
			Resources resN = new Resources( getAssets(), metrics, getResources().getConfiguration());
			
			initCardGraphics();
           
        	if( !isCardsetInited ) 
        	{
        		releaseCardset();
        		initCardset(resN);
        		isCardsetInited = true;
        	}
            
			RelativeLayout relative = (RelativeLayout) findViewById(R.id.middlePart);
			cardTable = new ImageView( CardGameActivity.this );
			cardTable.setImageResource(R.drawable.table);
			cardTable.setDrawingCacheEnabled(false);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			// The side margin is the wider of the west and east name widths plus 8 × kX, capped at
			// twice the west border width, and it is used on both sides so the table stays
			// centred. The top margin overlaps the north panel by 77.5% of its height, and the
			// bottom margin leaves one card height plus 6 × kY.
			int _left = (int) (findViewById(R.id.west_name).getMeasuredWidth() + 8*kX);
			int _top = (int) (findViewById(R.id.north_player).getMeasuredHeight() * 0.775);
			
			int _eastMargin = (int) (findViewById(R.id.east_name).getMeasuredWidth() + 8*kX);		
			int _right = Math.max(_left, _eastMargin);
			int _maxSideMargin = (int) Math.round(findViewById(R.id.west_border).getMeasuredWidth() * 2.0);
			_right = Math.min(_right, _maxSideMargin);
			
			int _bottom = (int) (CARD_HEIGHT + 6*kY);
			params.setMargins( _right, _top, _right, _bottom );
			cardTable.setScaleType(ImageView.ScaleType.FIT_XY);
			relative.addView(cardTable, params);
			
			// With SCREEN_HEIGHT 480, _top 60 and _bottom 110, the table centre falls at y = (480
			// + 60 - 110) / 2 = 215.
			tableCenterX = SCREEN_WIDTH / 2;
			tableCenterY = (SCREEN_HEIGHT + _top - _bottom) / 2;
			playerCardsY = SCREEN_HEIGHT - CARD_HEIGHT;
		   
		    RelativeLayout playerLayout = (RelativeLayout) findViewById(R.id.player);
		    params = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT  );
		    params.bottomMargin = (int) (CARD_HEIGHT + 2*kY);
		    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		    params.addRule(RelativeLayout.CENTER_HORIZONTAL);	
		    
		    playerLayout.setLayoutParams( params );
			
			if( elementsSheetRef == null )
				elementsSheetRef = MyBitmap.decodeResource( resN, gbId );	
			
            // initUndo must run before dealSavedCards, which writes the undo and state files.
            initUndo();			
			initSounds();		
			initBattery();
									
			passButton = (Button)findViewById( R.id.pass );
	
			// Button width is a fifth of the display width, capped at 1.9 card widths; height is
			// an eighth of the display height, capped at 120 px. An 800 by 480 display with 80 px
			// cards gives min(160, 152) = 152 by 60.
			int buttonWidth = metrics.widthPixels / 5;
			int overWidth = Math.round(CARD_WIDTH * 1.9f);
			if (buttonWidth > overWidth) buttonWidth = overWidth;

			int buttonHeight = metrics.heightPixels / 8;
			if (buttonHeight > 120) buttonHeight = 120;

			passButton.setLayoutParams(new RelativeLayout.LayoutParams(buttonWidth, buttonHeight));

			ViewGroup.MarginLayoutParams passBtnParams = (ViewGroup.MarginLayoutParams) (passButton.getLayoutParams());
			passBtnParams.rightMargin = buttonWidth / 12;
			passBtnParams.bottomMargin = buttonHeight / 7;
			passButton.setLayoutParams(passBtnParams);

			RelativeLayout.LayoutParams passBtnLayoutParams = (RelativeLayout.LayoutParams) (passButton.getLayoutParams());
			passBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			passBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			passButton.setLayoutParams(passBtnLayoutParams);

			// Text size scales with display height: 480 px gives 480 / 320 × 16 = 24 px, and the
			// side padding is 0.2 × 24 = 4.8, rounded to 5.
			float btnTextSize = metrics.heightPixels / 320.0f * 16;
			float btnSidePadding = 0.2f * btnTextSize;
			int btnSidePaddingInt = Math.round(btnSidePadding);

			passButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
			passButton.setPadding(btnSidePaddingInt, 0, btnSidePaddingInt, 0);

			passButton.bringToFront();
			passButton.setVisibility(View.GONE);
			passButton.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v) {
					if( !_isActive ) return;
					passCards();
				}
			});
			
			makeControlsVisible();
			int[] loc = new int [2];
			findViewById(R.id.player_cards).getLocationInWindow(loc);
		    createDecks();
		    
		    playerLayout.bringToFront();
		    findViewById(R.id.north_player).bringToFront();
			findViewById(R.id.east_player).bringToFront();
			findViewById(R.id.west_player).bringToFront();
			
			initBackground();
			setBackground();
               
	        ImageView avt = (ImageView) findViewById( R.id.west_image );
	        avatarHeight = avt.getHeight();
	        avatarWidth = avt.getWidth();
	        setAvatars();
		
			// The hint must exist before dealing, because checkForFinishSilently shows hints
			// through it.
			if( hint == null)
				hint = new CustomHint( _activity.getApplicationContext(), _activity );
			
			// Marked initialized before the first deal. onActivityResult, touches and onPause's
			// save all check this flag.
			_initialized = true;
				
			dealSavedCards( true, false );
		}
	};

	/**
	 * Sets up ads once a network connection is reported, checking again every 10 s. Without an app
	 * config it stops, and it is not retried until onResume posts it again.
	 */
	private Runnable initAdRunnable = new Runnable() {
		@Override
		public void run() {
			if( CardGameApplication.getAppConfig() == null ) return;
			if( DeviceInfoUtils.hasConnection(CardGameActivity.this.getBaseContext()) ){
				initAd();
			} else {
				mHandler.postDelayed(initAdRunnable, 10000);
			}
		}
	};

	/**
	 * Undoes a volume change made for an ad. It reads the stored ad and system volumes from the
	 * preferences named by the ad id and removes the ad entry. The saved system volume is put back
	 * only when the music stream still sits at the ad volume, so a volume set since then is kept.
	 */
	public void restoreSoundVolume(){
		final CardAppConfig cardAppConfig = CardGameApplication.getAppConfig();
		if( cardAppConfig == null ) return;

		SharedPreferences prefs = getSharedPreferences(cardAppConfig.getAdwhirlID(), Activity.MODE_PRIVATE);
		if( !prefs.contains("adVolume") ) return;

		SharedPreferences.Editor editor = prefs.edit();

		AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		int curSysVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		int releasedAdVolume = prefs.getInt("adVolume", 0);
		int savedSysVolume = prefs.getInt("sysVolume", 0);

		editor.remove("adVolume");
		editor.apply();

		if( curSysVolume != releasedAdVolume ) return;

		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		try {
			am.setStreamVolume(AudioManager.STREAM_MUSIC, savedSysVolume, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * Gets the shared ad receiver, resumes its manager and registers this activity for ad-closed
	 * calls. The config is loaded if it was not loaded yet.
	 */
	private void initAd(){
		if( ADdisabled ) return;

		interstitialAdReceiver = InterstitialADEventReceiver.getInstance( this );
		interstitialAdReceiver.interstitialAdManager.resume();
		interstitialAdReceiver.interstitialAdManager.setOnADClosedListener(this);
		if (cardGameActivityConfig == null) applyApplicationConfiguration();
	}
	
	/**
	 * Collects the decks from onCreateDecks into a Vector (capacity 13, growing by 5), freezes
	 * them into the _allDecks array and drops the Vector.
	 */
	void createDecks(){
		allDecks = new Vector <SolitaireDeckRef> (13, 5);
		onCreateDecks();
		_allDecks = allDecks.toArray(new SolitaireDeckRef[allDecks.size()]);
		allDecks.clear();
		allDecks = null;
		return;
	}
	
	
	/**
	 * Empties every deck. The two base decks are emptied as well, but only when _allDecks exists.
	 */
	void cleanDecks(){
		if( _allDecks != null ) {
			for( int i = 0; i < _allDecks.length; i++)
				if( _allDecks[i] != null ) _allDecks[i].clear();
			if( baseDeck != null) baseDeck.clear();
			if( openedBaseDeck != null ) openedBaseDeck.clear();
		}
	}

	/**
	 * Moves a random remaining card from openedBaseDeck to baseDeck until none remain, so baseDeck
	 * ends up in a random order fixed by the current seed.
	 */
	void shuffleCards(){
		int index;
		while( (index = openedBaseDeck._cards.size()) != 0 ) {
			openedBaseDeck.moveCard(random.nextInt(index), baseDeck);
		}
	}
	
	
	/**
	 * Gives 0, 1 and 2 to the three slots in random order, drawing slot numbers until an unused
	 * one comes up. Draws of 1, 1, 0, 2 give playerLevels[1] = 0, [0] = 1 and [2] = 2.
	 */
	void setPlayerLevels(){
		int playerLevel = 0;
		boolean [] levelMap = {false,false,false};
		while(true){
			
			byte mapIdx = (byte) random.nextInt(3);
			if( !levelMap[mapIdx]) {
				levelMap[mapIdx] = true;
				playerLevels[mapIdx] = (byte)playerLevel;				
				playerLevel++;
				if( playerLevel > 2) 
					break;				
			}
		}
	}
	
	/**
	 * Deals the next hand of a game in progress, without clearing scores or touching the
	 * statistics.
	 */
	void startNewDeal(){
		if( hint == null )
			hint = new CustomHint( _activity.getApplicationContext(), _activity );
		_isInteractionPaused = false;
		// A fresh seed is drawn and random is reseeded with it, so _seed alone is enough to
		// reproduce this deal's shuffle.
		_seed = random.nextLong();
		random.setSeed(_seed);
		playSound(1);
		
		int pointsSum = 0;
		for( int player = 0; player < 4; player++ )
			pointsSum += totalPoints[player];
		// The event reads "New Game" when all four totals are 0, and "New Deal" otherwise.
		sendAnalyticsAboutDeal( pointsSum == 0 );
		
		_gameFinished = false;
		isShowGottenCards = false;
		overrideAnimation(false);
		exchangeState = true;
		cleanDecks();
		onCreateAllCards();
		shuffleCards();
		_canAnimate = true;
		onDealCards();
		_animationDelay = 0;
		_animationsCount = 0;
		restoreAnimation();
		isFirstTurn = true;
		isHeartBroken = false;
		isDealFinished = false;
		isGameCompleted = false;
		exchangeState = true;
		// A left exchange rotates _passTo through 0, 1, 2, 3 and back to 0 with each deal. Other
		// exchange types keep the value set at the start of the game.
		if( _exchangeType == EXCHANGE_LEFT ){
			_passTo++;
			if( _passTo > 3 ) _passTo = 0;
		}
		saveUndo();
		saveState();
		isGameFinished();
		applyPreferences();
		displayPlayersScores();
		if( _passTo == 3 ) passCards();
	}
	
	private void sendAnalyticsAboutDeal( boolean isNewGame ){
		if (!D.PAID && !D.GDPR_FIREBASE_RESTRICTION) {
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Gaming");
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, isNewGame ? "New Game" : "New Deal");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
		}
	}
	
	/**
	 * Either restores the saved game, when restoreSaved is set and loading succeeds, or starts a
	 * new one. keepSeed repeats the previous shuffle.
	 */
	void dealSavedCards( boolean restoreSaved, boolean keepSeed ){
		if( !_isActive ) return;
		
		int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		menuButtonHeight = (int)(CARD_HEIGHT * 0.4);
		// From API 14, the menu button height is the smaller of the action bar height and 0.4 card
		// heights. menu_button is dropped so that updateStatusBar rebuilds it at the new height.
		if( sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ){
			menuButtonHeight = (int) Math.min(new ActionBarSize().getHeight(), CARD_HEIGHT * 0.4);
			menu_button = null;
		}
		loadPreferences();
		isShowGottenCards = false;
		setValueWeights();
		
		// A saved game is used only when it loads and is not finished. A completed game is
		// replaced through a recursive call with restoreSaved false, and a finished deal goes on
		// to the next deal. A finished restore latches _gameFinished, which the new-game path
		// below resets.
		if( restoreSaved && loadState() && !checkForFinishSilently(true) ){
			applyPreferences();
			if( isGameCompleted ){
				dealSavedCards(false, false);
				return;
			}
			displayPlayersScores();
			if( isDealFinished ) startNewDeal();
			return;
		}
		
		// A new game counts "Played", clears the stored scores, sets _passTo by exchange type,
		// then shuffles and deals. It also resets the deal flags, counts the game in the
		// statistics, chooses player levels, and saves both undo and state.
		if( !keepSeed ) _seed = random.nextLong();
		random.setSeed(_seed);
		playSound(1);
		sendAnalyticsAboutDeal(true);
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("Played", settings.getInt("Played", 0) + 1);
		editor.apply();
		
		_gameFinished = false;
		overrideAnimation(false);
		exchangeState = true;
		cleanDecks();
		onCreateAllCards();
		clearScores();
		if( _exchangeType == EXCHANGE_ACROSS ) _passTo = 3;
		else _passTo = 0;
		shuffleCards();
		_canAnimate = true;
		onDealCards();
		_animationDelay = 0;
		_animationsCount = 0;
		restoreAnimation();
		isFirstTurn = true;
		isHeartBroken = false;
		isDealFinished = false;
		isGameCompleted = false;
		exchangeState = true;
		editor.putBoolean("ADShown", false);
		editor.apply();
		// Counts the game in the statistics totals as it starts.
		updatePlayerStats(false, true, _omnibus, _queenBreaks);
		setPlayerLevels();
		saveUndo();
		saveState();
		isGameFinished();
		applyPreferences();
		displayPlayersScores();
		if( _passTo == 3 ) passCards();
	}

//Statistic section
	private void updatePlayerStats( boolean won, boolean dealFinished, boolean omnibus, boolean queenBreaks ){

		// Chooses a win counter and a total counter by the omnibus and queenBreaks flags;
		// queenBreaks alone uses statWin01 and statTotal01. A new game passes dealFinished true
		// and raises the total, while a won game passes won true and raises the win count. The
		// total is kept at least as high as the wins: with 6 wins and a stored total of 4, a new
		// game writes max(6, 5) = 6.
		if( !won && !dealFinished ) return;
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		
		
		String winStatID;
		String totalStatID;
		
		if( !omnibus && !queenBreaks ){
			winStatID = "statWin00";
			totalStatID = "statTotal00";
		}else if ( !omnibus && queenBreaks ){
			winStatID = "statWin01";
			totalStatID = "statTotal01"; 
		}else if ( omnibus && !queenBreaks ){
			winStatID = "statWin10";
			totalStatID = "statTotal10";
		}else {
			winStatID = "statWin11";
			totalStatID = "statTotal11";
		}	
		
		int wonStat = settings.getInt(winStatID, 0);
		int total = settings.getInt(totalStatID, 0);
		
		if( won ){
			wonStat++;
			editor.putInt(winStatID, wonStat);
		}
		
		if( wonStat > total )
			dealFinished = true;
	
		if( dealFinished )
		{		
			total++;
			editor.putInt(totalStatID, (wonStat > total) ? wonStat : total);
		}		
		
		editor.apply();
	}
	


	int _cardSet = 0;
	/**
	 * Decodes all 52 card bitmaps from cardsIds into cardsRef through resN. initCardGraphics must
	 * choose cardsIds first.
	 */
	public void initCardset(Resources resN){

		for( int s = 0; s < 4; s++ )
			for( int v = 0; v < 13; v++ )
				cardsRef[v][s] = MyBitmap.decodeResource( resN, cardsIds[v][s] );
	}
	/**
	 * Recycles and clears every loaded card bitmap; empty slots are skipped.
	 */
	private void releaseCardset() {
		for( int s = 0; s < 4; s++ )
			for( int v = 0; v < 13; v++ ){
				if( cardsRef[v][s] != null){
					cardsRef[v][s].recycle();
					cardsRef[v][s] = null;
				}
			}
	}
	
	private CardsParameters cardParams;	
	int [][] cardsIds;
	
	/**
	 * Selects image ids by screen resolution. CardsParameters, created once from the first
	 * metrics, gives an index into the five-entry tables for the background sheet and for the
	 * chosen cardset's card ids, and it also sets the card size. metrics must be set before the
	 * first call.
	 */
	public void initCardGraphics(){
		int [] gbIds = new int [] {R.drawable.gb0, R.drawable.gb2, R.drawable.gb4, R.drawable.gb6, R.drawable.gb7};
		int [][][] classicIds = new int [][][]{D.cardsIds0_0, D.cardsIds0_2, D.cardsIds0_4, D.cardsIds0_6, D.cardsIds0_7};
		int [][][] finedartIds = new int [][][]{D.cardsIds1_0, D.cardsIds1_2, D.cardsIds1_4, D.cardsIds1_6, D.cardsIds1_7};
		int [][][] pfeffIds = new int [][][]{D.cardsIds2_0, D.cardsIds2_2, D.cardsIds2_4, D.cardsIds2_6, D.cardsIds2_7};
		
		if( cardParams == null) cardParams = new CardsParameters(metrics.widthPixels, metrics.heightPixels);
		int cardQualityIndex = cardParams.getResolutionIndex();
		
		gbId = gbIds[cardQualityIndex];
		if(_cardSet == 0 )	cardsIds = classicIds[cardQualityIndex];
		else if( _cardSet == 1 ) cardsIds = finedartIds[cardQualityIndex];
		else cardsIds = pfeffIds[cardQualityIndex];
		
		CARD_WIDTH = cardParams.getCardsWidth();
		CARD_HEIGHT = cardParams.getCardsHeight();
	}	

	/**
	 * Pauses the ad manager singleton, and does nothing when there is none.
	 */
	private void pauseAdAdapters() {
		InterstitialAdManager manager = InterstitialAdManager.getInstance();
		if(manager == null) return;
		manager.pause();
	}

	/**
	 * Resumes the ad manager singleton, and does nothing when there is none.
	 */
	private void resumeAdAdapters() {
		InterstitialAdManager manager = InterstitialAdManager.getInstance();
		if(manager == null) return;
		manager.resume();
	}

	/**
	 * Destroys the ad receiver when one exists.
	 */
	private void destroyIAd(){
		if( interstitialAdReceiver != null ) interstitialAdReceiver.destroy(true);
	}
	
	/**
	 * Game hooks whose bodies here are empty or return fixed values. The flow above calls them at
	 * the points named.
	 */
	void arrangeDeckCards(SolitaireDeckRef deckRef) { }
	void onCreateDecks()  {  }
	void onCreateAllCards(){ }	
	void onDealCards() { }
	void onCardClick(SolitaireCardRef card) { }
	void playDecksBeforeHuman(){ }
	void playDecksBeforeHuman(boolean initiate) { }
	void playDecksAfterHuman(){ }
	void playDecksAfterHuman(boolean initiate) { }
	/**
	 * Returns -1 for every player in this body.
	 */
	int scoreCalcPlayer(int player) {
		return -1;
	}
	/**
	 * Never reports a finished game in this body, so checkForFinishSilently returns false.
	 */
	boolean isGameFinished() { return false; }
	/**
	 * With this false default, handleDragOver marks every drag outside the exchange as refused,
	 * state 3.
	 */
	boolean isHumanMoveAcceptable(SolitaireCardRef card){ return false; }
	void restoreExchangeCardsState(){}
	void spreadUserDeck() {}
	
	void setValueWeights() { 	
	}
	
	/**
	 * Indexed 0 to 3 with the human at 3. They are read by the win tests, by isMaxPointsReached
	 * and by startNewDeal.
	 */
	int [] totalPoints; 
	int [] pointsByTurn;
	
	/**
	 * Reads the theme's action bar height in pixels. height stays 0 when the theme has no such
	 * attribute, and the minimum taken in dealSavedCards then gives a menu button height of 0.
	 */
	class ActionBarSize{
		private int height;
		@SuppressLint("NewApi")
		public ActionBarSize() {
			TypedValue tv = new TypedValue();
			if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
			{
				height = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
			}
		}
		
		int getHeight()
		{
			return height;
		}
	}
	
	
	/**
	 * Recomputes all four scores through scoreCalcPlayer. displayPlayersScores calls this once per
	 * player, so a full refresh makes 16 calls.
	 */
	void calculatePlayersScores(){
		for (int deckIdx = 0; deckIdx < 4; deckIdx++) {
			playersIdScores[deckIdx][1] = scoreCalcPlayer(deckIdx);
		}
	}
	
	/**
	 * Skips the text view when the entry's view id is 0.
	 */
	void displayPlayerScore(int deckIdx){
		calculatePlayersScores();
		
		if (playersIdScores[deckIdx][0] == 0) return;
		
		((TextView)findViewById(playersIdScores[deckIdx][0])).setText(Integer.toString(playersIdScores[deckIdx][1]));
	}
	
	void displayPlayersScores(){
		for (int deckIdx = 0; deckIdx < 4; deckIdx++) {
			displayPlayerScore(deckIdx);
		}
	} 
	
	// score view id and current score for west, north, east and the human player
	private int [][] playersIdScores = {{R.id.west_scores, 0}, {R.id.north_scores, 0}, {R.id.east_scores, 0},
			{R.id.player_scores, 0}};
	
	/**
	 * Called by the pass button, and after a deal when _passTo is 3; the body is empty.
	 */
	void passCards(){		
		
	}
	
	/**
	 * The first trick's leader defaults to deck 3, the human's index.
	 */
	int getFirstTurnStartDeck(){
		return 3;
	}
	
	/**
	 * This default refuses every deck, so handleDragOver never sets state 1 and drops find no
	 * target.
	 */
	boolean isCardAcceptable(SolitaireDeckRef deckRef, SolitaireCardRef card) {
		return false;
	}
	
}
