package com.obvitia.android.loco;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
