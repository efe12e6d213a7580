package com.nordadex.pirates;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
