/*
 * Holds app-wide values that other code reads through static fields and calls with no instance:
 * run-time flags taken from BuildConfig.IsAdware, one shared empty SolitaireCardRef, a delay
 * value, a string resource id, and a helper that caps a player name at eight characters. Most of
 * the class is fifteen tables of drawable resource ids, named cardsIds followed by a prefix of 0,
 * 1 or 2 and a suffix of 0, 2, 4, 6 or 7. Every table has 13 rows of 4 ids, so each covers the 52
 * drawables of its set. Tables fill row by row in one of two orders, sequential or interleaved,
 * and a caller must use the table's own order to land on the intended drawable. All fields are
 * filled once when the class is first used, and there is no setup call to make first.
 */
package com.quameto.android.hearts;

import com.igcmobile.android.hearts.R;

/**
 * Declared final, so no subclass can add to or shadow these members. Every member is static, so
 * callers use D.NAME directly and never need an instance.
 */
public final class D {
    /**
     * Computed once, at class initialisation, as the negation of the build flag, so it starts true
     * exactly when IsAdware is false. It is public and not final, so any code can reassign it
     * later, and from then on it no longer follows the build flag.
     */
    public static boolean PAID = !BuildConfig.IsAdware;
    /**
     * Uses the same expression as PAID, so both fields start with the same value, but they are
     * separate variables. Assigning one leaves the other unchanged, so code that expects them to
     * agree must set both.
     */
    public static boolean GDPR_FIREBASE_RESTRICTION = !BuildConfig.IsAdware;
    /**
     * Starts false in every build, whatever IsAdware is, and becomes true only if other code
     * assigns it.
     */
    public static boolean GDPR_REQUEST_NEED = false;

    /**
     * One instance, built with the no-argument constructor and shared by every reader of this
     * field. The final keyword fixes only the reference, so any change made to the object's own
     * state through this field is seen by every other user of EMPTY_BASE_REF.
     */
    public static final SolitaireCardRef EMPTY_BASE_REF = new SolitaireCardRef();

    /**
     * Starts at 5000 and is public and mutable, so the value in force is whatever was assigned
     * last. Its unit and meaning are set by the code that reads it, and none of that code is in
     * this class.
     */
    public static int buttonDelay = 5000;

    /**
     * Holds the generated integer id of a string resource, not the string itself. To get the text,
     * pass it to Context.getString or Resources.getString. The field is not final, so it can be
     * pointed at another resource id at run time.
     */
    public static int PROFILE = R.string.adwhirlApplicationId;

    /**
     * The cap on name length that normalizePlayerName reads. It is private and static but not
     * final, so a change made from inside this class would alter every later result of that
     * method.
     */
    private static int AIPLAYERNAME_MAXLENGTH = 8;

    /**
     * Returns the first AIPLAYERNAME_MAXLENGTH characters of name, or the whole name when it is
     * already that short. A null name throws NullPointerException at name.length(), and an empty
     * name returns an empty string.
     */
    public static String normalizePlayerName(String name) {
        // Picks the smaller of the length and the cap, which gives the same result as Math.min.
        // For "Alexandra" (9 chars) the cap of 8 wins, and for "Bob" (3 chars) the length 3 is
        // kept.
        int nameLength = name.length() > AIPLAYERNAME_MAXLENGTH ? AIPLAYERNAME_MAXLENGTH : name.length();
        // The end index is never above name.length(), so substring cannot throw here. "Alexandra"
        // becomes "Alexandr" and "Bob" comes back as "Bob". Lengths count UTF-16 code units, so a
        // character outside the Basic Multilingual Plane counts as two.
        return name.substring(0, nameLength);
    }

    /**
     * Sequential order: row r holds drawables 4r to 4r+3, so the drawable number equals 4*row +
     * column. For example, cardsIds0_0[2][1] is cards0_0_9, since 4*2 + 1 = 9. There are 13 rows
     * of 4 entries, so row indices run 0 to 12 and column indices 0 to 3. Any index outside those
     * ranges throws ArrayIndexOutOfBoundsException. The final keyword fixes the outer reference
     * only, so any code can still overwrite an entry.
     */
    public static final int[][] cardsIds0_0 = {
            { R.drawable.cards0_0_0, R.drawable.cards0_0_1, R.drawable.cards0_0_2, R.drawable.cards0_0_3 },
            { R.drawable.cards0_0_4, R.drawable.cards0_0_5, R.drawable.cards0_0_6, R.drawable.cards0_0_7 },
            { R.drawable.cards0_0_8, R.drawable.cards0_0_9, R.drawable.cards0_0_10, R.drawable.cards0_0_11 },
            { R.drawable.cards0_0_12, R.drawable.cards0_0_13, R.drawable.cards0_0_14, R.drawable.cards0_0_15 },
            { R.drawable.cards0_0_16, R.drawable.cards0_0_17, R.drawable.cards0_0_18, R.drawable.cards0_0_19 },
            { R.drawable.cards0_0_20, R.drawable.cards0_0_21, R.drawable.cards0_0_22, R.drawable.cards0_0_23 },
            { R.drawable.cards0_0_24, R.drawable.cards0_0_25, R.drawable.cards0_0_26, R.drawable.cards0_0_27 },
            { R.drawable.cards0_0_28, R.drawable.cards0_0_29, R.drawable.cards0_0_30, R.drawable.cards0_0_31 },
            { R.drawable.cards0_0_32, R.drawable.cards0_0_33, R.drawable.cards0_0_34, R.drawable.cards0_0_35 },
            { R.drawable.cards0_0_36, R.drawable.cards0_0_37, R.drawable.cards0_0_38, R.drawable.cards0_0_39 },
            { R.drawable.cards0_0_40, R.drawable.cards0_0_41, R.drawable.cards0_0_42, R.drawable.cards0_0_43 },
            { R.drawable.cards0_0_44, R.drawable.cards0_0_45, R.drawable.cards0_0_46, R.drawable.cards0_0_47 },
            { R.drawable.cards0_0_48, R.drawable.cards0_0_49, R.drawable.cards0_0_50, R.drawable.cards0_0_51 }
    };

    /**
     * Same sequential layout as cardsIds0_0, so cardsIds0_2[r][c] is cards0_2_(4r+c). For example,
     * [12][3] is cards0_2_51, the last drawable in the set.
     */
    public static final int[][] cardsIds0_2 = {
            { R.drawable.cards0_2_0, R.drawable.cards0_2_1, R.drawable.cards0_2_2, R.drawable.cards0_2_3 },
            { R.drawable.cards0_2_4, R.drawable.cards0_2_5, R.drawable.cards0_2_6, R.drawable.cards0_2_7 },
            { R.drawable.cards0_2_8, R.drawable.cards0_2_9, R.drawable.cards0_2_10, R.drawable.cards0_2_11 },
            { R.drawable.cards0_2_12, R.drawable.cards0_2_13, R.drawable.cards0_2_14, R.drawable.cards0_2_15 },
            { R.drawable.cards0_2_16, R.drawable.cards0_2_17, R.drawable.cards0_2_18, R.drawable.cards0_2_19 },
            { R.drawable.cards0_2_20, R.drawable.cards0_2_21, R.drawable.cards0_2_22, R.drawable.cards0_2_23 },
            { R.drawable.cards0_2_24, R.drawable.cards0_2_25, R.drawable.cards0_2_26, R.drawable.cards0_2_27 },
            { R.drawable.cards0_2_28, R.drawable.cards0_2_29, R.drawable.cards0_2_30, R.drawable.cards0_2_31 },
            { R.drawable.cards0_2_32, R.drawable.cards0_2_33, R.drawable.cards0_2_34, R.drawable.cards0_2_35 },
            { R.drawable.cards0_2_36, R.drawable.cards0_2_37, R.drawable.cards0_2_38, R.drawable.cards0_2_39 },
            { R.drawable.cards0_2_40, R.drawable.cards0_2_41, R.drawable.cards0_2_42, R.drawable.cards0_2_43 },
            { R.drawable.cards0_2_44, R.drawable.cards0_2_45, R.drawable.cards0_2_46, R.drawable.cards0_2_47 },
            { R.drawable.cards0_2_48, R.drawable.cards0_2_49, R.drawable.cards0_2_50, R.drawable.cards0_2_51 }
    };

    /**
     * Also sequential: cardsIds0_4[r][c] is cards0_4_(4r+c), so [5][0] is cards0_4_20. Arithmetic
     * written for this table carries over to the other sequential tables unchanged.
     */
    public static final int[][] cardsIds0_4= {
            { R.drawable.cards0_4_0, R.drawable.cards0_4_1, R.drawable.cards0_4_2, R.drawable.cards0_4_3 },
            { R.drawable.cards0_4_4, R.drawable.cards0_4_5, R.drawable.cards0_4_6, R.drawable.cards0_4_7 },
            { R.drawable.cards0_4_8, R.drawable.cards0_4_9, R.drawable.cards0_4_10, R.drawable.cards0_4_11 },
            { R.drawable.cards0_4_12, R.drawable.cards0_4_13, R.drawable.cards0_4_14, R.drawable.cards0_4_15 },
            { R.drawable.cards0_4_16, R.drawable.cards0_4_17, R.drawable.cards0_4_18, R.drawable.cards0_4_19 },
            { R.drawable.cards0_4_20, R.drawable.cards0_4_21, R.drawable.cards0_4_22, R.drawable.cards0_4_23 },
            { R.drawable.cards0_4_24, R.drawable.cards0_4_25, R.drawable.cards0_4_26, R.drawable.cards0_4_27 },
            { R.drawable.cards0_4_28, R.drawable.cards0_4_29, R.drawable.cards0_4_30, R.drawable.cards0_4_31 },
            { R.drawable.cards0_4_32, R.drawable.cards0_4_33, R.drawable.cards0_4_34, R.drawable.cards0_4_35 },
            { R.drawable.cards0_4_36, R.drawable.cards0_4_37, R.drawable.cards0_4_38, R.drawable.cards0_4_39 },
            { R.drawable.cards0_4_40, R.drawable.cards0_4_41, R.drawable.cards0_4_42, R.drawable.cards0_4_43 },
            { R.drawable.cards0_4_44, R.drawable.cards0_4_45, R.drawable.cards0_4_46, R.drawable.cards0_4_47 },
            { R.drawable.cards0_4_48, R.drawable.cards0_4_49, R.drawable.cards0_4_50, R.drawable.cards0_4_51 }
    };

    /**
     * Interleaved order: rows 0 to 6 start at drawable 8r, and rows 7 to 12 start at 8(r-7)+4,
     * with the column added to either start. For example, [3][2] is cards0_6_26 (8*3 + 2), and
     * [8][2] is cards0_6_14 (8*1 + 4 + 2). Applying the sequential formula 4r+c here would give 14
     * for [3][2] and pick the wrong drawable. The trailing comma after the last row adds no row,
     * so the table still has 13.
     */
    public static final int[][] cardsIds0_6 = {
            { R.drawable.cards0_6_0, R.drawable.cards0_6_1, R.drawable.cards0_6_2, R.drawable.cards0_6_3 },
            { R.drawable.cards0_6_8, R.drawable.cards0_6_9, R.drawable.cards0_6_10, R.drawable.cards0_6_11 },
            { R.drawable.cards0_6_16, R.drawable.cards0_6_17, R.drawable.cards0_6_18, R.drawable.cards0_6_19 },
            { R.drawable.cards0_6_24, R.drawable.cards0_6_25, R.drawable.cards0_6_26, R.drawable.cards0_6_27 },
            { R.drawable.cards0_6_32, R.drawable.cards0_6_33, R.drawable.cards0_6_34, R.drawable.cards0_6_35 },
            { R.drawable.cards0_6_40, R.drawable.cards0_6_41, R.drawable.cards0_6_42, R.drawable.cards0_6_43 },
            { R.drawable.cards0_6_48, R.drawable.cards0_6_49, R.drawable.cards0_6_50, R.drawable.cards0_6_51 },
            { R.drawable.cards0_6_4, R.drawable.cards0_6_5, R.drawable.cards0_6_6, R.drawable.cards0_6_7 },
            { R.drawable.cards0_6_12, R.drawable.cards0_6_13, R.drawable.cards0_6_14, R.drawable.cards0_6_15 },
            { R.drawable.cards0_6_20, R.drawable.cards0_6_21, R.drawable.cards0_6_22, R.drawable.cards0_6_23 },
            { R.drawable.cards0_6_28, R.drawable.cards0_6_29, R.drawable.cards0_6_30, R.drawable.cards0_6_31 },
            { R.drawable.cards0_6_36, R.drawable.cards0_6_37, R.drawable.cards0_6_38, R.drawable.cards0_6_39 },
            { R.drawable.cards0_6_44, R.drawable.cards0_6_45, R.drawable.cards0_6_46, R.drawable.cards0_6_47 },
    };

    /**
     * Uses the same interleaved layout as cardsIds0_6. Row 6 ends at cards0_7_51, and row 7 starts
     * back at cards0_7_4. For example, [12][0] is cards0_7_44, from 8*(12-7) + 4.
     */
    public static final int[][] cardsIds0_7 = {
            { R.drawable.cards0_7_0, R.drawable.cards0_7_1, R.drawable.cards0_7_2, R.drawable.cards0_7_3 },
            { R.drawable.cards0_7_8, R.drawable.cards0_7_9, R.drawable.cards0_7_10, R.drawable.cards0_7_11 },
            { R.drawable.cards0_7_16, R.drawable.cards0_7_17, R.drawable.cards0_7_18, R.drawable.cards0_7_19 },
            { R.drawable.cards0_7_24, R.drawable.cards0_7_25, R.drawable.cards0_7_26, R.drawable.cards0_7_27 },
            { R.drawable.cards0_7_32, R.drawable.cards0_7_33, R.drawable.cards0_7_34, R.drawable.cards0_7_35 },
            { R.drawable.cards0_7_40, R.drawable.cards0_7_41, R.drawable.cards0_7_42, R.drawable.cards0_7_43 },
            { R.drawable.cards0_7_48, R.drawable.cards0_7_49, R.drawable.cards0_7_50, R.drawable.cards0_7_51 },
            { R.drawable.cards0_7_4, R.drawable.cards0_7_5, R.drawable.cards0_7_6, R.drawable.cards0_7_7 },
            { R.drawable.cards0_7_12, R.drawable.cards0_7_13, R.drawable.cards0_7_14, R.drawable.cards0_7_15 },
            { R.drawable.cards0_7_20, R.drawable.cards0_7_21, R.drawable.cards0_7_22, R.drawable.cards0_7_23 },
            { R.drawable.cards0_7_28, R.drawable.cards0_7_29, R.drawable.cards0_7_30, R.drawable.cards0_7_31 },
            { R.drawable.cards0_7_36, R.drawable.cards0_7_37, R.drawable.cards0_7_38, R.drawable.cards0_7_39 },
            { R.drawable.cards0_7_44, R.drawable.cards0_7_45, R.drawable.cards0_7_46, R.drawable.cards0_7_47 },
    };

    /**
     * Sequential like cardsIds0_0: cardsIds1_0[r][c] is cards1_0_(4r+c). Unlike prefix 0, every
     * table with prefix 1 uses this order, including suffixes 6 and 7.
     */
    public static final int[][] cardsIds1_0 = {
            { R.drawable.cards1_0_0, R.drawable.cards1_0_1, R.drawable.cards1_0_2, R.drawable.cards1_0_3 },
            { R.drawable.cards1_0_4, R.drawable.cards1_0_5, R.drawable.cards1_0_6, R.drawable.cards1_0_7 },
            { R.drawable.cards1_0_8, R.drawable.cards1_0_9, R.drawable.cards1_0_10, R.drawable.cards1_0_11 },
            { R.drawable.cards1_0_12, R.drawable.cards1_0_13, R.drawable.cards1_0_14, R.drawable.cards1_0_15 },
            { R.drawable.cards1_0_16, R.drawable.cards1_0_17, R.drawable.cards1_0_18, R.drawable.cards1_0_19 },
            { R.drawable.cards1_0_20, R.drawable.cards1_0_21, R.drawable.cards1_0_22, R.drawable.cards1_0_23 },
            { R.drawable.cards1_0_24, R.drawable.cards1_0_25, R.drawable.cards1_0_26, R.drawable.cards1_0_27 },
            { R.drawable.cards1_0_28, R.drawable.cards1_0_29, R.drawable.cards1_0_30, R.drawable.cards1_0_31 },
            { R.drawable.cards1_0_32, R.drawable.cards1_0_33, R.drawable.cards1_0_34, R.drawable.cards1_0_35 },
            { R.drawable.cards1_0_36, R.drawable.cards1_0_37, R.drawable.cards1_0_38, R.drawable.cards1_0_39 },
            { R.drawable.cards1_0_40, R.drawable.cards1_0_41, R.drawable.cards1_0_42, R.drawable.cards1_0_43 },
            { R.drawable.cards1_0_44, R.drawable.cards1_0_45, R.drawable.cards1_0_46, R.drawable.cards1_0_47 },
            { R.drawable.cards1_0_48, R.drawable.cards1_0_49, R.drawable.cards1_0_50, R.drawable.cards1_0_51 }
    };

    /**
     * Sequential: cardsIds1_2[r][c] is cards1_2_(4r+c), so [7][0] is cards1_2_28. Compare
     * cardsIds0_6[7][0], which gives drawable 4 under the interleaved order.
     */
    public static final int[][] cardsIds1_2 = {
            { R.drawable.cards1_2_0, R.drawable.cards1_2_1, R.drawable.cards1_2_2, R.drawable.cards1_2_3 },
            { R.drawable.cards1_2_4, R.drawable.cards1_2_5, R.drawable.cards1_2_6, R.drawable.cards1_2_7 },
            { R.drawable.cards1_2_8, R.drawable.cards1_2_9, R.drawable.cards1_2_10, R.drawable.cards1_2_11 },
            { R.drawable.cards1_2_12, R.drawable.cards1_2_13, R.drawable.cards1_2_14, R.drawable.cards1_2_15 },
            { R.drawable.cards1_2_16, R.drawable.cards1_2_17, R.drawable.cards1_2_18, R.drawable.cards1_2_19 },
            { R.drawable.cards1_2_20, R.drawable.cards1_2_21, R.drawable.cards1_2_22, R.drawable.cards1_2_23 },
            { R.drawable.cards1_2_24, R.drawable.cards1_2_25, R.drawable.cards1_2_26, R.drawable.cards1_2_27 },
            { R.drawable.cards1_2_28, R.drawable.cards1_2_29, R.drawable.cards1_2_30, R.drawable.cards1_2_31 },
            { R.drawable.cards1_2_32, R.drawable.cards1_2_33, R.drawable.cards1_2_34, R.drawable.cards1_2_35 },
            { R.drawable.cards1_2_36, R.drawable.cards1_2_37, R.drawable.cards1_2_38, R.drawable.cards1_2_39 },
            { R.drawable.cards1_2_40, R.drawable.cards1_2_41, R.drawable.cards1_2_42, R.drawable.cards1_2_43 },
            { R.drawable.cards1_2_44, R.drawable.cards1_2_45, R.drawable.cards1_2_46, R.drawable.cards1_2_47 },
            { R.drawable.cards1_2_48, R.drawable.cards1_2_49, R.drawable.cards1_2_50, R.drawable.cards1_2_51 }
    };

    /**
     * Sequential: cardsIds1_4[r][c] is cards1_4_(4r+c), so [10][1] is cards1_4_41.
     */
    public static final int[][] cardsIds1_4= {
            { R.drawable.cards1_4_0, R.drawable.cards1_4_1, R.drawable.cards1_4_2, R.drawable.cards1_4_3 },
            { R.drawable.cards1_4_4, R.drawable.cards1_4_5, R.drawable.cards1_4_6, R.drawable.cards1_4_7 },
            { R.drawable.cards1_4_8, R.drawable.cards1_4_9, R.drawable.cards1_4_10, R.drawable.cards1_4_11 },
            { R.drawable.cards1_4_12, R.drawable.cards1_4_13, R.drawable.cards1_4_14, R.drawable.cards1_4_15 },
            { R.drawable.cards1_4_16, R.drawable.cards1_4_17, R.drawable.cards1_4_18, R.drawable.cards1_4_19 },
            { R.drawable.cards1_4_20, R.drawable.cards1_4_21, R.drawable.cards1_4_22, R.drawable.cards1_4_23 },
            { R.drawable.cards1_4_24, R.drawable.cards1_4_25, R.drawable.cards1_4_26, R.drawable.cards1_4_27 },
            { R.drawable.cards1_4_28, R.drawable.cards1_4_29, R.drawable.cards1_4_30, R.drawable.cards1_4_31 },
            { R.drawable.cards1_4_32, R.drawable.cards1_4_33, R.drawable.cards1_4_34, R.drawable.cards1_4_35 },
            { R.drawable.cards1_4_36, R.drawable.cards1_4_37, R.drawable.cards1_4_38, R.drawable.cards1_4_39 },
            { R.drawable.cards1_4_40, R.drawable.cards1_4_41, R.drawable.cards1_4_42, R.drawable.cards1_4_43 },
            { R.drawable.cards1_4_44, R.drawable.cards1_4_45, R.drawable.cards1_4_46, R.drawable.cards1_4_47 },
            { R.drawable.cards1_4_48, R.drawable.cards1_4_49, R.drawable.cards1_4_50, R.drawable.cards1_4_51 }
    };

    /**
     * Sequential, unlike cardsIds0_6 which has the same suffix. Here [7][0] is cards1_6_28, not
     * cards1_6_4, so code that picks a table by its suffix alone must not assume one row order.
     * The trailing comma adds no row.
     */
    public static final int[][] cardsIds1_6 = {
            { R.drawable.cards1_6_0, R.drawable.cards1_6_1, R.drawable.cards1_6_2, R.drawable.cards1_6_3 },
            { R.drawable.cards1_6_4, R.drawable.cards1_6_5, R.drawable.cards1_6_6, R.drawable.cards1_6_7 },
            { R.drawable.cards1_6_8, R.drawable.cards1_6_9, R.drawable.cards1_6_10, R.drawable.cards1_6_11 },
            { R.drawable.cards1_6_12, R.drawable.cards1_6_13, R.drawable.cards1_6_14, R.drawable.cards1_6_15 },
            { R.drawable.cards1_6_16, R.drawable.cards1_6_17, R.drawable.cards1_6_18, R.drawable.cards1_6_19 },
            { R.drawable.cards1_6_20, R.drawable.cards1_6_21, R.drawable.cards1_6_22, R.drawable.cards1_6_23 },
            { R.drawable.cards1_6_24, R.drawable.cards1_6_25, R.drawable.cards1_6_26, R.drawable.cards1_6_27 },
            { R.drawable.cards1_6_28, R.drawable.cards1_6_29, R.drawable.cards1_6_30, R.drawable.cards1_6_31 },
            { R.drawable.cards1_6_32, R.drawable.cards1_6_33, R.drawable.cards1_6_34, R.drawable.cards1_6_35 },
            { R.drawable.cards1_6_36, R.drawable.cards1_6_37, R.drawable.cards1_6_38, R.drawable.cards1_6_39 },
            { R.drawable.cards1_6_40, R.drawable.cards1_6_41, R.drawable.cards1_6_42, R.drawable.cards1_6_43 },
            { R.drawable.cards1_6_44, R.drawable.cards1_6_45, R.drawable.cards1_6_46, R.drawable.cards1_6_47 },
            { R.drawable.cards1_6_48, R.drawable.cards1_6_49, R.drawable.cards1_6_50, R.drawable.cards1_6_51 },
    };

    /**
     * Sequential, unlike cardsIds0_7 which has the same suffix: cardsIds1_7[r][c] is
     * cards1_7_(4r+c), so [12][3] is cards1_7_51.
     */
    public static final int[][] cardsIds1_7 = {
            { R.drawable.cards1_7_0, R.drawable.cards1_7_1, R.drawable.cards1_7_2, R.drawable.cards1_7_3 },
            { R.drawable.cards1_7_4, R.drawable.cards1_7_5, R.drawable.cards1_7_6, R.drawable.cards1_7_7 },
            { R.drawable.cards1_7_8, R.drawable.cards1_7_9, R.drawable.cards1_7_10, R.drawable.cards1_7_11 },
            { R.drawable.cards1_7_12, R.drawable.cards1_7_13, R.drawable.cards1_7_14, R.drawable.cards1_7_15 },
            { R.drawable.cards1_7_16, R.drawable.cards1_7_17, R.drawable.cards1_7_18, R.drawable.cards1_7_19 },
            { R.drawable.cards1_7_20, R.drawable.cards1_7_21, R.drawable.cards1_7_22, R.drawable.cards1_7_23 },
            { R.drawable.cards1_7_24, R.drawable.cards1_7_25, R.drawable.cards1_7_26, R.drawable.cards1_7_27 },
            { R.drawable.cards1_7_28, R.drawable.cards1_7_29, R.drawable.cards1_7_30, R.drawable.cards1_7_31 },
            { R.drawable.cards1_7_32, R.drawable.cards1_7_33, R.drawable.cards1_7_34, R.drawable.cards1_7_35 },
            { R.drawable.cards1_7_36, R.drawable.cards1_7_37, R.drawable.cards1_7_38, R.drawable.cards1_7_39 },
            { R.drawable.cards1_7_40, R.drawable.cards1_7_41, R.drawable.cards1_7_42, R.drawable.cards1_7_43 },
            { R.drawable.cards1_7_44, R.drawable.cards1_7_45, R.drawable.cards1_7_46, R.drawable.cards1_7_47 },
            { R.drawable.cards1_7_48, R.drawable.cards1_7_49, R.drawable.cards1_7_50, R.drawable.cards1_7_51 },
    };

    /**
     * Interleaved like cardsIds0_6: rows 0 to 6 start at 8r and rows 7 to 12 start at 8(r-7)+4.
     * For example, [1][0] is cards2_0_8, and [7][3] is cards2_0_7. Every table with prefix 2 uses
     * this order, including suffix 0, where prefixes 0 and 1 are sequential.
     */
    public static final int[][] cardsIds2_0 = {
            { R.drawable.cards2_0_0, R.drawable.cards2_0_1, R.drawable.cards2_0_2, R.drawable.cards2_0_3 },
            { R.drawable.cards2_0_8, R.drawable.cards2_0_9, R.drawable.cards2_0_10, R.drawable.cards2_0_11 },
            { R.drawable.cards2_0_16, R.drawable.cards2_0_17, R.drawable.cards2_0_18, R.drawable.cards2_0_19 },
            { R.drawable.cards2_0_24, R.drawable.cards2_0_25, R.drawable.cards2_0_26, R.drawable.cards2_0_27 },
            { R.drawable.cards2_0_32, R.drawable.cards2_0_33, R.drawable.cards2_0_34, R.drawable.cards2_0_35 },
            { R.drawable.cards2_0_40, R.drawable.cards2_0_41, R.drawable.cards2_0_42, R.drawable.cards2_0_43 },
            { R.drawable.cards2_0_48, R.drawable.cards2_0_49, R.drawable.cards2_0_50, R.drawable.cards2_0_51 },
            { R.drawable.cards2_0_4, R.drawable.cards2_0_5, R.drawable.cards2_0_6, R.drawable.cards2_0_7 },
            { R.drawable.cards2_0_12, R.drawable.cards2_0_13, R.drawable.cards2_0_14, R.drawable.cards2_0_15 },
            { R.drawable.cards2_0_20, R.drawable.cards2_0_21, R.drawable.cards2_0_22, R.drawable.cards2_0_23 },
            { R.drawable.cards2_0_28, R.drawable.cards2_0_29, R.drawable.cards2_0_30, R.drawable.cards2_0_31 },
            { R.drawable.cards2_0_36, R.drawable.cards2_0_37, R.drawable.cards2_0_38, R.drawable.cards2_0_39 },
            { R.drawable.cards2_0_44, R.drawable.cards2_0_45, R.drawable.cards2_0_46, R.drawable.cards2_0_47 },
    };

    /**
     * Interleaved: cardsIds2_2[6][1] is cards2_2_49 (8*6 + 1), and [9][0] is cards2_2_20 (8*2 +
     * 4).
     */
    public static final int[][] cardsIds2_2 = {
            { R.drawable.cards2_2_0, R.drawable.cards2_2_1, R.drawable.cards2_2_2, R.drawable.cards2_2_3 },
            { R.drawable.cards2_2_8, R.drawable.cards2_2_9, R.drawable.cards2_2_10, R.drawable.cards2_2_11 },
            { R.drawable.cards2_2_16, R.drawable.cards2_2_17, R.drawable.cards2_2_18, R.drawable.cards2_2_19 },
            { R.drawable.cards2_2_24, R.drawable.cards2_2_25, R.drawable.cards2_2_26, R.drawable.cards2_2_27 },
            { R.drawable.cards2_2_32, R.drawable.cards2_2_33, R.drawable.cards2_2_34, R.drawable.cards2_2_35 },
            { R.drawable.cards2_2_40, R.drawable.cards2_2_41, R.drawable.cards2_2_42, R.drawable.cards2_2_43 },
            { R.drawable.cards2_2_48, R.drawable.cards2_2_49, R.drawable.cards2_2_50, R.drawable.cards2_2_51 },
            { R.drawable.cards2_2_4, R.drawable.cards2_2_5, R.drawable.cards2_2_6, R.drawable.cards2_2_7 },
            { R.drawable.cards2_2_12, R.drawable.cards2_2_13, R.drawable.cards2_2_14, R.drawable.cards2_2_15 },
            { R.drawable.cards2_2_20, R.drawable.cards2_2_21, R.drawable.cards2_2_22, R.drawable.cards2_2_23 },
            { R.drawable.cards2_2_28, R.drawable.cards2_2_29, R.drawable.cards2_2_30, R.drawable.cards2_2_31 },
            { R.drawable.cards2_2_36, R.drawable.cards2_2_37, R.drawable.cards2_2_38, R.drawable.cards2_2_39 },
            { R.drawable.cards2_2_44, R.drawable.cards2_2_45, R.drawable.cards2_2_46, R.drawable.cards2_2_47 },
    };

    /**
     * Interleaved: cardsIds2_4[11][2] is cards2_4_38, from 8*(11-7) + 4 + 2. Under the sequential
     * formula the same index would give 46.
     */
    public static final int[][] cardsIds2_4= {
            { R.drawable.cards2_4_0, R.drawable.cards2_4_1, R.drawable.cards2_4_2, R.drawable.cards2_4_3 },
            { R.drawable.cards2_4_8, R.drawable.cards2_4_9, R.drawable.cards2_4_10, R.drawable.cards2_4_11 },
            { R.drawable.cards2_4_16, R.drawable.cards2_4_17, R.drawable.cards2_4_18, R.drawable.cards2_4_19 },
            { R.drawable.cards2_4_24, R.drawable.cards2_4_25, R.drawable.cards2_4_26, R.drawable.cards2_4_27 },
            { R.drawable.cards2_4_32, R.drawable.cards2_4_33, R.drawable.cards2_4_34, R.drawable.cards2_4_35 },
            { R.drawable.cards2_4_40, R.drawable.cards2_4_41, R.drawable.cards2_4_42, R.drawable.cards2_4_43 },
            { R.drawable.cards2_4_48, R.drawable.cards2_4_49, R.drawable.cards2_4_50, R.drawable.cards2_4_51 },
            { R.drawable.cards2_4_4, R.drawable.cards2_4_5, R.drawable.cards2_4_6, R.drawable.cards2_4_7 },
            { R.drawable.cards2_4_12, R.drawable.cards2_4_13, R.drawable.cards2_4_14, R.drawable.cards2_4_15 },
            { R.drawable.cards2_4_20, R.drawable.cards2_4_21, R.drawable.cards2_4_22, R.drawable.cards2_4_23 },
            { R.drawable.cards2_4_28, R.drawable.cards2_4_29, R.drawable.cards2_4_30, R.drawable.cards2_4_31 },
            { R.drawable.cards2_4_36, R.drawable.cards2_4_37, R.drawable.cards2_4_38, R.drawable.cards2_4_39 },
            { R.drawable.cards2_4_44, R.drawable.cards2_4_45, R.drawable.cards2_4_46, R.drawable.cards2_4_47 },
    };

    /**
     * Interleaved, matching cardsIds0_6 but not cardsIds1_6: cardsIds2_6[4][0] is cards2_6_32 and
     * [10][0] is cards2_6_28.
     */
    public static final int[][] cardsIds2_6 = {
            { R.drawable.cards2_6_0, R.drawable.cards2_6_1, R.drawable.cards2_6_2, R.drawable.cards2_6_3 },
            { R.drawable.cards2_6_8, R.drawable.cards2_6_9, R.drawable.cards2_6_10, R.drawable.cards2_6_11 },
            { R.drawable.cards2_6_16, R.drawable.cards2_6_17, R.drawable.cards2_6_18, R.drawable.cards2_6_19 },
            { R.drawable.cards2_6_24, R.drawable.cards2_6_25, R.drawable.cards2_6_26, R.drawable.cards2_6_27 },
            { R.drawable.cards2_6_32, R.drawable.cards2_6_33, R.drawable.cards2_6_34, R.drawable.cards2_6_35 },
            { R.drawable.cards2_6_40, R.drawable.cards2_6_41, R.drawable.cards2_6_42, R.drawable.cards2_6_43 },
            { R.drawable.cards2_6_48, R.drawable.cards2_6_49, R.drawable.cards2_6_50, R.drawable.cards2_6_51 },
            { R.drawable.cards2_6_4, R.drawable.cards2_6_5, R.drawable.cards2_6_6, R.drawable.cards2_6_7 },
            { R.drawable.cards2_6_12, R.drawable.cards2_6_13, R.drawable.cards2_6_14, R.drawable.cards2_6_15 },
            { R.drawable.cards2_6_20, R.drawable.cards2_6_21, R.drawable.cards2_6_22, R.drawable.cards2_6_23 },
            { R.drawable.cards2_6_28, R.drawable.cards2_6_29, R.drawable.cards2_6_30, R.drawable.cards2_6_31 },
            { R.drawable.cards2_6_36, R.drawable.cards2_6_37, R.drawable.cards2_6_38, R.drawable.cards2_6_39 },
            { R.drawable.cards2_6_44, R.drawable.cards2_6_45, R.drawable.cards2_6_46, R.drawable.cards2_6_47 },
    };

    /**
     * Interleaved: cardsIds2_7[0][0] is cards2_7_0 and [12][3] is cards2_7_47, while drawable 51
     * sits at [6][3]. Code that assumes the last entry of a table is drawable 51 holds only for
     * the sequential tables.
     */
    public static final int[][] cardsIds2_7 = {
            { R.drawable.cards2_7_0, R.drawable.cards2_7_1, R.drawable.cards2_7_2, R.drawable.cards2_7_3 },
            { R.drawable.cards2_7_8, R.drawable.cards2_7_9, R.drawable.cards2_7_10, R.drawable.cards2_7_11 },
            { R.drawable.cards2_7_16, R.drawable.cards2_7_17, R.drawable.cards2_7_18, R.drawable.cards2_7_19 },
            { R.drawable.cards2_7_24, R.drawable.cards2_7_25, R.drawable.cards2_7_26, R.drawable.cards2_7_27 },
            { R.drawable.cards2_7_32, R.drawable.cards2_7_33, R.drawable.cards2_7_34, R.drawable.cards2_7_35 },
            { R.drawable.cards2_7_40, R.drawable.cards2_7_41, R.drawable.cards2_7_42, R.drawable.cards2_7_43 },
            { R.drawable.cards2_7_48, R.drawable.cards2_7_49, R.drawable.cards2_7_50, R.drawable.cards2_7_51 },
            { R.drawable.cards2_7_4, R.drawable.cards2_7_5, R.drawable.cards2_7_6, R.drawable.cards2_7_7 },
            { R.drawable.cards2_7_12, R.drawable.cards2_7_13, R.drawable.cards2_7_14, R.drawable.cards2_7_15 },
            { R.drawable.cards2_7_20, R.drawable.cards2_7_21, R.drawable.cards2_7_22, R.drawable.cards2_7_23 },
            { R.drawable.cards2_7_28, R.drawable.cards2_7_29, R.drawable.cards2_7_30, R.drawable.cards2_7_31 },
            { R.drawable.cards2_7_36, R.drawable.cards2_7_37, R.drawable.cards2_7_38, R.drawable.cards2_7_39 },
            { R.drawable.cards2_7_44, R.drawable.cards2_7_45, R.drawable.cards2_7_46, R.drawable.cards2_7_47 },
    };
}
