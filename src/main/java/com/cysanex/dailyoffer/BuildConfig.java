package com.cysanex.dailyoffer;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
