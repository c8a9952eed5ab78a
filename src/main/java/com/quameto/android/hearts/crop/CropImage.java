package com.quameto.android.hearts.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.igcmobile.android.hearts.R;
import com.quameto.android.hearts.RoundedBitmap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the picture at the "imageUri" extra. The frame has the aspect aspectX:aspectY, starts as
 * large as fits the picture, centred, and follows the finger. Save scales the crop to
 * outputX x outputY (the callers always ask for scale and scaleUpIfNeeded, without return-data),
 * rounds its corners when "round" is set, writes it to EXTRA_OUTPUT as outputFormat (PNG, else
 * JPEG) and answers RESULT_OK with EXTRA_OUTPUT in the result. Cancel, an unreadable picture or a
 * failed write leave the default RESULT_CANCELED.
 */
public class CropImage extends Activity implements View.OnClickListener {
	private Bitmap bitmap;
	private CropView cropView;
	private Button save;
	private int outputX;
	private int outputY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		outputX = extras.getInt("outputX");
		outputY = extras.getInt("outputY");
		try {
			bitmap = decode(extras.getParcelable("imageUri"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bitmap == null) {
			finish();
			return;
		}
		cropView = new CropView(this, extras.getInt("aspectX"), extras.getInt("aspectY"));
		save = new Button(this);
		save.setText(R.string.okBut);
		save.setOnClickListener(this);
		Button cancel = new Button(this);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(this);

		LinearLayout buttons = new LinearLayout(this);
		buttons.addView(save, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(buttons);
		setContentView(root);
	}

	/**
	 * Decodes at the largest power-of-two reduction that still leaves the picture at least
	 * outputX x outputY, so a camera photo does not fill the memory.
	 */
	private Bitmap decode(Uri uri) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		InputStream is = getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(is, null, opts);
		is.close();
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		while (opts.outWidth / (opts.inSampleSize * 2) >= outputX && opts.outHeight / (opts.inSampleSize * 2) >= outputY)
			opts.inSampleSize *= 2;
		is = getContentResolver().openInputStream(uri);
		Bitmap result = BitmapFactory.decodeStream(is, null, opts);
		is.close();
		return result;
	}

	@Override
	public void onClick(View v) {
		if (v == save) {
			try {
				saveCrop();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		finish();
	}

	private void saveCrop() throws IOException {
		Bundle extras = getIntent().getExtras();
		Uri output = extras.getParcelable(MediaStore.EXTRA_OUTPUT);
		Rect src = new Rect();
		cropView.frame.round(src);
		Bitmap result = Bitmap.createBitmap(outputX, outputY, Bitmap.Config.ARGB_8888);
		new Canvas(result).drawBitmap(bitmap, src, new Rect(0, 0, outputX, outputY), new Paint(Paint.FILTER_BITMAP_FLAG));
		if (extras.getBoolean("round"))
			result = new RoundedBitmap().getRoundedCornerBitmap(result, Color.WHITE, outputX, outputY);
		OutputStream out = getContentResolver().openOutputStream(output);
		result.compress("PNG".equals(extras.getString("outputFormat")) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
	}

	/**
	 * Draws the picture as large as fits, centred, with the frame over it; a drag moves the frame
	 * within the picture. The frame is kept in picture pixels.
	 */
	private class CropView extends View {
		final RectF frame = new RectF();
		private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		private float scale;
		private float lastX;
		private float lastY;

		CropView(Context context, int aspectX, int aspectY) {
			super(context);
			float w = bitmap.getWidth();
			float h = bitmap.getHeight();
			float fw = w;
			float fh = w * aspectY / aspectX;
			if (fh > h) {
				fh = h;
				fw = h * aspectX / aspectY;
			}
			frame.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
			paint.setColor(Color.YELLOW);
			paint.setStyle(Paint.Style.STROKE);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
			canvas.translate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
			canvas.scale(scale, scale);
			canvas.drawBitmap(bitmap, 0, 0, paint);
			paint.setStrokeWidth(3 / scale);
			canvas.drawRect(frame, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				float dx = (event.getX() - lastX) / scale;
				float dy = (event.getY() - lastY) / scale;
				frame.offset(Math.max(-frame.left, Math.min(dx, bitmap.getWidth() - frame.right)),
						Math.max(-frame.top, Math.min(dy, bitmap.getHeight() - frame.bottom)));
				invalidate();
			}
			lastX = event.getX();
			lastY = event.getY();
			return true;
		}
	}
}
