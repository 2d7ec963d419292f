package com.prilelin.ulasim.istanbul;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
