/*
 * Picks a card size from the screen height: the constructor stores the screen size in static
 * fields and becomes the shared instance, so the latest construction sets what every getter
 * returns.
 */
package com.quameto.android.hearts;

public class CardsParameters {
	// card width and height for each resolution index
	private int[][] cardsSize={
		{90,135},
		{60,90},
		{40,60},
		{120,180},
		{195,292}};
	
	private static int SCREEN_WIDTH=320;
	private static int SCREEN_HEIGHT=240;
	private static CardsParameters instance=null;
	public CardsParameters(int width,int height){
		SCREEN_WIDTH=width;
		SCREEN_HEIGHT=height;
		instance=this;
	}
	public static CardsParameters getInstance(){
		return instance;
	}
	public int getResolutionIndex(){
		return getResolutionIndex(SCREEN_WIDTH, SCREEN_HEIGHT);
	}
	public int getCardsWidth(){
		return cardsSize[getResolutionIndex()][0];
	}
	public int getCardsHeight(){
		return cardsSize[getResolutionIndex()][1];
	}
	/**
	 * Height above 1079 gives row 4, above 540 row 3, above 320 row 0, above 240 row 1, else row
	 * 2; width is ignored. For example, 720 gives row 3, 120x180 cards.
	 */
	public int getResolutionIndex(int w,int h){
		int index=2;
		if(h>1079){
			index=4;
		}else{
			if(h>540){
				index=3;
			}else{
				if(h>320){
					index=0;
				}else{
					if(h>240){
						index=1;
					}
				}
			}
		}
		return index;
	}
}
