/*
 * Wraps bitmap creation and decoding in low-memory retry loops: each helper tries up to ten times,
 * runs System.gc() before every try after the first, and retries only when a try throws, so null
 * can mean a zero size, a missing file, or all ten tries failing. resizeBitmap crops and scales
 * through createBitmap, and showNoMemoryAlert reports an out-of-memory state to the user.
 */
package com.quameto.android.hearts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.widget.Toast;

import com.igcmobile.android.hearts.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MyBitmap
{
	/**
	 * Runs on the UI thread, so any thread may call it; OK finishes the activity only if finish is
	 * true, but a failure while building or showing the dialog finishes it regardless, with a
	 * toast instead when memory runs out.
	 */
	public static void showNoMemoryAlert(final Activity activity, final boolean finish) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					AlertDialog.Builder alertDialogBuilder = new MyAlertDialogBuilder(activity, null);
					alertDialogBuilder.setMessage(R.string.outOfMem);
					alertDialogBuilder.setPositiveButton(activity.getString(R.string.okBut), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (finish) {
								activity.finish();
							}
						}
					});
					alertDialogBuilder.show();
				} catch (Exception e) {
					// no such activity
					if (activity != null) {
						activity.finish();
					}
				} catch (OutOfMemoryError e) {
					System.gc();
					Toast.makeText(CardGameApplication.getAppContext(), R.string.outOfMem, Toast.LENGTH_LONG).show();
					if (activity != null) {
						activity.finish();
					}
				}
			}
		});
	}

	/**
	 * A zero width or height returns null at once; with, for example, three OutOfMemoryErrors, the
	 * fourth try runs after a gc and its bitmap is returned, while ten failures leave null.
	 */
	public static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix m, boolean filter) {
		Bitmap result = null;
		if ((width == 0) || (height == 0)) {
			return result;
		}

		// It starts true so the loop runs at least once.
		boolean retry = true;
		for (int i = 0; i < 10 && retry; i++) {
			retry = false;
			try {
				if (i > 0) {
					System.gc();
				}

				result = Bitmap.createBitmap(source, x, y, width, height, m, filter);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				retry = true;
			}
		}

		return result;
	}

	/**
	 * Unlike the matrix version, any Throwable, not only OutOfMemoryError, triggers a retry.
	 */
	public static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height) {
		if ((width == 0) || (height == 0)) {
			return null;
		}

		boolean retry = true;
		Bitmap result = null;
		for (int i = 0; i < 10 && retry; i++)
		{
			retry = false;
			try {
				if (i > 0) {
					System.gc();
				}
				
				result = Bitmap.createBitmap(source, x, y, width, height);
			} catch (OutOfMemoryError e) {
				retry = true;
			} catch (Throwable th) {
				retry = true;
		}
		}
		return result;
	}

	/**
	 * A null conf means RGB_565, and a NullPointerException is retried too.
	 */
	public static Bitmap createBitmap(int width, int height, Config conf) {
		if ((width == 0) || (height == 0)) {
			return null;
		}

		Bitmap result = null;
		boolean retry = true;
		for (int i = 0; i < 10 && retry; i++) {
			retry = false;
			try {
				if (i > 0) {
					System.gc();
				}
				
				if (conf == null) {
					result = Bitmap.createBitmap(width, height, Config.RGB_565);
				} else {
					result = Bitmap.createBitmap(width, height, conf);
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				retry = true;
			} catch (NullPointerException e) {
				retry = true;
			}
		}
		return result;
	}

	static Bitmap decodeFile(Context context, String file) {
		Bitmap result = null;
		boolean retry = true;
		for (int i = 0; i < 10 && retry; i++) {
			retry = false;
			FileInputStream fis = null;
			try {
				// Opened inside the loop so each try decodes from the start of a fresh stream; a
				// missing file returns null with no retry.
				fis = context.openFileInput(file);

				if (i > 0) {
					System.gc();
				}

				result = BitmapFactory.decodeStream(fis);

				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				retry = true;
				try {
					// Closed before the next try reopens the file.
					if (fis != null) fis.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				return null;
			}
		}
		return result;
	}

	static Bitmap decodeResource(Resources res, int id) {
		Bitmap result = null;
		Options opt = new BitmapFactory.Options();
		boolean retry = true;
		// With inScaled false, the bitmap keeps its stored pixel size and is not scaled for screen
		// density.
		opt.inScaled = false;
		for (int i = 0; i < 10 && retry; i++) {
			retry = false;
			try {
				if (i > 0) {
					System.gc();
				}
				
				result = BitmapFactory.decodeResource(res, id, opt);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				retry = true;
			}
		}
		return result;
	}

	static Bitmap decodeResource(Resources res, int id, Options opt) {
		Bitmap result = null;
		boolean retry = true;
		// This sets inScaled to false on the caller's own options object.
		opt.inScaled = false;
		for (int i = 0; i < 10 && retry; i++) {
			retry = false;
			try {
				if (i > 0) {
					System.gc();
				}
				
				result = BitmapFactory.decodeResource(res, id, opt);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				retry = true;
			}
		}
		return result;
	}
	
	/**
	 * Takes a centred region marginRight/cardScaleFactor wide and marginTop/cardScaleFactor high,
	 * then scales it by cardScaleFactor: a 100x140 bitmap with margins 20 and 28 and factor 2
	 * gives x=45, y=63, w=10, h=14, and a 20x28 result.
	 */
	static Bitmap resizeBitmap(Bitmap inputCardBackground, float marginTop, float marginRight, float cardScaleFactor) {
		float originalCardBackgroundWidth = inputCardBackground.getWidth();
		float originalCardBackgroundHeight = inputCardBackground.getHeight();
		float cardBackgroundWidth = originalCardBackgroundWidth - marginRight / cardScaleFactor;
		float cardBackgroundHeight = originalCardBackgroundHeight - marginTop / cardScaleFactor;

		// Clamped at zero, so w and h become the full size and x and y become 0.
		if (cardBackgroundWidth < 0) {
			cardBackgroundWidth = 0;
		}

		if (cardBackgroundHeight < 0) {
			cardBackgroundHeight = 0;
		}
		
		Bitmap result = null;
		
		Matrix cardBackgroundMatrix = new Matrix();
		cardBackgroundMatrix.preScale(cardScaleFactor, cardScaleFactor);

		int x = (int)(cardBackgroundWidth / 2);
		int y = (int)(cardBackgroundHeight / 2);
		int w = (int)(originalCardBackgroundWidth - cardBackgroundWidth);
		int h = (int)(originalCardBackgroundHeight - cardBackgroundHeight);
		// Each outer try makes up to ten inner tries; a zero w or h returns null every time.
		for (int i = 0; i < 10; i++) {
			try {
				result = MyBitmap.createBitmap(inputCardBackground, x, y, w, h, cardBackgroundMatrix, true);
				if (result != null) {
					break;
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
}
