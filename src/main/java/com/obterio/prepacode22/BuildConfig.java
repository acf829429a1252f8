package com.obterio.prepacode22;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
