package com.garnolia.locate;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
