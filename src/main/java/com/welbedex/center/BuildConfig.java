package com.welbedex.center;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
