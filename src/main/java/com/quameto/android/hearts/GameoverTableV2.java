/*
 * Shows the final standings after a game. It reads four names and totals from the default
 * preferences, sorts them lowest total first and fills the table, styling the human's name.
 * onCreate sizes the text to the screen. showTable then shows a progress wheel and posts the fill
 * to the main thread's queue, so the wheel is drawn before the work starts. The back key is
 * swallowed until the fill ends, and onPause drops a fill that has not run yet.
 */
package com.quameto.android.hearts;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.igcmobile.android.hearts.R;

import java.util.Locale;

public class GameoverTableV2 extends Activity 
{
	boolean _isBackKeyEnabled=false;
	Button _buttonOK;
	SharedPreferences prefs;
	Handler handler=new Handler();
	View progressWheel;
	TextView textWin;
	
    private final int PLAYER_AI=0;
    private final int PLAYER_HUMAN=1;
   
	/**
	 * Parallel arrays indexed West, North, East, human before sorting; sortPoints swaps all three
	 * together, so types still marks the human's row.
	 */
	int total[]={0,0,0,0};
	String names[]={null,null,null,null};
	final int types[]={PLAYER_AI,PLAYER_AI,PLAYER_AI,PLAYER_HUMAN};
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gameovertablev2);
       
        _buttonOK=(Button)findViewById(R.id.buttonOK);
    	_buttonOK.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v)
			{
				closeActivity();
			}
		});
    	
    	ConstraintLayout layout=(ConstraintLayout)this.findViewById(R.id.gameoverLayoutV2);
    	layout.willNotCacheDrawing();
    	progressWheel=findViewById(R.id.progressWheel);
    	textWin=(TextView)findViewById(R.id.textWin);
    	textWin.setVisibility(View.GONE);
    	tuneLayout();
    	prefs=PreferenceManager.getDefaultSharedPreferences(this);
		showTable();
	}
    
    protected void onPause() {
    	// Removes a fill still queued, so it cannot run on a paused screen.
    	handler.removeCallbacks(_fillTable);
		super.onPause();
    }
    
    public boolean onKeyDown(int keyCode,KeyEvent event) 
    {
    	if(keyCode==KeyEvent.KEYCODE_BACK)
    	{
    		if(!_isBackKeyEnabled)
    			return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    private void setAdaptiveTextSizeTextView(int id,float size){
   		TextView tv=(TextView)findViewById(id);
   		if(tv==null) return;
   		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
   	}
    
	private void tuneLayout() 
	{
		DisplayMetrics metrics=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Text scales from a 320 px wide baseline. At 480 px, scale is 1.5, giving 15 px small text
		// and 18 px large text.
		float scale=metrics.widthPixels/(float)320;
		float textS_SmallScreen=10.0f*scale;
		float textW_SmallScreen=12.0f*scale;
    	
		
		int[] largeTV={R.id.textTotal, R.id.textPlayerName,R.id.textWin};
    	for(int i=0;i<largeTV.length;i++)
    		setAdaptiveTextSizeTextView(largeTV[i],textW_SmallScreen);	
    
		int[] totalTV={R.id.textPlayer1Total, R.id.textPlayer1Name, R.id.textPlayer2Total, R.id.textPlayer2Name, R.id.textPlayer3Total, R.id.textPlayer3Name, R.id.textPlayer4Total, R.id.textPlayer4Name};
		for(int i=0;i<totalTV.length;i++)
    		setAdaptiveTextSizeTextView(totalTV[i],textS_SmallScreen);
		
    	// The button uses the short side so it keeps its size in either orientation. On 480x800
    	// the scale is 1.5, giving text 24 px, padding 5 px across (4.8 rounded) and 6 px down.
    	int shortSide=Math.min(metrics.widthPixels,metrics.heightPixels);
    	float buttonScale=shortSide/(float)320;
        float textS=16.0f*buttonScale;
    	Button button_ok=(Button)findViewById(R.id.buttonOK);
	    int paddingH=Math.round(0.2f*textS);
	    int paddingV=Math.round(0.25f*textS);
	    button_ok.setTextSize(TypedValue.COMPLEX_UNIT_PX, textS);
	    button_ok.setPadding(paddingH, paddingV, paddingH, paddingV);
   	}

	private void showTable() 
	{
   		progressWheel.setVisibility(View.VISIBLE);
		_isBackKeyEnabled=false;
		handler.post(_fillTable);
	}

	private final Runnable _fillTable=new Runnable()
	{
		@Override
		public void run()
		{
			fillTable();
		}
	};

	private void fillTable() 
	{
		getResults();
		displayResults();
		_isBackKeyEnabled=true;
		progressWheel.setVisibility(View.GONE);
	}


	/**
	 * Bubble sort into ascending totals, repeating passes until one makes no swap. On a tie the
	 * higher type moves first, so the human leads equal AI scores: totals 10, 20, 30, 10 with the
	 * human last end as 10 (human), 10, 20, 30.
	 */
	void sortPoints() {
    	boolean sorted;
    	do {
    	 sorted=true;
    	 for (int i=0;i<3;i++)
    	 {
    		 if(total[i]>total[i+1]||(total[i]==total[i+1]&&types[i]<types[i+1]))
			 {
				 int temp = total[i]; total[i]=total[i+1];total[i+1]=temp;
				 temp = types[i];types[i]=types[i+1]; types[i+1]=temp;
				 String temps = names[i];names[i]=names[i+1]; names[i+1]=temps;
				 sorted=false;
			 }
    	 }
    	} while(!sorted);
}

	private void getResults() 
	{
		names[0]=prefs.getString(getString(R.string.prefsWestName), getString(R.string.pref_NameWestDef));
		names[1]=prefs.getString(getString(R.string.prefsNorthName), getString(R.string.pref_NameNorthDef));
		names[2]=prefs.getString(getString(R.string.prefsEastName), getString(R.string.pref_NameEastDef));
		names[3]=prefs.getString(getString(R.string.prefsUserName), getString(R.string.pref_NameHumanDef));
		
		for(int i=0;i<=3;i++)
		{
			// Keys are Total0 to Total3 in seat order. Locale.US keeps the digit ASCII in any
			// device language, and a missing key counts as 0.
			String key=String.format(Locale.US, "Total%d", i);
			total[i]=prefs.getInt(key, 0);
		}
		// After sorting, index 0 holds the lowest total, and displayResults names it as the
		// winner.
		sortPoints();
	}

	private void displayResultForPlayer(int player, int textViewTotal, int textViewName, int type)
	{
		TextView textView=(TextView)findViewById(textViewTotal);
		textView.setText(String.format(Locale.US, "%d", total[player]));
		textView=(TextView)findViewById(textViewName);
		textView.setText(names[player]);
		if(type==PLAYER_HUMAN)
		{
			// In ascending id order, as obtainStyledAttributes requires.
			final int[] attrs={android.R.attr.textStyle, android.R.attr.textColor};
			
            TypedArray ta;

            // Reads the style's text colour (index 1, white if absent) and text style (index 0,
            // bold if absent). The array must be recycled after use.
            ta = obtainStyledAttributes(R.style.GameoverTableHumanNameText, attrs);
            int newColor = ta.getColor(1, Color.WHITE);
            int newStyle = ta.getInt(0, Typeface.BOLD);
            
            textView.setTextColor(newColor);
    		textView.setTypeface(textView.getTypeface(), newStyle);
    		ta.recycle();			
		}
	}
	
	private void displayResults() 
	{ 
		displayResultForPlayer(0, R.id.textPlayer1Total, R.id.textPlayer1Name, types[0]);
		displayResultForPlayer(1, R.id.textPlayer2Total, R.id.textPlayer2Name, types[1]);
		displayResultForPlayer(2, R.id.textPlayer3Total, R.id.textPlayer3Name, types[2]);
		displayResultForPlayer(3, R.id.textPlayer4Total, R.id.textPlayer4Name, types[3]);
		textWin.setText(names[0]+" "+getString(R.string.gameover_win));
		textWin.setVisibility(View.VISIBLE);
	}

	private void closeActivity() 
	{
		finish();		
	}
}
