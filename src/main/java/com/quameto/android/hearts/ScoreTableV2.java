/*
 * Shows a per-hand score table for four players, read from the default shared preferences.
 * onCreate sizes the header text and the OK button from the screen, then showTable shows a
 * progress wheel, blocks the Back key and posts fillTable to the main-thread handler. fillTable
 * reads names, per-hand scores and totals (getResults), builds one TableRow per hand plus a blank
 * row and a totals row (displayResults), re-enables Back, hides the wheel and posts a delayed
 * scroll to the bottom. onPause drops pending runnables, and onResume posts the fill again if it
 * has not finished.
 */
package com.quameto.android.hearts;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.TextViewCompat;

import com.igcmobile.android.hearts.R;

import java.util.Locale;
import java.util.Vector;

public class ScoreTableV2 extends Activity {
    /**
     * Cell text size in raw pixels. tuneLayout sets it, and the headers and every cell made by
     * createColumnText use it.
     */
    private float textSizeTable;
    SharedPreferences prefs;
    Button buttonOK;
    Handler handler = new Handler();
    /**
     * Index order used everywhere: 0 human, 1 West, 2 North, 3 East, as getResults fills it.
     */
    String[] names = { null, null, null, null};
    /**
     * Totals in the same index order as names, read from keys Total0 to Total3.
     */
    int[] total = { 0, 0, 0, 0 };
    /**
     * Each entry is {hand number, East, human, West, North} as strings, which is the on-screen
     * column order.
     */
    Vector<String[]> scoresVector = new Vector<>();
    /**
     * False from showTable until fillTable ends. While false, Back is swallowed and onResume
     * reposts the fill.
     */
    boolean _isBackKeyEnabled;
    View progressWheel;
    ScrollView scrollView;
    TableLayout scoresTable;

    /**
     * Wraps fillTable so the same instance can be posted and later removed from the handler queue.
     */
    private final Runnable _fillTable = new Runnable() {
        public void run() {
            fillTable();
        }
    };

    /**
     * Wraps the scroll so fillTable and onPause can cancel a pending one by identity.
     */
    private final Runnable _scrollBottom = new Runnable() {
        public void run() {
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scoretablev2);

        buttonOK = findViewById(R.id.buttonOK);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { closeActivity(); }
        });

        ConstraintLayout layout = findViewById(R.id.scoretableLayoutV2);
        layout.willNotCacheDrawing();

        progressWheel = findViewById(R.id.progressWheel);
        scoresTable = findViewById(R.id.tableContent);
        scrollView = findViewById(R.id.scrollView);

        // Must run before the posted fill so that createColumnText reads a computed textSizeTable
        // rather than 0.
        tuneLayout();

        // Assigned before showTable because the fill reads every value from prefs.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        showTable();
    }


    @Override
    protected void onPause() {
        // Removing both runnables keeps a fill or scroll from running while paused. onResume
        // reposts the fill if it had not completed.
        handler.removeCallbacks(_fillTable);
        handler.removeCallbacks(_scrollBottom);

        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A fill that onPause took off the queue is posted again.
        if (!_isBackKeyEnabled) {
            // Removing first keeps at most one fill queued. After onCreate posts it, onResume runs
            // before the handler does, so without this removal the table would be filled twice.
            handler.removeCallbacks(_fillTable);
            handler.post(_fillTable);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumes Back while the table is being built, so the activity cannot be closed
            // mid-fill.
            if (!_isBackKeyEnabled)
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Applies a size in raw pixels. An id with no view in this layout is skipped silently.
     */
    private void setAdaptiveTextSizeTextView(int tvID, float textSize) {
        TextView target = findViewById(tvID);
        if (target == null)
            return;

        target.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Установка размера шрифта заголовков таблицы и кнопки "Закрыть".
     */
    private void tuneLayout() {
        DisplayMetrics dm = new DisplayMetrics();
        // Width in pixels drives the table text at 10 px per 320 px of width. For example, 1080 px
        // wide gives 1080 / 320 * 10 = 33.75 px.
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // scoretable text
        textSizeTable = dm.widthPixels / 320f * 10f;
        int[] tvIDs = new int[] {
                R.id.tableHeaderHand,
                R.id.tableHeaderPlayer,
                R.id.tableHeaderWest,
                R.id.tableHeaderNorth,
                R.id.tableHeaderEast
        };
        for (int i = 0; i < tvIDs.length; i++) {
            setAdaptiveTextSizeTextView(tvIDs[i], textSizeTable);
        }

        // OK button
        float textSizeOkB = Math.min(dm.widthPixels, dm.heightPixels) / 320f * 16f;
        // The OK button uses the shorter side so its size does not change with orientation. For
        // 1080x1920 it is 54 px, with padding round(10.8) = 11 horizontally and round(13.5) = 14
        // vertically.
        Button okb = findViewById(R.id.buttonOK);
        int hOkPadding = Math.round(textSizeOkB * 0.2f);
        int vOkPadding = Math.round(textSizeOkB * 0.25f);

        okb.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeOkB);
        okb.setPadding(hOkPadding,vOkPadding,hOkPadding,vOkPadding);

    }







    /**
     * Entry point of the fill sequence. Back stays blocked until fillTable sets the flag again.
     */
    private void showTable() {
        progressWheel.setVisibility(View.VISIBLE);
        _isBackKeyEnabled = false;

        handler.post(_fillTable);
    }


    /**
     * Runs on the handler after onCreate returns. Each call appends to scoresVector and to the
     * table rather than replacing them.
     */
    private void fillTable() {
        getResults();
        displayResults();

        _isBackKeyEnabled = true;
        progressWheel.setVisibility(View.GONE);

        // Scroll down a bit later (when the table is filled and calculated)
        handler.removeCallbacks(_scrollBottom);
        // The 100 ms delay lets the new rows be laid out before fullScroll measures the content.
        // Removing first leaves only one scroll pending.
        handler.postDelayed(_scrollBottom, 100);
    }


    /**
     * turnIndex counts from 1 but keys count from 0, so turnIndex 3 reads Score0Turn2 through
     * Score3Turn2. A missing key yields 0.
     */
    void addScoresToVector(int turnIndex) {
        int scoreHuman = prefs.getInt("Score" + Integer.toString(0) + "Turn" + Integer.toString(turnIndex - 1), 0);
        int scoreWest = prefs.getInt("Score" + Integer.toString(1) + "Turn" + Integer.toString(turnIndex - 1), 0);
        int scoreNorth = prefs.getInt("Score" + Integer.toString(2) + "Turn" + Integer.toString(turnIndex - 1), 0);
        int scoreEast = prefs.getInt("Score" + Integer.toString(3) + "Turn" + Integer.toString(turnIndex - 1), 0);

        scoresVector.add(new String[]{Integer.toString(turnIndex), Integer.toString(scoreEast),
                Integer.toString(scoreHuman), Integer.toString(scoreWest), Integer.toString(scoreNorth)});
    }


    void getScoresByTurns() {
        int turns, i;

        // A default of 1 means one all-zero row appears when nothing was saved. Zero or a negative
        // count adds no rows.
        turns = prefs.getInt("Turns", 1);
        for (i = 1; i <= turns; i++) {
            addScoresToVector(i);
        }
    }


    private void getResults() {
        // Names
        names[0] = prefs.getString(getString(R.string.prefsUserName), getString(R.string.pref_NameHumanDef));
        names[1] = prefs.getString(getString(R.string.prefsWestName), getString(R.string.pref_NameWestDef));
        names[2] = prefs.getString(getString(R.string.prefsNorthName), getString(R.string.pref_NameNorthDef));
        names[3] = prefs.getString(getString(R.string.prefsEastName), getString(R.string.pref_NameEastDef));

        // Appends one entry per hand to scoresVector.
        getScoresByTurns();

        // Total scores
        for (int i = 0; i < 4; i++) {
            // Locale.US keeps the key digits ASCII whatever the device locale.
            total[i] = prefs.getInt(String.format(Locale.US, "Total%d", i), 0);
        }
    }


    /**
     * Parameter order is column order. Widths are 12% for the hand column and 20% for each player,
     * 92% of CardGameActivity.SCREEN_WIDTH in total. A null argument simply leaves that cell out
     * of the row.
     */
    void createTableRow(TextView textTurn, TextView textEast, TextView textHuman, TextView textWest, TextView textNorth) {
        TableRow row = new TableRow(this);

        if (textTurn != null) {
            textTurn.setGravity(Gravity.CENTER);
            textTurn.setMinimumWidth((int)(CardGameActivity.SCREEN_WIDTH * 0.12));
            textTurn.setMaxWidth((int)(CardGameActivity.SCREEN_WIDTH * 0.12));
            row.addView(textTurn);
        }

        if (textEast != null) {
            textEast.setGravity(Gravity.CENTER);
            textEast.setMinimumWidth((int)(CardGameActivity.SCREEN_WIDTH * 0.20));
            textEast.setMaxWidth((int)(CardGameActivity.SCREEN_WIDTH * 0.20));
            row.addView(textEast);
        }

        if (textHuman != null) {
            textHuman.setGravity(Gravity.CENTER);
            textHuman.setMinimumWidth((int)(CardGameActivity.SCREEN_WIDTH * 0.20));
            textHuman.setMaxWidth((int)(CardGameActivity.SCREEN_WIDTH * 0.20));
            row.addView(textHuman);
        }

        if (textWest != null) {
            textWest.setGravity(Gravity.CENTER);
            textWest.setMinimumWidth((int)(CardGameActivity.SCREEN_WIDTH * 0.20));
            textWest.setMaxWidth((int)(CardGameActivity.SCREEN_WIDTH * 0.20));
            row.addView(textWest);
        }

        if (textNorth != null) {
            textNorth.setGravity(Gravity.CENTER);
            textNorth.setMinimumWidth((int)(CardGameActivity.SCREEN_WIDTH * 0.20));
            textNorth.setMaxWidth((int)(CardGameActivity.SCREEN_WIDTH * 0.20));
            row.addView(textNorth);
        }

        scoresTable.addView(row);
    }

    /**
     * Each cell needs its own TextView. The size is set after the style so textSizeTable overrides
     * the style's size.
     */
    TextView createColumnText(String text) {
        TextView result = new TextView(this);
        result.setText(text);
        TextViewCompat.setTextAppearance(result, R.style.StatTableMainText);
        result.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeTable);

        return result;
    }

    private void displayPlayerName(int playerNo,int textViewId){
        TextView tv = findViewById(textViewId);
        tv.setText(D.normalizePlayerName(names[playerNo]));
    }

    private void displayResults() {
        // Header cells receive names[0] to names[3], matching the human, West, North and East
        // columns.
        displayPlayerName(0, R.id.tableHeaderPlayer);
        displayPlayerName(1,R.id.tableHeaderWest);
        displayPlayerName(2,R.id.tableHeaderNorth);
        displayPlayerName(3,R.id.tableHeaderEast);

        int rows = scoresVector.size();

        // With no hands, nothing is added under the headers, not even the blank or totals rows.
        if (rows > 0) {
            for (int i = 0; i < rows; i++) {
                String[] row = scoresVector.elementAt(i);

                // создаем поля строки таблицы (для каждой строки свои поля, иначе не
                // отображается корректно)
                TextView columnTurn = createColumnText(row[0]);
                TextView columnEast = createColumnText(row[1]);
                TextView columnHuman = createColumnText(row[2]);
                TextView columnWest = createColumnText(row[3]);
                TextView columnNorth = createColumnText(row[4]);

                createTableRow(columnTurn, columnEast, columnHuman, columnWest, columnNorth);
            }

            // Empty line before total results
            TextView emptyTurn = createColumnText("");
            TextView emptyHuman = createColumnText("");
            TextView emptyWest = createColumnText("");
            TextView emptyNorth = createColumnText("");
            TextView emptyEast = createColumnText("");
            createTableRow(emptyTurn, emptyEast, emptyHuman, emptyWest, emptyNorth);

            // Total results
            TextView sumTurn = createColumnText(getString(R.string.gameover_sum));
            // Label goes in the hand column. Totals are then passed in East, human, West, North
            // order to line up with the score rows.
            TextView sumHuman = createColumnText(String.format("%d", total[0]));
            TextView sumWest = createColumnText(String.format("%d", total[1]));
            TextView sumNorth = createColumnText(String.format("%d", total[2]));
            TextView sumEast = createColumnText(String.format("%d", total[3]));
            createTableRow(sumTurn, sumEast, sumHuman, sumWest, sumNorth);
        }
    }







    /**
     * Also reached from the OK button, which works even while the fill is pending, unlike Back.
     */
    private void closeActivity() {
        finish();
    }

}
