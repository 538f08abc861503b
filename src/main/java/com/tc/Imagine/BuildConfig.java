package com.tc.Imagine;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
