package com.quameto.android.hearts;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.igcmobile.android.hearts.R;

/**
 * Games played and won for each rule variant, as CardGameActivity.updatePlayerStats counts them in
 * the default shared preferences. In the keys statTotalXY and statWinXY, X is 1 with omnibus and
 * Y is 1 when the queen breaks hearts.
 */
public class StatisticTable extends Activity {
    private static final String[] RULES = { "00", "01", "10", "11" };
    private static final int[] RULE_NAMES = { R.string.statStandard, R.string.statQueenBreaks,
            R.string.statOmnibus, R.string.statBoth };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        TableLayout table = new TableLayout(this);
        table.setStretchAllColumns(true);
        table.setGravity(Gravity.CENTER_VERTICAL);
        table.addView(createRow("", getString(R.string.statPlayed), getString(R.string.statWon)));
        for (int i = 0; i < RULES.length; i++) {
            table.addView(createRow(getString(RULE_NAMES[i]),
                    Integer.toString(prefs.getInt("statTotal" + RULES[i], 0)),
                    Integer.toString(prefs.getInt("statWin" + RULES[i], 0))));
        }

        Button buttonOK = new Button(this);
        buttonOK.setText(R.string.okBut);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { finish(); }
        });
        table.addView(buttonOK);

        setContentView(table);
    }

    private TableRow createRow(String... texts) {
        TableRow row = new TableRow(this);
        for (String text : texts) {
            TextView cell = new TextView(this);
            TextViewCompat.setTextAppearance(cell, R.style.StatTableMainText);
            cell.setGravity(Gravity.CENTER);
            cell.setText(text);
            row.addView(cell);
        }
        return row;
    }
}
