/*
 * Preference screen for choosing the game background: the bundled drawable, a plain color picked
 * in ColorPickerActivity, or a device picture that is cropped and stored as the app-private file
 * customBackground.jpg. A custom pick runs as a chain of steps. onPreferenceTreeClick starts the
 * picker (request 1), and onActivityResult records the picked and output URIs and calls doCrop,
 * which starts CropImage (request 2). saveNewBackground then copies the crop into place. The
 * bundled picture is instead scaled on a worker thread by processSelectedPicture under a progress
 * dialog, and choices are kept in default SharedPreferences as the flags backgroundOn and
 * backgroundCustom.
 */
package com.quameto.android.hearts;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.igcmobile.android.hearts.R;
import com.quameto.android.hearts.crop.CropImage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BackgroundSettings extends PreferenceActivity implements ColorPickerActivity.OnColorChangedListener {
	/**
	 * Set while processSelectedPicture runs and cleared on the UI thread when it ends; onKeyDown
	 * reads it to swallow Back. Because it is static, every instance of this screen shares it.
	 */
	static boolean busy = false;
	boolean _isPortraitMode;
	Intent _data;

	
	/**
	 * Content URI returned by the picker; doCrop hands it to CropImage as the input image.
	 */
	private Uri mImageCaptureInUri;
	/**
	 * File URI of the temporary crop target in app-private storage. processSelectedPicture reads
	 * it when resId is 0, and saveNewBackground copies from it and then deletes that file.
	 */
	private Uri mImageCaptureOutUri;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    addPreferencesFromResource(R.xml.prefs_background);
	}
	/**
	 * Dialog id 1 is the non-cancelable spinner shown by showDialog(1) while the bundled
	 * background is processed; removeDialog(1) in processSelectedPicture dismisses it.
	 */
	protected Dialog onCreateDialog(int id) {
        if (id == 1) {
            ProgressDialog dialog;
            dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.procbackgr));
            dialog.setCancelable(false);
            dialog.setIndeterminate(true);
            return dialog;
        }
        return super.onCreateDialog(id);
    }

	/**
	 * Dispatches on the clicked preference key and returns true for the three handled keys. A
	 * preference without a key falls through with false, and any other key closes the screen
	 * before returning false.
	 */
	public boolean onPreferenceTreeClick( PreferenceScreen preferenceScreen, Preference preference ) {
		String key = preference.getKey();
		if (key==null)
			return false;
		if (key.equals("backgroundCustom")) {
		      // The screen stays disabled until onActivityResult (or a missing picker) re-enables
		      // it, which prevents a second pick from starting.
		      getPreferenceScreen().setEnabled(false);
		      // Select image
			  Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
		      try {
				startActivityForResult(intent, 1);
		      } catch (ActivityNotFoundException e) {
		    	  // No app can handle the pick intent, so no result will arrive; warn and
		    	  // re-enable the screen at once.
		    	  Toast.makeText(this, getString(R.string.noApplication), Toast.LENGTH_LONG).show();
		    	  enablePrefs();
		      }
			return true;
		}
		else if (key.equals("backgroundOn")) {
		      getPreferenceScreen().setEnabled(false);
		      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			  Editor editor = preferences.edit();
		      // The spinner is shown before the worker starts, so it exists by the time the
		      // worker's finally block removes it.
		      showDialog(1); 
		      final int res = R.drawable.background;
		      // Decoding and scaling run off the UI thread so the spinner keeps animating.
		      new Thread() {
		          public void run() {
		              processSelectedPicture(res);
		          }
		      }.start();
			  // processSelectedPicture clears backgroundCustom again as its first step and, on a
			  // successful save, writes both flags true.
			  editor.putBoolean("backgroundOn", true);
			  editor.putBoolean("backgroundCustom", false);
			  editor.apply();
			return true;
		}
		else if (key.equals("backgroundOff")) {
		      // Turning the picture off clears both flags and opens ColorPickerActivity for a
		      // plain color; the screen is not disabled on this path.
		      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			  Editor editor = preferences.edit();
			  editor.putBoolean("backgroundCustom", false);
			  editor.putBoolean("backgroundOn", false);
			  Intent intent = new Intent(this, ColorPickerActivity.class);
			  startActivity(intent);
			  editor.apply();
			return true;
		}
		else {
			finish();
		}
		return false;
	}

	/**
	 * Decodes either the cropped file (resId 0, read from mImageCaptureOutUri) or the drawable
	 * resId, scales it to the display in landscape order, and saves it as customBackground.jpg at
	 * JPEG quality 90. A bounds-only pass picks a power-of-two sample size before the real decode.
	 */
	void processSelectedPicture(int resId){
		
	    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
	      
	    // Raised before any work so Back stays blocked for the whole run.
	    busy = true;
	    
		Editor editor = preferences.edit();
		// Cleared up front so backgroundCustom is true afterwards only if the save below succeeds.
		editor.putBoolean("backgroundCustom", false);
		editor.apply();
		
	     try {
	    	 Uri currentUri;
	    	 if (resId == 0) {
	    		 currentUri = mImageCaptureOutUri;
	    	 }
	    	 else 
	    		 currentUri = null;
	    	 Bitmap bmp = null;
	    	 
	    	 // Determine the orientation; the longer side is always used as width
		    DisplayMetrics metrics = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics( metrics );
		    float btmW = metrics.widthPixels;
		    float btmH = metrics.heightPixels;
	      	_isPortraitMode = (metrics.widthPixels < metrics.heightPixels);
	      	// Example: a 720x1280 portrait display gives btmW 1280, btmH 720 and dispRatio about
	      	// 1.78.
	      	if (_isPortraitMode) {
	      		_isPortraitMode = !_isPortraitMode;
		  	    btmW = metrics.heightPixels;
		  	    btmH = metrics.widthPixels;
	      	}
		    float dispRatio = btmW/btmH;
			
	    	 BitmapFactory.Options optGet4Size = new BitmapFactory.Options();
	    	 // Bounds-only pass: the decode fills outWidth and outHeight without allocating
	    	 // pixels, so bmp stays null.
	    	 optGet4Size.inJustDecodeBounds = true;
	    	 InputStream is = null;
	    	 if (resId == 0) {
	            is = getContentResolver().openInputStream(currentUri);
	    	    bmp = BitmapFactory.decodeStream(is, null, optGet4Size);
	    	 }
	    	 else {
	    		 bmp = BitmapFactory.decodeResource(getResources(), resId, optGet4Size);
	    	 }
				 	         
	         // eqCoeff is the number of source pixels per target pixel along one side: height when
	         // the image is wider than the target, otherwise width. For a 4000x3000 image on
	         // 1280x720, imgRatio 1.33 is below 1.78, so eqCoeff = 4000/1280 = 3.125.
	         float imgRatio = (float) optGet4Size.outWidth/(float) optGet4Size.outHeight;
	         float eqCoeff;
	         if (dispRatio<imgRatio)
	             eqCoeff = (float) optGet4Size.outHeight/btmH;
	         else
	             eqCoeff = (float) optGet4Size.outWidth/btmW;
	       
	   	     optGet4Size.inJustDecodeBounds = false;
	         optGet4Size.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    	// try 2^x
	    	 int sampleSize;
	         sampleSize = 1;
	         // Picks the largest of 8, 4 or 2 that does not exceed eqCoeff. For 3.125 the value is
	         // 2, so the 4000x3000 image decodes at 2000x1500.
	         if (eqCoeff>=8) 
	        	 sampleSize = 8;
	         else if (eqCoeff>=4)
	        	 sampleSize = 4;
	         else if (eqCoeff>=2)
	        	 sampleSize = 2;
	         
	         optGet4Size.inSampleSize = sampleSize;
	         
	    	 Bitmap btmResult = null;

	    	 if (resId == 0) {
		         // try to decode, lowering quality on repeated failures
				 for (int j=0; j<10; j++) {
					// Each attempt reopens the stream because the previous decode consumed it.
					is.close();
					is = getContentResolver().openInputStream(currentUri);
		     	    try {
		    	        btmResult = BitmapFactory.decodeStream(is, null, optGet4Size);
		    	     }
		    	     catch (Throwable e) {
		    	        btmResult = null;
		    	        System.gc();
		    	     }
		    	     if (btmResult != null) 
		    	    	break;	 
		    	     // After the fourth failure the config drops to RGB_565, halving the bytes per
		    	     // pixel. After the sixth, the sample size doubles, for example from 2 to 4.
		    	     // Ten failures leave btmResult null, and nothing is saved.
		    	     if (j == 3) {
		    	    	optGet4Size.inPreferredConfig = Bitmap.Config.RGB_565;
		    	     }
		    	     else if (j==5) {
				         optGet4Size.inSampleSize = (optGet4Size.inSampleSize)*2;
		    	     }
				 }
		    	 if (is != null)
		    		 is.close();
	    	 } else {
	        	// The drawable path decodes once, with no retry loop.
	        	btmResult = MyBitmap.decodeResource(getResources(), resId, optGet4Size);
		        if (btmResult == null) {
		        	MyBitmap.showNoMemoryAlert(this, true);
		            return;
		        }
	    	 }
	    	 if (btmResult != null) {
		
		        float coefficient = 1;

		        // The scale factor uses the same side that eqCoeff used. For the 2000x1500 decode
		        // on a 1280-wide target it is 1280/2000 = 0.64.
		        if (dispRatio<imgRatio) {
		            coefficient = btmH/btmResult.getHeight();
		        }
		        else {
		            coefficient = btmW/btmResult.getWidth();
		        }

 		        btmResult = MyBitmap.resizeBitmap(btmResult, btmH, btmW, coefficient);
		        if (btmResult == null) {
		        	MyBitmap.showNoMemoryAlert(this, true);
		            return;
		        }
            
            
	            System.gc();
	            
	    	 	if (btmResult != null) {
	         	       try {
	    		        // Uses the same private file name as saveNewBackground. The flags are set
	    		        // only if compressing and closing succeed; a failure is only logged.
	    		        FileOutputStream fout = openFileOutput("customBackground.jpg", MODE_PRIVATE);
	        		    btmResult.compress(Bitmap.CompressFormat.JPEG, 90, fout);
	        	        fout.flush();
	        	        fout.close();
	    		  	    editor.putBoolean("backgroundCustom", true);
	    				editor.putBoolean("backgroundOn", true);
	    				editor.apply();
	        	      } catch (Throwable e) {
	       	         	e.printStackTrace();
	               	  }
	    	 	}
	    	 	// Recycled right after saving to free the pixel memory before the collection that
	    	 	// follows.
	    	 	btmResult.recycle();
	    	 	btmResult = null;
	    	 	
	    	 	System.gc();
	    	 	
	    	 }	    	     
	         
	     } catch (Throwable e) {
	    	e.printStackTrace();
	      } finally {
	      // Must run on the UI thread because it touches the dialog and the preference screen. A
	      // removeDialog failure is logged so the screen is still re-enabled and busy is still
	      // cleared. In finally, so the early returns after a failed decode or resize restore too.
	      runOnUiThread(  
	        new Runnable() {  
	          public void run() {  
	        	  try {
	        		  removeDialog(1);	  
	        	  } catch (Exception e) {
	        		  e.printStackTrace();
	        	  }
	    	      getPreferenceScreen().setEnabled(true);
	    	      busy = false;
	          }  
	        }  
	      );
	      }
	    }	 
	
	/**
	 * Starts CropImage (request 2) with a fixed output size equal to the display in landscape
	 * order, for example 1280x720 on a 720x1280 screen, and uses the same numbers as the aspect
	 * ratio. The crop is written to mImageCaptureOutUri rather than returned in the intent, so
	 * both URIs must be set first.
	 */
	private void doCrop() {
	    // Determine the orientation; the longer side is always used as X
	    DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics( metrics );
	    float outX = metrics.widthPixels;
	    float outY = metrics.heightPixels;
      	_isPortraitMode = (metrics.widthPixels < metrics.heightPixels);
      	if (_isPortraitMode) {
      		_isPortraitMode = !_isPortraitMode;
	  	    outX = metrics.heightPixels;
	  	    outY = metrics.widthPixels;
      	}
	 	 Intent intent = new Intent(this, CropImage.class);
	 	 intent.putExtra("imageUri", mImageCaptureInUri);
	 	 intent.putExtra("outputX", (int)outX);
	 	 intent.putExtra("outputY", (int)outY);
	 	 intent.putExtra("aspectX", (int)outX);
	 	 intent.putExtra("aspectY", (int)outY);
	 	 intent.putExtra("scaleUpIfNeeded", true);
	 	 intent.putExtra("scale", true);
	 	 intent.putExtra("return-data", false);
	 	 intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureOutUri);
	 	 startActivityForResult(intent, 2);
	}
	
	/**
	 * Returns an app-private file named from the prefix plus the current millisecond time and
	 * .jpg; a null or empty prefix becomes IMG_. An existing file with that name is deleted and
	 * recreated empty, and a failure there is only logged.
	 */
	private File createNewFile(String prefix){
        if(prefix == null || "".equalsIgnoreCase(prefix)){
                prefix = "IMG_";
        }
        File newFile = getFileStreamPath(prefix + System.currentTimeMillis() + ".jpg");
        if(newFile.exists()){
                newFile.delete();
                try {
                        newFile.createNewFile();
                } catch (IOException e) {            
            	        Log.e("CardsBack", "Crash at createNewFile");
                }
        }
        return newFile;
}	
	
    @Override  
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {  
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        try {
            switch (requestCode) {
            case 1:
                if(resultCode == RESULT_OK){  
                  _data = imageReturnedIntent;
                  mImageCaptureInUri = imageReturnedIntent.getData();
                  File tmpFile = createNewFile("BKGR_CROP_");
                  try {
					// Ensures the file exists, since createNewFile only recreates a file that was
					// already present.
					tmpFile.createNewFile();
                  } catch (IOException e) {
				   }
                  mImageCaptureOutUri = Uri.fromFile(tmpFile);
                  
                  doCrop();
                }
                else {
                	enablePrefs();
                }
                break;
            case 2: 
            	if (resultCode == RESULT_CANCELED)
                	enablePrefs();
            	else {
            		if (mImageCaptureOutUri == null) {
            			Bundle extras = imageReturnedIntent.getExtras();
            			mImageCaptureOutUri = extras.getParcelable(MediaStore.EXTRA_OUTPUT);
            		}

					if (resultCode == RESULT_OK) 
                		saveNewBackground();
					else {
						MyBitmap.showNoMemoryAlert(this, true);
					}
                	enablePrefs();
            	}
            	break;
            default:
            	enablePrefs();
            	break;
            }
        } catch (Exception e) {
        	e.printStackTrace();
   		 	Toast.makeText(this, R.string.externalIntentError, Toast.LENGTH_LONG).show();
        	enablePrefs();
        }
    }  

    private void enablePrefs() {
    	getPreferenceScreen().setEnabled(true);
    }

    /**
     * Copies the cropped file byte for byte, in 1 KB chunks, into customBackground.jpg, then
     * deletes the crop file. The flags are set only once the copy succeeds; an error is shown.
     */
    private void saveNewBackground() {
        BufferedInputStream in 		= null;
        BufferedOutputStream out 	= null;
        
        String inFN;
        
        try {
        	// A null output URI shows the memory alert and leaves inFN null, so opening the input
        	// below fails and nothing is copied.
        	inFN = mImageCaptureOutUri.getPath();
        }catch(NullPointerException e){
        	MyBitmap.showNoMemoryAlert(this, true);
        	enablePrefs();
        	inFN = null;
        	}
        try {
        	  in  = new BufferedInputStream(new FileInputStream(inFN));
  	          FileOutputStream fout = openFileOutput("customBackground.jpg", MODE_PRIVATE);
  	          out = new BufferedOutputStream(fout);
              byte[] buffer = new byte[1024];
              // The copy ends when read returns -1 at end of stream.
              int count = in.read(buffer);
              while (count != -1) {
                out.write(buffer, 0, count);
                count = in.read(buffer);
              }
              out.flush();
              SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
              Editor editor = preferences.edit();
              editor.putBoolean("backgroundOn", true);
              editor.putBoolean("backgroundCustom", true);
              editor.apply();
          } catch (IOException e) {
        	  Toast.makeText(this, R.string.externalIntentError, Toast.LENGTH_LONG).show();
          } finally {
        	  // Streams are closed and the temp crop file is deleted whether or not the copy
        	  // succeeded; errors here are ignored.
        	  try {
        	    if (in != null)	in.close();
        	    if (out != null) out.close();
        	    File file = new File(mImageCaptureOutUri.getPath());
        	    if(file.exists()){
        	        	        	 file.delete();
        	        	        }
        	    } catch (IOException e) {}catch(NullPointerException e){}
          }
   	}
    
	/**
	 * While busy, Back is consumed so the screen cannot close mid-processing.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			if (busy)
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}
		
	@Override
	protected void onPause() {
		super.onPause();
	    // Sets a fade for the transition that accompanies the pause.
	    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Required by ColorPickerActivity.OnColorChangedListener; this screen ignores the color.
	 */
	@Override
	public void colorChanged(int color) {
	}
}
