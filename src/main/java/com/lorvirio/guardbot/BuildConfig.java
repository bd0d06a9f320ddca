package com.lorvirio.guardbot;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
