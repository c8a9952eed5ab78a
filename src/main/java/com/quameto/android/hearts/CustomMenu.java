/*
 * Builds a popup menu of icon-and-caption items laid out in a table and slid up from the bottom of
 * a host view. loadMenuItems creates the item list and setMenuItems stores it. init inflates the
 * views from that list, and initWindow wraps them in a PopupWindow that show or showAt place on
 * screen. hide dismisses the window and drops it, so the next show rebuilds every view from the
 * current items; that rebuild is how a refreshed clock caption or battery icon becomes visible.
 * initBattery loads the battery art once, and updateMenu redraws it for a level and stores it on
 * the clock item.
 */
package com.quameto.android.hearts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.igcmobile.android.hearts.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * Defines a custom menu view that is displayed at the bottom of the screen.
 */

public class CustomMenu {

	private OnMenuItemSelectedListener mListener = null;
	private Context mContext = null;
	private LayoutInflater mLayoutInflater = null;
	private PopupWindow mPopupWindow = null;
	private boolean mIsShowing = false;
	private boolean mHideOnSelect = true;
	private ArrayList<CustomMenuItem> mMenuItems;
	private int mRows = 0;
	/**
	 * Columns per table row; init picks one by comparing the host's measured width and height.
	 */
	private int mItemsPerLineInPortraitOrientation = 3;
	private int mItemsPerLineInLandscapeOrientation = 6;
	/**
	 * Kept so updateMenu can replace this item's icon and time caption after the list is built.
	 */
	public CustomMenuItem _menuIconItem=null;
    Bitmap _batteryBitmap;
    Paint _batteryPaint;
    Rect _batteryRect;
    /**
     * Set by initBattery; below 1.0 no battery art is loaded, and it raises the percentage text by
     * 2*_k pixels.
     */
    float _k;
    View mView;
    /**
     * Natural height of the menu, measured at the end of init and used by showAt to clamp
     * positions.
     */
    public int height;
    Bitmap overlay;
    private int mainHeight;
    private ViewGroup _mainView;
    private ImageView closeBut;
    private int buttonHeight;

	public CustomMenu(Context context, OnMenuItemSelectedListener listener, LayoutInflater layoutInflater) {
		mListener = listener;
		mMenuItems = new ArrayList<CustomMenuItem>();
		mContext = context;
		mLayoutInflater = layoutInflater;
	}

	public boolean isShowing() {
		return mIsShowing;
	}
	
	public void setHideOnSelect(boolean hideOnSelect) {
		mHideOnSelect = hideOnSelect;
	}
	
	public void setItemsPerLineInPortraitOrientation(int items) {
		mItemsPerLineInPortraitOrientation = items;
	}
	
	public void setItemsPerLineInLandscapeOrientation(int items) {
		mItemsPerLineInLandscapeOrientation = items;
	}

	/**
	 * Stores the caller's list itself, not a copy. It refuses while the menu is visible because
	 * the shown views come from the old list; a new list takes effect at the next init.
	 */
	public synchronized void setMenuItems(ArrayList<CustomMenuItem> menuItems) throws Exception {	
		if (mIsShowing)
			throw new Exception("Menu list may not be modified while menu is displayed.");
		mMenuItems = menuItems;
	}
	
	/**
	 * Returns null and builds nothing when the host is null, the list is empty or inflation fails;
	 * initWindow treats null as failure.
	 */
	public synchronized View init(ViewGroup rootHost) {
		if (rootHost == null) return null;
		_mainView=rootHost;
		int numItems = mMenuItems.size();
		if (numItems < 1)
			return null;
		boolean isLandscape = rootHost.getMeasuredWidth() > rootHost.getMeasuredHeight();
		TableLayout menuTable;
		try {
			mView = mLayoutInflater.inflate(R.layout.custom_menu, null);
			closeBut=(ImageView)mView.findViewById(R.id.closeBut);
			closeBut.setAdjustViewBounds(true);
			closeBut.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			closeBut.setMaxHeight(CardGameActivity.menuButtonHeight);
			buttonHeight=CardGameActivity.menuButtonHeight;
			// Releasing the close button hides the menu. Dragging it calls showAt with the
			// finger's screen Y minus half the button height. Returning true keeps every touch
			// event for this listener.
			closeBut.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View touchedView, MotionEvent event) {
					switch (event.getAction()){
					case MotionEvent.ACTION_UP:
						CardGameActivity.hideMenuTimeout=0;
						hide();
						break;
					case MotionEvent.ACTION_MOVE:
						// drag the menu along with the finger
						showAt(_mainView,(int)(event.getRawY()+0.5)-buttonHeight/2);
						break;
					}
					return true;
				}
			});
		} catch (Exception e) {
			return null;
		}
		 
		int perLine = mItemsPerLineInPortraitOrientation;
 
		if (isLandscape)
			perLine = mItemsPerLineInLandscapeOrientation;

		// Rows are items divided by items per line, rounded up: 6 items at 3 per line give 2 rows,
		// 7 give 3, and 4 in landscape at 6 per line give 1.
		if (numItems < perLine) {
			mRows = 1;
		} else {
			mRows = numItems / perLine;
			if (numItems % perLine != 0)
				mRows++;
		}
		menuTable = (TableLayout) mView.findViewById(R.id.custom_menu_table);
		menuTable.removeAllViews();
		int itemid = 0;
		for (int i = 0; i < mRows; i++) {
			TableRow tableRow = new TableRow(mContext);
			tableRow.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
			// add items to row
			for (int col = 0; col < perLine; col++) {
				itemid = (i * perLine) + col;
				if (itemid >= numItems)
					break;
				final CustomMenuItem cmi = mMenuItems.get(itemid);
				View view;

					view = mLayoutInflater.inflate(R.layout.custom_menu_item, null);
					final Button btn = (Button) view.findViewById(R.id.custom_menu_item_caption);
					btn.setText(cmi.getCaption());
					final ImageView img = (ImageView) view.findViewById(R.id.custom_menu_item_icon);
					try {
						BitmapDrawable bd;
						// A bitmap set on the item, such as the battery picture, wins over its
						// resource id. If memory runs out, the icon stays empty and the item is
						// still added.
						bd = cmi.getImageBitmap();
						Bitmap bm = null;
						if (bd != null) {
							bm = bd.getBitmap();
						}
						if (bm != null) {
							img.setImageBitmap(bm);
						} else {
							img.setImageResource(cmi.getImageResourceId());
						}
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					// Taps on the item view and on its caption button both report the item, since
					// the button handles its own clicks.
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View clickedView) {
							// Pass selected item to listener:
							mListener.MenuItemSelectedEvent(cmi);

							// Hide the menu after selection if configured to:
							if (mHideOnSelect)
								hide();
						}
					});
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View clickedView) {
						// Pass selected item to listener:
						mListener.MenuItemSelectedEvent(cmi);

						// Hide the menu after selection if configured to:
						if (mHideOnSelect)
							hide();
					}
				});
				btn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Any focus change, gained or lost, sets the shared timeout to 4.
						CardGameActivity.hideMenuTimeout = 4;
					}
				});
				if(i==0&&col==0)btn.requestFocus();
				tableRow.addView(view);
				
					
			}

			
				menuTable.addView(tableRow);

		}
		// Measuring with no limits gives the menu's natural height before it is attached to a
		// window.
		mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		height=mView.getMeasuredHeight();
		return mView;
	}

	public void show(ViewGroup view) {
		_mainView=view;
		if (mPopupWindow == null) {
			if(initWindow()<0) return;
		}
		try {
			mPopupWindow.setAnimationStyle(R.style.Animation_InputMethod);
			mPopupWindow.showAtLocation(_mainView, Gravity.BOTTOM, 0, 0);
			mIsShowing = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when pos was clamped to the fully shown position.
	 */
	public boolean showAt(ViewGroup view,int pos){
		boolean res=false;
		_mainView=view;
		// With mainHeight 800 and height 200: pos 500 leaves 300 > 200, so pos becomes 600 and the
		// offset is 0 (fully shown). Pos 700 gives offset -100, partly below the bottom. Pos 900
		// leaves -100 < 0, so pos becomes 800 and offset -200 hides it.
		if(mainHeight-pos>height) {pos=mainHeight-height;res=true;}
		if(mainHeight-pos<0) pos=mainHeight;
		if (mPopupWindow == null) {
			if(initWindow()<0) return false;
			try {
			mPopupWindow.showAtLocation(_mainView, Gravity.BOTTOM, 0, mainHeight - height-pos);
			mPopupWindow.setAnimationStyle(R.style.Animation_InputMethod);
			mIsShowing = true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
    	    }
		} else 
   		{
    	 mPopupWindow.showAtLocation(_mainView,Gravity.BOTTOM,0,mainHeight - height-pos);
    	 mPopupWindow.update(0, mainHeight - height-pos, mPopupWindow.getWidth(), mPopupWindow.getHeight(), true);
    		}
		height=mView.getMeasuredHeight();
		return res;
    	}
	/**
	 * Returns 1 when a window exists or was created, and -1 when init built nothing.
	 */
	public int initWindow(){
		if (mPopupWindow != null) return 1;
		View menuView=init(_mainView);
		if(menuView==null) return -1;
		// The focusable popup receives key events, so the menu key goes to the host's Activity;
		// the cast assumes the host's context is one.
		menuView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_MENU  )) {
					if(_mainView==null) return false;
					Activity parent = (Activity) _mainView.getContext();
					if (parent != null)
						return parent.onKeyDown(keyCode, event);
				}
				return false;
			}
		});
		mainHeight=_mainView.getHeight();
		mPopupWindow = new PopupWindow(menuView, WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setClippingEnabled(false); // lets slide animation take screen below status bar
        	// A non-null background lets the popup react to touches outside it and to the back
        	// key.
        	mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        	mPopupWindow.setWidth(_mainView.getWidth());
        	return 1;
	}
	/**
	 * Nulling the window makes the next show or showAt rebuild the views from the current items.
	 */
	public synchronized void hide() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
		mIsShowing = false;
	}

	/**
	 * Defines a listener object used to inform us when the user has selected a menu item.
	 */
	public interface OnMenuItemSelectedListener {
		public void MenuItemSelectedEvent(CustomMenuItem selection);
	}
	/**
	 * Builds six items with ids 0, 8, 2, 3, 4 and 5 in display order, and the listener tells them
	 * apart by id. An item whose setup runs out of memory is still added with whatever was set.
	 */
	public void loadMenuItems() {
		ArrayList<CustomMenuItem> menuItems = new ArrayList<CustomMenuItem>();
		CustomMenuItem cmi;
		
		{
			cmi = new CustomMenuItem();
			try {
				cmi.setCaption(mContext.getString(R.string.new_g));
				cmi.setImageResourceId(R.drawable.ic_menu_refresh);
			} catch (OutOfMemoryError e) {
				System.gc();
				e.printStackTrace();
			}
			cmi.setId(0);
			menuItems.add(cmi);
		}

		
		cmi = new CustomMenuItem();
		try {
			cmi.setCaption(mContext.getString(R.string.scores));
			cmi.setImageResourceId(R.drawable.scores);
		} catch (OutOfMemoryError e) {
			System.gc();
			e.printStackTrace();
		}
		cmi.setId(8);
		menuItems.add(cmi);
		
		_menuIconItem = new CustomMenuItem();
		try {
			_menuIconItem.setCaption(getCurrentTime());
			_menuIconItem.setImageResourceId(R.drawable.icon);
		} catch (OutOfMemoryError e) {
			System.gc();
			e.printStackTrace();
		}
		_menuIconItem.setId(2);
		menuItems.add(_menuIconItem);
		
		cmi = new CustomMenuItem();
		try {
			cmi.setCaption(mContext.getString(R.string.options));
			cmi.setImageResourceId(R.drawable.ic_menu_preferences);
		} catch (OutOfMemoryError e) {
			System.gc();
			e.printStackTrace();
		}
		cmi.setId(3);
		menuItems.add(cmi);

			cmi = new CustomMenuItem();
			try {
				cmi.setCaption(mContext.getString(R.string.statBut));
				cmi.setImageResourceId(R.drawable.ic_menu_statistic);
			} catch (OutOfMemoryError e) {
				System.gc();
				e.printStackTrace();
			}
			cmi.setId(4);
			menuItems.add(cmi);

		
		cmi = new CustomMenuItem();
		try {
			cmi.setCaption(mContext.getString(R.string.exit));
			cmi.setImageResourceId(R.drawable.ic_menu_close_clear_cancel);
		} catch (OutOfMemoryError e) {
			System.gc();
			e.printStackTrace();
		}
		cmi.setId(5);
		menuItems.add(cmi);
		
		if (!isShowing())
		{
		try {
			setMenuItems(menuItems);
		} catch (Exception e) {

			AlertDialog.Builder b = new AlertDialog.Builder(mContext);
			b.setTitle("Egads!");
			b.setMessage(e.getMessage());
			b.show();
		}
		}
	}
	public String getCurrentTime(){
		Calendar        cal = Calendar.getInstance ();
		Date    date = cal.getTime ();

		return DateFormat.getTimeFormat(mContext).format(date);
	}
    /**
     * Does nothing until initBattery has loaded the art. Each call draws a fresh tinted copy,
     * stores it on the clock item and refreshes the time caption.
     */
    public void updateMenu(float newlevel,boolean bCharging,Random rand)
    	{
    		if(_batteryBitmap==null) return; 
    		// Hue is level times 1.2, so 0 gives red (0), 50 yellow (60) and 100 green (120);
    		// MULTIPLY blends that colour into the art.
    		float[] hsv={newlevel*1.2f,1.0f,0.9f};
    		int _color=Color.HSVToColor(255, hsv);
    		_batteryPaint.setColorFilter(new PorterDuffColorFilter(_color, PorterDuff.Mode.MULTIPLY));
    		Bitmap bitmap = MyBitmap.createBitmap(_batteryBitmap.getWidth(), _batteryBitmap.getHeight(),_batteryBitmap.getConfig());
        	if(bitmap!=null)
        	{
        	Canvas _canvBoxBmp=new Canvas(bitmap);
        	_canvBoxBmp.drawBitmap(_batteryBitmap, null,_batteryRect,_batteryPaint);
        	// The filter is cleared so the overlay and the percentage text are drawn untinted.
        	_batteryPaint.setColorFilter(null);
        	
	        	if(bCharging)
	        	{
	        		if(overlay!=null)
	        			_canvBoxBmp.drawBitmap(overlay,(_batteryRect.centerX()-overlay.getWidth()/2),_batteryRect.centerY()-overlay.getHeight()/2,_batteryPaint);
	        	}
	        	else 
	        	{
	        		// Text is half the art's height and centred: with height 40, the size is 20
	        		// and the baseline is centerY + 10 - 2*_k.
	        		int textSize=_batteryBitmap.getHeight()/2;
					_batteryPaint.setTextSize(textSize);
					_batteryPaint.setTextAlign(Paint.Align.CENTER);
					_canvBoxBmp.drawText(String.format("%3d%%",((int)newlevel)), _batteryRect.centerX(),_batteryRect.centerY() + textSize/2-_k*2, _batteryPaint);
	        	}
        	}
	        	if(_menuIconItem!=null)_menuIconItem.setImageBitmap(new BitmapDrawable(bitmap));
	        	if(_menuIconItem!=null)_menuIconItem.setCaption(getCurrentTime());
				
    	}
    public void initBattery(float k,Resources res){
    		_k=k;
    		if(_k<1.0f) return;
    		_batteryBitmap = MyBitmap.decodeResource(res, R.drawable.battery);
    		if(_batteryBitmap==null) return;
    		
			_batteryPaint=new Paint();
			_batteryPaint.setAntiAlias(true);
			// The rectangle covers the whole art, so updateMenu copies it at its own size; overlay
			// may be null and is checked there.
			_batteryRect=new Rect(0, 0,_batteryBitmap.getWidth(), _batteryBitmap.getHeight());
			overlay=MyBitmap.decodeResource(res, R.drawable.flash);
    	}
	}
