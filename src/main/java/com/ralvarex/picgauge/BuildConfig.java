package com.ralvarex.picgauge;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
