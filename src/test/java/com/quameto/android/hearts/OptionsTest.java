/*
 * Robolectric tests that walk the Options screens as a user would: open them from the game menu,
 * click preference rows, build each started activity from its intent and hand results back to the
 * game table. They check the table's player names, avatar and background pictures taken from a
 * faked gallery pick and crop, the colour picker, the card set grid and help page. They also check
 * that only rule changes ask for a new game while other changes apply at once. Graphics tests run
 * in native mode so drawn pixels can be read, and static card set and background state on
 * CardGameActivity is cleared after each test.
 */
package com.quameto.android.hearts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.igcmobile.android.hearts.R;
import com.quameto.android.hearts.crop.CropImage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Options and the screens they open: player names, avatars, background, card set, help; then which changes need a new game.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class OptionsTest {

	/**
	 * The cleared fields are static and outlive any activity, so without this one test's card set
	 * or background would carry into the next test in the same JVM.
	 */
	@After
	public void reset() {
		CardGameActivity.isCardsetInited = false;
		CardGameActivity.backgroundBitmapRef = null;
	}

	/** Clicks the row with this key (or title) as a finger would, and lets its dialog come up. */
	static void click(PreferenceActivity screen, String key) {
		// Matches each row by key first or by title, so rows without a key, such as Help, can
		// still be clicked.
		ListView list = screen.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			Object row = list.getItemAtPosition(i);
			if (row instanceof Preference && (key.equals(((Preference) row).getKey()) || key.equals(String.valueOf(((Preference) row).getTitle())))) {
				// Builds a fresh row view for the click, since the list may not have laid out its
				// children; the 100 ms idle lets any dialog the row opens appear.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
				Games.idle(100);
				return;
			}
		}
		// Fails with the key as message when no row matches.
		fail(key);
	}

	/** Builds the activity that this one started last. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Asserts the started class before building, so a wrong screen fails here instead of in a
		// cast; setup runs create, start and resume.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens Options from the game's menu. */
	static Preferences options(CardGameActivity game) {
		return Robolectric.buildActivity(Preferences.class, MenuTest.open(game, R.string.options)).setup().get();
	}

	/** Back on the table: the game gets the result of Options. */
	static void back(CardGameActivity game, Preferences options) {
		// Returns the Options intent with RESULT_CANCELED, as a back press would; the asserts
		// after each call rely on the game applying changed options on this result.
		shadowOf(game).receiveResult(options.getIntent(), Activity.RESULT_CANCELED, null);
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 200 times, each step sleeping 10 ms of real time for background threads and
		// running the main looper 10 ms, about two seconds at most; the final assert fails if the
		// condition never held.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			Games.idle(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Answers the gallery with a picture of one colour and saves the crop. */
	static void pickAndCrop(Activity screen, int color) throws Exception {
		Intent pick = shadowOf(screen).getNextStartedActivity();
		// The screen must have asked the gallery with ACTION_PICK; the faked answer is a 400x300
		// PNG of one colour in the cache dir.
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File file = new File(screen.getCacheDir(), "picked.png");
		Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// After the picked file arrives, the screen starts the crop activity; pressing its OK and
		// passing the crop's own result code and intent back completes the flow as the real crop
		// would.
		Intent cropping = shadowOf(screen).getNextStartedActivity();
		CropImage crop = Robolectric.buildActivity(CropImage.class, cropping).setup().get();
		ArrayList<View> ok = new ArrayList<>();
		crop.getWindow().getDecorView().findViewsWithText(ok, "OK", View.FIND_VIEWS_WITH_TEXT);
		ok.get(0).performClick();
		shadowOf(screen).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
	}

	/** The colour a view shows at its top left, outside the card table. */
	static int pixel(View view) {
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		// Reads (5, 5) from a full drawing of the view, a point near the corner that shows the
		// background alone.
		return shot.getPixel(5, 5);
	}

	/** Colours within a JPEG's rounding of each other. */
	static boolean near(int a, int b) {
		// Checks each of the four bytes, blue at shift 0 up to alpha at 24, within 8: for
		// 0xFFFF8000 against 0xFFFC8205 the gaps are 5, 2, 3 and 0, so they are near.
		for (int shift = 0; shift < 32; shift += 8)
			if (Math.abs((a >> shift & 0xFF) - (b >> shift & 0xFF)) > 8)
				return false;
		return true;
	}

	@Test
	public void changedRuleAsksCardOrderAppliesAtOnce() {
		HeartsActivity game = Games.start();
		Preferences options = options(game);
		click(options, "omnibus");
		click(options, "cardsOrder");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // descending
		Games.idle(100);
		back(game, options);
		SolitaireDeckRef hand = game.dealedDecks[3];
		// The new card order is already applied to the hand before the dialog is answered.
		assertTrue(hand._cards.firstElement()._sortingWeight > hand._cards.lastElement()._sortingWeight);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.cantApply), shadowOf(dialog).getMessage());
		assertEquals("Apply later", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		// The rule change is held back until the player chooses.
		assertFalse(game._omnibus);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // New game
		Games.idle(3000);
		assertTrue(game._omnibus);
		assertTrue(hand._cards.firstElement()._sortingWeight > hand._cards.lastElement()._sortingWeight);
	}

	static void edit(PreferenceActivity screen, String key, String text) {
		click(screen, key);
		// The row's dialog is open after click, so its edit field and OK button can be used
		// directly.
		EditTextPreference row = (EditTextPreference) screen.findPreference(key);
		row.getEditText().setText(text);
		((AlertDialog) row.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Games.idle(100);
	}

	@Test
	public void playerNames() {
		HeartsActivity game = Games.start();
		Preferences options = options(game);
		click(options, "ps_names");
		PreferencesPlayersNames names = next(options, PreferencesPlayersNames.class);
		edit(names, "playerName", "Alexander the Great");
		edit(names, "westName", "Christopher");
		edit(names, "northName", "");
		// An empty name falls back to the default title, while a set name becomes the row's title.
		assertEquals("Christopher", names.findPreference("westName").getTitle());
		assertEquals("North", names.findPreference("northName").getTitle());
		back(game, options);
		assertEquals("Alexander the Great", ((TextView) game.findViewById(R.id.player_name)).getText());
		// The west label shows only the first eight characters of Christopher, while the player's
		// 19-character name is shown whole.
		assertEquals("Christop", ((TextView) game.findViewById(R.id.west_name)).getText());
		assertEquals("North", ((TextView) game.findViewById(R.id.north_name)).getText());
	}

	/**
	 * Options, then player names, then the east player's avatar screen, each built from the intent
	 * its parent started.
	 */
	static PreferencesPlayersAvatars eastAvatar(Preferences options) {
		click(options, "ps_names");
		PreferencesPlayersNames names = next(options, PreferencesPlayersNames.class);
		click(names, "ps_eastAvatar");
		return next(names, PreferencesPlayersAvatars.class);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void avatarFromGalleryOrStock() throws Exception {
		HeartsActivity game = Games.start();
		Preferences options = options(game);
		PreferencesPlayersAvatars avatars = eastAvatar(options);
		click(avatars, "userAvatarCustom");
		pickAndCrop(avatars, Color.BLUE);
		// The crop is stored as a file in the app's files dir, which the game then loads.
		assertTrue(game.getFileStreamPath("customAvatar2.png").exists());
		back(game, options);
		ImageView east = game.findViewById(R.id.east_image);
		// The avatar is set from a background thread, so the test waits until the drawable is a
		// bitmap that is blue at (20, 20).
		await(() -> east.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) east.getDrawable()).getBitmap().getPixel(20, 20) == Color.BLUE);
		assertEquals(Color.TRANSPARENT, ((BitmapDrawable) east.getDrawable()).getBitmap().getPixel(0, 0)); // round

		options = options(game);
		click(eastAvatar(options), "userAvatarDef");
		back(game, options);
		// The default choice swaps the picture back to the stock drawable resource.
		await(() -> shadowOf(east.getDrawable()).getCreatedFromResId() == R.drawable.player3noborder);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void backgroundPictureColourOrStock() throws Exception {
		HeartsActivity game = Games.start();
		// Read before any change so the stock background can be recognised at the end.
		int stock = pixel(game.gameLayout);
		Preferences options = options(game);
		click(options, "backGround");
		BackgroundSettings background = next(options, BackgroundSettings.class);
		click(background, "backgroundCustom");
		pickAndCrop(background, 0xFFFF8000);
		back(game, options);
		await(() -> near(pixel(game.gameLayout), 0xFFFF8000));

		options = options(game);
		click(options, "backGround");
		background = next(options, BackgroundSettings.class);
		click(background, "backgroundOff");
		ColorPickerActivity picker = next(background, ColorPickerActivity.class);
		View ring = ((ViewGroup) picker.findViewById(R.id.ring)).getChildAt(0);
		// Touches the ring's first child 5 px inside its right edge at half height; with the seek
		// bar at 255 the asserted result is pure red.
		ring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, ring.getWidth() - 5, ring.getHeight() / 2, 0));
		((SeekBar) picker.findViewById(R.id.seek)).setProgress(255);
		picker.findViewById(R.id.ok).performClick();
		back(game, options);
		await(() -> pixel(game.gameLayout) == Color.RED);

		options = options(game);
		click(options, "backGround");
		BackgroundSettings stockScreen = next(options, BackgroundSettings.class);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(game);
		// Stored black is set after the screen is built, so OK in the picker without any touch
		// must keep it.
		prefs.edit().putInt("backGroundColor", Color.BLACK).commit(); // OK keeps a stored black
		click(stockScreen, "backgroundOff");
		next(stockScreen, ColorPickerActivity.class).findViewById(R.id.ok).performClick();
		assertEquals(Color.BLACK, prefs.getInt("backGroundColor", 0));
		click(stockScreen, "backgroundOn");
		// The screen is disabled while the stock background is being prepared and enabled again
		// when done.
		await(() -> stockScreen.getPreferenceScreen().isEnabled());
		back(game, options);
		// Back on the table the pixel must match the reading taken before any change, within
		// rounding.
		await(() -> near(pixel(game.gameLayout), stock));
	}

	/** A device short of memory: no bitmap can be resized. */
	@Implements(MyBitmap.class)
	public static class NoMemory {
		@Implementation
		protected static Bitmap resizeBitmap(Bitmap bitmap, float top, float right, float scale) {
			return null;
		}
	}

	@Test
	@Config(shadows = NoMemory.class)
	public void stockBackgroundWithoutMemoryFreesTheScreen() throws Exception {
		BackgroundSettings screen = Robolectric.buildActivity(BackgroundSettings.class).setup().get();
		click(screen, "backgroundOn");
		// Even when resizing fails, choosing stock must re-enable the screen and clear the static
		// busy flag.
		await(() -> screen.getPreferenceScreen().isEnabled() && !BackgroundSettings.busy);
	}

	@Test
	public void cardSet() {
		HeartsActivity game = Games.start();
		Preferences options = options(game);
		click(options, "cardset");
		CardsetSettings sets = next(options, CardsetSettings.class);
		RecyclerView grid = sets.findViewById(R.id.recycler_view);
		// Three card sets are offered; the selected one has a gray background and the others a
		// transparent one.
		assertEquals(3, grid.getAdapter().getItemCount());
		assertEquals(Color.GRAY, ((ColorDrawable) grid.getChildAt(0).getBackground()).getColor());
		grid.getChildAt(2).performClick();
		Games.idle(100);
		assertEquals(Color.GRAY, ((ColorDrawable) grid.getChildAt(2).getBackground()).getColor());
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) grid.getChildAt(0).getBackground()).getColor());
		back(game, options);
		// The chosen set replaces the game's id table with one of the five shown tables.
		assertTrue(Arrays.asList(D.cardsIds2_0, D.cardsIds2_2, D.cardsIds2_4, D.cardsIds2_6, D.cardsIds2_7).contains(game.cardsIds));
		SolitaireCardRef card = game.dealedDecks[3]._cards.get(0);
		// The bitmap for a hand card, indexed [value][suit], must come from the id the new table
		// holds at the same place.
		assertEquals(game.cardsIds[card._value][card._suit], shadowOf(CardGameActivity.cardsRef[card._value][card._suit]).getCreatedFromResId());
	}

	@Test
	@Config(qualifiers = "w400dp-h800dp-port-hdpi")
	public void cardSetOnATallNarrowScreen() {
		HeartsActivity game = Games.start();
		Preferences options = options(game);
		click(options, "cardset");
		RecyclerView grid = next(options, CardsetSettings.class).findViewById(R.id.recycler_view);
		// The same three sets must be offered on a tall portrait screen.
		assertEquals(3, grid.getAdapter().getItemCount());
	}

	@Test
	public void onlyRuleChangesAskForANewGame() {
		HeartsActivity game = Games.start();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(game);
		// The first six entries are rule changes that should ask for a new game; the rest must
		// apply without a dialog.
		Object[][] changes = {{"omnibus", true}, {"queenBreaks", true}, {"aceLowest", true}, {"moonType", "1"},
				{"endScore", "2"}, {"exchangeType", "1"}, {"cardsOrder", "0"}, {"cardset", "1"}, {"animationOn", false},
				{"soundOn", false}, {"touchControl", true}, {"gameRulesHints", false}, {"westName", "Bob"}};
		for (int i = 0; i < changes.length; i++) {
			String key = (String) changes[i][0];
			SharedPreferences.Editor change = prefs.edit();
			if (changes[i][1] instanceof Boolean)
				change.putBoolean(key, (Boolean) changes[i][1]).commit();
			else
				change.putString(key, (String) changes[i][1]).commit();
			game.updatePreferences();
			Dialog asked = ShadowDialog.getLatestDialog();
			// The key is the message, so a failure names the option that behaved wrongly.
			assertEquals(key, i < 6, asked != null && asked.isShowing());
			if (asked != null)
				asked.dismiss();
			// Removing the key returns it to its default before the next change is tested.
			prefs.edit().remove(key).commit();
		}
	}

	@Test
	public void help() throws Exception {
		HeartsActivity game = Games.start();
		Preferences options = options(game);
		click(options, "Help");
		Help help = next(options, Help.class);
		// Help loads the English index from the app's assets, and opening that asset throws if the
		// page is not packaged.
		assertEquals("file:///android_asset/en/index.htm", shadowOf((WebView) help.findViewById(R.id.view)).getLastLoadedUrl());
		help.getAssets().open("en/index.htm").close();
	}
}
