/*
 * Lets the user choose, for one of three player slots, either the default avatar or a custom image
 * picked from the gallery, cropped, and saved as a private PNG. onCreate turns the playerNum extra
 * into a preference key and a file name. Clicking the custom row disables the screen and starts
 * the gallery (request 1). onActivityResult then creates a temporary crop file and starts
 * CropImage (request 2). When the crop returns, saveNewAvatar copies the result into the slot's
 * file and clears the slot's default flag, and the screen is enabled again.
 */
package com.quameto.android.hearts;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class PreferencesPlayersAvatars extends PreferenceActivity implements ColorPickerActivity.OnColorChangedListener {
	/**
	 * Image chosen in the gallery; it becomes the crop input.
	 */
	private Uri mImageCaptureInUri;
	/**
	 * Temporary file the crop writes to; saveNewAvatar reads it and then deletes it.
	 */
	private Uri mImageCaptureOutUri;
	Intent _data;
	/**
	 * Private file name the saved avatar is written to, chosen per slot in onCreate.
	 */
	private String newFileName;
	/**
	 * Boolean preference key for the slot: true means the default avatar, false means the custom
	 * file.
	 */
	private String prefName;
	int playerNum;


	/**
	 * Static, so it is shared by every instance; while it is true the back key is swallowed.
	 */
	static boolean busy = false;


	public PreferencesPlayersAvatars() {
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_useravatar);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			playerNum = extras.getInt("playerNum", 0);
			// Slots 0, 1 and 2 get their own key and file, each ending in the slot number; any
			// other value, say 5, falls back to slot 0.
			switch (playerNum) {
				case 0:
					prefName = "userAvatarDef0";
					newFileName = "customAvatar0.png";
					break;
				case 1:
					prefName = "userAvatarDef1";
					newFileName = "customAvatar1.png";
					break;
				case 2:
					prefName = "userAvatarDef2";
					newFileName = "customAvatar2.png";
					break;
				default:
					prefName = "userAvatarDef0";
					newFileName = "customAvatar0.png";
					break;
			}
		}
		else
		{
			playerNum = 0;
		}
    }

    @Override
    protected Dialog onCreateDialog(int id) {
		// Id 1 is a spinner that can't be cancelled; any other id is left to the superclass.
		if (id == 1) {
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.procbackgr));
			dialog.setCancelable(false);
			dialog.setIndeterminate(true);
			return dialog;
		}
		return super.onCreateDialog(id);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Returning true consumes the back press, so the activity stays open while busy is
			// set.
			if (busy)
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Applies a fade animation to the transition away from this screen.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Undoes the disable done when the custom row was clicked; every exit from the gallery and
	 * crop flow calls it.
	 */
	private void enablePrefs()
	{
		getPreferenceScreen().setEnabled(true);
	}

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String key = preference.getKey();
        // Rows without a key are not handled here.
        if (key == null) {
            return false;
        }
        if (key.equals("userAvatarDef")) {
            // Only the flag is changed; any custom file saved earlier stays on disk.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor prefsPut = prefs.edit();
            prefsPut.putBoolean(prefName, true);
            prefsPut.apply();
            return true;
        } else if (key.equals("userAvatarCustom")) {
			// The screen stays disabled until onActivityResult (or a missing gallery) calls
			// enablePrefs, so no row can be clicked while the gallery or the crop is open.
			getPreferenceScreen().setEnabled(false);
			// Picks from the internal storage image collection; request code 1 sends the result to
			// the gallery branch of onActivityResult.
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
			try {
				startActivityForResult(photoPickerIntent, 1);
			}
			catch (ActivityNotFoundException e)
			{
				Toast.makeText(this, getString(R.string.noApplication), Toast.LENGTH_LONG).show();
				enablePrefs();
			}
			return true;
        }
        // Any other keyed row closes this screen.
        finish();
        return false;
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// A cancelled gallery pick falls through to the final else and only re-enables the
			// screen.
			if (requestCode == 1 && resultCode == RESULT_OK) {
				// Back from the gallery: prepare the crop output file
				_data = data;
				mImageCaptureInUri = data.getData();
				// Gives a name such as AVATAR_CROP_<millis>.jpg in the app's private files
				// directory.
				File file = createNewFile("AVATAR_CROP_");
				try {
					// A failure to create the file is ignored, and its Uri is still handed to the
					// crop.
					file.createNewFile();
				} catch (IOException e) {
				}
				mImageCaptureOutUri = Uri.fromFile(file);
				doCrop();
			} else if (requestCode == 2) {
				// Back from the crop activity
				if (resultCode == RESULT_CANCELED) {
					enablePrefs();
					return;
				}
				// If the field is null, the output Uri is taken from the EXTRA_OUTPUT extra of the
				// returned intent.
				if (mImageCaptureOutUri == null)
					mImageCaptureOutUri = data.getExtras().getParcelable(MediaStore.EXTRA_OUTPUT);
				// A result other than OK or CANCELED shows the MyBitmap alert instead of saving.
				if (resultCode == RESULT_OK) {
					saveNewAvatar();
				} else
					MyBitmap.showNoMemoryAlert(this, true);
				enablePrefs();
			} else {
				enablePrefs();
			}
		} catch (Exception e) {
			// Any exception, such as null data on request 1, ends in a toast and re-enables the
			// screen so it isn't left disabled.
			e.printStackTrace();
			Toast.makeText(this, R.string.externalIntentError, Toast.LENGTH_LONG).show();
			enablePrefs();
		}
	}
	/**
	 * Returns a File in getFileStreamPath; a null or empty prefix becomes IMG_. A file of that
	 * name that already exists is deleted and re-created empty; otherwise the file is not created
	 * here.
	 */
	private File createNewFile(String prefix) {
		if (prefix == null || "".equalsIgnoreCase(prefix)) {
			prefix = "IMG_";
		}
		File newFile = getFileStreamPath(prefix + System.currentTimeMillis() + ".jpg");
		if (newFile.exists()) {
			newFile.delete();
			try {
				newFile.createNewFile();
			} catch (IOException ignored) {
				Log.e("Hearts","Crash at createNewFile");
			}
		}
		return newFile;
	}

	/**
	 * Copies the cropped image into newFileName in private storage with a 1 KB buffer, replacing
	 * any earlier avatar. A read or write error is shown with a toast.
	 */
	private void saveNewAvatar() {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;

		String path = null;
		try {
			path = mImageCaptureOutUri.getPath();
		} catch (NullPointerException e) {
			MyBitmap.showNoMemoryAlert(this, true);
			enablePrefs();
		}
		try {
			in = new BufferedInputStream(new FileInputStream(path));
			FileOutputStream outUser = openFileOutput(newFileName, MODE_PRIVATE);
			out = new BufferedOutputStream(outUser);
			byte buffer[] = new byte[1024];
			int count;
			// read returns -1 at end of stream, and only count bytes are written each pass, so a
			// 1324-byte file is copied as 1024 bytes and then 300.
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			out.flush();
			// false marks the custom avatar, and the userAvatarDef row stores true. The flag is
			// written only once the image is saved.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor prefsPut = prefs.edit();
			prefsPut.putBoolean(prefName, false);
			prefsPut.apply();
		} catch (IOException e) {
			Toast.makeText(this, R.string.externalIntentError, Toast.LENGTH_LONG).show();
		} finally {
			// Close the streams and remove the temporary crop file
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
				// The temporary crop file is deleted whether or not the copy succeeded.
				File delFile = new File(mImageCaptureOutUri.getPath());
				if (delFile.exists())
					delFile.delete();
			} catch (IOException ignored) {
			} catch (NullPointerException ignored) {
			}
		}
	}

	/**
	 * Output size comes from CardGameActivity's avatar size, with the height cut to 92%: width 100
	 * and height 120 give outputX 100 and outputY 110 (120 × 0.92 = 110.4, truncated). The aspect
	 * extras use the same numbers, so the crop frame has the output's shape.
	 */
	private void doCrop() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float width = CardGameActivity.avatarWidth;
		float height = CardGameActivity.avatarHeight * 0.92f;

		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("imageUri", mImageCaptureInUri);

		intent.putExtra("outputX", (int) width);
		intent.putExtra("outputY", (int) height);
		intent.putExtra("aspectX", (int) width);
		intent.putExtra("aspectY", (int) height);

		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("scale", true);
		// The crop goes to the temporary file in EXTRA_OUTPUT, and saveNewAvatar later reads it
		// from that path.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureOutUri);

		intent.putExtra("round", true);
		intent.putExtra("outputFormat", "PNG");
		// Request code 2 sends the result to the crop branch of onActivityResult.
		startActivityForResult(intent, 2);
	}

	@Override
	public void colorChanged(int color) {

	}
}
