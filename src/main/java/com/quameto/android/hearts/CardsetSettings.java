/*
 * Shows a grid of cardset back previews and saves the chosen cardset in the default shared
 * preferences under "cardset". onCreate reads the saved choice, sizes the grid from the screen
 * width and the card width of the shared CardsParameters, builds one preview item per cardset with
 * fillList and hands them to RecyclerViewAdapter. The adapter reports a pick back through
 * onItemSelected, which stores it. CardsParameters.getInstance() must already have been
 * constructed, because its result is used without a null check.
 */
package com.quameto.android.hearts;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.igcmobile.android.hearts.R;

import java.util.ArrayList;
import java.util.List;

public class CardsetSettings extends PreferenceActivity implements RecyclerViewAdapter.OnItemSelected
{
	/**
	 * Must equal the number of rows in cardsetPreviews, since fillList reads one row per cardset.
	 */
	final int cardsetTypesCount=3;
	/**
	 * The column is the resolution index from CardsParameters, so each row needs one entry for
	 * every index 0 to 4.
	 */
	private final int[][] cardsetPreviews={
		{R.drawable.preview_cardset0_0,R.drawable.preview_cardset0_2,R.drawable.preview_cardset0_4,R.drawable.preview_cardset0_6,R.drawable.preview_cardset0_7},
		{R.drawable.preview_cardset1_0,R.drawable.preview_cardset1_2,R.drawable.preview_cardset1_4,R.drawable.preview_cardset1_6,R.drawable.preview_cardset1_7},
		{R.drawable.preview_cardset2_0,R.drawable.preview_cardset2_2,R.drawable.preview_cardset2_4,R.drawable.preview_cardset2_6,R.drawable.preview_cardset2_7},
	};
	
	private CardsParameters cardParams;
	private Resources _noScaleResources;

	private SharedPreferences prefs;

	RecyclerViewAdapter rcAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cardset_grid);

		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		String cardsetTypeName=prefs.getString("cardset", "0");
		int selectedCardsetType;   
		// Any stored value other than "0" or "1" falls through to 2.
		selectedCardsetType=(cardsetTypeName.equals("0") ? 0:(cardsetTypeName.equals("1") ? 1:2));
		
		cardParams = CardsParameters.getInstance();
		AssetManager assetManager = this.getAssets();
		Configuration config = this.getResources().getConfiguration();
		// Built from the app's assets, the display metrics just read and the current
		// configuration; fillList decodes every preview through these resources.
		_noScaleResources = new Resources(assetManager, dm, config);
				
		int cardsPack = 3;
		int cardsWidth = cardParams.getCardsWidth();
		// The column count: the screen width divided by 1.1 and by three
		// card widths, then truncated, and at least 1. For example, 1080 px with 120-px cards gives
		// 1080/1.1/360 ≈ 2.73, so 2 columns.
		double columnCount = dm.widthPixels / 1.1 / (cardsPack * cardsWidth);
		
		GridLayoutManager lLayout = new GridLayoutManager(this, Math.max(1, (int)columnCount));

		RecyclerView rView = (RecyclerView) findViewById(R.id.recycler_view);
		rView.setHasFixedSize(true);
		rView.setLayoutManager(lLayout);

		List<RecyclerItemObject> rowListItem = fillList();
		rcAdapter = new RecyclerViewAdapter(rowListItem, this);
		// Passes the saved choice so the adapter starts on the current cardset.
		rcAdapter.setInitialPos(selectedCardsetType);
		rView.setAdapter(rcAdapter);
	}
    /**
     * Builds the cardset preview items passed to RecyclerViewAdapter.
     * @return list of preview items, one per cardset
     */
    private List<RecyclerItemObject> fillList() {
		int _cardsParamsIndex;

		_cardsParamsIndex = cardParams.getResolutionIndex();
		List<RecyclerItemObject> listViewItems = new ArrayList<RecyclerItemObject>();
		for(int i=0; i<cardsetTypesCount; i++ ) {
			// The row picks the cardset and the column the preview size for this screen's
			// resolution index.
			Bitmap backImage = MyBitmap.decodeResource(_noScaleResources, cardsetPreviews[i][_cardsParamsIndex]);
			String caption = "";
			listViewItems.add(new RecyclerItemObject(caption, backImage));
		}
		return listViewItems;
    }
    
    
	@Override
	public void onItemSelected(int selected) {
		SharedPreferences.Editor ed = prefs.edit();
		// Written as a string so that onCreate's comparison with "0" and "1" reads it back; apply
		// writes the change to disk in the background.
		ed.putString("cardset", Integer.toString(selected));
		ed.apply();
	}

	@Override
	protected void onPause() {

		super.onPause();
		// Applies a fade transition when this screen leaves the foreground.
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
