package com.quameto.android.hearts;

public final class BuildConfig {
    public static final boolean IsAdware = Boolean.parseBoolean("false");
}
