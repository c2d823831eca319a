package com.dravonex;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
