/*
 * Lets the user pick a background color from a hue ring and a brightness bar, and saves it in
 * default shared preferences as "backGroundColor". Hue and brightness live apart in static fields:
 * curColor is the color at full brightness, seek the brightness 0 to 255, and brColor the result
 * of brightSet on both, which also paints the center disc. A touch on the ring sets curColor
 * through interpColor, the seek bar sets seek, and each recomputes brColor. The OK button saves
 * brColor; a press released inside the center disc saves the disc color through
 * OnColorChangedListener; both then finish the activity.
 */
package com.quameto.android.hearts;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.igcmobile.android.hearts.R;

public class ColorPickerActivity extends Activity implements SeekBar.OnSeekBarChangeListener
{
	private ColorPickerView colPick;
	private int mInitialColor;
	private SeekBar mSeekBar;
	private static Paint  mCenterPaint; //выбранный цвет
	private static int[] mColors;
	private static int curColor; //цвет при полной яркости
	private static int seek; //уровень яркости (0-255) 
	private static int brColor;
	/**
	 * Scales each RGB channel by brt/255 and keeps alpha; for example 0xFFFF8000 at 128 gives red
	 * 255*128/255=128, green 128*128/255=64, blue 0.
	 */
	private static int brightSet(int color,int brt){
			return Color.argb(((color>>24)&0xFF),(((color&0x00FF0000)>>16)*brt)/255,(((color&0x0000FF00)>>8)*brt)/255,((color&0x000000FF)*brt)/255);    
	}
	/*	 * Get a color from the supplied set of colors, linearly interpolating between color */
	private static int interpColor(int colors[], float unit)
	{
		if (unit <= 0) 
		{ 
			return colors[0]; 
		} 
		if (unit >= 1) 
		{ 
			return colors[colors.length - 1]; 
		} 
		// The bounds checks above keep i+1 inside the array. With the ten ring colors and unit
		// 0.5, p is 4.5, so i is 4 and the result lies halfway between colors[4] and colors[5].
		float p = unit * (colors.length - 1); int i = (int)p; p -= i; 
		// now p is just the fractional part [0...1] and i is the index 
		int c0 = colors[i];
		int c1 = colors[i + 1]; 
		int a = ave(Color.alpha(c0), Color.alpha(c1), p); 
		int r = ave(Color.red(c0), Color.red(c1), p); 
		int g = ave(Color.green(c0), Color.green(c1), p); 
		int b = ave(Color.blue(c0), Color.blue(c1), p);
		return Color.argb(a, r, g, b);
	} 
	private static int ave(int s, int d, float p){ 
		// Moves from s toward d by fraction p and rounds to the nearest whole channel value.
		return s + Math.round(p * (d - s));
	}
	private static class ColorPickerView extends View {
		private Paint  mPaint;
		private OnColorChangedListener mListener;

		ColorPickerView(Context c,OnColorChangedListener l, int color){
			super(c);
			mListener = l;
			// Stored in the shared static field that onTouchEvent passes to interpColor. The
			// gradient spreads these colors evenly from the positive x axis, turning the same way
			// as atan2 in screen coordinates, so the color computed for a touch matches the ring
			// color under the finger.
			mColors = new int[]{ 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 
						0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFF00, 0xFFFF0000 };
			Shader s = new SweepGradient(0,0, mColors, null);
			mPaint=new Paint (Paint.ANTI_ALIAS_FLAG); 
			mPaint.setShader (s);
			mPaint.setStyle(Paint.Style.STROKE); 
			// The ring width and the sizes below all scale with CardGameActivity.kY.
			mPaint.setStrokeWidth(32*CardGameActivity.kY);
			mCenterPaint=new Paint(Paint.ANTI_ALIAS_FLAG); 
			mCenterPaint.setColor (color); 
			mCenterPaint.setStrokeWidth (5);
		}
		private boolean mTrackingCenter;
		private boolean mHighlightCenter;
		@Override
		protected void onDraw(Canvas canvas){
			// Pulling the radius in by half the stroke keeps the whole ring inside the square of
			// side 2*CENTER_X.
			float r=CENTER_X-mPaint.getStrokeWidth()*0.5f;
			canvas.translate(CENTER_X,CENTER_X);
			canvas.drawOval(new RectF (-r,-r,r,r),mPaint);
			canvas.drawCircle (0,0,CENTER_RADIUS,mCenterPaint);
			// While a press that began in the center is tracked, a halo is drawn: fully opaque
			// with the finger inside the disc, half transparent outside. The saved color is then
			// restored, which also resets the alpha changed here.
			if(mTrackingCenter){
				int color=mCenterPaint.getColor ();
				mCenterPaint.setStyle(Paint.Style.STROKE);
				if(mHighlightCenter){
					mCenterPaint.setAlpha(0xFF);
				}else{
					mCenterPaint.setAlpha(0x80);
				}
				canvas.drawCircle (0,0, CENTER_RADIUS+mCenterPaint.getStrokeWidth(),mCenterPaint);
				mCenterPaint.setStyle(Paint.Style.FILL);
				mCenterPaint.setColor(color);
			}
		}
		/**
		 * Static finals are computed once, when the class is first used, so they keep the kY value
		 * of that moment.
		 */
		private static final int CENTER_X = (int)(100*CardGameActivity.kY); 
		private static final int CENTER_Y = (int)(100*CardGameActivity.kY); 
		private static final int CENTER_RADIUS =(int)(32*CardGameActivity.kY);
		@Override 
		protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
		{ 
			// The view always takes this fixed square and ignores the size the parent offers.
			setMeasuredDimension (CENTER_X * 2, CENTER_Y * 2); 
		}
		@Override
		public boolean onTouchEvent(MotionEvent event){ 
			float x = event.getX() - CENTER_X; 
			float y = event.getY() - CENTER_Y; 
			boolean inCenter = Math.sqrt(x * x + y * y) <= CENTER_RADIUS; 
			// ACTION_DOWN outside the center has no break, so it falls into ACTION_MOVE and the
			// first touch on the ring already picks a color.
			switch (event.getAction()){ 
			case MotionEvent.ACTION_DOWN: 
				mTrackingCenter = inCenter;
				if (inCenter){
					mHighlightCenter = true; 
					invalidate(); 
					break;
				} 
			case MotionEvent.ACTION_MOVE: 
				if (mTrackingCenter){
					if (mHighlightCenter != inCenter){ 
						mHighlightCenter = inCenter; 
						invalidate(); 
					} 
				}else{
					float angle = (float)Math.atan2(y, x); 
					// need to turn angle [-PI ... PI] into unit [0....1] 
					float unit = angle/(2*(float)Math.PI); 
					// For example, a touch straight above the center gives atan2 -PI/2, unit
					// -0.25, raised to 0.75.
					if (unit < 0) 
					{ 
						unit += 1; 
					}
					curColor=interpColor(mColors,unit);
					// The new hue keeps the brightness currently set on the seek bar.
					brColor=brightSet(curColor,seek);	
					mCenterPaint.setColor(brColor); 
					invalidate(); 
					}
				break;
			case MotionEvent.ACTION_UP: 
				if (mTrackingCenter){
					if (inCenter){
						// Only a release inside the disc, after a press that began there, commits
						// the color.
						mListener.colorChanged(mCenterPaint.getColor()); 
					}
					mTrackingCenter = false; // so we draw w/o halo
					invalidate();
				}
				break; 
				} 
			// Consuming every event keeps later MOVE and UP events coming to this view.
			return true;
			} 
		}
	@Override
	protected void onCreate(Bundle savedInstanceState){
		OnColorChangedListener listener=new OnColorChangedListener(){
					@Override
					public void colorChanged(int color){
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ColorPickerActivity.this.getApplicationContext());
						SharedPreferences.Editor ed=prefs.edit();
						ed.putInt("backGroundColor",color);
						ed.apply();
						ColorPickerActivity.this.finish();
						}
					};
					
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); 
		this.setContentView(R.layout.color);
		RelativeLayout ring=(RelativeLayout)findViewById(R.id.ring);
		setTitle(R.string.piccol);
		setProgressBarIndeterminateVisibility(true);
		mSeekBar=(SeekBar)findViewById(R.id.seek);
		mSeekBar.setOnSeekBarChangeListener(this);
		SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(this);
		mInitialColor=sp.getInt("backGroundColor",0xFF007000);
		// The view is created before the seek bar is set, because onProgressChanged paints
		// mCenterPaint and invalidates colPick.
		colPick = new ColorPickerView(this.getBaseContext(),listener,mInitialColor);
		ring.addView(colPick);
		// Splits the saved color into hue and brightness: w is the largest channel. For the
		// default 0xFF007000, w is 112 and k is about 2.28, so curColor becomes 0xFF00FF00 and the
		// bar is set to 112. For black, w is 0: k is infinite, each channel casts from NaN to 0,
		// and curColor is black.
		int r,g,b,w;
		r=(mInitialColor&0x00FF0000)>>16;
		g=(mInitialColor&0x0000FF00)>>8;
		b=(mInitialColor&0x000000FF);
		w=(r>g)?(r):(g);
		w=w>b?w:b;
		// scale the color to full brightness; the brightness itself goes to the seek bar
		float k=255.0f/w;
		curColor=Color.argb((mInitialColor>>24)&0xFF, (int)(r*k), (int)(g*k), (int)(b*k));
		// Changes reach onProgressChanged, which derives seek and brColor; a bar already at w
		// (black, w=0) calls back nothing, so it is called here as well.
		mSeekBar.setProgress(w);
		onProgressChanged(mSeekBar, w, false);
		final ImageView brightnessIcon=(ImageView)findViewById(R.id.brticon);
		brightnessIcon.setImageResource(R.drawable.bright);
		Button ok=(Button)findViewById(R.id.ok);
		Button cancel=(Button)findViewById(R.id.cancel);
		
		ok.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor ed=sp.edit();
				// Saves the color shown in the disc, full hue scaled by the bar's brightness.
				ed.putInt("backGroundColor",brColor);
				ed.apply();
				ColorPickerActivity.this.finish();
				}
			});
		cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				// Leaves the stored color unchanged.
				finish();
				}
			});
		}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only brightness changes here; curColor stays, so moving the bar never shifts the hue.
		seek=progress;
		brColor=brightSet(curColor,seek);
		mCenterPaint.setColor(brColor);
		colPick.invalidate();
		
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}
}
