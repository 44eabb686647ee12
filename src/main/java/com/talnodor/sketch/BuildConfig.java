package com.talnodor.sketch;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
